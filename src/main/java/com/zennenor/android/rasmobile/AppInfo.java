package com.zennenor.android.rasmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.matrixnetwork.android.matrixvideo.R;

public class AppInfo {

	private static final String TAG = "a";

	private static Context appContext;
	/**
	 * Stays UNKNOWN until loadOemId resolves some other value, so UNKNOWN also marks "not loaded
	 * yet".
	 */
	private static OemId oemId = OemId.UNKNOWN;
    /**
     * Null until the package lookup succeeds; while null, getVersionString returns "Unknown" and
     * getVersionName returns null.
     */
    private static PackageInfo packageInfo;
	
	public static OemId getOemId() {
        loadOemId();
        return oemId;
    }
	
	public static String getVersionString(boolean detail) {
        loadPackageInfo();
        if (packageInfo == null) {
            return "Unknown";
        }
        String version = appContext.getString(R.string.RS_VERSION)
				+ " " + getVersionName()
				+ " (" + getBuildNumPrefix() + ")"; 
        // Example: with versionName 1.2.3 and build prefix 100, the short form is the RS_VERSION
        // text followed by " 1.2.3 (100)". The detailed form adds a newline, then the postfix and
        // the build date joined with no separator.
        if(detail) {
            version =  appContext.getString(R.string.RS_VERSION)
                    + " " + getVersionName()
                    + " (" + getBuildNumPrefix() + ")"
                    + "\n" + getBuildNumPostfix()
                    + getBuildDate();
        } else {
            version =  appContext.getString(R.string.RS_VERSION)
                    + " " + getVersionName()
                    + " (" + getBuildNumPrefix() + ")";
        }
		return version;
	}
	
	public static void init(Context ctx) {
		appContext = ctx;
        loadOemId();
        loadPackageInfo();
	}
    
    public static String getAppName() {
		if (getOemId() == OemId.OEM_ID_JSS) {
			// Only the JSS OEM gets a fixed suffix after the resource name.
			return (appContext.getString(R.string.APP_NAME) + "-モバイル");
		} else {
			return appContext.getString(R.string.APP_NAME);
		}
    }
    
    public static String getPackageName() {
        return appContext.getString(R.string.APP_PACKAGE_NAME);    	
    }
    
    public static String getVersionName() {
        loadPackageInfo();
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.versionName;
    }
    
    public static String getBuildNumPrefix() {
		return appContext.getString(R.string.APP_BUILD_NUM_PREFIX);
    }

	public static String getBuildNumPostfix() {return appContext.getString(R.string.APP_BUILD_NUM_POSTFIX);}

    public static String getBuildDate() {
		return appContext.getString(R.string.APP_BUILD_DATE);
    }
		
	public static String getCopyrightInfo() {
		return appContext.getString(R.string.APP_COPYRIGHT_INFO);
	}
	
	/**
	* Load the OEM id
	*/
	private static void loadOemId() {
		// While the cached value is UNKNOWN, the OEM_ID resource is read again on each call,
		// including when the resource itself maps to UNKNOWN.
		if(oemId == OemId.UNKNOWN) {
			oemId = OemId.fromName((appContext.getString(R.string.OEM_ID)));
		}
	}

	/**
	* Load the package info
	*/
	private static void loadPackageInfo() {
        // Before init there is no context, so the lookup is skipped and packageInfo stays null.
        if (appContext == null) {
            return;
        }
        if (packageInfo != null) {
            return;
        }
        // The package is looked up by the name in the APP_PACKAGE_NAME resource, not by the
        // context's own package name.
        String pkgName = appContext.getString(R.string.APP_PACKAGE_NAME);
        try {
            // If no package has that name, the exception is swallowed and packageInfo stays null,
            // so the next caller tries again.
            packageInfo = appContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

}
