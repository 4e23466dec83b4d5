/*
 * Lists the saved sites and lets the user register or verify this device with a site by two-factor
 * authentication, reset a site's status, or rescan all sites. Authenticator callbacks are
 * repackaged as Bundles and passed to broadcast under message IDs, which initHeader subscribes to.
 * handleMessage then updates the site's status, refreshes the adapter, shows a toast and requests
 * status. The shared progress dialog is shown when a connection starts and hidden when a result or
 * disconnect arrives. The authenticator is created in onCreate and onAppForeground, and torn down
 * in onAppBackground and onDestroy. A nested progress dialog scans every registered site one at a
 * time.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.listitem.HeaderItem;
import com.zennenor.android.rasmobile.activity.listitem.TwoButtonItem;
import com.zennenor.android.rasmobile.activity.site.SiteListAdapter2;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.AndroidIdCache;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.DisconnectReasons;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.List;

// two factor authentication
public class TwoFactorAuthenticationActivity extends MessageBaseActivity implements TwoFactorAuthenticator.Listener {
	
	private static final String TAG = "TwoFactorAuthenticationActivity";
	
	/**
	 * Each ID must match across subscribe, unsubscribe, broadcast and the checks in handleMessage,
	 * or the message is silently dropped.
	 */
	private static final int MSG_AUTHENTICATION_STARTED = 589824;
	private static final int MSG_TFA_DISCONNECTED = 589825;
	private static final int MSG_REGISTER_RESULT = 589826;
	private static final int MSG_VERIFICATION_RESULT = 589827;
	
	/**
	 * Added in onPrepareOptionsMenu and matched in onOptionsItemSelected to start a rescan.
	 */
	private static final int MENU_REFRESH = 1000;
	
	private HeaderItem headerView = null;
	private ListView listView = null;
	private SiteListAdapter2 adapter = null;
	
	/**
	 * Set to null in onAppBackground and recreated in onAppForeground. handleMessage and the
	 * button handlers use it without a null check.
	 */
	private TwoFactorAuthenticator authenticator = null;
	
	/**
	 * Created once in onCreate and only hidden, not dismissed, so the same dialog can be shown
	 * again for the next authentication attempt.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Replaced with a new dialog on each refresh selection.
	 */
	private ScanningDialog scanningDialog = null;

	@Override
	public void onVerificationResult(int result, int verificationResult) {
		
		// Listener callbacks are forwarded as messages, and handleMessage reads them back using
		// these same bundle keys.
		Bundle params = new Bundle();
		params.putInt("result", result);
		params.putInt("verificationResult", verificationResult);
		broadcast(MSG_VERIFICATION_RESULT, params);
	}

	@Override
	public void onDisconnected(int whyDisconnect, int reasonOfNvrDisconnect, RDisconnectInfo attachment) {
		// Only whyDisconnect and attachment are forwarded. reasonOfNvrDisconnect is not passed on.
		Bundle params = new Bundle();
		params.putInt("whyDisconnect", whyDisconnect);
		params.putParcelable("attachment", attachment);
		broadcast(MSG_TFA_DISCONNECTED, params);
	}

	/**
	 * Dispatches on msgId. The started and disconnect branches return early, result branches fall
	 * through to requestStatus, and any other ID returns without doing anything.
	 */
	@Override
	public void handleMessage(int msgId, Bundle params) {
		
		// Sent with the Android ID as the device identity for both register and verify.
		final String deviceName = AppSettings.getInstance().getDeviceName();
		
		String registerStartedMessage = "";
		String registerButtonMessage = "";
		String registerResultMessage = "";
		String verifyStartedMessage = "";
		String verifyButtonMessage = "";
		String verifyResultMessage = "";
		
		// 인증 요청 직전
		if(msgId == MSG_AUTHENTICATION_STARTED) {
			// A status of 0 selects registration. Any other value verifies an already registered
			// device.
			if(authenticator.getSiteInfo().getTfaStatus() == 0) {
				authenticator.register(AndroidIdCache.getAndroidId(this), deviceName);
			}
			else {
				authenticator.verify(AndroidIdCache.getAndroidId(this), deviceName);
			}
			
			// Returning here skips the requestStatus call at the end, since authentication has
			// only just been sent.
			return;
		}
		// 인증 요청 중 disconnect
		else if(msgId == MSG_TFA_DISCONNECTED) {
			progressDialog.hide();
			
			int whyDisconnect = params.getInt("whyDisconnect");
			RDisconnectInfo attachment = params.getParcelable("attachment");
			// The progress dialog is already hidden. A whyDisconnect of 1 only suppresses the
			// toast.
			if(whyDisconnect == 1) {
				return;
			}
			Toast.makeText(this, DisconnectReasons.getDisconnectMessage(whyDisconnect,  attachment), Toast.LENGTH_SHORT).show();
			return;
		}
		// 등록 결과
		else if(msgId == MSG_REGISTER_RESULT) {
			progressDialog.hide();
			
			int result = params.getInt("result");
			int registerResult = params.getInt("registerResult");
			
			// Either flag being 1 moves the site to Verify mode. For example, result 0 with
			// registerResult 1 still gives Verify, while 0 and 0 gives Register.
			if(result == 1 || registerResult == 1) 
				authenticator.getSiteInfo().setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Verify.value());
			else                         
				authenticator.getSiteInfo().setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register.value());
			
			// refresh adapter 
			adapter.notifyDataSetChanged();

			// message
			registerStartedMessage = TwoFactorAuthenticator.getResultString(this, result);
			registerButtonMessage = TwoFactorAuthenticator.getRegisterResultString(this, registerResult);
			
			// The detail line is appended after a newline only when the per-result string is
			// non-empty, so the toast never ends in a blank line.
			if(!registerButtonMessage.isEmpty())
				registerResultMessage = String.format("%s\n%s", registerStartedMessage, registerButtonMessage);
			else
				registerResultMessage = registerStartedMessage;

			Toast.makeText(this, registerResultMessage, Toast.LENGTH_SHORT).show();
		}
		// 인증 결과
		else if(msgId == MSG_VERIFICATION_RESULT) {
			progressDialog.hide();
			
			int result = params.getInt("result");
			int verificationResult = params.getInt("verificationResult");
			
			// A value of 1 returns the site to Register mode, and 3 marks the site as not
			// supporting TFA. Any other value leaves the status unchanged.
			if(verificationResult == 1)
				authenticator.getSiteInfo().setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register.value());			
			else if(verificationResult == 3) 
				authenticator.getSiteInfo().setSupportTfa(false);
			
			// refresh adapter 
			adapter.notifyDataSetChanged();

			// message
			verifyStartedMessage = TwoFactorAuthenticator.getResultString(this, result);
			verifyButtonMessage = TwoFactorAuthenticator.getVerificationResultString(this, verificationResult);
			
			if(!verifyButtonMessage.isEmpty())
				verifyResultMessage = String.format("%s\n%s", verifyStartedMessage, verifyButtonMessage);
			else
				verifyResultMessage = verifyStartedMessage;
			
			Toast.makeText(this, verifyResultMessage, Toast.LENGTH_SHORT).show();
		} 
		else return; 
		
		// Reached only after a register or verification result, because every other branch returns
		// earlier.
		authenticator.requestStatus();
	}
	
	@Override
	public void onRegisterResult(int result, int registerResult) {

		Bundle params = new Bundle();
		params.putInt("result", result);
		params.putInt("registerResult", registerResult);
		broadcast(MSG_REGISTER_RESULT, params);
	}

	@Override
	public void onConnected() {
		// No Bundle is sent, and the started branch of handleMessage reads no params.
		broadcast(MSG_AUTHENTICATION_STARTED, null);
	}
	
	@Override
	protected void onAppBackground() {
		
		// The listener is cleared first. If a session is still connected or connecting, a status
		// request is made before stop, matching the teardown in onDestroy.
		authenticator.setListener(null);
		
		if(authenticator.isConnected() || authenticator.isConnecting()) {
			authenticator.requestStatus();
		}
		authenticator.stop();
		// Stays null until onAppForeground builds a fresh authenticator.
		authenticator = null;
		
		super.onAppBackground();
	}
	
	@Override
	protected void onAppForeground() {
		super.onAppForeground();
		
		authenticator = new TwoFactorAuthenticator();
		authenticator.setListener(this);
	}
	
	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createHeaderView() {
		TitleLabelLayout rootLayout = new TitleLabelLayout(this);
		rootLayout.setId(11210100);
		rootLayout.setText(getString(R.string.RS_TFA));
		
		return rootLayout;
	}
	
	@Override
	public void initHeader() {
		// The four message IDs are registered here and removed again in unsubscribeAll.
		// handleMessage ignores any other ID.
		subscribe(MSG_AUTHENTICATION_STARTED);
		subscribe(MSG_TFA_DISCONNECTED);
		subscribe(MSG_REGISTER_RESULT);
		subscribe(MSG_VERIFICATION_RESULT);
	}
	
	@Override
	protected void unsubscribeAll() {
		unsubscribe(MSG_AUTHENTICATION_STARTED);
		unsubscribe(MSG_TFA_DISCONNECTED);
		unsubscribe(MSG_REGISTER_RESULT);
		unsubscribe(MSG_VERIFICATION_RESULT);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Orientation is locked to portrait only on devices that are not large screens.
		if(!DeviceUtils.isLargeScreen()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(ColorResolver.getColor(11212000));
		
		setContentView(rootLayout);
		
		
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setItemsCanFocus(false);
		listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
		listView.setDividerHeight(2);
		listView.setBackgroundColor(ColorResolver.getColor(11212000));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		// The rules are added after setLayoutParams, but on the same params object, so they still
		// apply.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(listView);
		
		// The registry's name-sorted sites are copied into a new list, which the adapter receives.
		List<SiteInfo> sites = new ArrayList<SiteInfo>();
		sites.addAll(SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true));
		adapter = new SiteListAdapter2(this, sites, new SiteListAdapter2.SiteItemListener() {

			@Override
			public void onRightButtonClick(String name, TwoButtonItem view) {
				
				// Device Authentication
				if(!authenticator.isConnected()) {
					if(authenticator.isConnecting()) return;
					
					SiteInfo si = SiteRegistry.getInstance().getSite(name);
					if(si == null) return;
					
					progressDialog.show();
					// DVRNS
					if(si.getAddressType() == 1) {
						// Sites with address type 1 need the DVRNS server from the app settings
						// set on RCore before the connection starts.
						RCore.getInstance().setDvrnsServer(AppSettings.getInstance().getDvrnsAddress(), AppSettings.getInstance().getDvrnsPort());
					}
					
					// A negative return from start is treated as an immediate failure, so the
					// dialog is hidden here. Otherwise it stays up until a result or disconnect
					// message hides it.
					if(authenticator.start(si) < 0)progressDialog.hide();
				}
			}

			@Override
			public void onLeftButtonClick(String name, TwoButtonItem v) {
				
				// The left button asks for confirmation, then resets the site to Register mode.
				// Cancel only closes the dialog.
				final SiteInfo si = SiteRegistry.getInstance().getSite(name);
				if(si == null) return;				
				
				DialogManager.getInstance().show(new DialogManager.DialogProvider() {

					@Override
					public Dialog createDialog() {
					
						AlertDialog.Builder builder = new AlertDialog.Builder(TwoFactorAuthenticationActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(getString(R.string.RS_RESET_SITE_CONFIRM));
						builder.setMessage(getString(R.string.RS_RESET_SITE_CONFIRM_MESSAGE));
					 	builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					 	      @Override
					 	      public void onClick(DialogInterface dialog, int which) {
					 	    	// reset
					 	    	si.setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register.value());
			 		    		// The reset is saved at once, then the list is rebuilt from the
			 		    		// registry so the adapter shows the new status.
			 		    		SiteRegistry.getInstance().save(TwoFactorAuthenticationActivity.this);
			 		    		
			 		    		List<SiteInfo> tempSites = new ArrayList<SiteInfo>();
			 		    		tempSites.addAll(SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true));
			 		    		adapter.setSites(tempSites);
			 		    		adapter.notifyDataSetChanged();
								
					 	        dialog.dismiss();
					 	      }
					 	   });
					 	   
					 	  builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					 	        @Override
					 	        public void onClick(DialogInterface dialog, int which) {
					 	            dialog.dismiss();
					 	        }
					 	    });
					 	   return builder.create();
					}
				});
			}
		});

		// Shows the current device name. onResume rewrites the same text each time the activity
		// resumes.
		headerView = new HeaderItem(this);
		headerView.setBackgroundColor(ColorResolver.getColor(11212100));
		headerView.getText().setTextColor(ColorResolver.getColor(11212110));
		headerView.getText().setText(String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppSettings.getInstance().getDeviceName()));
		headerView.setVisibility(View.VISIBLE);
		// Added before setAdapter, so the header is the list's first row and adapter positions
		// come after it.
		listView.addHeaderView(headerView);

		listView.setAdapter(adapter);

		setTitle(getString(R.string.RS_TFA));
		
		// Not cancelable, so the user cannot dismiss it while a request is pending.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS));
		progressDialog.setCancelable(false);
		
		authenticator = new TwoFactorAuthenticator();
		authenticator.setListener(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// onAppBackground may already have torn down and nulled the authenticator, so cleanup is
		// skipped in that case.
		if(authenticator == null) return;
		authenticator.setListener(null);
		
		if(authenticator.isConnected() || authenticator.isConnecting()) {
			authenticator.requestStatus();
		}
		authenticator.stop();
		authenticator = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned whichever item was chosen. The refresh item only adds
		// the scan as a side effect.
		boolean res = super.onOptionsItemSelected(item);
		
		if(item.getItemId() == MENU_REFRESH) {
			// onUpdate redraws the list after each scanned device. onFinished rebuilds the list
			// from the registry once the dialog closes.
			scanningDialog = new ScanningDialog(this, new ScanListener() {
				
				@Override
				public void onUpdate() {
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFinished() {
					List<SiteInfo> tempSites = new ArrayList<SiteInfo>();
					tempSites.addAll(SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true));
					adapter.setSites(tempSites);
					adapter.notifyDataSetChanged();
				}
			});
			
			scanningDialog.setCanceledOnTouchOutside(false);
			scanningDialog.show();
		}
		
		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists any status or TFA-support changes made while the activity was visible.
		SiteRegistry.getInstance().save(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time, so it holds exactly one refresh item.
		menu.clear();
		menu.add(0, MENU_REFRESH, 0, getString(R.string.RS_REFRESH));
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		headerView.getText().setText(String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppSettings.getInstance().getDeviceName()));
	}
	
	/**
	 * Connects ScanningDialog to the activity's adapter. onUpdate runs on the UI thread after each
	 * device report, and onFinished runs on dismissal.
	 */
	private interface ScanListener {
		public void onUpdate();
		public void onFinished();
	}
	
	/**
	 * Scans the registry's sites one by one. The head of sites is the site being scanned and is
	 * removed when its scan finishes. The message shows the site name with its position out of
	 * siteCount. Closing the dialog releases the scanner, saves the registry and notifies the
	 * listener.
	 */
	private class ScanningDialog extends ProgressDialog implements RScannerListener {

		private RScanner scanner = null;
		
		/**
		 * Guarded by synchronized blocks because scanner callbacks, back presses and the UI-thread
		 * runnable all touch it.
		 */
		private List<SiteInfo> sites = null;
		private int siteCount = 0;
		
		private ScanListener listener = null;
		
		public ScanningDialog(Context context, ScanListener listener) {
			super(context);
			
			this.listener = listener;
			
			scanner = new RScanner();
			scanner.setListener(this);
			
			// Runs on every dismissal, whether after the last site or after a back press, so the
			// scanner is always released and the list refreshed.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					scanner.setListener(null);
					scanner.release();
					
					SiteRegistry.getInstance().save(ScanningDialog.this.getContext());
					
					ScanningDialog.this.listener.onFinished();
				}
			});
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			
			// Emptying the list makes a later finish callback find no next site and dismiss
			// instead of scanning on.
			synchronized (sites) {
				sites.clear();
			}
			if(scanner.isScanning()) {
				scanner.cancel();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public void onDeviceAuthenticated(boolean isAuthenticated, RDeviceInfo info) {
		}

		@Override
		public void onDeviceScanned(int index, RDeviceInfo info) {
			
			synchronized (sites) {
				// The result is applied to the current head site. The index argument is not used.
				if(!sites.isEmpty()) sites.get(0).setSupportTfa(info.is2FASupported());
			}
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					listener.onUpdate();
				}
			});
		}

		@Override
		public void onScanFinished(int total, int sucess) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					SiteInfo si = null;
					int index = 0;
					
					// the finished site is removed, the next one (if any) is scanned
					synchronized (sites) {
						// The head is the site whose scan just finished.
						if(!sites.isEmpty())sites.remove(0);

						if(!sites.isEmpty()) {
							si = sites.get(0);
							// The position is siteCount minus the sites left, plus one. For
							// example, with 3 sites and 2 left, the message shows 2/3.
							index = siteCount - sites.size() + 1;
						}
					}
					
					// No site is left, so dismissing triggers the release, save and onFinished in
					// the dismiss listener.
					if(si == null) {
						dismiss();
						return;
					}
					
					ScanningDialog.this.setMessage(String.format("%s (%d/%d)", si.getName(), index, siteCount));
					
					final RScanInfo info = new RScanInfo();
					info.setScanInfo(si.getAddressType(), si.getAddress(), si.getPort());
					
					// Runs on a background thread. endScan closes the previous scan before the
					// next site is scanned.
					new Thread() {
						public void run() {
							scanner.endScan();
							scanner.scan(info);
						}
					}.start();
				}
			});
		}

		@Override
		public void onScanProgress(int progress, int socketIndex) {
		}
		
		@Override
		public void show() {
			// With no sites, a toast is shown and the dialog never appears, so the dismiss
			// listener and onFinished do not run.
			sites = SiteRegistry.getInstance().getAllSites();
			if(sites.isEmpty()) {
				Toast.makeText(getContext(), R.string.RS_NO_SITE_EXISTS, Toast.LENGTH_SHORT).show();
				return;
			}
			
			SiteInfo si = sites.get(0);
			siteCount = sites.size();
			
			// The dialog is shown before its message is set, then the first site's scan starts on
			// a background thread.
			super.show();

			setMessage(String.format("%s (%d/%d)", si.getName(), 1, siteCount));
			
			final RScanInfo info = new RScanInfo();
			info.setScanInfo(si.getAddressType(), si.getAddress(), si.getPort());
			
			new Thread() {
				public void run() {
					scanner.scan(info);
				}
			}.start();
		}
	}
}
