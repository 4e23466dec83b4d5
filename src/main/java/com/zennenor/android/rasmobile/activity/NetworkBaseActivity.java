/*
 * Runs site connections for an activity on background threads, keyed by connect type, and turns
 * each outcome into progress, ready, stopped or error callbacks and dialogs. connect() creates a
 * per-type DisconnectState, shows one shared progress dialog, checks the network, and then starts
 * a ConnectThread or queues it in connectThreads; a thread starts the next queued one when it
 * ends. A thread waits while its state is 1, and other calls end that wait by setting 2
 * (pauseConnect) or 3 (handleDisconnect, the dialog's cancel, or a failed connect). Results reach
 * the UI through connectHandler and disconnectHandler, which onCreate creates, so onCreate must
 * run before any connect or disconnect.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.DisconnectReasons;
import com.zennenor.android.rasmobile.util.NetworkUtils;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.ResultCodes;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PingUtil;
import com.matrixnetwork.android.matrixvideo.R;

/**
 * Subclasses supply the connect, stop, ready and progress actions. The disconnectStates and
 * connectThreads maps are used as their own locks, while lock guards only progressDialog.
 */
public abstract class NetworkBaseActivity extends MessageBaseActivity {
	protected static final String NETWORK_TAG = "NetworkBaseActivity";
	
	/**
	 * Supplies the two codes that showErrorDialog uses for its message when the reason is a
	 * special result code.
	 */
	public interface MessageSource {
		public int getPrimaryCode();
		public int getSecondaryCode();
	}
	
	/**
	 * Per-type record of the last disconnect reason and info, plus the cancelled and paused flags.
	 * Its setters are synchronized and its getters are not; every access in this class goes
	 * through the disconnectStates lock.
	 */
	private static class DisconnectState {
		private int 					reason = 0;
		private boolean 				cancelled = false;
		private boolean 				paused = false;
		private RDisconnectInfo         info = null;
		
		/**
		 * Clears the reason and both flags but keeps info, so the previous RDisconnectInfo stays
		 * until the next update.
		 */
		public synchronized void reset() {
			reason = 0;
			cancelled = false;
			paused = false;
		}
		
		public synchronized void update(int reason, RDisconnectInfo info) {
			this.reason = reason;
			this.info = info;
		}
		
		public synchronized void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
		
		public int getReason() {
			return reason;
		}
		
		public synchronized void setPaused(boolean pasued) {
			this.paused = pasued;
		}
		
		public RDisconnectInfo getInfo() {
			return info;
		}
		
		public boolean isCancelled() {
			return cancelled;
		}
		
		public boolean isPaused() {
			return paused;
		}
	}
	
	private final Object								lock = new Object();
	private ProgressDialog 								progressDialog = null;
	/**
	 * Holds the running ConnectThread and any queued one, keyed by connect type; guarded by
	 * synchronizing on the map itself.
	 */
	private SparseArray<ConnectThread> 					connectThreads = new SparseArray<ConnectThread>();
	/**
	 * One DisconnectState per connect type, created by ensureState. A missing entry reads as
	 * reason 0, no info, cancelled and paused.
	 */
	private SparseArray<DisconnectState>				disconnectStates = new SparseArray<NetworkBaseActivity.DisconnectState>();
	/**
	 * Set through setMessageSource; while it is null, showErrorDialog always uses the plain
	 * disconnect message.
	 */
	private MessageSource		                        messageSource = null;
	
	private Handler										connectHandler = null;
	private Handler                                     disconnectHandler = null;
	
	/**
	 * Called on the ConnectThread. Returning false sets the thread to state 3, which shows the
	 * connection-failed dialog unless the type is cancelled.
	 */
	public abstract boolean connectSite(SiteEntry site, int connectType);
	/**
	 * Called for each stored type by clearDisconnectStates, and by the progress dialog's cancel,
	 * pauseConnect and stopConnect; the return value is ignored here.
	 */
	public abstract boolean onStopped(int connectType);
	/**
	 * Called on the worker thread, inside the connectThreads lock, when the last thread ends after
	 * being set to state 2.
	 */
	public abstract void onReady(int connectType);
	/**
	 * Called on the worker thread with the stored reason when the last thread ends in any other
	 * state, and also when the refresh-family fetch fails.
	 */
	public abstract void onConnectProgress(int connectType, int reason);
	

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Context self = this;
		// Both handlers are created here on the UI thread, so their handleMessage runs there;
		// worker threads post to them instead of touching views.
		connectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int connectType = msg.getData().getInt("CONNECT_TYPE");
				int threadState = msg.getData().getInt("THREAD_STATE");
				
