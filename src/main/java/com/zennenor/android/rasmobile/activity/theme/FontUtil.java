/*
 * Supplies typefaces and per-id text sizes. getTypeface returns null until ResourceHolder has
 * assets, then either asset fonts created once by the nested TypefaceCache, when
 * OemFamilyChecks.isIdisOemT() holds, or the platform defaults. getTextSize looks up the same int
 * ids that ColorResolver uses, in one of two tables chosen by AppInfo's OemId.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Typeface;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;

public class FontUtil {

    public static Typeface getTypeface(int typefaceStyle) {

        // Checked first, so even the platform-default branch below returns null while assets are
        // unset.
        if (ResourceHolder.getInstance().getAssets() == null) {
            return null;
        }

        if (OemFamilyChecks.isIdisOemT()) {
            return TypefaceCache.getTypeface(typefaceStyle);
        } else {
            // Only Typeface.BOLD selects DEFAULT_BOLD; ITALIC, BOLD_ITALIC and any other style get
            // Typeface.DEFAULT.
            if (typefaceStyle == Typeface.BOLD) {
                return Typeface.DEFAULT_BOLD;
            }
            return Typeface.DEFAULT;
        }
    }

    // Text size of a UI element id for the current OEM.
    public static float getTextSize(int resId) {
        // OEM_ID_IDIS and OEM_ID_IDIS_KOREA get larger sizes for 11210112 (25.0 vs 23.3), 11211412
        // (19.0 vs 18.0) and 11211414 (16.0 vs 13.5); every other listed id has the same size in
        // both tables.
        if (OemId.OEM_ID_IDIS == AppInfo.getOemId() || OemId.OEM_ID_IDIS_KOREA == AppInfo.getOemId()) {
            switch(resId) {
                case 11210112 :
                    return 25.0f;
                case 11211211 :
                    return 16.0f;
                case 11211212 :
                case 11211215 :
                    return 12.5f;
                case 11211412 :
                    return 19.0f;
                case 11211413 :
                    return 14.5f;
                case 11211414 :
                    return 16.0f;
                case 11211415 :
                case 11211416 :
                    return 14.5f;
                case 11212110 :
                    return 15.0f;
                case 11212210 :
                case 11212310 :
                case 11212311 :
                    return 17.5f;
            }
            // Any id not listed falls out of the switch to 10.0f, and the second table does the
            // same.
            return 10.0f;
        } else {
            switch(resId) {
                case 11210112 :
                    return 23.3f;
                case 11211211 :
                    return 16.0f;
                case 11211212 :
                case 11211215 :
                    return 12.5f;
                case 11211412 :
                    return 18.0f;
                case 11211413 :
                    return 14.5f;
                case 11211414 :
                    return 13.5f;
                case 11211415 :
                case 11211416 :
                    return 14.5f;
                case 11212110 :
                    return 15.0f;
                case 11212210 :
                case 11212310 :
                case 11212311 :
                    return 17.5f;
            }
            return 10.0f;
        }
    }

    /**
     * Creates each Typeface on first request and keeps it in a static field, so later calls reuse
     * it; reads assets through ResourceHolder, which getTypeface has already checked for null.
     */
    private static class TypefaceCache {

        private static Typeface regularTypeface = null;
        private static Typeface boldTypeface = null;

        public static Typeface getTypeface(int typefaceStyle) {

            // Only Typeface.NORMAL gets the regular file; every other style, including ITALIC,
            // maps to the bold file.
            if (typefaceStyle == Typeface.NORMAL) {
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(ResourceHolder.getInstance().getAssets(), "ArchivoNarrow-Regular.ttf");
                }
                return regularTypeface;
            } else {
                if (boldTypeface == null) {
                    boldTypeface = Typeface.createFromAsset(ResourceHolder.getInstance().getAssets(), "ArchivoNarrow-Bold.ttf");
                }
                return boldTypeface;
            }
        }
    }
}
