/*
 * Maps an int element id to an ARGB colour int by looking it up in one of four hard-coded tables,
 * chosen by the OemId that AppInfo reports at call time. OEM_ID_IDIS and OEM_ID_IDIS_KOREA share a
 * table, OEM_ID_KT and OEM_ID_HDPRO each have their own, and every other value falls to the last
 * one. getColor covers the full id set, while getHighlightColor covers only four ids. Both return
 * 0 for an id missing from the chosen table, and that 0 is the same int as a fully transparent
 * colour.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Color;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;

/**
 * Holds no state; every answer is recomputed from AppInfo.getOemId() and the switch tables, so a
 * change of OEM is seen by the next call without any reset.
 */
public class ColorResolver {

    // Theme colour of a UI element id for the current OEM; 0 when the id is unknown.
    public static int getColor(int resId) {
        // Read once per call so all the comparisons below test the same value; because they use
        // ==, a null result matches none of them and takes the final else table.
        OemId oemId = AppInfo.getOemId();
        if (oemId == OemId.OEM_ID_KT) {
            switch (resId) {
                // Stacked case labels fall through to the next return, so both ids here share
                // Color.WHITE; the same grouping is used throughout, and adding a label directly
                // above a return joins that group.
                case 11210112 :
                case 11210211 :
                    return Color.WHITE;
                case 11211200 :
                    // Color.rgb sets alpha to 255, so this value is 0xFF989898; each rgb call in
                    // these tables yields an opaque colour.
                    return Color.rgb(152, 152, 152);
                case 11211201 :
                    return Color.rgb(209, 209, 209);
                case 11211211 :
                    return Color.rgb(54, 54, 54);
                case 11211212 :
                    return Color.rgb(54, 54, 54);
                case 11211213 :
                    return Color.rgb(54, 54, 54);
                case 11211214 :
                    // The same id maps to different colours per OEM: Color.RED (0xFFFF0000) here,
                    // rgb(1, 134, 147) in the OEM_ID_IDIS table, rgb(65, 195, 252) for
                    // OEM_ID_HDPRO and rgb(255, 255, 255) in the last table; an edit to one table
                    // leaves the others unchanged.
                    return Color.RED;
                case 11211215 :
                    return Color.BLACK;
                case 11211300 :
                case 11211400 :
                    return Color.WHITE;
                case 11211412 :
                    return Color.BLACK;
                case 11211413 :
                    return Color.rgb(192, 0, 0);
                case 11211414 :
                    return Color.rgb(108, 108, 108);
                case 11211415 :
                    return Color.RED;
                case 11212000 :
                    // rgb(232, 232, 232), which is 0xFFE8E8E8, recurs in this table for 11212000,
                    // 11212200, 11212300, 11214200, 11214300, 11214416 and 11216011.
                    return Color.rgb(232, 232, 232);
                case 11212001 :
                    return Color.rgb(202, 202, 202);
                case 11212100 :
                    return Color.rgb(209, 209, 209);
                case 11212110 :
                    return Color.rgb(55, 55, 55);
                case 11212200 :
                case 11212300 :
                    return Color.rgb(232, 232, 232);
                case 11212210 :
                case 11212310 :
                case 11212311 :
                    // rgb(1, 1, 1) gives 0xFF010101, one step off Color.BLACK (0xFF000000), so a
                    // caller comparing the result with Color.BLACK will not match it.
                    return Color.rgb(1, 1, 1);
                case 11213110 :
                case 11213111 :
                case 11213112 :
                case 11213113 :
                case 11213114 :
                    return Color.RED;
                case 11214111 :
                    return Color.rgb(1, 1, 1);
                case 11214112 :
                    return Color.rgb(1, 1, 1);
                case 11214200 :
                    return Color.rgb(232, 232, 232);
                case 11214211 :
                    return Color.rgb(1, 1, 1);
                case 11214212 :
                    return Color.rgb(108, 108, 108);
                case 11214213 :
                    return Color.rgb(108, 108, 108);
                case 11214300 :
                    return Color.rgb(232, 232, 232);
                case 11214311 :
                    return Color.rgb(216, 216, 216);
                case 11214312 :
                    return Color.rgb(80, 80, 80);
                case 11214313 :
                    return Color.rgb(129, 129, 129);
                case 11214314 :
                    return Color.rgb(201, 200, 200);
                case 11214315 :
                    return Color.rgb(1, 1, 1);
                case 11214411 :
                    return Color.rgb(249, 143, 143);
                case 11214412 :
                    return Color.rgb(76, 75, 75);
                case 11214413 :
                    return Color.rgb(205, 1, 1);
                case 11214414 :
                    return Color.rgb(76, 75, 75);
                case 11214415 :
                    return Color.rgb(205, 1, 1);
                case 11214416 :
                    return Color.rgb(232, 232, 232);
                case 11214511 :
                    return Color.rgb(100, 100, 100);
                case 11216011 :
                    return Color.rgb(232, 232, 232);
                case 11216012 :
                    return Color.rgb(1, 1, 1);
                case 11217012 :
                case 11217013 :
                    return Color.rgb(36, 36, 36);
                case 11217115 :
                    return Color.RED;
                case 11218103 :
                    return Color.RED;
                default:
                    // Color.TRANSPARENT is also 0, so a caller cannot tell an unmapped id from a
                    // transparent colour by the returned value alone.
                    return 0;
            }
        } else if (oemId == OemId.OEM_ID_IDIS || oemId == OemId.OEM_ID_IDIS_KOREA) {

            // OEM_ID_IDIS and OEM_ID_IDIS_KOREA share this table; it lists the same ids as the
            // OEM_ID_KT table, and an id added to only one table still returns 0 from the others.
            switch (resId) {
                case 11210112 :
                    // Two separate cases return the same rgb(0, 191, 209), i.e. 0xFF00BFD1, where
                    // the OEM_ID_KT table groups this pair under one Color.WHITE return.
                    return Color.rgb(0, 191, 209);
                case 11210211 :
                    return Color.rgb(0, 191, 209);
                case 11211200 :
                    return Color.rgb(152, 152, 152);
                case 11211201 :
                    return Color.rgb(209, 209, 209);
                case 11211211 :
                    return Color.rgb(54, 54, 54);
                case 11211212 :
                    return Color.rgb(54, 54, 54);
                case 11211213 :
                    return Color.rgb(54, 54, 54);
                case 11211214 :
                    return Color.rgb(1, 134, 147);
                case 11211215 :
                    return Color.BLACK;
                case 11211300 :
                case 11211400 :
                    return Color.WHITE;
                case 11211412 :
                    return Color.BLACK;
                case 11211413 :
                    return Color.rgb(192, 0, 0);
                case 11211414 :
                    return Color.rgb(108, 108, 108);
                case 11211415 :
                    return Color.rgb(0, 168, 180);
                case 11212000 :
                    return Color.rgb(232, 232, 232);
                case 11212001 :
                    return Color.rgb(202, 202, 202);
                case 11212100 :
                    return Color.rgb(209, 209, 209);
                case 11212110 :
                    // 11212110 gets the same rgb(0, 168, 180), 0xFF00A8B4, as 11211415, 11217115
                    // and 11218103 in this table, while OEM_ID_KT gives it rgb(55, 55, 55).
                    return Color.rgb(0, 168, 180);
                case 11212200 :
                case 11212300 :
                    return Color.rgb(232, 232, 232);
                case 11212210 :
                case 11212310 :
                case 11212311 :
                    return Color.rgb(1, 1, 1);
                case 11213110 :
                case 11213111 :
                case 11213112 :
                case 11213113 :
                case 11213114 :
                    // This five-id group returns rgb(0, 220, 241) here and in the OEM_ID_HDPRO and
                    // last tables; only OEM_ID_KT returns Color.RED for it.
                    return Color.rgb(0, 220, 241);
                case 11214111 :
                    return Color.rgb(0, 154, 168);
                case 11214112 :
                    return Color.rgb(1, 1, 1);
                case 11214200 :
                    return Color.rgb(232, 232, 232);
                case 11214211 :
                    return Color.rgb(1, 1, 1);
                case 11214212 :
                    return Color.rgb(1, 134, 147);
                case 11214213 :
                    return Color.rgb(108, 108, 108);
                case 11214300 :
                    return Color.rgb(232, 232, 232);
                case 11214311 :
                    return Color.rgb(216, 216, 216);
                case 11214312 :
                    return Color.rgb(80, 80, 80);
                case 11214313 :
                    return Color.rgb(129, 129, 129);
                case 11214314 :
                    return Color.rgb(201, 200, 200);
                case 11214315 :
                    return Color.rgb(1, 1, 1);
                case 11214411 :
                    return Color.rgb(4, 182, 199);
                case 11214412 :
                    return Color.rgb(76, 75, 75);
                case 11214413 :
                    return Color.rgb(205, 1, 1);
                case 11214414 :
                    return Color.rgb(76, 75, 75);
                case 11214415 :
                    return Color.rgb(205, 1, 1);
                case 11214416 :
                    // OEM_ID_IDIS uses Color.WHITE for 11214416 in both getColor and
                    // getHighlightColor, whereas OEM_ID_KT's getColor gives rgb(232, 232, 232) and
                    // only its highlight is white.
                    return Color.WHITE;
                case 11214511 :
                    return Color.rgb(100, 100, 100);
                case 11216011 :
                    return Color.rgb(232, 232, 232);
                case 11216012 :
                    return Color.rgb(1, 1, 1);
                case 11217012 :
                case 11217013 :
                    return Color.rgb(36, 36, 36);
                case 11217115 :
                    return Color.rgb(0, 168, 180);
                case 11218103 :
                    return Color.rgb(0, 168, 180);
                default:
                    return 0;
            }
        } else if (oemId == OemId.OEM_ID_HDPRO) {

            // OEM_ID_HDPRO table; for example 11211211 to 11211213 fall through to Color.WHITE
            // here but are rgb(54, 54, 54) for OEM_ID_KT and OEM_ID_IDIS.
            switch (resId) {
                case 11210112 :
                case 11210211 :
                    return Color.WHITE;
                case 11211200 :
                    // 11211200 and 11211201 share rgb(25, 92, 127), which is 0xFF195C7F, as does
                    // 11216011 further down this table.
                    return Color.rgb(25, 92, 127);
                case 11211201 :
                    return Color.rgb(25, 92, 127);
                case 11211211 :
                case 11211212 :
                case 11211213 :
                    return Color.WHITE;
                case 11211214 :
                    return Color.rgb(65, 195, 252);
                case 11211215 :
                    return Color.BLACK;
                case 11211300 :
                case 11211400 :
                    return Color.WHITE;
                case 11211412 :
                    return Color.BLACK;
                case 11211413 :
                    return Color.rgb(192, 0, 0);
                case 11211414 :
                    return Color.rgb(109, 108, 108);
                case 11211415 :
                    return Color.rgb(76, 112, 120);
                case 11212000 :
                    return Color.WHITE;
                case 11212001 :
                    return Color.rgb(202, 202, 202);
                case 11212100 :
                    return Color.rgb(239, 243, 246);
                case 11212110 :
                    return Color.rgb(138, 138, 138);
                case 11212200 :
                case 11212300 :
                    return Color.WHITE;
                case 11212210 :
                case 11212310 :
                case 11212311 :
                    return Color.BLACK;
                case 11213110 :
                case 11213111 :
                case 11213112 :
                case 11213113 :
                case 11213114 :
                    return Color.rgb(0, 220, 241);
                case 11214111 :
                    return Color.rgb(15, 82, 112);
                case 11214112 :
                    return Color.rgb(1, 1, 1);
                case 11214200 :
                    return Color.WHITE;
                case 11214211 :
                    return Color.BLACK;
                case 11214212 :
                    return Color.rgb(65, 195, 252);
                case 11214213 :
                    return Color.rgb(109, 108, 108);
                case 11214300 :
                case 11214311 :
                    return Color.WHITE;
                case 11214312 :
                    return Color.rgb(52, 58, 61);
                case 11214313 :
                    return Color.rgb(194, 203, 205);
                case 11214314 :
                    return Color.rgb(194, 203, 205);
                case 11214315 :
                    return Color.rgb(89, 89, 89);
                case 11214411 :
                    return Color.rgb(104, 111, 114);
                case 11214412 :
                    return Color.rgb(52, 58, 61);
                case 11214413 :
                    return Color.rgb(205, 1, 1);
                case 11214414 :
                    return Color.WHITE;
                case 11214415 :
                    // rgb(255, 1, 1) is 0xFFFF0101, not Color.RED (0xFFFF0000); the other three
                    // tables give 11214415 rgb(205, 1, 1).
                    return Color.rgb(255, 1, 1);
                case 11214416 :
                    return Color.WHITE;
                case 11214511 :
                    return Color.rgb(100, 100, 100);
                case 11216011 :
                    return Color.rgb(25, 92, 127);
                case 11216012 :
                    return Color.WHITE;
                case 11217012 :
                case 11217013 :
                    return Color.BLACK;
                case 11217115 :
                    return Color.rgb(97, 113, 116);
                case 11218103 :
                    return Color.rgb(97, 113, 116);
                default:
                    return 0;
            }

        } else {
            // Fallback table; it alone maps 11218125 and 11218132, so those two ids return 0 under
            // each of the three named OEMs.
            switch(resId) {
                case 11210112 :
                    // Only in this table do 11210112 and 11210211 get different colours: rgb(23,
                    // 44, 54), i.e. 0xFF172C36, versus Color.WHITE.
                    return Color.rgb(23, 44, 54);
                case 11210211 :
                    return Color.WHITE;
                case 11211200 :
                    return Color.rgb(154, 169, 172);
                case 11211201 :
                    return Color.rgb(154, 169, 172);
                case 11211211 :
                    return Color.rgb(45, 45, 45);
                case 11211212 :
                    return Color.rgb(45, 45, 45);
                case 11211213 :
                    return Color.rgb(45, 45, 45);
                case 11211214 :
                    // rgb(255, 255, 255) is the same int as Color.WHITE, 0xFFFFFFFF, so callers
                    // see no difference from the WHITE returns elsewhere.
                    return Color.rgb(255, 255, 255);
                case 11211215 :
                    return Color.BLACK;
                case 11211300 :
                case 11211400 :
                    return Color.rgb(219, 230, 232);
                case 11211412 :
                    return Color.BLACK;
                case 11211413 :
                    return Color.rgb(192, 0, 0);
                case 11211414 :
                    return Color.rgb(108, 108, 108);
                case 11211415 :
                    return Color.rgb(0, 168, 180);
                case 11212000 :
                    return Color.rgb(219, 230, 232);
                case 11212001 :
                    return Color.rgb(210, 210, 210);
                case 11212100 :
                    return Color.rgb(189, 202, 204);
                case 11212110 :
                    return Color.rgb(240, 249, 250);
                case 11212200 :
                case 11212300 :
                    return Color.rgb(219, 230, 232);
                case 11212210 :
                    return Color.rgb(23, 44, 54);
                case 11212310 :
                    return Color.rgb(23, 44, 54);
                case 11212311 :
                    // 11212311 is split from 11212310 here, rgb(1, 1, 1) versus rgb(23, 44, 54),
                    // whereas the other tables group 11212210, 11212310 and 11212311 under one
                    // return.
                    return Color.rgb(1, 1, 1);
                case 11213110 :
                case 11213111 :
                case 11213112 :
                case 11213113 :
                case 11213114 :
                    return Color.rgb(0, 220, 241);
                case 11214111 :
                    return Color.rgb(23, 44, 54);
                case 11214112 :
                    return Color.rgb(74, 87, 94);
                case 11214200 :
                    return Color.rgb(219, 230, 232);
                case 11214211 :
                    return Color.rgb(1, 1, 1);
                case 11214212 :
                    return Color.rgb(23, 44, 54);
                case 11214213 :
                    return Color.rgb(108, 108, 108);
                case 11214300 :
                    return Color.rgb(224, 235, 237);
                case 11214311 :
                    return Color.rgb(203, 215, 217);
                case 11214312 :
                    return Color.rgb(52, 58, 61);
                case 11214313 :
                    return Color.rgb(182, 195, 198);
                case 11214314 :
                    return Color.rgb(182, 195, 198);
                case 11214315 :
                    return Color.rgb(89, 89, 89);
                case 11214411 :
                    return Color.rgb(104, 111, 114);
                case 11214412 :
                    return Color.rgb(52, 58, 61);
                case 11214413 :
                    return Color.rgb(205, 1, 1);
                case 11214414 :
                    return Color.rgb(232, 244, 250);
                case 11214415 :
                    return Color.rgb(205, 1, 1);
                case 11214416 :
                    return Color.WHITE;
                case 11214511 :
                    return Color.rgb(100, 100, 100);
                case 11216011 :
                    return Color.rgb(154, 169, 172);
                case 11216012 :
                    return Color.rgb(45, 45, 45);
                case 11217012 :
                case 11217013 :
                    return Color.rgb(1, 1, 1);
                case 11217115 :
                    return Color.rgb(97, 113, 116);
                case 11218103 :
                    return Color.rgb(97, 113, 116);
                case 11218125 :
                    return Color.rgb(97, 113, 116);
                case 11218132 :
                    return Color.rgb(97, 113, 116);
                default :
                    return 0;
            }
        }
    }