				// State 2 needs nothing here. State 3 shows the connection-failed dialog with the
				// stored reason and info, unless the type is cancelled or has no state.
				if (threadState == 2) {
					return;
				} else if (threadState == 3) {
					synchronized (connectThreads) {
						connectThreads.size();
					}
					
					if (isCancelled(connectType))
						return;
					
					showErrorDialog(self, getString(R.string.RS_CONNECTION_FAILED), getReason(connectType), getDisconnectInfo(connectType),
							null, messageSource);
				}
			}
		};
		
		disconnectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int reason = msg.getData().getInt("DISCONNECTED_REASON");
				Parcelable p = msg.getData().getParcelable("DISCONNECTED_INFO_ATTACHMENT");
				RDisconnectInfo info = (RDisconnectInfo)p;
				
				// Reason 1 closes the screen with no dialog; showErrorDialog also ignores reason
				// 1.
				if (reason == 1)
					finish();
				else {
					showErrorDialog(NetworkBaseActivity.this,
							getString(R.string.RS_CONNECTION_FAILED),reason, info, null, messageSource);
				}
			}
		};
		
		
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before clearDisconnectStates, which calls onStopped for every
		// remaining type.
		dismissProgressDialog();
		
		clearDisconnectStates();
		
		super.onDestroy();
	}
	
	public void dismissProgressDialog() {
		// Takes the dialog out under the lock and dismisses it outside the lock, so a second
		// caller finds null and each dialog is dismissed once.
		ProgressDialog temp = null;
		
		synchronized (lock) {
			if (progressDialog != null) {
				temp = progressDialog;
				progressDialog = null;
			}
		}
		
		if (temp != null) {
			temp.dismiss();
		}
	}
	
	public void clearDisconnectStates() {
		synchronized (disconnectStates) {
			int size = disconnectStates.size();
			for (int i = 0; i < size; i++) {
				// onStopped runs while the map is still filled, so a subclass can still read each
				// type's state during the call.
				onStopped(disconnectStates.keyAt(i));
			}
			disconnectStates.clear();
		}
	}
	
	/**
	 * Does nothing for a type without a state, so a disconnect is recorded only after ensureState
	 * has run for that type.
	 */
	public void updateDisconnectState(int connectType, int reason, RDisconnectInfo info) {
		synchronized (disconnectStates) {
			DisconnectState state = disconnectStates.get(connectType);
			if (state != null) {
				state.update(reason, info);
			}
		}
	}
	
	/**
	 * Records the disconnect, then either hands it to the thread of that type or posts it to
	 * disconnectHandler. Example: with no thread but a stored state for type 2, a reason of 5
	 * arrives as a DISCONNECTED_REASON message and showErrorDialog runs on the UI thread.
	 */
	public void handleDisconnect(int connectType, int reason, RDisconnectInfo info) {
		updateDisconnectState(connectType, reason, info);
		
		boolean notify;
		synchronized (connectThreads) {
			if (connectThreads.get(connectType) != null) {
				// The thread for this type takes the disconnect and reports it.
				connectThreads.get(connectType).setThreadState(3);
				notify = false;
			} else {
				notify = hasState(connectType);
			}
		}
		
		// Nothing is posted while the activity is finishing.
		if (notify && !isFinishing()) {
			Message msg = getDisconnectHandler().obtainMessage();
			Bundle b = new Bundle();
			b.putInt("DISCONNECTED_REASON", reason);
			// Info is optional; when it is absent, the handler reads a null parcelable.
			if (info != null) {
				b.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
			}
			msg.setData(b);
			getDisconnectHandler().sendMessage(msg);
		}
	}
	
	public void setCancelled(int connectType, boolean cancelled) {
		synchronized (disconnectStates) {
			DisconnectState state = disconnectStates.get(connectType);
			if (state != null) {
				state.setCancelled(cancelled);
			}
		}
	}
	
	public void setPaused(int connectType, boolean paused) {
		synchronized (disconnectStates) {
			DisconnectState state = disconnectStates.get(connectType);
			if (state != null) {
				state.setPaused(paused);
			}
		}
	}
	
	public int getReason(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            return (state != null) ? state.getReason() : 0;
        }
    }
    
	public RDisconnectInfo getDisconnectInfo(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            return (state != null) ? state.getInfo() : null;
        }
    }
	
	public boolean isCancelled(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            // A type with no state counts as cancelled, so connectHandler shows no error for it.
            return (state != null) ? state.isCancelled() : true;
        }
    }
    
	public boolean isPaused(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            return (state != null) ? state.isPaused() : true;
        }
    }
    
    /**
     * Creates the state or resets an existing one in place; either way the entry ends up stored,
     * and for an existing key the put only stores the same object again.
     */
    public void ensureState(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            if (state != null)
            	state.reset();
            else
                state = new DisconnectState();
            disconnectStates.put(connectType, state);
        }
    }
    
	/**
	 * Unlike ensureState, this never creates a state.
	 */
	public void resetState(int connectType) {
        synchronized (disconnectStates) {
            DisconnectState state = disconnectStates.get(connectType);
            if (state != null)
            	state.reset();
        }
    }

	public boolean hasState(int connectType) {
		synchronized (disconnectStates) {
			return disconnectStates.get(connectType) != null;
		}
	}
	
	/**
	 * One connection attempt for one connect type. Other threads write threadState through
	 * setThreadState, and run() polls it.
	 */
	class ConnectThread extends Thread {
		private int connectType = 0;
		private SiteEntry siteEntry = null;
		private Context context = null;
		// 1 connecting, 2 paused, 3 error, 4 finished
		private int threadState = 0;
		
		public Context getContext() {
			return context;
		}
		public void setConnectType(int connectType) {
			this.connectType = connectType;
		}
		public void setContext(Context context) {
			this.context = context;
		}
		public void setSiteEntry(SiteEntry siteEntry) {
			this.siteEntry = siteEntry;
		}
		public void setThreadState(int threadState) {
			this.threadState = threadState;
		}

		public void run() {
			// For the refresh family, the site is fetched again and stored under its old name and
			// token before connecting. If the fetch fails, the thread removes itself from
			// connectThreads, starts any queued thread, shows the error and ends without posting
			// to connectHandler.
			if (OemHelper.OemFamilyChecks.isNsokOemUi()) {
				// The cast means this path expects the entry to be a SiteInfo.
				String siteName = siteEntry.getName();
				String token = ((SiteInfo)siteEntry).getConnectToken();
				
				SiteInfo unKnownSite = SiteRegistry.getInstance().getSite(siteName);
				TemporalSiteInfo.getInstance().setPendingSite(unKnownSite);
				if (!TemporalSiteInfo.getInstance().fetchSiteInfo()) {
					onConnectProgress(connectType, getReason(connectType));
					
					synchronized (connectThreads) {
						connectThreads.remove(connectType);
						if (connectThreads.size() > 0)
							connectThreads.valueAt(0).start();
					}
					runOnUiThread( new Runnable() {
						public void run() {
							showErrorDialog(getContext(), 
									getString(R.string.RS_SCAN_FAIL),
									getReason(connectType),
									getDisconnectInfo(connectType),
									null,
									messageSource
							);
						}
					});
					
					return;
				}
				
				// The fetched site takes the old name and token, replaces the registry entry under
				// that name, and is saved before the connection uses it.
				SiteInfo newSite = TemporalSiteInfo.getInstance().getCurrentSite();
				newSite.setName(siteName);
				newSite.setConnectToken(token);
				SiteRegistry.getInstance().replaceSite(siteName, newSite);
				SiteRegistry.getInstance().save(getContext());
				
				siteEntry = newSite;
				
			}
			
			// From here the thread counts as connecting; pauseConnect, the dialog's cancel or
			// handleDisconnect can move it to 2 or 3 during the waits below.
			threadState = 1;
			
			// Polls every 200 ms until the application reports itself initialized, then waits one
			// more second.
			while (!MainApp.isInitialized()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				
			}

			// Checked again after the waits, so a cancel or pause during them skips the connect.
			if (1 == threadState) {
				if (siteEntry != null) {
					// The DVRNS server is set only when online. A temporary site with encrypted
					// temporal info uses that info's site name and port; any other site uses the
					// address and port from AppSettings.
					if (PingUtil.isOnline()) {
						if (siteEntry.isTemporary() && TemporalSiteInfo.getInstance().isEncrypted()) {
							RCore.getInstance().setDvrnsServer(
									TemporalSiteInfo.getInstance().getSiteName(),
									TemporalSiteInfo.getInstance().getPort()
							);
						} else {
							RCore.getInstance().setDvrnsServer(
									AppSettings.getInstance().getDvrnsAddress(),
									AppSettings.getInstance().getDvrnsPort()
							);
						}
					}
					
					if (!connectSite(siteEntry, connectType))
						threadState = 3;
				} else {
					// With no site, records reason 0 with no info and fails.
					updateDisconnectState(connectType, 0, null);
					threadState = 3;
				}
			}

			// A successful connectSite leaves the state at 1, so the thread idles here, checking
			// every 100 ms, until another call sets 2 or 3.
			while (1 == threadState) {
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
					
				}
			}

			// A paused thread posts nothing; any other final state goes to connectHandler, which
			// acts only on 3.
			if (2 != threadState) {
				Message msg = connectHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("CONNECT_TYPE", connectType);
				b.putInt("THREAD_STATE", threadState);
				b.putString("SITE_NAME_ID", siteEntry.getName());
				msg.setData(b);
				connectHandler.sendMessage(msg);
			}
			
			// Removes itself and starts the thread queued by connect(). Only
			// when nothing is left does it report ready (paused) or progress.
			synchronized (connectThreads) {
				if (connectThreads.size() > 0) {
					connectThreads.remove(connectType);
					if (connectThreads.size() > 0) {
						connectThreads.valueAt(0).start();
					} else {
						if (2 == threadState)
							onReady(connectType);
						else
							onConnectProgress(connectType, getReason(connectType));
					}
				}
			}

			// State 4 is set last, after the queue handling, and no handler ever sees it.
			threadState = 4;
		}
	}

	/**
	 * Only one progress dialog exists at a time. A second call returns at once, so the cancel
	 * listener stays bound to the first connectType.
	 */
	public void showProgressDialog(Context context, final int connectType) {
		synchronized (lock) {
			if (progressDialog != null)
				return;
			
			ProgressDialog pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling records reason 0, marks the type cancelled and paused, fails its
					// thread and drops threads of other types, then stops and closes the screen.
					// The cancelled flag keeps connectHandler from showing an error when that
					// thread ends.
					updateDisconnectState(connectType, 0, null);
					setCancelled(connectType, true);
					setPaused(connectType, true);
					synchronized (connectThreads) {
						if (connectThreads.get(connectType) != null) {
							connectThreads.get(connectType).setThreadState(3);
						}
					
						if (1 < connectThreads.size()) {
							int size = connectThreads.size();
							// Walks from the end, so a removal never shifts a key still to be read.
							for (int i = size - 1; i >= 0; i--) {
								int targetType = connectThreads.keyAt(i);
								if (targetType != connectType) {
									connectThreads.remove(targetType);
								}
							}
						}
					}
					onStopped(connectType);
					finish();
				}
			});
			
			// Clears the previous reason and flags of this type before showing the dialog.
			resetState(connectType);
			
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(context.getString(R.string.RS_CONNECTING));
			pd.show();
			
			progressDialog = pd;
		}
	}
	
	public void connect(Context context, int connectType, SiteEntry siteEntry) {
		// ensureState must come first, so that the dialog's resetState and later disconnects find
		// a state for this type.
		ensureState(connectType);
		showProgressDialog(context, connectType);
		
		// On failure, checkNetworkAvailable has already shown an alert and dismissed the progress
		// dialog, so no thread is made.
		if (!checkNetworkAvailable(context, siteEntry.getName()))
			return;
		
		ConnectThread temp = new ConnectThread();
		
		temp.setConnectType(connectType);
		temp.setSiteEntry(siteEntry);
		temp.setContext(context);

		synchronized (connectThreads) {
			// With no thread running, the new one starts now. Otherwise it is only stored, unless a
			// thread of its type is running, and is started by the running thread when that
			// thread finishes.
			if (0 == connectThreads.size()) {
				Log.w(NETWORK_TAG, "mProgressThread.size() == 0");
				connectThreads.put(connectType, temp);
				connectThreads.get(connectType).start();
			} else {
				Log.w(NETWORK_TAG, "mProgressThread.size() != 0");

				if (1 < connectThreads.size()) {
					int size = connectThreads.size();
					for (int i = 0; i < size; i++) {
						int targetType = connectThreads.keyAt(i);
						if (targetType != connectType) {
							Log.w(NETWORK_TAG, "mProgressThread remove " + targetType);
							connectThreads.remove(targetType);
						}
					}
				}
				// Replaces any queued thread of the same type, so only the latest request runs
				// next. A running thread of the same type is kept.
				ConnectThread current = connectThreads.get(connectType);
				if (current == null || !current.isAlive())
					connectThreads.put(connectType, temp);
			}
		}
	}
	
	public void	pauseConnect(int connectType) {
		ensureState(connectType);
		if (isPaused(connectType)) {
			setCancelled(connectType, true);
			updateDisconnectState(connectType, 0, null);
			synchronized (connectThreads) {
				if (connectThreads.size() > 0) {
					connectThreads.get(connectType).setThreadState(3);
				}
			}
			onStopped(connectType);
		} else {
			// Setting the thread to 2 ends its wait loop; if it is the last thread, it then calls
			// onReady.
			synchronized (connectThreads) {
				if (connectThreads.size() > 0) {
					connectThreads.get(connectType).setThreadState(2);
				}
			}
		}
	}
	
	/**
	 * Only marks the type paused and calls onStopped; threads and dialogs are left as they are.
	 */
	public void	stopConnect(int connectType) {
		setPaused(connectType, true);
		onStopped(connectType);
	}
	
	/**
	 * Reason 1 shows nothing. Otherwise any DialogManager dialog is dismissed first, and a
	 * non-cancelable alert is built.
	 */
	public void showErrorDialog(Context context, String title, int reason, RDisconnectInfo info, DialogInterface.OnClickListener listener, MessageSource source) {
		if (reason == 1) {
			return;
		}
		
		if (DialogManager.getInstance().isShowing()) {
			DialogManager.getInstance().dismiss();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setTitle(title);
		// With a message source and a special result code, the text comes from the source's two
		// codes; otherwise it comes from the reason and info.
		alertDialogBuilder.setMessage(source != null && ResultCodes.isSpecialCode(reason) ?
									  DisconnectReasons.getFenUnavailableMessage(source.getPrimaryCode(), source.getSecondaryCode()) :
									  DisconnectReasons.getDisconnectMessage(reason, info)
		);

		// A null listener gets a default OK button that dismisses the dialog and closes the
		// screen.
		if (null == listener) {
			listener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                finish();
	            }
	        };
		}
		
		alertDialogBuilder.setPositiveButton(getString(R.string.RS_OK), listener);
		alertDialogBuilder.show();
	}
	
	/**
	 * Like showErrorDialog, but with caller-supplied text, no reason check and no default
	 * listener.
	 */
	public void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		if (DialogManager.getInstance().isShowing()) {
			DialogManager.getInstance().dismiss();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		
		alertDialogBuilder.setPositiveButton(getString(R.string.RS_OK), listener);
		alertDialogBuilder.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	/**
	 * Handler for disconnect messages; it is null until onCreate has run.
	 */
	public Handler getDisconnectHandler() {
		return disconnectHandler;
	}
	
	/**
	 * No effect when no progress dialog is showing.
	 */
	public void setProgressMessage(String value) {
		synchronized (lock) {
			if (progressDialog != null) {
				progressDialog.setMessage(value);
			}
		}
	}

	/**
	 * Ethernet always passes. With no link at all, or with only mobile or WiMAX while cellular
	 * data is off, it shows an alert whose OK closes the screen, dismisses the progress dialog and
	 * returns false.
	 */
	public boolean checkNetworkAvailable(Context context, String siteName) {
		boolean eth_enable = NetworkUtils.isEthernetConnected();
		boolean only_wifi_enable = !AppSettings.getInstance().isUseCellularData();
		boolean wifiConnected = NetworkUtils.isWifiConnected();
		boolean mobileConnected = NetworkUtils.isMobileConnected();
		boolean wimaxConnected = NetworkUtils.isWimaxConnected();
		
		// Ethernet returns before any dialog is built.
		if(eth_enable){
			return true;
		}
		
		AlertDialog.Builder alertDialogBuilder = null;
		DialogInterface.OnClickListener listener = null;
		
		if (!wifiConnected && !mobileConnected && !wimaxConnected && !eth_enable) {
			if (DialogManager.getInstance().isShowing()) {
				DialogManager.getInstance().dismiss();
			}
			
			alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(R.string.RS_NO_NETWORK_CONNECTION);
			alertDialogBuilder.setMessage(String.format(context.getString(R.string.RS_NO_NETWORK_CONNECTION_MSG), AppInfo.getAppName(), siteName));
			listener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                finish();
	            }
	        };
		} else if(only_wifi_enable && !wifiConnected && (mobileConnected || wimaxConnected)) {
			alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(R.string.RS_CONNECTION_NOT_PERMITTED);
			alertDialogBuilder.setMessage(String.format(context.getString(R.string.RS_CELLULAR_USAGE_WARNING_MSG_ANDROID), AppInfo.getAppName(), siteName));
			listener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                finish();
	            }
	        };
		} else {
			// Any other mix passes, such as Wi-Fi up or cellular data allowed.
			return true;
		}
		
		// showing dialog 
		alertDialogBuilder.setPositiveButton(context.getString(R.string.RS_OK), listener);
		alertDialogBuilder.show();
		
		// close waiting connection dialog
		dismissProgressDialog();
		
		return false;
	}
}
