/*
 * Answers device questions for the rest of the app. Version checks compare the API level cached in
 * SdkVersion against platform version codes. Other checks read resources, the screen configuration
 * or the activity service through the Context stored by setAppContext. That context must be set
 * before isTablet, getDipDescription, supportsOpenGlEs2 or the first use of ScreenLayout, because
 * each reads it without a null check. DeviceName builds a display name from the build manufacturer
 * and model.
 */
package com.zennenor.android.rasmobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.matrixnetwork.android.matrixvideo.R;

/**
 * Class to get android's device information such as device name, api level
 *
 */
public class DeviceUtils {
    private static final String logTag = "n";
    /**
     * Null until setAppContext runs, and shared by every context-based check here.
     */
    private static Context appContext;


    public static void setAppContext(final Context context) {
        DeviceUtils.appContext = context;
    }


    public static boolean isLargeScreen() {
        // Below API 11 this returns false without touching ScreenLayout, so that class's static
        // block, which needs appContext, never runs on those devices.
        if (SdkVersion.sdkInt < Build.VERSION_CODES.HONEYCOMB)
            return false;
        else
            return ScreenLayout.screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static boolean isTablet() {
        return appContext.getResources().getBoolean(R.bool.IS_TABLET);
    }


    public static String getDipDescription() {
        return appContext.getResources().getString(R.string.DIP_DESCRIPSION);
    }


    public static boolean isHoneycombToKitKatRange() {

        // True only for API levels 11, 12 and 13; KitKat and every level between return false.
        return SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB ||
        SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB_MR1 ||
        SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2;

    }


    public static boolean isAtLeastHoneycomb() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB;
    }


    public static boolean isAtLeastHoneycombMr1() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }


    public static boolean isAtLeastHoneycombMr2() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }


    public static boolean isAtLeastIceCreamSandwich() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    public static boolean isAtLeastJellyBean() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN;
    }


    public static boolean isAtLeastJellyBeanMr1() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }


    public static boolean isAtLeastKitKat() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.KITKAT;
    }


    public static boolean isAtLeastLollipop() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static boolean isAtLeastMarshmallow() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.M;
    }


    public static boolean supportsOpenGlEs2() {

        final ActivityManager activityManager = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);

        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16, so 0x20000 means OpenGL ES 2.0, and 0x30000 for 3.0 also passes.
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;

    }


    public static class DeviceName {

        /**
         * Get the user-visible device name.
         *
         * @return user-visible device name with capitalized names if possible
         */
        public static String getDeviceName() {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            // The prefix test is case-sensitive. With manufacturer "maker" and model "maker Z1"
            // the result is "Maker Z1"; with model "Z1" the two are joined, also giving "Maker
            // Z1".
            if (model.startsWith(manufacturer)) {
                return capitalizeFirst(model);
            } else {
                return capitalizeFirst(manufacturer) + " " + model;
            }
        }


        private static String capitalizeFirst(final String str) {

            // Null or empty input yields an empty string rather than an exception.
            if (str == null || str.length() == 0)
                return "";

            else {

                final char firstChar = str.charAt(0);

                if (Character.isUpperCase(firstChar))
                    return str;

                // Only the first character changes, so "abc" becomes "Abc" and the rest keeps its
                // case.
                return Character.toUpperCase(firstChar) + str.substring(1);

            }
        }

    }

    public static boolean isUnsupportedJellyBean() {
        if (isAtLeastJellyBean()) {
            return false;
        }

        return false;
    }


    public static class SdkVersion { // for api access
        /**
         * SDK_INT is read once, when this nested class is first loaded, and is then reused by
         * every version check.
         */
        public static final int sdkInt = Build.VERSION.SDK_INT;
    }


    public static class ScreenLayout {
        public static final int screenLayout;

        static {
            // Runs on the first access to screenLayout, so appContext must already be set. Masking
            // keeps only the size bits, which isLargeScreen compares with SCREENLAYOUT_SIZE_LARGE,
            // so xlarge screens also pass.
            screenLayout = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
    }

}