    // Colour of a UI element id in its highlighted state for the current OEM; 0 when the id is unknown.
    public static int getHighlightColor(int resId) {

        // Same OEM dispatch as getColor, but no switch below has a default: an unlisted id leaves
        // its switch and reaches the shared return at the end.
        OemId oemId = AppInfo.getOemId();
        if (oemId == OemId.OEM_ID_KT) {
            // For OEM_ID_KT, 11214411 highlights to the same rgb(249, 143, 143) as its normal
            // colour, so only 11214412, 11214413 and 11214416 change, each to WHITE.
            switch(resId) {
                case 11214416 :
                    return Color.WHITE;
                case 11214411 :
                    return Color.rgb(249, 143, 143);
                case 11214412 :
                case 11214413 :
                    return Color.WHITE;
            }
        } else if (oemId == OemId.OEM_ID_IDIS || oemId == OemId.OEM_ID_IDIS_KOREA) {
            // Here 11214411 keeps its normal rgb(4, 182, 199) and 11214416 is WHITE in both
            // methods, so only 11214412 and 11214413 change, from rgb(76, 75, 75) and rgb(205, 1,
            // 1) to WHITE.
            switch (resId) {
                case 11214416:
                    return Color.WHITE;
                case 11214411:
                    return Color.rgb(4, 182, 199);
                case 11214412:
                case 11214413:
                    return Color.WHITE;
            }
        } else if (oemId == OemId.OEM_ID_HDPRO) {

            // OEM_ID_HDPRO gives 11214411 to 11214413 one colour, rgb(255, 186, 158) which is
            // 0xFFFFBA9E, while 11214416 stays WHITE.
            switch(resId) {
                case 11214416:
                    return Color.WHITE;
                case 11214411:
                case 11214412:
                case 11214413:
                    return Color.rgb(255,186,158);
            }

        } else {
            // The fallback highlights all four ids with the same rgb(255, 186, 158), including
            // 11214416 whose normal colour in this OEM is WHITE.
            switch(resId) {
                case 11214416:
                case 11214411:
                case 11214412:
                case 11214413:
                    return Color.rgb(255, 186, 158);
            }
        }
        // Reached by any id missing from the chosen switch, giving the same 0 that getColor's
        // defaults return.
        return 0;
    }
}
