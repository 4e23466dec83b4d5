/*
 * Reports whether Wi-Fi, mobile, Ethernet or WiMAX networks are up by asking the system
 * ConnectivityManager for the NetworkInfo of each network type. Every check goes through
 * getConnectivityManager, which reads the Context stored by setAppContext, so that call must come
 * first. Most checks answer false when the platform is too old, the manager is missing or the type
 * has no NetworkInfo.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils
{

    private static Context appContext;
    private static final String logTag = "k";


    public static void setAppContext(final Context context) {
        NetworkUtils.appContext = context;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean isEthernetConnected() {

        // TYPE_ETHERNET exists only from API 13, so older devices get false before that constant
        // is used.
        if (DeviceUtils.isAtLeastHoneycombMr2() == false)
            return false;

        final ConnectivityManager connectivityManager = getConnectivityManager();

        if (connectivityManager == null)
            return false;

        final NetworkInfo ethernetNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        if (ethernetNI == null)
            return false;

        return ethernetNI.isConnected();

    }


    public static boolean isWifiAvailable() {

        final ConnectivityManager connectivityManager = getConnectivityManager();

        if (connectivityManager == null)
            return false;

        final NetworkInfo wifiNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNI == null)
            return false;

        // Available means the network could be connected, not that it is; isWifiConnected asks the
        // stronger question.
        return wifiNI.isAvailable();

    }


    public static boolean isWifiConnected() {

        final ConnectivityManager connectivityManager = getConnectivityManager();

        if (connectivityManager == null)
            return false;

        final NetworkInfo wifiNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNI == null)
            return false;

        // Connected implies available, so this can be false while isWifiAvailable is true.
        return wifiNI.isConnected();

    }


    public static boolean isMobileConnected() {

        final NetworkInfo mobileNI = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileNI == null)
            return false;

        return mobileNI.isConnected();

    }


    public static boolean isWimaxConnected() {

        // TYPE_WIMAX exists from API 8, hence the Froyo gate.
        if (DeviceUtils.SdkVersion.sdkInt < Build.VERSION_CODES.FROYO)
            return false;

        final ConnectivityManager connectivityManager = getConnectivityManager();

        if (connectivityManager == null)
            return false;

        final NetworkInfo wimaxNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if (wimaxNI == null)
            return false;

        return wimaxNI.isConnected();

    }


    private static ConnectivityManager getConnectivityManager() {
        // Looks the service up on every call; nothing is cached between checks.
        return (ConnectivityManager) appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

}
