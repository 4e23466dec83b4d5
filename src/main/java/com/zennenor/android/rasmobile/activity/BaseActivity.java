/*
 * Shared base for the app's activities. It records every created instance in a static list so all
 * can be finished together, and builds the theme and header either through the platform action bar
 * (when useActionBar holds) or through a hand-built vertical root layout. onStop records in the
 * static wasInBackground and lockPending flags whether the app left the foreground. The next
 * onResume reads those flags to restart the client manager, redirect to a third-party auth
 * activity or open the password lock screen, whose result comes back through onActivityResult.
 * onCreate must run before setContentView, because on the legacy path content is added into
 * rootLayout.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.command.Navigator;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.password.PasswordLockUnlockActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the header background and header view. The static fields below are shared by
 * every instance, so lock, background and running state belong to the app rather than to one
 * screen.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Registry of live activities: onCreate adds to it and onDestroy removes from it, and every
	 * access locks the list itself.
	 */
	public static class ActivityStack {

		private static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

		/**
		 * Scans the running processes for one whose name equals the package name and whose
		 * importance is foreground. It returns false when the system gives no list. onStop uses it
		 * to tell a switch between app screens apart from leaving the app.
		 */
		public static boolean isAppInForeground(Context context) {
			boolean ret = false;
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
			if (appInfos == null) {
				return ret;
			}
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appInfo : appInfos) {
				if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (appInfo.processName.equals(packageName)) {
						ret = true;
						break;
					}
				}
			}
			return ret;
		}

		/**
		 * Finishes each registered activity that is not already finishing, then empties the list,
		 * so the later unregister calls from their onDestroy find nothing left to remove.
		 */
		public static synchronized void finishAll() {
			synchronized (activities) {
				for (BaseActivity activity : activities) {
					if (activity == null) {
						continue;
					}
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
				activities.clear();
			}
		}

		public static void register(BaseActivity activity) {
			synchronized (activities) {
				activities.add(activity);
			}
		}

		public static void unregister(BaseActivity activity) {
			synchronized (activities) {
				activities.remove(activity);
			}
		}
	}

	/**
	 * Consulted only when OemChecks.isNsokOem() holds. onStop calls onBackgrounded when the app
	 * leaves the foreground, and onResume checks isAuthenticated and, if it is false, starts the
	 * class from getAuthActivityClass.
	 */
	public interface ThirdPartyAuth {

		void onBackgrounded();

		boolean isAuthenticated();

		Class<? extends BaseActivity> getAuthActivityClass();
	}

	/**
	 * Run by onResume after a return from background, and only when the password lock setting is
	 * off.
	 */
	public interface ResumeTask {

		void onReady();
	}

	/**
	 * Maps the header background resource to a theme id. For standard OEMs, common_title_screen
	 * gives the dark theme and any other resource gives the light theme. For translucent-theme
	 * OEMs only deprecated maps to a translucent theme. Every other case returns 0, which onCreate
	 * takes as keeping the default theme.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int resolveTheme(int colorTemplate) {
		if (OemFamilyChecks.isStandardOem()) {
			if (colorTemplate == R.drawable.common_title_screen) {
				return getDarkTheme();
			} else {
				return getLightTheme();
			}
		} else if (OemFamilyChecks.isTranslucentThemeOem()) {
			if (colorTemplate == R.drawable.deprecated) {
				return android.R.style.Theme_Translucent_NoTitleBar;
			}
		}
		return 0;
	}

	private static final String TAG = BaseActivity.class.getSimpleName();
	private static Class<? extends BaseActivity> launcherClass = null;
	/**
	 * Set by onStop when no process of the app is in the foreground, and cleared by the next
	 * onResume, which then runs the return-from-background steps once.
	 */
	private static boolean wasInBackground = false;
	private static boolean lockPending = true; // app not yet launched, so go to lock screen
	/**
	 * Fixed at class load: when it is true the header lives in the action bar; otherwise
	 * rootLayout and a view-based header are used.
	 */
	private static final boolean useActionBar = DeviceUtils.isAtLeastJellyBeanMr1();
	private static final boolean legacyMode = !DeviceUtils.isAtLeastHoneycomb();
	/**
	 * Changed only through markRunning and markStopped, and shared by all instances.
	 */
	private static boolean running = false;
	private static ThirdPartyAuth thirdPartyAuth = null;

	/**
	 * With the action bar this is the bar's custom view; otherwise it is the first child of
	 * rootLayout.
	 */
	private ViewGroup headerView = null;
	/**
	 * Built only when useActionBar is false; it stays null otherwise.
	 */
	private LinearLayout rootLayout = null;
	/**
	 * When true, onDestroy dismisses the shared dialog.
	 */
	private boolean manageSession = true;
	private Navigator resumeCallbacks = null;
	private ResumeTask resumeTask = null;

	public static void setThirdPartyAuth(ThirdPartyAuth auth) {
		thirdPartyAuth = auth;
	}

	public static void setLauncherClass(Class<? extends BaseActivity> theClass) {
		launcherClass = theClass;
	}

	public static boolean isRunning() {
		return running;
	}

	public static Class<? extends BaseActivity> getLauncherClass() {
		return launcherClass;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean initHeader() {
		if (headerView != null) {
			return false;
		}

		int background = getHeaderBackgroundRes();
		headerView = createHeaderView();

		// A null result from createHeaderView is replaced by an empty transparent layout, so later
		// code can always use headerView.
		if (headerView == null) {
			headerView = new LinearLayout(this);
			headerView.setBackgroundColor(Color.TRANSPARENT);
		}

		if (useActionBar) {
			ActionBar actionBar = getActionBar(); // use integrated action bar
			if (actionBar == null) {
				return false;
			}

			// A resource of 0 leaves the action bar with its own background.
			if (background != 0) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(background));
			}
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(headerView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		} else { // use custom view
			headerView.setBackgroundColor(Color.BLACK);
			// A nonzero resource replaces the black colour set on the line before.
			headerView.setBackgroundResource(background);
			rootLayout.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}

		return true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int getDarkTheme() {
		return DeviceUtils.isAtLeastLollipop() ?
				android.R.style.Theme_Material :
				android.R.style.Theme_Holo;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int getLightTheme() {
		return DeviceUtils.isAtLeastLollipop() ?
				android.R.style.Theme_Material_Light :
				android.R.style.Theme_Holo_Light;
	}

	protected void setResumeTask(ResumeTask task) {
		resumeTask = task;
	}

	public void setResumeCallbacks(Navigator callbacks) {
		resumeCallbacks = callbacks;
	}

	public void setManageSession(boolean value) {
		manageSession = value;
	}

	public boolean isPasswordCheckEnabled() {
		return true;
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it shows the given alert
	 * when the system says a rationale is due, or else asks the system directly with recode as the
	 * request code, and returns false in both cases. The answer to a direct request arrives
	 * through the platform's permission-result callback.
	 */
	boolean requestPermission(String permission, int recode, AlertDialog alert) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Log.i(TAG, "ActivityCompat.shouldShowRequestPermissionRationale");
				// Show an explanation to the user
				alert.show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{permission},
						recode);
				Log.i(TAG, "requestPermission");
			}
			return false;
		} else {
			// Permission has already been granted
			Log.i(TAG, "checkSelfPermission Permission granted");
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void onAppBackground() {
		Log.d(TAG, "onAppBackground");
		if (RCore.getInstance().isFenClientManagerStarted()) {
			RCore.getInstance().cleanupFenClientManager();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setBarsVisible(boolean visible) {
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (useActionBar) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				if (visible) {
					actionBar.show();
				} else {
					actionBar.hide();
				}
			}
		} else if (visible) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void onAppForeground() {
		Log.d(TAG, "onAppForeground");
		if (!RCore.getInstance().isFenClientManagerStarted()) {
			RCore.getInstance().startFenClientManager();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void refreshOptionsMenu() {
		if (useActionBar) {
			super.invalidateOptionsMenu();
		}
	}

	/**
	 * Whether the action bar, and with it the options menu, is on screen.
	 */
	protected boolean isActionBarMenuShown() {
		return useActionBar && getActionBar() != null && getActionBar().isShowing();
	}

	/**
	 * False before Honeycomb and within the Honeycomb-to-KitKat range, and true otherwise.
	 */
	protected boolean shouldShowHeader() {
		if (legacyMode)
			return false;

		return !DeviceUtils.isHoneycombToKitKatRange();
	}

	/**
	 * Returns the header view itself, so views added here land inside the header.
	 */
	protected ViewGroup getContentContainer() {
		return headerView;
	}

	protected abstract int getHeaderBackgroundRes();

	protected abstract ViewGroup createHeaderView();

	protected void markRunning() {
		running = true;
	}

	protected void markStopped() {
		running = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result of the password lock screen started in onResume
		if (OemFamilyChecks.isNotNsokOemS() &&
				(requestCode == 20480)) {
			if (resultCode == 5) {
				lockPending = false;
				if (resumeCallbacks != null) {
					resumeCallbacks.show();
				}
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.register(this);
		if (useActionBar) {
			int colorTemplate = resolveTheme(this.getHeaderBackgroundRes());
			if (0 != colorTemplate) {
				setTheme(colorTemplate);
			}
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			rootLayout = new LinearLayout(this);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setPadding(0, 0, 0, 0);
			rootLayout.setBackgroundColor(Color.BLACK);
			rootLayout.setClickable(false);
			rootLayout.setFocusable(false);
			rootLayout.setFocusableInTouchMode(false);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			super.setContentView(rootLayout);
			initHeader();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.unregister(this);
		if (manageSession) {
			DialogManager.getInstance().dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CodePage pageEU = LocaleHelper.getCodePageForLocale(LocaleHelper.getLanguageCode(),
				LocaleHelper.getLanguageCode());

		// Stores the code page only when it differs, so an unchanged value is not written on every
		// resume.
		if (AppSettings.getInstance().getCodePage() != pageEU.toCodePage()) {
			AppSettings.getInstance().setCodePage(pageEU.toCodePage(), true);
		}
		RCore.getInstance().setDefaultCharSet(pageEU);
		boolean showingPasswordSheet = false;
		if (wasInBackground) {
			wasInBackground = false;

			if (DeviceUtils.isAtLeastMarshmallow()) {
				onAppForeground();
			}

			// check third-party auth "before" showing auth activity
			if (OemChecks.isNsokOem() && (thirdPartyAuth != null) && !thirdPartyAuth.isAuthenticated()) {

				Class<? extends BaseActivity> authActivityClass = thirdPartyAuth.getAuthActivityClass();
				// Compares simple names ignoring case, so the auth activity does not launch itself
				// again when it resumes.
				if (!this.getClass().getSimpleName().equalsIgnoreCase(authActivityClass.getSimpleName())) {

					Log.d(TAG, "start Third Party Authentication Activity");

					Intent intent = new Intent(this, authActivityClass);
					startActivity(intent);

					// Finishing keeps this screen from staying under the auth activity, and
					// returning skips the lock check and navigator updates.
					finish();
					return;
				}

			}

			if (!AppSettings.getInstance().isUsePasswordLock()) {
				if (resumeTask != null) {
					resumeTask.onReady();
				}
			}
		}

		// check password lock "after" checking third-party auth
		if (OemFamilyChecks.isNotNsokOemS() && lockPending) {
			if (AppSettings.getInstance().isUsePasswordLock()) {
				if (ActivityStack.isAppInForeground(this)) {
					PasswordLockUnlockActivity.clearGoBackOnCancel();

					if (isPasswordCheckEnabled()) {

						// Prevents a second lock screen when one is already open, for example when
						// another activity resumes behind it.
						if (!PasswordLockUnlockActivity.isUnlockActive()) {
							Intent intent = new Intent(this, PasswordLockUnlockActivity.class);
							intent.putExtra("LOCK_MODE", 3);
							startActivityForResult(intent, 20480);
							showingPasswordSheet = true;
						}
					}
				}
			}
		}

		if (resumeCallbacks != null) {
			// Hides the navigator behind the lock screen; onActivityResult shows it again after a
			// successful unlock.
			if (showingPasswordSheet) {
				resumeCallbacks.hide();
			} else {
				resumeCallbacks.refresh();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		wasInBackground = !ActivityStack.isAppInForeground(this);
		if (OemFamilyChecks.isNotNsokOemS()) {
			lockPending = wasInBackground;
		}

		if (wasInBackground) {
			if (DeviceUtils.isAtLeastMarshmallow()) {
				onAppBackground();
			}

			// notify third-party auth
			if (OemChecks.isNsokOem() && (thirdPartyAuth != null)) {
				thirdPartyAuth.onBackgrounded();
			}
		}
	}

	@Override
	public void setContentView(View layoutResID) {
		if (useActionBar) {
			super.setContentView(layoutResID);
			initHeader();
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			rootLayout.addView(layoutResID, params);
		}
	}

}
