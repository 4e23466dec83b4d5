/*
 * Application subclass that ties shared helpers to the app context at startup and configures the
 * RCore engine once per process. onCreate calls initialize with the base context, then registers a
 * notification channel. initialize hands the context to the utility classes and AppInfo and picks
 * the launcher and login activities by OEM id. It then sets up resources, push for one OEM group
 * and page layouts, loads settings, and finally calls initRedCore. The shared AtomicBoolean makes
 * initRedCore run its body at most once, and isInitialized reports that same flag.
 */
package com.zennenor.android.rasmobile;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.grid.PageLayoutHelper;
import com.zennenor.android.rasmobile.activity.theme.ResourceHolder;
import com.zennenor.android.rasmobile.data.AndroidIdCache;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.LoginManager;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.NetworkUtils;
import com.zennenor.android.rasmobile.util.StringUtils;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.widgetx.MainWidgetProvider;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainApp extends Application {

	private static final String TAG = MainApp.class.getSimpleName();

	/**
	 * Shared by initialize, initRedCore and isInitialized; because it is static, it covers the
	 * whole process rather than one instance.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	/**
     * Initialization of the resources.
     * @param context - context
     */
    public static synchronized void initialize(Context context) {

        try {
        	// Loads the AsyncTask class on the calling thread, so its static initializer runs here
        	// during startup; a missing class is only printed.
        	Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        DeviceUtils.setAppContext(context);
        ScreenUtils.setContext(context);
        StringUtils.setAppContext(context);
        NetworkUtils.setAppContext(context);
		TimeFormatter.installContext(context);

		// Must come before getOemId below, because loadOemId reads the context that init stores.
		AppInfo.init(context);

		// For the NSOK OEM, the launcher and login activities are resolved by class name at run
		// time; every other OEM launches SiteListActivity directly.
		if (AppInfo.getOemId() == OemId.OEM_ID_NSOK) {

			Class<? extends BaseActivity> siteListActivity = null;
			Class<? extends BaseActivity> loginActivity = null;

			try {
				// If a lookup fails, the exception is printed and that variable stays null, along
				// with any later one in the block; the values are passed on regardless.
				siteListActivity = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.SiteListActivity");
				loginActivity = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.NSOKLoginActivity");

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			LoginManager.getInstance();

			BaseActivity.setLauncherClass(siteListActivity);

			// A final copy is needed because the anonymous class below may only capture
			// effectively final locals, and loginActivity is reassigned inside the try.
			final Class<? extends BaseActivity> loginActivityClass = loginActivity;

			// Ties authentication to LoginManager: moving to the background logs out, and
			// isAuthenticated reports its authorized state.
			BaseActivity.setThirdPartyAuth(new BaseActivity.ThirdPartyAuth() {
				@Override
				public Class<? extends BaseActivity> getAuthActivityClass() {
					return loginActivityClass;
				}

				@Override
				public void onBackgrounded() {
					LoginManager.getInstance().logout();
				}

				@Override
				public boolean isAuthenticated() {
					return LoginManager.getInstance().isAuthorized();
				}
			});
		} else {
			BaseActivity.setLauncherClass(SiteListActivity.class);
		}

		Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n"
				+ "\tresource dip description = " + DeviceUtils.getDipDescription() + "\n"
				+ "\tresource isTablet = " + DeviceUtils.isTablet() + "\n"
				+ "\tisTablet = " + DeviceUtils.isTablet() + "\n"
				+ "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		FeatureFlags.loadFlags(context);

		ResourceHolder.getInstance().setAssets(context.getAssets());
		ResourceHolder.getInstance().setResources(context.getResources());

		// Push storage and the push manager are set up only for the OEM group this check selects,
		// with the store initialised before the manager.
		if(OemHelper.OemChecks.isSdk8PlusOemGroup()) {
			PushDataStore.getInstance().init(context);
            PushManager.getInstance().initialize(context, AppInfo.getOemId());
		}

		PageLayoutHelper.initLayouts(context);

        Locale.getDefault();

        // Settings are loaded first, so initRedCore applies the saved low-network option.
        AppSettings.getInstance().loadSettings(context);
        initRedCore(context);
    }

	public static boolean isInitialized() {
		return initialized.get();
	}

	private void createNotificationChannel() {
		// Notification channels exist only from Android 8.0 (API 26), so older versions skip this;
		// notifications must name the id NOTICHANNEL to be posted into this channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel("NOTICHANNEL","channel_name",importance);
			mChannel.setDescription("channel description");
			// Private visibility hides the notification's content on a secure lock screen.
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(mChannel);
		}
	}


    /**
	 * Init the redcore.
	 * @param context - context
	 */
	private static synchronized void initRedCore(Context context) {
		// Later calls return at once, so only the first call in the process configures the engine.
		if(initialized.get()) {
			return;
		}

		Locale.getDefault();

		try {
			// Both arguments come from the current language code.
			CodePage defaultLanguageCp = LocaleHelper.getCodePageForLocale(LocaleHelper.getLanguageCode(), LocaleHelper.getLanguageCode());
            RCore.getInstance().setDefaultCharSet(defaultLanguageCp);

            // A null or empty id is logged as an error but still handed to RCore unchanged.
            String clientDeviceId = AndroidIdCache.getAndroidId(context);

            if (clientDeviceId == null || clientDeviceId.isEmpty()) {
                Log.e(TAG, "Invalid deviceId");
            } else {
                Log.i(TAG, "client device id : " + clientDeviceId);
            }
			RCore.getInstance().setClientDeviceId(clientDeviceId);

            RCore.getInstance().setOEM(AppInfo.getOemId().toREDOEMID());
            // Reads the setting that initialize loads just before calling this method.
            RCore.getInstance().setLowNetwork(AppSettings.getInstance().isUseLowNetwork());

            // set image format and decoded buffer length and count
            if(DeviceUtils.supportsOpenGlEs2())
            {
                Log.i(TAG, String.format(Locale.getDefault(), "supports OpenGL ES version larger than 2.0"));
                // With OpenGL ES 2.0 support, the engine gets image format 2, a 0 by 0 image size,
                // a pool of 4 decoded buffers and 20 * 1024 * 1024 = 20,971,520 bytes per buffer;
                // otherwise only format 1 is set.
                RCore.getInstance().setImageFormat(2);
                RCore.getInstance().setImageSize(new RSize(0, 0));
                RCore.getInstance().setDecodedBufferPoolSize(4);
                RCore.getInstance().setDecodedBufferSize(20 * 1024 * 1024);
            }
            else
            {
                RCore.getInstance().setImageFormat(1);
            }

            if(OemHelper.OemChecks.isIdisLikeOem())
            {
            	// Dewarping is switched on only for the OEMs that isIdisLikeOem groups, and
            	// nothing here switches it off.
            	RCore.getInstance().setDewarpingEnable(true);
            }
		} catch (Exception e) {
			// Any exception during engine setup is printed, and the steps after the throwing call
			// are skipped.
			e.printStackTrace();
		}

		// Set even after a caught exception, so later calls do not retry a setup that partly
		// failed.
		initialized.set(true);

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only for the OEMs that pass this check, the widget provider is told of the orientation
		// change before the framework's own handler runs.
		if(OemHelper.OemChecks.isIdisSdk16()) {
			MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(
					MainWidgetProvider.ActionMessage.Action.ChangeOrientation, 0), this);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// All static setup runs before the channel is created; initialize is static and
		// synchronized, so concurrent callers run it one at a time.
		initialize(getBaseContext());
		createNotificationChannel();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
