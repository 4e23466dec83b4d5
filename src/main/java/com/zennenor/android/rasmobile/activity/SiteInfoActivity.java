/*
 * Activity form for creating or editing a saved site's connection settings, then checking them
 * against the device before storing them. onCreate builds the views in code, reads the mode and
 * site key from the intent, and setMode fills the working SiteInfo and the form. On Save the form
 * is read into siteInfo and connectAndRun starts a scan. RScanner callbacks broadcast message
 * codes back to handleMessage, which authenticates the found device and, on success, writes the
 * site into SiteRegistry and leaves. The push toggle runs the same scan, then
 * PushRegistrationHandler drives a PushTask. The static ActivityState, pendingSave and
 * progressDialog tie these steps together.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.site.SiteItemFactory;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.listitem.EditTextItem;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.DeviceInfoMap;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.zennenor.android.rasmobile.push.PushTask;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.DisconnectReasons;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.zennenor.android.redx.util.PingUtil;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Locale;

public class SiteInfoActivity extends MessageBaseActivity implements View.OnClickListener, RScannerListener {
	private static final String TAG = SiteInfoActivity.class.getName();
	
	/**
	 * Static, so shared by every instance; while it is non-null, showProgress and
	 * showConnectingDialog return early, so at most one of their dialogs is shown at a time.
	 */
	private static ProgressDialog progressDialog = null;
	// 0: new site, 1: edit existing site, 2: new site from a temporary connection
	private int siteInfoType = 0;
	/**
	 * Registry key of the site being edited; set from the intent only in mode 1 and left empty
	 * otherwise, which makes replaceSite and the push entries use an empty key for new sites.
	 */
	private String siteKey = "";
	/**
	 * Set in mode 2 when the temporary connection's password is encrypted; it disables the user id
	 * and password items and lets handleMessage save even when authentication fails.
	 */
	private boolean connectionLocked = false;

	/**
	 * Used by buildLayout as the character limit of the name field.
	 */
	private static final int SITE_KEY_LENGTH = "0000000000000000000000000000000000000000".length();

	private TitleLabelLayout titleBar = null;
	private Button saveButton = null;
	private Button cancelButton = null;
	
	/**
	 * Follows the 11212023 switch (the site's isUsedVrns flag); true hides the port fields,
	 * switches the host labels, and is written back with setUsedVrns on a successful save.
	 */
	private boolean pushEnabled = false;
	/**
	 * Taken from siteInfo.isUnity(); while true the search and audio port items stay hidden, and
	 * isPortValid accepts a zero or negative watch port without a toast.
	 */
	private boolean usesDefaultPorts = true;
	/**
	 * Language in force at creation; onResume closes the activity when LocaleHelper reports a
	 * different language.
	 */
	private Locale locale = null;
	
	/**
	 * Devices reported by the scanner callbacks, looked up by host address; cleared before each
	 * scan and on destroy.
	 */
	private final DeviceInfoMap siteInfoCache = DeviceInfoMap.create();
	private PushRegistrationHandler registrationHandler = new PushRegistrationHandler();
	/**
	 * Created in initHeader and onAppForeground, released and nulled in onAppBackground and
	 * unsubscribeAll, so it is null between those calls.
	 */
	private RScanner scanner = null;
	
	/**
	 * Held by populateForm and readFormIntoSiteInfo so that a form read and a form write never
	 * interleave.
	 */
	private final Object syncLock = new Object();

	/**
	 * Static three-state flag shared by the push toggle, connectAndRun's wait loop and
	 * handleMessage. CANCELLED is sticky: resetState and setActive keep it, and only clearState
	 * leaves it. Example: CANCELLED then resetState stays CANCELLED, then clearState gives IDLE.
	 */
	private static class ActivityState {
		private static final int IDLE = 0;
		private static final int BUSY = 1;
		private static final int CANCELLED = 2;
		/**
		 * Starts at 0, which is IDLE.
		 */
		public static int state;
		
		public static int getState(){
			return state;
		}
		
		public static void resetState(){
			// BUSY becomes IDLE here; CANCELLED is kept.
			state = (state == CANCELLED) ? CANCELLED : IDLE;
		}
		
		public static void setActive(){
			// Enters BUSY unless already CANCELLED.
			state = (state == CANCELLED) ? CANCELLED : BUSY;
		}
		
		public static void setCancelled(){
			state = CANCELLED;
		}
		
		public static void clearState(){
			state = IDLE;
		}
	}
	
	/**
	 * Replaced on every connectAndRun call and read by its background task and by handleMessage,
	 * so handleMessage's device lookups depend on a scan having been started first.
	 */
	private static PendingSave pendingSave = null;

	private class PendingSave {
		/**
		 * Holds the host address, not the registry key; handleMessage uses it to look the device
		 * up in siteInfoCache.
		 */
		public String siteKey = "";
		public RScanInfo scanInfo = new RScanInfo();
		public RDeviceInfo deviceInfo = null;
	}
	/**
	 * Attached to every edit item in buildLayout; it recomputes whether Save and the push toggle
	 * may be used on each text change.
	 */
	private class FormWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// All four checks run on every change; the name and port checks can show a toast, so
			// an invalid value toasts once per keystroke.
			boolean siteNameValid = isSiteNameValid();
			boolean hostValid = isHostFilled();
			// Only the watch port item is validated here; the search and audio ports are not.
			boolean portValid = isPortValid(11212025);
			boolean userIdValid = isUserIdFilled();
			
			CheckableItem pushToggle = (CheckableItem) findViewById(11212021);
			if(pushToggle == null){
				return;
			}
			
			if (siteNameValid && hostValid && portValid && userIdValid) {
				saveButton.setEnabled(true);
				pushToggle.setEnabled(true);
			} else {
				saveButton.setEnabled(false);
				pushToggle.setEnabled(false);
			}
			// A checked push toggle keeps Save disabled whatever the other checks say.
			if(pushToggle.getChecked()){
				saveButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Receives PushTask results. pushClient is non-null while a registration started by
	 * registerPush is running, which blocks a second one; the success and failure callbacks clear
	 * it.
	 */
	private class PushRegistrationHandler implements PushTask.PushCallback {
		private PushTask pushClient = null;
		private Toast failureToast = null;

		/**
		 * Returns false when a registration is already running or no MAC is known, otherwise true.
		 * It re-reads the form and starts a registration PushTask only when the site supports
		 * push, a flag set by handleMessage after the scan.
		 */
		private boolean registerPush(byte[] remoteMacAddress) {
			synchronized (this) {
				if (pushClient != null) {
					return false;
				}
				if (remoteMacAddress == null) {
					return false;
				}

				SiteInfo siteInfo = SiteInfoActivity.this.readFormIntoSiteInfo();
				boolean supportsPush = siteInfo.isSupportPush();
				if (supportsPush) {
					pushClient = new PushTask(PushTask.PushMode.REGISTRATION, this);
					pushClient.addEntry(siteKey, siteInfo.getAddress(), remoteMacAddress, true);
					pushClient.start(SiteInfoActivity.this);
				} else {
					// Without push support, the UI thread clears the push flag, reloads the form,
					// frees the buttons and closes the spinner.
					SiteInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SiteInfoActivity.this.siteInfo.setUsePushService(false);
							populateForm(SiteInfoActivity.this.siteInfo);
							saveButton.setClickable(true);
							cancelButton.setClickable(true);
							dismissProgress();
							// CANCELLED here means handleMessage found the device during the
							// push-toggle scan, so the not-supported toast shows only after a real
							// answer from the device.
							if (ActivityState.getState() == ActivityState.CANCELLED) {
								Toast.makeText(SiteInfoActivity.this, R.string.RS_REMOTE_HOST_NOT_SUPPORT_PUSH, Toast.LENGTH_SHORT).show();
							}
							setFormEnabled(false);
						}
					});
				}
				return true;
			}
		}

		/**
		 * Shows the spinner, then scans the current site's host; connectAndRun runs registerTask
		 * on the UI thread once the scan ends and the state has left BUSY. true goes to
		 * registerPush and false to completeRegistration.
		 */
		public void beginRegistration(final boolean registering) {
			Runnable registerTask = new Runnable() {
				@Override
				public void run() {
					RDeviceInfo device = siteInfoCache.getDevice(SiteInfoActivity.this.getSiteInfo().getAddress());
					if (device != null) {
						byte[] mac = device.getMacAddress();
						// Copies the first 6 bytes of the scanned device's MAC into the site's own
						// MAC buffer; when no device was found, the MAC already stored in the site
						// is used.
						System.arraycopy(mac, 0, SiteInfoActivity.this.siteInfo.getMacBytes(), 0, 6);
					}

					byte[] remoteMacAddress = SiteInfoActivity.this.getSiteInfo().getMacBytes();
					if (registering) {
						registerPush(remoteMacAddress);
					} else {
						completeRegistration(remoteMacAddress);
					}
				}
			};
			SiteInfoActivity.this.showProgress(getString(R.string.RS_REGISTERING));
			connectAndRun(getSiteInfo(), registerTask);
		}

		/**
		 * Same push-support check as registerPush, but the entry is added with a final argument of
		 * false and pushClient is not set, so this path is not blocked by a running registration.
		 */
		private void completeRegistration(byte[] remoteMacAddress) {
			if (remoteMacAddress == null) {
				return;
			}
			final SiteInfo siteinfo = SiteInfoActivity.this.readFormIntoSiteInfo();
			boolean supportsPush = siteinfo.isSupportPush();
			if (supportsPush) {
				PushTask push = new PushTask(PushTask.PushMode.REGISTRATION, this);
				{
					push.addEntry(siteKey, siteinfo.getAddress(), remoteMacAddress, false);
				}
				push.start(SiteInfoActivity.this);
			} else {
				SiteInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setFormEnabled(false);
						saveButton.setClickable(true);
						cancelButton.setClickable(true);
						dismissProgress();
						if (ActivityState.getState() == ActivityState.CANCELLED) {
							Toast.makeText(SiteInfoActivity.this, R.string.RS_REMOTE_HOST_NOT_SUPPORT_PUSH, Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		}

		@Override
		public void onSuccess(final String siteKey, final boolean registered) {
			SiteInfoActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For new sites siteKey is empty, so this lookup usually fails and only the
					// warning is logged.
					SiteInfo siteInfo = SiteRegistry.getInstance().getSite(siteKey);
					if (siteInfo != null) {
						siteInfo.setUsePushService(registered);
					} else {
						Log.w(TAG, "onRegisterSucceeded : siteKey has gone");
					}
					SiteInfoActivity.this.siteInfo.setUsePushService(registered);
					populateForm(SiteInfoActivity.this.siteInfo);
					setFormEnabled(registered);

					saveButton.setClickable(true);
					cancelButton.setClickable(true);
					dismissProgress();
					synchronized (this) {
						pushClient = null;
					}
				}
			});
		}

		@Override
		public void onFailure(final String siteKey, final boolean registered) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					SiteInfo siteInfo = SiteRegistry.getInstance().getSite(siteKey);
					if (siteInfo != null) {
						siteInfo.setUsePushService(registered);
					} else {
						Log.w(TAG, "onRegisterFailed : siteKey has gone");
					}
					SiteInfoActivity.this.siteInfo.setUsePushService(registered);
					populateForm(SiteInfoActivity.this.siteInfo);
					setFormEnabled(registered);

					saveButton.setClickable(true);
					cancelButton.setClickable(true);
					dismissProgress();
					// One Toast is created and reused, so repeated failures show the same toast
					// again instead of stacking new ones.
					if (failureToast == null) {
						failureToast = Toast.makeText(SiteInfoActivity.this, R.string.RS_FAILED_TO_REGISTER_FOR_PUSH, Toast.LENGTH_SHORT);
					}
					failureToast.show();
					
					synchronized (this) {
						pushClient = null;
					}
				}
			});
		}
	}
	
	/**
	 * Working copy read from and written to the form: a copy of the registry entry in mode 1 and a
	 * fresh empty site otherwise. originalSiteInfo is set only in mode 1 and is read by
	 * updateViews.
	 */
	private SiteInfo siteInfo = null;
	private SiteInfo originalSiteInfo = null;

	/**
	 * True when the host item's inner text is non-empty; no format check is made. The host item
	 * itself must exist, since it is dereferenced before any null check.
	 */
	private boolean isHostFilled() {
		View siteItem = findViewById(11212024);
		// the text field inside a form item
		EditText edittext = (EditText) siteItem.findViewById(11212311);
		if (edittext == null) {
			return false;
		}
		
		if (edittext.getText() == null) {
			return false;
		}
		
		if (edittext.length() <= 0)
			return false;
		
		return true;
	}
	
	/**
	 * Same rule as isHostFilled, applied to the user id item.
	 */
	private boolean isUserIdFilled() {
		View siteItem = findViewById(11212028);
		EditText edittext = (EditText) siteItem.findViewById(11212311);
		if (edittext == null) {
			return false;
		}
		
		if (edittext.getText() == null) {
			return false;
		}
		
		if (edittext.length() <= 0)
			return false;
		
		return true;
	}
	
	/**
	 * Writes every field of siteInfo into the matching form item and skips items that are absent;
	 * a null site does nothing. Ports are shown as decimal text, so port 0 appears as "0". It ends
	 * by refreshing the host labels from the pushEnabled field.
	 */
	private void populateForm(SiteInfo siteInfo) {
		synchronized (syncLock) {
			if(siteInfo == null){
				return;
			}
			View view = null;
			view = findViewById(11212021);
			if (view != null) {
				((CheckableItem) view).setChecked(siteInfo.isUsePushService());
			}

			view = findViewById(11212022);
			if (view != null) {
				((EditTextItem) view).setEditText(siteInfo.getName());
			}
			
			view = findViewById(11212024);
			if (view != null) {
				((EditTextItem) view).setEditText(siteInfo.getAddress());
			}
	
			
			view = findViewById(11212023);
			if (view != null) {
				((CheckableItem) view).setChecked(siteInfo.isUsedVrns());
			}
	
			view = findViewById(11212025);
			if (view != null) {
				Integer watchPort = siteInfo.getPort();
				((EditTextItem) view).setEditText(watchPort.toString());
			}

			view = findViewById(11212026);
			if (view != null) {
				Integer searchPort = siteInfo.getSearchPort();
				((EditTextItem) view).setEditText(searchPort.toString());
			}
			
			view = findViewById(11212027);
			if (view != null) {
				Integer audioPort = siteInfo.getAudioPort();
				((EditTextItem) view).setEditText(audioPort.toString());
			}

			view = findViewById(11212028);
			if (view != null) {
				((EditTextItem) view).setEditText(siteInfo.getUserId());
				// Credentials stay read-only while the connection is locked.
				view.setEnabled(!connectionLocked);
			}
			
			view = findViewById(11212029);
			if (view != null) {
				((EditTextItem) view).setEditText(siteInfo.getPassword());
				view.setEnabled(!connectionLocked);
			}
			updateHostLabels(this.pushEnabled);
		}
	}

	/**
	 * Clears the device cache and builds a new pendingSave (scan type 1 when the site uses the
	 * 11212023 flag, else 0), then scans on a background thread. With a runnable, the thread polls
	 * every 100 ms until the scan stops and the state is not BUSY, and onPostExecute runs the
	 * runnable on the UI thread. Without one, it returns right after starting the scan. Any
	 * exception ends the background work, and the runnable still runs afterwards.
	 */
	private void connectAndRun(final SiteInfo site, final Runnable runnable) {
		siteInfoCache.clearDevices();
		boolean encrypt = site.isUsedVrns();
		int encPort = site.getPort();
		String host = site.getAddress();

		pendingSave = new PendingSave();
		pendingSave.siteKey = host;
		pendingSave.scanInfo.setScanInfo(encrypt ? 1 : 0, host, encPort);
		pendingSave.deviceInfo = siteInfoCache.getDevice(host);
		// Read on the calling thread before the task starts, so the background thread only uses
		// these final copies.
		final String finalDvrnsAddress = AppSettings.getInstance().getDvrnsAddress();
		final int finalDvrnsPort = AppSettings.getInstance().getDvrnsPort();

		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The server setting is applied only for type-1 scans and only when PingUtil
					// reports the device online.
					if ((pendingSave.scanInfo.getScanType() == 1) && PingUtil.isOnline()) {
						RCore.getInstance().setDvrnsServer(finalDvrnsAddress, finalDvrnsPort);
					}
					scanner.scan(pendingSave.scanInfo);

					if (runnable != null) {
						// Example: for the push toggle in mode 1 the state is BUSY; when the scan
						// finishes, handleMessage moves it to CANCELLED or IDLE and the loop exits
						// within about 100 ms.
						while (scanner.isScanning() || (ActivityState.getState() == ActivityState.BUSY)) {
							Thread.sleep(100);
						}
					} else {
						return null;
					}

				} catch (Exception e) {
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (runnable != null) {
					runnable.run();
				}
				super.onPostExecute(result);
			}
		}).execute();
	}

	/**
	 * Accepts non-empty text that parses as an int. A parse failure (non-digits, or a value beyond
	 * int range) returns false silently. A port of zero or less is rejected with a toast only when
	 * default ports are off, so "0" passes when usesDefaultPorts is true.
	 */
	private boolean isPortValid(int itemID) {
		View siteItem = findViewById(itemID);
		EditText edittext = (EditText) siteItem.findViewById(11212311);
		if (edittext == null) {
			return false;
		}
		
		if (edittext.getText() == null) {
			return false;
		}
		
		if (edittext.length() <= 0)
			return false;

		int port = 0;
		String sport = edittext.getText().toString();
		try {
			port = Integer.parseInt(sport);
		} catch (NumberFormatException e) {
			return false;
		}
		
		if (port <= 0 && !usesDefaultPorts) {
			final Toast toast = Toast.makeText(SiteInfoActivity.this, getString(R.string.RS_INVALID_PORT), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
			toast.show();
			
			return false;
		}

		return true;
	}

	private SiteInfo getSiteInfo(){
		return siteInfo;
	}
	
	private SiteInfo getOriginalSiteInfo(){
		return originalSiteInfo;
	}
	
	/**
	 * Copies every present form item into the existing siteInfo object and returns that same
	 * object, not a copy. The push flag is read only in mode 1. An empty port field becomes 0,
	 * e.g. "" gives 0 and "8000" gives 8000.
	 */
	private SiteInfo readFormIntoSiteInfo() {
		synchronized (syncLock) {
			View view;
			SiteInfo siteInfoInstance = siteInfo;
			
			view = findViewById(11212022);
			if (view != null) {
				siteInfoInstance.setName(((EditTextItem) view).getEditText());
			}

			if(siteInfoType == 1){
				view = findViewById(11212021);
				if (view != null) {		
					siteInfoInstance.setUsePushService(((CheckableItem) view).getChecked());
				}
			}
			
			view = findViewById(11212024);
			if (view != null) {
				siteInfoInstance.setAddress(((EditTextItem) view).getEditText());
			}
	
			
			view = findViewById(11212023);
			if (view != null) {	
				siteInfoInstance.setUsedVrns(((CheckableItem) view).getChecked());
			}
			
			view = findViewById(11212025);
			if (view != null) {
				EditTextItem item = (EditTextItem) view;
				String portString = item.getEditText();
				siteInfoInstance.setPort(portString.length() > 0 ? Integer.parseInt(portString) : 0);
			}
			
			view = findViewById(11212026);
			if (view != null) {
				EditTextItem item = (EditTextItem) view;
				String portString = item.getEditText();
				try {
					siteInfoInstance.setSearchPort(portString.length() > 0 ? Integer.parseInt(portString) : 0);
				} catch (NumberFormatException e) {
					// A number above int range keeps the earlier port.
				}
			}

			view = findViewById(11212027);
			if (view != null) {
				EditTextItem item = (EditTextItem) view;
				String portString = item.getEditText();
				try {
					siteInfoInstance.setAudioPort(portString.length() > 0 ? Integer.parseInt(portString) : 0);
				} catch (NumberFormatException e) {
					// A number above int range keeps the earlier port.
				}
			}

			view = findViewById(11212028);
			if (view != null) {		
				siteInfoInstance.setUserId(((EditTextItem) view).getEditText());
			}
			
			view = findViewById(11212029);
			if (view != null) {
				siteInfoInstance.setPassword(((EditTextItem) view).getEditText());
			}
			return siteInfoInstance;
		}
	}
	
	/**
	 * Resets the name, host, watch port, user id and password text and the 11212023 switch to
	 * originalSiteInfo, then reapplies the port and label state for that flag. The search and
	 * audio ports are left as they are. It reads originalSiteInfo, so it relies on mode 1, the
	 * only mode in which setMode shows the push toggle that calls it.
	 */
	private void updateViews() {
		EditText edittext = null;
		Button button = null; 
		View layout;
		
		layout = findViewById(11212022);
		edittext = (EditText) layout.findViewById(11212311);
		edittext.setText(getOriginalSiteInfo().getName());

		layout = findViewById(11212024);
		edittext = (EditText) layout.findViewById(11212311);
		edittext.setText(getOriginalSiteInfo().getAddress());
		
		layout = findViewById(11212025);
		edittext = (EditText) layout.findViewById(11212311);
		edittext.setText(Integer.toString(getOriginalSiteInfo().getPort()));
		
		layout = findViewById(11212028);
		edittext = (EditText) layout.findViewById(11212311);
		edittext.setText(getOriginalSiteInfo().getUserId());

		layout = findViewById(11212029);
		edittext = (EditText) layout.findViewById(11212311);
		edittext.setText(getOriginalSiteInfo().getPassword());
		
		layout = findViewById(11212023);
		// the check button inside a checkable item
		button = (Button) layout.findViewById(11212211);
		// The check button's drawable is set directly as well as the item's checked state.
		button.setBackgroundResource(getOriginalSiteInfo().isUsedVrns() ? R.drawable.common_check_on : R.drawable.common_check_off);
		((CheckableItem) layout).setChecked(getOriginalSiteInfo().isUsedVrns());
		applyPushState(getOriginalSiteInfo().isUsedVrns());
	}

	private void beginBusy(){
		ActivityState.setActive();
	}
	
	/**
	 * The name must be non-empty and must not match an existing site or group name, unless it
	 * equals the key being edited ignoring case. Example: while editing "Office", typing "office"
	 * passes, but a new site named "Office" is a duplicate and a toast is shown.
	 */
	private boolean isSiteNameValid() {
		View siteItem = findViewById(11212022);
		EditText edittext = (EditText) siteItem.findViewById(11212311);
		if (edittext == null) {
			return false;
		}
		
		if (edittext.getText() == null) {
			return false;
		}
		
		if (edittext.length() <= 0) {
			return false;
		}
		
		String description = edittext.getText().toString();
		boolean isDuplicate = !siteKey.equalsIgnoreCase(description) && (SiteRegistry.getInstance().getSite(description) != null || SiteGroupRepository.getInstance().getGroup(description) != null); 

		if (isDuplicate) {
			final Toast toast = Toast.makeText(SiteInfoActivity.this, getString(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
			toast.show();
		}		
		return !isDuplicate;
	}

	@Override
	public void handleMessage(int messageType, Bundle args) {
		int authRc;
		switch (messageType) {
			// device scanned, scan progress
			case 32778:
			case 32779:
				break;
			// device authenticated
			case 32780:{
					dismissProgress();
					// A fresh lookup, since onDeviceAuthenticated has just stored the device with
					// its result.
					pendingSave.deviceInfo = siteInfoCache.getDevice(pendingSave.siteKey);

					// With connectionLocked set, a device that failed authentication is still
					// saved.
					if (!pendingSave.deviceInfo.isAuthenticated() && !connectionLocked) {
						authRc = pendingSave.deviceInfo.getAuthFailReason();
						showErrorDialog(getString(R.string.RS_LOG_IN), authRc);
						return;
					} else {
						SiteInfo siteInfo = getSiteInfo();
						// The device details are copied into the working site, and the flag is
						// overwritten with the switch state before the registry entry under
						// siteKey is replaced.
						SiteInfo.copyDeviceInfo(siteInfo, pendingSave.deviceInfo);
						siteInfo.setUsedVrns(this.pushEnabled);
						SiteRegistry.getInstance().replaceSite(siteKey, siteInfo);
						
						// The group entry is renamed only when editing an existing site (non-empty
						// key) whose name changed and the OemChecks condition holds; the group
						// repository is then saved.
						if(OemChecks.isKtOrFlagG() && !siteKey.isEmpty() 
								&& siteKey.compareTo(siteInfo.getName()) != 0){
							SiteGroupRepository.getInstance().renameSite(siteKey, siteInfo.getName());
							SiteGroupRepository.getInstance().save(this);
						}
						
						setResult(RESULT_OK);
						// onBackPressed also saves the whole SiteRegistry, which persists the
						// replaced entry.
						onBackPressed();
					}
				}
				break;
			// scan finished
			case 32781:{
					authRc = 0;
					if (args != null) {
						// Reason code from onScanFinished; 0 means the scan ended without a
						// failure reason.
						authRc = args.getInt("SITEINFO_REASON");
					}
					if (authRc != 0) {
						dismissProgress();
						showErrorDialog(getString(R.string.RS_LOG_IN), authRc);
						// On the save path, breaking here leaves the form as it is; on the
						// push-toggle path the code drops to the reset steps below.
						if (ActivityState.getState() != ActivityState.BUSY) {
							break;
						}
					} else {
						// A pending restart means another scan result is still to come, so only
						// the spinner is closed.
						if (scanner.isRestartPending()) {
							dismissProgress();
							return;
						}

						pendingSave.deviceInfo = siteInfoCache.getDevice(pendingSave.siteKey);
						if (pendingSave.deviceInfo != null) {
							SiteInfo siteInfo = getSiteInfo();
							// Push-toggle scan: it records whether the device supports push and
							// moves to CANCELLED, which ends connectAndRun's wait so
							// beginRegistration's task can run.
							if (ActivityState.getState() == ActivityState.BUSY) {
								getSiteInfo().setSupportPush(pendingSave.deviceInfo.isPushSupport());
								ActivityState.setCancelled();
								return;
							}
							pendingSave.deviceInfo.setCredentials(siteInfo.getUserId(), siteInfo.getPassword());
							// Save path: the result arrives later as message 32780.
							scanner.authenticate(pendingSave.deviceInfo);
							return;
						} else {
							dismissProgress();
							// No device was found for the host, so a fixed reason code of 10 is
							// shown.
							showErrorDialog(getString(R.string.RS_LOG_IN), 10);
							if (ActivityState.getState() != ActivityState.BUSY) {
								break;
							}
						}
					}
				}
				
				// Reached only when the push-toggle scan failed. setFormEnabled(false) re-enables
				// the items, the push flag is cleared, the buttons are freed, and BUSY returns to
				// IDLE.
				setFormEnabled(false);
				
				siteInfo.setUsePushService(false);
				populateForm(siteInfo);
				saveButton.setClickable(true);
				cancelButton.setClickable(true);
	
				ActivityState.resetState();
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing when a dialog is already held; this spinner cannot be cancelled by touch or
	 * back.
	 */
	public void showProgress(String text) {
		if (progressDialog != null) {
			 return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(text);
		progressDialog.show();
	}
	
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The message text comes from DisconnectReasons for the given code; OK only dismisses.
	 */
	public void showErrorDialog(String title, int errCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(DisconnectReasons.getDisconnectMessage(errCode, null));
		builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Like showProgress, but the back key is handled. When the state is not IDLE, the form is
	 * reset as in handleMessage and the key is left to the dialog's default handling. When idle
	 * and a scan is running, the scan is cancelled, the message changes to desc and the key is
	 * consumed.
	 */
	public void showConnectingDialog(String title, final String desc) {
		if (progressDialog != null) {
			 return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if(keyCode != KeyEvent.KEYCODE_BACK){
					return false;
				}
				
				if(ActivityState.getState() != ActivityState.IDLE){
					setFormEnabled(false);
					siteInfo.setUsePushService(false);
					populateForm(siteInfo);
					saveButton.setClickable(true);
					cancelButton.setClickable(true);
					ActivityState.resetState();
					return false;
				}
				else if(scanner.isScanning()){
					scanner.cancel();
					progressDialog.setMessage(desc);
					return true;
				}
				return false;
			}

			
		});
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(title);
		progressDialog.show();

	}

	@Override
	protected void onAppBackground() {
		if (scanner != null) {
			if (scanner.isScanning()) {
				scanner.cancel();
			}
			scanner.setListener(null);
			scanner.release();
			scanner = null;
		}
		super.onAppBackground();
	}

	@Override
	protected void onAppForeground() {
		super.onAppForeground();
		scanner = new RScanner();
		scanner.setListener(this);
	}
	
	/**
	 * Mode 1 gets the edit title; 0, 2 and any other value not equal to 1 build a new site. The
	 * push toggle is shown only in mode 1 and only when the OemChecks condition holds. New sites
	 * start with default ports and push off; mode 2 copies the temporary connection. Mode 1 takes
	 * two copies of the registry entry and locks the items when push is already in use.
	 */
	public void setMode(int mode) {
		siteInfoType = mode;
		titleBar.setText(getString(siteInfoType != 0 && siteInfoType != 2 ? R.string.RS_EDIT : R.string.RS_NEW_SITE));
		
		View formLayout;
		
		formLayout = findViewById(11212021);
		if (formLayout != null) {
			if(OemChecks.isSdk8PlusOemGroup()){
				formLayout.setVisibility(siteInfoType != 1 ? View.GONE : View.VISIBLE);
			}else {
				formLayout.setVisibility(View.GONE);
			}
		}
		
		formLayout = findViewById(11212023);
		if (formLayout != null) {
			if(OemFamilyChecks.isNotSiemensSktKtNsok()){
				formLayout.setVisibility(View.VISIBLE);
			}else {
				formLayout.setVisibility(View.GONE);
			}
		}
		
		if(siteInfoType != 1){
			siteInfo = SiteInfo.empty();
			
			if(siteInfoType == 2){
				siteInfo.setAddress(TemporalSiteInfo.getInstance().getHost());
				siteInfo.setUsedVrns(TemporalSiteInfo.getInstance().isEncrypted());
				siteInfo.setUserId(TemporalSiteInfo.getInstance().getUserId());
				siteInfo.setPasswordEncrypted(TemporalSiteInfo.getInstance().isAuthenticated());
				siteInfo.setPassword(TemporalSiteInfo.getInstance().getPassword());
				siteInfo.setPort(TemporalSiteInfo.getInstance().getSecurePort());
				siteInfo.setName(TemporalSiteInfo.getInstance().getDisplayName());
				
				// An encrypted password from the temporary connection locks the credentials.
				connectionLocked = siteInfo.isPasswordEncrypted();
			}else{
				siteInfo.setUsedVrns(false);
			}
			siteInfo.setUnity(true);
			siteInfo.setUsePushService(false);
			usesDefaultPorts = siteInfo.isUnity();
			pushEnabled = siteInfo.isUsedVrns();
			if(!pushEnabled){
				// The switch is off here, so the port fields are shown and the host labels use the
				// unswitched text.
				applyPushState(false);
			}
		}else{
			SiteInfo siteInfoInstance = SiteRegistry.getInstance().getSite(siteKey);
			siteInfo = SiteInfo.copy(siteInfoInstance);
			originalSiteInfo = SiteInfo.copy(siteInfoInstance);
			usesDefaultPorts = siteInfo.isUnity();
			pushEnabled = siteInfo.isUsedVrns();
			// Passing true disables the listed items, so a site already using push opens
			// read-only.
			setFormEnabled(siteInfoInstance.isUsePushService());
		}
		
		populateForm(siteInfo);
		
		// The push toggle is created in buildLayout, so it is found even when hidden; when it is
		// checked, the credentials are disabled.
		CheckableItem pushToggle = (CheckableItem) findViewById(11212021);
		if(pushToggle.getChecked()){
			EditTextItem e1 = (EditTextItem) findViewById(11212028);
			EditTextItem e2 = (EditTextItem) findViewById(11212029);
			e1.setEnabled(false);
			e2.setEnabled(false);
		}
		
		// An earlier CANCELLED survives this; only the push toggle's clearState removes it.
		ActivityState.resetState();
	}
	
	/**
	 * Starts from IDLE and, in mode 1, enters BUSY so that connectAndRun waits for handleMessage
	 * to record push support. It then restores the saved values, reads them back into siteInfo,
	 * disables the items for the duration and starts the registration flow.
	 */
	private final CheckableItem.OnCheckChangeListener pushToggleListener = new CheckableItem.OnCheckChangeListener() {
		@Override
			public void onCheckChanged(boolean checked) {
				ActivityState.clearState();
				if(siteInfoType == 1){
					beginBusy();
				}
				updateViews();
				siteInfo = SiteInfoActivity.this.readFormIntoSiteInfo();
				setFormEnabled(true);
				registrationHandler.beginRegistration(checked);
			}
	};
		
	/**
	 * The 11212023 switch only updates pushEnabled, the port visibility and the host labels;
	 * nothing is saved until Save.
	 */
	private final CheckableItem.OnCheckChangeListener pushStateListener = new CheckableItem.OnCheckChangeListener() {
		@Override
			public void onCheckChanged(boolean checked) {
				pushEnabled = checked;
				applyPushState(checked);
			}
	};
		
	private final FormWatcher formWatcher = new FormWatcher();
			
	/**
	 * The watch port follows visible; the search and audio ports are shown only when visible and
	 * not using default ports. Example: with usesDefaultPorts true and visible true, only the
	 * watch port shows.
	 */
	public void setPortFieldsVisible(boolean visible) {
		View view = null;
		view = findViewById(11212025);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		view = findViewById(11212026);
		if (view != null) {
			view.setVisibility(usesDefaultPorts || !visible ? View.GONE : View.VISIBLE);
		}

		view = findViewById(11212027);
		if (view != null) {
			view.setVisibility(usesDefaultPorts || !visible ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * The label and hint text for the host item both come from OemStrings for the given flag.
	 */
	public void updateHostLabels(boolean pushEnabled) {
		View host = null;
		if ((host = findViewById(11212024)) != null) {
			String label = OemStrings.getAddressLabel(pushEnabled);
			String hint = OemStrings.getAddressLabelWithContext(this, pushEnabled);

			EditTextItem e = (EditTextItem) host;
			e.setText(label);
			e.setEditTextHint(hint);
		}
	}
	
	/**
	 * Stores the flag, hides the port fields when it is true and shows them when false, then
	 * updates the host labels.
	 */
	public void applyPushState(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
		setPortFieldsVisible(!pushEnabled);
		updateHostLabels(this.pushEnabled);
	}

	/**
	 * The flag is inverted: true disables every view in TITLE_KEYS and false enables them. On
	 * false, applyPushState also restores the port visibility that enabling would not.
	 */
	public void setFormEnabled(boolean enabled){
		for(int viewKey : TITLE_KEYS){
			View view = null;
			view = findViewById(viewKey);
			if(view == null){
				continue;
			}
			view.setEnabled(!enabled);
		}
		
		if(!enabled) applyPushState(pushEnabled);
	}
	
	// headers, input items and the save/cancel buttons
	private static final int [] TITLE_KEYS = {11212012, 11212022,
		11212024, 11212023, 11212025,
		11212026, 11212027,
		11212013, 11212028,
		11212029, 11212041,
		11212042};
	
	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView() {
		titleBar = new TitleLabelLayout(this);
		return titleBar;
	}

	@Override
	public void initHeader() {
		// A fresh scanner with this activity as its listener, so the onDevice and onScan callbacks
		// below receive its results.
		scanner = new RScanner();
		scanner.setListener(this);
		// Subscribes to the four scanner messages handled in handleMessage; unsubscribeAll
		// unsubscribes from the same four.
		subscribe(32778);
		subscribe(32779);
		subscribe(32780);
		subscribe(32781);
	}

	@Override
	protected void unsubscribeAll() {
		if (scanner != null) {
			scanner.setListener(null);
			scanner.release();
		}
		scanner = null;
		unsubscribe(32778);
		unsubscribe(32779);
		unsubscribe(32780);
		unsubscribe(32781);
	}

	@Override
	public void onBackPressed() {
		View layout = findViewById(11212022);
		if (layout == null)
		{
			super.onBackPressed();
		}
		EditText edittext = (EditText) layout.findViewById(11212311);
		if(edittext != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
		
		SiteRegistry.getInstance().save(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 11212041) {
			showConnectingDialog(getString(R.string.RS_CONNECTING), getString(R.string.RS_DISCONNECT));
			// With no follow-up task, connectAndRun returns right after starting the scan; the
			// save itself finishes in handleMessage.
			connectAndRun(readFormIntoSiteInfo(), null);
		} else if (v.getId() == 11212042) {
			onBackPressed();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ShowToast", "NewApi" })
	protected void buildLayout() {
		if(!DeviceUtils.isLargeScreen()){
			// Only small screens are fixed to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.TRANSPARENT);
		root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setContentView(root);
	
		View view;
		
		ScrollView scrollView;
		scrollView = new ScrollView(this);
		scrollView.setId(11212000);
		scrollView.setBackgroundColor(ColorResolver.getColor(scrollView.getId()));
		RelativeLayout.LayoutParams scrollViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The bar with this id is added below; RelativeLayout resolves the rule by id at layout
		// time.
		scrollViewLayout.addRule(RelativeLayout.ABOVE, 11212040);
		root.addView(scrollView, scrollViewLayout);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setId(11212001);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ColorResolver.getColor(layout.getId()));

		scrollView.addView(layout);
		
		view = SiteItemFactory.createSwitchItem(this, 11212021, getString(R.string.RS_USE_PUSH), false, pushToggleListener);
		layout.addView(view);
		
		view = SiteItemFactory.createTextItem(this, 11212011, getString(R.string.RS_GENERAL));
		layout.addView(view);
		
		view = SiteItemFactory.createEditItem(this, 11212022, getString(R.string.RS_NAME), getString(R.string.RS_DESCRIPTION_HINT), formWatcher);
		layout.addView(view);

		view = SiteItemFactory.createTextItem(this, 11212012, getString(R.string.RS_CONNECTION_INFO));
		layout.addView(view);

		view = SiteItemFactory.createEditItem(this, 11212024, OemStrings.getAddressLabel(false), OemStrings.getAddressLabelWithContext(this, false), formWatcher);
		layout.addView(view);
		
		view = SiteItemFactory.createSwitchItem(this, 11212023, OemStrings.getUseFenText(), false, pushStateListener);
		layout.addView(view);

		view = SiteItemFactory.createConfiguredEditItem(this, 11212025, getString(R.string.RS_WATCH_PORT), "", true, false, formWatcher);
		layout.addView(view);
		
		view = SiteItemFactory.createConfiguredEditItem(this, 11212026, getString(R.string.RS_SEARCH_PORT), "", true, false, formWatcher);
		layout.addView(view);

		view = SiteItemFactory.createConfiguredEditItem(this, 11212027, getString(R.string.RS_AUDIO_PORT), "", true, false, formWatcher);
		layout.addView(view);
		
		view = SiteItemFactory.createTextItem(this, 11212013, getString(R.string.RS_ACCOUNTS));
		layout.addView(view);

		view = SiteItemFactory.createEditItem(this, 11212028, getString(R.string.RS_USER_ID), getString(R.string.RS_USERID_HINT), formWatcher);
		layout.addView(view);
		
		view = SiteItemFactory.createConfiguredEditItem(this, 11212029, getString(R.string.RS_PASSWORD), getString(R.string.RS_PASSWORD_HINT), false, true, formWatcher);
		layout.addView(view);

		{
			LinearLayout linearLayout = null;
			linearLayout = new LinearLayout(this);
			linearLayout.setId(11212040);
			linearLayout.setBackgroundResource(android.R.drawable.bottom_bar);
			linearLayout.setPadding(ScreenUtils.dpToPixels(4.0f), ScreenUtils.dpToPixels(5.0f), ScreenUtils.dpToPixels(4.0f), ScreenUtils.dpToPixels(1.0f));

			RelativeLayout.LayoutParams linearLayoutParam = null;
			linearLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			root.addView(linearLayout, linearLayoutParam);

			Button button = new Button(this);
			button.setOnClickListener(this);
			button.setId(11212041);
			button.setText(getString(R.string.RS_SAVE));
			linearLayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			saveButton = button;
		}

		{
			LinearLayout linearLayout = null;
			// Looks the bar up again by id so Cancel sits beside Save in the same bar.
			linearLayout = (LinearLayout) findViewById(11212040);

			Button button = new Button(this);
			button.setOnClickListener(this);
			button.setId(11212042);
			button.setText(getString(R.string.RS_CANCEL));
			linearLayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			cancelButton = button;
		}
		
		EditTextItem nameItem = (EditTextItem) findViewById(11212022);
		if(nameItem != null){
			// Site names are limited to the length of SITE_KEY_LENGTH's literal.
			nameItem.setEditTextCharacterLimit(SITE_KEY_LENGTH);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildLayout();
		
		siteInfoCache.clearDevices();

		locale = LocaleHelper.getLocale();
		// When LocaleHelper has no locale yet, the system default is stored so that onResume has a
		// language to compare.
		if (locale == null) {
			locale = Locale.getDefault();
			LocaleHelper.setLocale(locale);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key reads as 0, so extras without a type also give a new site; the site
			// key is read only for mode 1.
			siteInfoType = extras.getInt("SITE_INFO_TYPE");
			if(siteInfoType == 1){
				siteKey = extras.getString("SITE_INFO_SITEKEY");
			}
		}
		else
		{
			siteInfoType = 0;
		}
		
		
		setMode(siteInfoType);
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		siteInfoCache.clearDevices();
		super.onDestroy();
	}

	@Override
	public void onDeviceAuthenticated(boolean bRtn, RDeviceInfo pDeviceInfo) {
		pDeviceInfo.setAuthenticated(bRtn);
		siteInfoCache.putDevice(pDeviceInfo);
		broadcast(32780, null);
	}

	@Override
	public void onDeviceScanned(int nRtnCode, RDeviceInfo pDeviceInfo) {
		siteInfoCache.putDevice(pDeviceInfo);
		broadcast(32778, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocaleHelper.setLocale(Locale.getDefault());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A language change since creation closes the screen with no transition animation.
		if (!locale.getLanguage().equals(LocaleHelper.getLanguageCode())) {
			finish();
			overridePendingTransition(0,0);
		}
	}

	@Override
	public void onScanFinished(int nRtnCode, int nReason) {
		scanner.endScan();
		scanner.resetCancel();
		Bundle b = new Bundle();
		b.putInt("SITEINFO_REASON", nReason);
		broadcast(32781, b);
	}

	@Override
	public void onScanProgress(int nDeviceCount, int nPercent) {
		broadcast(32779, null);
	}

}
