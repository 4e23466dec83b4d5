/*
 * Connects to one site for recorded search, shows its cameras in a paged video grid and turns user
 * input into searcher calls. Searcher callbacks such as onCameraCount, onFrameStopped or
 * onDisconnect broadcast message ids that reach handleMessage through the subscriptions made in
 * initHeader, and many branches end in setCommand, which swaps the shared CommandState value and
 * enables the control bar to match. Button, pane and menu actions arrive by numeric id in onResult
 * or handleMenuItem, which often read CommandState first. A command blocked by skipRequired is
 * parked in pendingCommand and replayed on the next frame-stop or delayed-frame message.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.FeatureFlags.Actions.EnableFlagAction;
import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.command.CommandMatcher;
import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.MenuDialogs;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector.TouchSample;
import com.zennenor.android.rasmobile.activity.grid.GridManager;
import com.zennenor.android.rasmobile.activity.grid.PagedLayout;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid;
import com.zennenor.android.rasmobile.activity.grid.VideoScaleListener;
import com.zennenor.android.rasmobile.activity.calendar.CameraControlLayout;
import com.zennenor.android.rasmobile.activity.calendar.FrameTimeTracker;
import com.zennenor.android.rasmobile.activity.calendar.PlaySpeedView;
import com.zennenor.android.rasmobile.activity.calendar.PlaybackControl;
import com.zennenor.android.rasmobile.activity.grid.VideoPageView;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.activity.widget.TitleBackButton;
import com.zennenor.android.rasmobile.data.AndroidIdCache;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.RateMeter;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.redx.watcher.CodeMapper;
import com.matrixnetwork.android.matrixvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Playback screen for one recorded site. It drives RSearcherWrapper, mirrors the playback state in
 * CommandState and enables the control bar to match it. Searcher callbacks can arrive off the UI
 * thread, so many of them post work through runOnUiThread or broadcast a message that
 * handleMessage handles later.
 */
public class SearchActivity extends NetworkBaseActivity implements ResultCallback,
		RRendererWrapper.RendererCallback,
		RSearcherWrapper.SearchListener {
	static final String TAG7 = "SearchActivity";

	private static final ViewMode defaultMode = ViewMode.WATCH;

	/**
	 * Static, so every instance of this screen shares it. onResult and the date and time-slot
	 * messages return early while it is false. It is cleared when leaving for live view, the
	 * launcher or a child screen, and set again in onResume and onActivityResult.
	 */
	private static boolean isActive = true;

	/**
	 * Built in createLayout. onPaneDoubleClick shows it for 500 ms when showingVideoRatio is
	 * false, then sets that flag to true.
	 */
	Toast screenRatioToast;

	/**
	 * Runs for idleTimeoutMinutes. A touch release or an orientation change cancels and restarts
	 * it. When it finishes, it ends the session only on mobile data.
	 */
	private CountDownTimer idleTimer;

	/**
	 * Read from AppSettings in createLayout. A value of 0 makes every start and restart of
	 * idleTimer be skipped.
	 */
	private int idleTimeoutMinutes = 0;

	/**
	 * Flips on each accepted double tap and picks which of the two ratio toasts appears next.
	 */
	boolean showingVideoRatio = false;

	/**
	 * Set by onNoTimeFound and cleared by every onFrame. While it is true, double taps are
	 * ignored.
	 */
	boolean dataPending = false;

	private TitleBackButton titleView = null;
	private DataUsageView dataUsageView = null;

	CameraControlLayout controlBar = null;
	private View bottomSpacer = null;

	private PlaySpeedView playSpeedView = null;

	/**
	 * Holds one entry per camera, filled once with 0 to n-1 by initCameraIndices. Its length is
	 * the camera count used for selection masks, long-press menus and the event list extra.
	 */
	int[] cameraIndices = new int[0];

	private SiteInfo siteInfo = null;
	private RDate lastSearchDate = null;

	/**
	 * Starts true and is replaced by isCameraSelected(1) when the camera count arrives.
	 * updateControls also requires at least one recorded date before it treats the site as having
	 * data.
	 */
	private boolean hasRecordedData = true;

	/**
	 * Set while a child search screen is open and by onAppBackground. If it is still set when the
	 * screen is destroyed, onDestroy forwards to super.onAppBackground.
	 */
	private boolean suspended = false;

	/**
	 * Camera to bring into view first, from the INITIAL_CAMERA extra. -1 means none, and a value
	 * at or past the camera count is replaced by 0 once cameras arrive.
	 */
	int initialCamera = -1;

	/**
	 * Decides what a frame inside the current page does: true stops playback into state 101, false
	 * pauses into state -10 with capture allowed. onTextureUpdated clears it, and nothing sets it
	 * back.
	 */
	private boolean liveFollow = true;
	/**
	 * The first onPageChanged only sets this flag and jumps to initialCamera. Later page changes
	 * move the searcher instead.
	 */
	boolean initialMoveDone = false;

	/**
	 * Lets onNoTimeFound fall back to selecting all cameras only once per screen.
	 */
	private boolean allCamerasSelected = false;

	/**
	 * Counts frames for the rate that DataUsageView shows. It is used only when
	 * FeatureFlags.debugSitesEnabled is set.
	 */
	private RateMeter screenKeeper = new RateMeter();

	/**
	 * Set while an event list or calendar child activity or the permission request is open, so
	 * that onPause does not disconnect and finish this screen.
	 */
	private boolean launchingChild = false;

	/**
	 * Set when the calendar returns without a chosen time. The next camera-list, pause or stop
	 * action then first moves the searcher to the shown date and waits to be replayed.
	 */
	private boolean skipRequired = false;
	/**
	 * Command to replay after a delayed search completes. 0 means none, and the replay happens in
	 * handleMessage with a "RESERVED" extra.
	 */
	private int pendingCommand = 0;

	/**
	 * Toggled by action 11213515. It also chooses the motion command sent to a dewarping camera.
	 */
	private boolean scrollLocked = false;

	/**
	 * Camera that direction and event commands go to. It starts at -1 and is set to the page's
	 * first camera only by the scroll-lock toggle.
	 */
	private int selectedCamera = -1;

	/**
	 * Capture menu flag. updateCaptureEnabled allows it only in single-pane view, and saveImage
	 * clears it while a snapshot is being written.
	 */
	private boolean captureEnabled = false;

	/**
	 * Turns control bar key and motion input into searcher calls for the first pane of the current
	 * page.
	 */
	private MotionHandler gestureHandler = null;

	/**
	 * Paged grid created in createLayout. Callbacks read page type, pane indexes and frame times
	 * from it, so it must exist before any callback runs.
	 */
	FrameTimeTracker playerView = null;

	/**
	 * Besides pane events, holds the one-shot action that onActivityResult queues for the next
	 * page change.
	 */
	private PendingTask videoScreenListener = null;
	/**
	 * Set to null after switching to live view. Each later teardown path calls onScaleDown only
	 * while it is still set.
	 */
	private VideoScaleListener scaleDelegate = null;

	/**
	 * Taken from the INITIAL_LAYOUT extra on KT or flag F builds, and 0 otherwise. It is applied
	 * together with the camera list only when isValidLayout accepts it.
	 */
	private int initialLayout = -1;

	/**
	 * Grid layout that was shown before a tapped pane opened as a single view. onBackPressed
	 * restores it; every explicit layout command resets it to -1.
	 */
	int pageTypeBeforeMenu = -1;

	/**
	 * Makes the title click run its leave sequence only once.
	 */
	private boolean titleVideoStarted = false;

	private int getPendingCommand() {
		return this.pendingCommand;
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * True when another screen of this task (the site list or live view) lies below this one.
	 */
	private boolean hasCallerActivity() {
		// isTaskRoot is false when another activity lies below this one. Message 100160100 then
		// just pops back instead of starting the launcher first.
		return !isTaskRoot();
	}

	final boolean isCaptureEnabled() {
		return this.captureEnabled;
	}

	/**
	 * Clears captureEnabled right after handing the request to the player, so the capture item is
	 * hidden while the snapshot is written. The status callback sets it again. On success the file
	 * is passed to the media scanner and its path is shown; after 2000 ms the path toast is
	 * cancelled and the result toast appears. On failure only the result toast is shown.
	 */
	private void saveImage() {
		playerView.captureSnapshot(this, siteInfo.getName(), new VideoGrid.StatusListener() {
			@Override
			public void onStatus(boolean success, final String path) {

				final Toast pathToast = Toast.makeText(SearchActivity.this,
						path, Toast.LENGTH_SHORT);
				final Toast resultToast = Toast.makeText(SearchActivity.this,
						success ? getString(R.string.RS_SAVE_IMAGE_SUCCESS)
								: getString(R.string.RS_SAVE_IMAGE_FAIL),
						Toast.LENGTH_SHORT);
				if (success) {
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(new File(path)));
					sendBroadcast(mediaScanIntent);
					pathToast.show();
				}

				if (success) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pathToast.cancel();
							resultToast.show();
						}
					}, 2000);
				}

				else {
					resultToast.show();
				}

				captureEnabled = true;
				invalidateOptionsMenu();
			}
		});
		captureEnabled = false;
		invalidateOptionsMenu();
	}

	/**
	 * The true flag makes updateControls disable every playback button and leave CommandState
	 * unchanged. The current state is only passed along to be logged.
	 */
	final void refreshControls() {
		updateControls(CommandState.getState(), true);
	}

	/**
	 * Select cameras which are in current screen
	 */
	final void selectCameras() {
		// Sets state 100 first, then sends a mask with one flag per camera that is true only for
		// cameras on the current page. With 8 cameras and a page showing 4 to 7, the mask is
		// F,F,F,F,T,T,T,T. Every index in the page list must be below cameraIndices.length.
		setCommand(100);
		int[] cameraIndicesInCurrentPage = playerView.getCameraListInCurrentPage();
		boolean[] selectedCameras = new boolean[cameraIndices.length];

		Arrays.fill(selectedCameras, false);
		for (int index : cameraIndicesInCurrentPage) {
			selectedCameras[index] = true;
		}
		RSearcherWrapper.getInstance().selectCameras(selectedCameras);

		// Restarts the frame-rate measurement for the new selection.
		if (FeatureFlags.debugSitesEnabled) {
			screenKeeper.reset();
			screenKeeper.start();
		}
	}

	/**
	 * Builds the pane listener, the key and motion handler and the scale delegate. createLayout
	 * passes all three to the player and control bar, so this must run before createLayout.
	 */
	private void initListeners() {
		videoScreenListener = new PendingTask() {

			@Override
			public void onPaneClick(int cameraId) {
				// Pane events that arrive while the screen is finishing are dropped.
				if (isFinishing()) {
					return;
				}

				// In single-pane view, a tap toggles sound. In landscape it also sets the control
				// panel by whether the first camera is fisheye.
				if (playerView.getPageType() == 0) {
					playerView.toggleMute();
					if (!ScreenUtils.isPortrait()) {
						controlBar.setPanelForMode(!playerView.isFisheyeFirstCamera());
					}
					return;
				}

				// In a grid, a tap opens the tapped camera as a single pane only when nothing is
				// stepping or playing. The grid layout is remembered so that back can restore it.
				if (CommandState.getStateCategory() == 0) {
					pageTypeBeforeMenu = playerView.getPageType();
					playerView.updatePage(0, cameraId);
				}
			}

			@Override
			public void onPaneDoubleClick(int x, int y) {
				if (isFinishing()) {
					return;
				}

				// While onNoTimeFound has left dataPending set, double taps change nothing.
				if (!dataPending) {
					if (showingVideoRatio) {
						videoRatioToast.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								videoRatioToast.cancel();
							}
						}, 500);
						showingVideoRatio = false;
					} else {
						screenRatioToast.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								screenRatioToast.cancel();
							}
						}, 500);
						showingVideoRatio = true;
					}
					playerView.stop(); // change video ratio / screen ratio
				}
			}

			@Override
			public void onPageChanged(int cameraId, int index, boolean isReleased) {
				if (isFinishing()) {
					return;
				}

				// Full-screen mode applies only to a single pane in landscape.
				boolean isSingle = (playerView.getPageType() == 0);
				playerView.setFullScreenMode(isSingle && !ScreenUtils.isPortrait());

				if (initialMoveDone) {
					RTime startTime;
					// State 101 with nothing running follows a layout switch, a camera pick or an
					// event result. The page's cameras are selected and a queued event action, if
					// any, runs instead of the time move. Otherwise the searcher's time is set to
					// the last frame time and it is moved there.
					if (CommandState.getState() == 101
							&& CommandState.getStateCategory() == 0) {
						selectCameras();
						setCommand(101);
						if (runAction()) {
							return;
						}
						startTime = TimeConverter.toRTime(playerView
								.getLastFrameTime());

						RSearcherWrapper.getInstance().setTimeValue(startTime);
					} else {
						// In any other state, the page change is acted on only once the swipe is
						// released. During playback it becomes the play/pause id 11213614 and the
						// page is not followed; during a step or event move it is ignored.
						if (!isReleased) {
							return;
						}

						if (CommandState.getStateCategory() != 0) {
							if (CommandState.getStateCategory() == 2) {
								controlBar.performCommand(11213614);
								return;
							}
							if (CommandState.getStateCategory() == 1) {
								Log.w(TAG7, "Busy it can't be changed");
							}
							return;
						}

						selectCameras();
						setCommand(101);
						startTime = TimeConverter.toRTime(playerView
								.getLastFrameTime());
					}
					RSearcherWrapper.getInstance().moveToTime(startTime);
				} else {
					// The first callback comes from the initial page setup. If initialCamera is in
					// range, the grid jumps to the pane that holds it.
					initialMoveDone = true;
					if (initialCamera != -1 && initialCamera < cameraIndices.length) {
						index = playerView.getPaneIndex(playerView.getPageType(), initialCamera);
						playerView.updatePage(playerView.getPageType(), index);
					}
				}
			}

			@Override
			public void onPaneLongClick(int cameraId) {
				if (isFinishing()) {
					return;
				}

				// Portrait views and busy states get no long-press menu.
				if (ScreenUtils.isPortrait()) {
					return;
				}

				if (CommandState.getStateCategory() != 0) {
					return;
				}

				// Each menu position is mapped to an action id: 1000 for live, 1010 for capture,
				// page types 0 to 3 for layout names, or camera indices. On a KT build in
				// landscape with capture allowed, the action bar menu hidden and four layouts,
				// positions 0 to 5 map to 1000, 1010, 0, 1, 2 and 3.
				ArrayList<String> labels = new ArrayList<String>();
				final TreeMap<Integer, Integer> actionIds = new TreeMap<Integer, Integer>();

				// Live and capture are added here only when isActionBarMenuShown is false.
				// onPrepareOptionsMenu offers the same two ids.
				if (!isActionBarMenuShown()) {

					labels.add(OemHelper.OemStrings.getLiveLabel());
					actionIds.put(labels.size() - 1, 1000);

					if (isCaptureEnabled()) {
						labels.add(getString(R.string.RS_CAPTURE));
						actionIds.put(labels.size() - 1, 1010);
					}
				}

				if (cameraIndices.length > 1) {
					if (OemHelper.OemChecks.isKtOrFlagF()) {
						for (int aPageType : playerView.getAvailablePageTypes()) {
							labels.add(PagedLayout.LayoutUtils
									.getLayoutName(SearchActivity.this,
											aPageType));
							actionIds.put(labels.size() - 1, aPageType);
						}
					} else {
						// The name array must have at least one entry per camera index.
						String[] cameraNames = RSearcherWrapper.getInstance().getState().getCameraNames();

						for (int i = 0; i < cameraIndices.length; i++) {
							labels.add(cameraNames[i]);
							actionIds.put(labels.size() - 1, i);
						}
					}
				}

				final int labelCount = labels.size();
				// With a single camera and the action bar menu shown, the list is empty and no
				// dialog opens.
				if (labelCount == 0) {
					return;
				}

				String[] labelArray = labels.toArray(new String[labelCount]);

				MenuDialogs.show(SearchActivity.this, labelArray,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Positions are added one after another from 0, so every clicked
								// position has a mapped id.
								int actionId = actionIds.get(which);

								if (actionId == 1000 || actionId == 1010) {
									handleMenuItem(actionId);
								} else {
									// On KT or flag F builds, ids 0 to 3 become the layout
									// commands 11213210 to 11213213 in onResult. Otherwise the id
									// is a camera index: state 101 is set before the page with
									// that camera is shown, so onPageChanged moves the searcher
									// there.
									if (OemHelper.OemChecks.isKtOrFlagF()) {
										switch (actionId) {
										case 0:
											onResult(11213210, null);
											break;

										case 1:
											onResult(11213211, null);
											break;

										case 2:
											onResult(11213212, null);
											break;

										case 3:
											onResult(11213213, null);
											break;
										}
									} else {
										updateCaptureEnabled(false);
										setCommand(101);
										refreshControls();
										int index = playerView.getPaneIndex(playerView
												.getPageType(), actionId);
										playerView.updatePage(playerView.getPageType(), index);
									}
								}

								DialogManager.getInstance().dismiss();
							}
						});
			}
		};

		gestureHandler = new MotionHandler() {
			@Override
			public void setListener(ResultCallback callback) {
			}

			@Override
			public boolean isActive() {
				playerView.toggleMute();
				return true;
			}

			// A press sends the direction with flag 1 and a release sends it with flag 0, both to
			// the page's first pane. Only when the searcher accepts it does setIndex get the
			// direction, or -1 on release.
			@Override
			public boolean onKey(int direction, boolean pressed, ResultCallback callback) {
				int firstPane = playerView.getFirstPaneInCurrentPage();
				boolean sent = RSearcherWrapper.getInstance().queryEvents(firstPane, direction, pressed ? 1 : 0);
				if (sent) {
					setIndex(!pressed ? -1 : direction);
				}
				return sent;
			}

			// The motion is scaled to the player's screen size before it is sent.
			@Override
			public boolean onMotion(RMotionCommand command) {
				int firstPane = playerView.getFirstPaneInCurrentPage();
				command.applyMotion(playerView.getScreenWidth(), playerView.getScreenHeight());
				return RSearcherWrapper.getInstance().applyMotionCommand(firstPane, command);
			}

			// Same press and release handling as onKey, but through queryEventList.
			@Override
			public boolean onKeyUp(int direction, boolean pressed, ResultCallback callback) {
				int firstPane = playerView.getFirstPaneInCurrentPage();
				boolean sent = RSearcherWrapper.getInstance().queryEventList(firstPane, direction, pressed ? 1 : 0);
				if (sent) {
					setIndex(!pressed ? -1 : direction);
				}
				return sent;
			}
		};

		// onScaleUp returns true only when the first camera is not fisheye. onScale builds a
		// type-zero pair from the two touch samples and scales it to the player size. onScaleDown
		// sends a plain type-zero command to the page's first camera, and the leave paths call it
		// before teardown.
		scaleDelegate = new VideoScaleListener() {
			@Override
			public boolean onScaleUp() {
				return !playerView.isFisheyeFirstCamera();
			}

			@Override
			public boolean onScale(TouchSample from, TouchSample to) {
				int firstCamera = playerView.getFirstCameraInCurrentPage();
				RMotionCommand command = RMotionCommand.createTypeZeroPair(from.getMotion(), to.getMotion());
				command.applyMotion(playerView.getScreenWidth(), playerView.getScreenHeight());
				return RSearcherWrapper.getInstance().applyMotionCommand(firstCamera, command);
			}

			@Override
			public boolean onScaleDown() {
				int firstCamera = playerView.getFirstCameraInCurrentPage();
				RMotionCommand command = RMotionCommand.createTypeZero();
				return RSearcherWrapper.getInstance().applyMotionCommand(firstCamera, command);
			}
		};
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile and 3 for any other type or no active network. The idle
	 * timer ends the session only on 2.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 2;
			}
		}
		return 3;
	}

	/**
	 * Without a REPEAT extra, the direction is sent once with repeat 0. REPEAT false, or direction
	 * 8, sends 8 with 0 and nothing else. REPEAT true with direction 3 sends direction 3 with
	 * repeat 1.
	 */
	private void sendCommand(int cameraIndex, int direction, Bundle extras) {
		int repeat = 0;
		if (extras != null && extras.containsKey("REPEAT")) {
			// 8 stops the movement
			if (!extras.getBoolean("REPEAT") || direction == 8) {
				RSearcherWrapper.getInstance().queryEvents(cameraIndex, 8, 0);
				return;
			}
			repeat = 1;
		}
		RSearcherWrapper.getInstance().queryEvents(cameraIndex, direction, repeat);
	}

	/**
	 * REPEAT true with any direction but 17 sends the raw direction with repeat 1. REPEAT false,
	 * or direction 17, sends the CodeMapper mapping of the direction with repeat 0. Without
	 * REPEAT, the raw direction goes with repeat 0.
	 */
	private void sendCommandMapped(int cameraIndex, int direction, Bundle extras) {
		int repeat = 0;
		if (extras != null && extras.containsKey("REPEAT")) {
			if (extras.getBoolean("REPEAT") && direction != 17) {
				repeat = 1;
			} else {
				direction = CodeMapper.mapCode(direction);
			}
		}
		RSearcherWrapper.getInstance().queryEventList(cameraIndex, direction, repeat);
	}

	/**
	 * When disabled is true, every button is turned off and the state is not stored. Otherwise the
	 * new state is swapped in first, so lastState holds the one before it. Calendar and
	 * recorded-data toolbars need at least one date; camera and layout toolbars also need more
	 * than one camera. It is synchronized with setCommand.
	 */
	private synchronized void updateControls(int newState, boolean disabled) {
		if (disabled) {
			Log.v(TAG7, "disableControls " + newState);
			controlBar.setStepBackwardEnabled(false);
			controlBar.setFastBackwardEnabled(false);
			controlBar.setPreviousEventEnabled(false);
			controlBar.setPlayEnabled(false);
			controlBar.setNextEventEnabled(false);
			controlBar.setFastForwardEnabled(false);
			controlBar.setStepForwardEnabled(false);
			controlBar.setAuxEnabled(false);
			return;
		}

		int lastState = CommandState.swapState(newState);
		RDate[] dates = RSearcherWrapper.getInstance().getState().getDates();
		boolean calendarEnabled = (dates != null && dates.length > 0);

		boolean hasRecordedData = (this.hasRecordedData && calendarEnabled);
		boolean hasMultiCameras = (cameraIndices.length > 1 && calendarEnabled);
		boolean hasLayout = (OemHelper.OemChecks.isKtOrFlagF() && hasMultiCameras);
		switch (newState) {
		// State -100: stepping and play stay off and the toolbars follow the data. On KT or flag F
		// builds, scrolling is locked unless there are several cameras.
		case -100:
			controlBar.setStepBackwardEnabled(false);
			controlBar.setFastBackwardEnabled(false);
			controlBar.setPreviousEventEnabled(false);
			controlBar.setNextEventEnabled(false);
			controlBar.setFastForwardEnabled(false);
			controlBar.setStepForwardEnabled(false);
			controlBar.setPlayEnabled(false);
			controlBar.setToolbarStates(hasRecordedData, calendarEnabled,
					hasMultiCameras, hasLayout);
			if (hasLayout) {
				controlBar.updateSpeedPanel(cameraIndices.length);
			}
			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(!hasMultiCameras);
			}
			return;
		// State -10 enables every playback button. Coming from an idle, step or selection state
		// resets the play controls; coming from playback resets the toolbars.
		case -10: {
			controlBar.setStepBackwardEnabled(true);
			controlBar.setFastBackwardEnabled(true);
			controlBar.setPreviousEventEnabled(true);
			controlBar.setPlayEnabled(true);
			switch (lastState) {
			case -4:
			case -1:
			case 1:
			case 4:
			case 0:
			case -10:
			case 100:
			case 101:
				controlBar.resetPlayControls();
				break;
			case 2:
			case 3:
			case -3:
				controlBar.resetToolbars();
				break;
			}

			controlBar.setNextEventEnabled(true);
			controlBar.setFastForwardEnabled(true);
			controlBar.setStepForwardEnabled(true);
			controlBar.setToolbarStates(hasRecordedData, calendarEnabled,
					hasMultiCameras, hasLayout);
			if (hasLayout) {
				controlBar.updateSpeedPanel(cameraIndices.length);
			}
			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(false);
			}

			// Dewarp and PTZ are offered only when the searcher is paused, the OEM is IDIS-like, a
			// single pane is shown and the renderer cache reports dewarping for that camera.
			boolean dewarpable = false;
			if (RSearcherWrapper.getInstance().isPaused()
					&& OemHelper.OemChecks.isIdisLikeOem() && playerView.getPageType() == 0) {
				dewarpable = RRendererWrapper.getInstance().getCache(playerView.getChannelId())
						.isDewarpingEnabled(playerView.getFirstCameraInCurrentPage());
			}

			controlBar.setDewarpEnabled(dewarpable);
			controlBar.setPtzButtonVisible(dewarpable);
			return;
		}
		// Step and event moves disable every button, including aux, but leave scrolling free.
		case -4:
		case -1:
		case 1:
		case 4:
			controlBar.setStepBackwardEnabled(false);
			controlBar.setFastBackwardEnabled(false);
			controlBar.setPreviousEventEnabled(false);
			controlBar.setPlayEnabled(false);
			controlBar.setNextEventEnabled(false);
			controlBar.setFastForwardEnabled(false);
			controlBar.setStepForwardEnabled(false);
			controlBar.setAuxEnabled(false);
			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(false);
			}
			return;
		// During playback, only the fast button for the running direction stays on. State 3 keeps
		// fast forward enabled, -3 keeps fast backward, and 2 keeps neither. Scrolling is locked.
		case -3:
		case 2:
		case 3:
			controlBar.setStepBackwardEnabled(false);
			controlBar.setFastBackwardEnabled(newState == -3);
			controlBar.setPreviousEventEnabled(false);
			controlBar.setNextEventEnabled(false);
			controlBar.setFastForwardEnabled(newState == 3);
			controlBar.setStepForwardEnabled(false);
			controlBar.setAuxEnabled(false);
			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(true);
			}
			return;
		// State 0 changes buttons only right after playback. From -10, for example, the buttons
		// stay as they were.
		case 0:
			if (lastState != 2 && lastState != 3 && lastState != -3) {
				return;
			}
			controlBar.setFastBackwardEnabled(false);
			controlBar.setFastForwardEnabled(false);
			controlBar.setPlayEnabled(false);
			return;
		// -200 and 100 also hide dewarp and PTZ before sharing the default disabling.
		case -200:
		case 100:
			controlBar.setDewarpEnabled(false);
			controlBar.setPtzButtonVisible(false);
			// falls through
		default:
			controlBar.setStepBackwardEnabled(false);
			controlBar.setFastBackwardEnabled(false);
			controlBar.setPreviousEventEnabled(false);
			controlBar.setPlayEnabled(false);
			controlBar.setNextEventEnabled(false);
			controlBar.setFastForwardEnabled(false);
			controlBar.setStepForwardEnabled(false);
			controlBar.setAuxEnabled(false);

			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(true);
			}
			break;
		}
	}

	/**
	 * Changes the flag only when capable differs from it, and then stores capable combined with
	 * single-pane view. capable true in a 2x2 grid leaves it false but still refreshes the menu.
	 * It always returns true.
	 */
	private boolean updateCaptureEnabled(boolean capable) {
		if (capable != captureEnabled) {
			this.captureEnabled = capable && playerView.getPageType() == 0;
			invalidateOptionsMenu();
		}

		return true;
	}

	private void setPendingCommand(int commandId) {
		this.pendingCommand = commandId;
	}

	/**
	 * Only the first count is used: 4 gives {0,1,2,3}, and later calls keep that array.
	 */
	private void initCameraIndices(int cameraCount) {
		if (cameraIndices.length == 0) {
			cameraIndices = new int[cameraCount];
			for (int i = 0; i < cameraCount; i++) {
				cameraIndices[i] = i;
			}
		}
	}

	/**
	 * Every state change apart from createLayout's reset goes through here into updateControls.
	 */
	final synchronized void setCommand(int newState) {
		updateControls(newState, false);
	}

	/**
	 * All cameras are flagged and playback is stopped. allCamerasSelected keeps onNoTimeFound from
	 * doing this again.
	 */
	private void selectAllCameras(int cameraCount) {
		allCamerasSelected = true;
		boolean[] selection = new boolean[cameraCount];
		Arrays.fill(selection, true);

		RSearcherWrapper.getInstance().selectCameras(selection);
		RSearcherWrapper.getInstance().stopPlayback();
		if (FeatureFlags.debugSitesEnabled) {
			screenKeeper.reset();
			screenKeeper.start();
		}
	}

	/**
	 * Returns true for 1010, 1000 and 1130 and false otherwise, so onOptionsItemSelected passes
	 * other ids to the superclass.
	 */
	final boolean handleMenuItem(int actionId) {
		switch (actionId) {
		case 1010: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			builder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			builder.setPositiveButton(R.string.RS_OK, null);
			// launchingChild is set when no rationale is due and the system request is expected,
			// so onPause does not end the session. If requestPermission reports true, the flag is
			// cleared and the image is saved at once; otherwise onRequestPermissionsResult saves
			// it on grant.
			launchingChild = !ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, builder.create())) {
				launchingChild = false;
				saveImage();
			}
			return true;
		}

		// Opens live view on the same site with its key, kind, the page's first camera and the
		// current layout. Without a site name, it goes to the launcher instead.
		case 1000: {
			RSearcherWrapper.getInstance().resumeSearch();
			Intent intent;

			String siteKey = (siteInfo != null) ? siteInfo.getName() : "";

			if (siteKey.length() > 0) {
				int firstCameraInCurrentPage = playerView
						.getFirstCameraInCurrentPage();
				intent = new Intent(this, WatchActivity.class);
				Bundle extras = new Bundle();
				extras.putString("SITE_INFO_SITEKEY", siteKey);
				extras.putString("HOST_INFO_TYPE",
						this.siteInfo.getKind().name());
				extras.putInt("INITIAL_CAMERA",
						firstCameraInCurrentPage);
				extras.putInt("INITIAL_LAYOUT", playerView.getPageType());
				intent.putExtras(extras);
			} else {
				intent = new Intent(this, getLauncherClass());
			}

			if (scaleDelegate != null) {
				scaleDelegate.onScaleDown();
				scaleDelegate = null;
			}

			// The player is released and isActive cleared before finishing, so onResult ignores
			// any later commands for this screen.
			playerView.release();
			startActivity(intent);
			isActive = false;

			stopConnect(2);
			finish();
			return true;
		}

		case 1130: {
			// Each choice maps to ten times its multiplier: HALF gives 5, x1 gives 10, up to x16
			// giving 160. That value goes to focusCamera.
			final String[] speedLabels = {"HALF", "x1", "x2", "x4", "x8", "x16"};
			DialogManager.getInstance().show(new DialogManager.DialogProvider() {
				@Override
				public Dialog createDialog() {
					AlertDialog.Builder speedBuilder = new AlertDialog.Builder(SearchActivity.this);
					speedBuilder.setTitle("Play Speed");
					speedBuilder.setSingleChoiceItems(speedLabels, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(SearchActivity.this, speedLabels[which], Toast.LENGTH_SHORT).show();
							int speed = 0;
							switch (which) {
							case 0:
								speed = 5;
								break;
							case 1:
								speed = 10;
								break;
							case 2:
								speed = 20;
								break;
							case 3:
								speed = 40;
								break;
							case 4:
								speed = 80;
								break;
							case 5:
								speed = 160;
								break;
							default:
								break;
							}
							RSearcherWrapper.getInstance().focusCamera(speed);
							dialog.dismiss();
						}
					});
					return speedBuilder.create();
				}
			});
			return true;
		}
		}

		return false;
	}

	/**
	 * Converts the current page's first pane into its pane index in the new layout, so the same
	 * camera stays in view.
	 */
	private void moveToPageType(int pageType) {
		int startIndex = playerView.getFirstPaneInCurrentPage();
		startIndex = playerView.getPaneIndex(pageType, startIndex);
		playerView.updatePage(pageType, startIndex);
	}

	@Override
	public void onConnectProgress(int statusCode,
			int requestCode) {
		// Only status 2 closes the progress dialog.
		if (statusCode != 2) {
			return;
		}

		dismissProgressDialog();
	}

	@Override
	public void onScreenCaptured(int cameraIndex, long frameTimeMillis,
			int frameSize, RSize originalSize) {
		playerView.onSnapshotReady(cameraIndex, frameTimeMillis, frameSize, originalSize);
	}

	@Override
	public void handleMessage(int what, final Bundle data) {
		switch (what) {
		// The camera count sets up panes, names and the initial camera. A missing bundle breaks to
		// the end of the switch, which sets state -100.
		case 100160001:
			if (data != null) {
				int cameraCount = data.getInt("CAMERA_COUNT");
				initCameraIndices(cameraCount);
				hasRecordedData = RSearcherWrapper.getInstance().isCameraSelected(1);

				// An out-of-range initial camera falls back to camera 0. -1 is kept.
				if (initialCamera >= cameraIndices.length) {
					initialCamera = 0;
				}

				if (PagedLayout.LayoutUtils.isValidLayout(initialLayout)) {
					playerView.setCameras(cameraIndices, initialLayout, initialCamera);
				} else {
					playerView.setCameraIds(cameraIndices);
				}

				String[] labels = new String[cameraIndices.length];

				// Labels are the RS_CAM string followed by the 1-based number, so camera 0 shows
				// as number 1.
				for (int i = 0; i < cameraIndices.length; i++) {
					labels[i] = getString(R.string.RS_CAM) + (i + 1);
				}

				playerView.setDisplayNames(labels);
				return;
			}
			break;

		// On disconnect, usage updates stop and the event list (code 10) or calendar (code 20) is
		// closed if it is on top. The disconnect is then handled, and state -200 and a toast are
		// applied on the UI thread.
		case 100160002: {
			dataUsageView.stopUpdates();

			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).iterator()
					.next();
			if (task.topActivity
					.getClassName()
					.equals(SearchEventQueryActivity.class.getName())
					|| task.topActivity.getClassName().equals(
							SearchEventListActivity.class.getName())) {
				SearchActivity.this.finishActivity(10);
			}
			if (task.topActivity.getClassName().equals(
					SearchCalendarActivity.class.getName())) {
				SearchActivity.this.finishActivity(20);
			}
			int disconnectReason = 0;
			RDisconnectInfo disconnectInfo = null;
			if (data != null) {
				disconnectReason = data.getInt("DISCONNECTED_REASON");
				disconnectInfo = data.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
			}

			handleDisconnect(2, disconnectReason, disconnectInfo);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setCommand(-200);
					Toast.makeText(
							SearchActivity.this,
							SearchActivity.this
									.getString(R.string.RS_SEARCH_CONNECTION_CLOSED),
							Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Reason 1 during a search closes any child screen and this screen without the disconnect
		// handling.
		case 100160003: {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1)
					.iterator().next();
			if (task.topActivity
					.getClassName()
					.equals(SearchEventQueryActivity.class.getName())
					|| task.topActivity.getClassName().equals(
							SearchEventListActivity.class.getName())) {
				SearchActivity.this.finishActivity(10);
			}

			if (task.topActivity.getClassName().equals(
					SearchCalendarActivity.class.getName())) {
				SearchActivity.this.finishActivity(20);
			}

			stopConnect(2);
			finish();
			return;
		}

		// Only an empty date list goes on to state -100 at the end of the switch.
		case 100160010: {
			if (!isActive)
				return;
			boolean isEmpty = RSearcherWrapper.getInstance().getState().getDates().length <= 0;
			if (!isEmpty) {
				return;
			}
			break;
		}
		// Any true slot returns with no change. All false, or an empty array, leads to state -100.
		case 100160020: {
			if (!isActive)
				return;

			boolean[] eventCameras = RSearcherWrapper.getInstance().getState().getTimeSlots();
			boolean isEmpty = true;
			for (int i = 0; i < eventCameras.length; i++) {
				if (!eventCameras[i])
					continue;
				isEmpty = false;
				break;
			}

			if (!isEmpty) {
				return;
			}
			break;
		}

		case 100160030:
			return;
		// Dewarp info arrived: the controls are recomputed for the current state, so dewarp and
		// lock follow it when paused.
		case 100160060:
			setCommand(CommandState.getState());
			return;
		// A frame stop ends in state -10 with capture allowed for a single pane, then falls into
		// the replay below.
		case 100160040:
			setCommand(-10);
			updateCaptureEnabled(playerView.getPageType() == 0);
			// falls through
		case 100160050: {
			int command = getPendingCommand();
			if (command > 0) {

				Bundle extras = new Bundle();
				extras.putBoolean("RESERVED", true);

				onResult(command, extras);
				setPendingCommand(0);
			}
			return;
		}

		// Sent by the title click once playback has settled. If this is the task root, the
		// launcher is started first; super.onBackPressed skips this class's own back handling.
		case 100160100:
			if (!hasCallerActivity()) {
				startActivity(new Intent(this, getLauncherClass()));
				isActive = false;
			}

			stopConnect(2);
			super.onBackPressed();
			return;

		default:
			return;
		}

		// Reached only by the break paths above: no bundle, no dates, or no time slots.
		setCommand(-100);
	}

	/**
	 * Only IDIS-like OEMs keep dewarp info. The broadcast makes handleMessage recompute the
	 * controls for the current state.
	 */
	@Override
	public void onVideoDewarpInfoLoaded(int cameraIndex,
			RVideoDewarpInfo dewarpInfo) {
		if (OemHelper.OemChecks.isIdisLikeOem()) {
			playerView.setDewarpInfo(cameraIndex, dewarpInfo);
			broadcast(100160060, null);
		}
	}

	/**
	 * Marks the frame's pane active and sizes the renderer from the frame. A frame outside the
	 * current page and a frame inside it take different paths. For example, with page start 4 and
	 * capacity 4, indexes 4 to 7 are inside and 9 is outside.
	 */
	@Override
	public void onFrame(final FrameInfo aFrameInfo) {
		dataPending = false;
		if (FeatureFlags.debugSitesEnabled) {
			if (screenKeeper.isStarted()) {
				screenKeeper.increment();
			}
		}

		playerView.setDisplayName(aFrameInfo.index, aFrameInfo.name);
		playerView.sendEvent(aFrameInfo.index, CameraStatus.ACTIVE);
		playerView.setData(aFrameInfo);
		playerView.clearPaneStatus(aFrameInfo.index);

		RRendererWrapper
				.getInstance()
				.setSize(aFrameInfo.originalSize.getWidth(), aFrameInfo.originalSize.getHeight());

		int pageStart = playerView.getFirstCameraInCurrentPage();
		int pageCapacity = playerView.getPaneCapacityInCurrentPage();
		int commandId = CommandState.getState();
		Runnable action;
		// A frame from a camera off the current page counts as out of page. During a page change
		// (100), a grid moves to the page of that camera while a single pane keeps its camera, and
		// after 150 ms the selection and position are sent again.
		if (pageStart != aFrameInfo.index
				&& !(aFrameInfo.index < pageStart + pageCapacity
						&& aFrameInfo.index >= pageStart)) {

			// Out-of-page frames in any state other than -200 and 100 are dropped. In -200, the
			// current page's cameras are selected again.
			if (commandId != -200) {
				if (commandId == 100) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int targetIndex;
							if (playerView.getPageType() == 0) {
								targetIndex = playerView.getPaneIndex(playerView
										.getPageType(), playerView
										.getFirstPaneInCurrentPage());
							} else {
								targetIndex = playerView.getPaneIndex(playerView
										.getPageType(), aFrameInfo.index);
							}

							playerView.updatePage(
									playerView.getPageType(), targetIndex);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									selectCameras();
									long frameTime = playerView.getFrameTime(aFrameInfo.index);
									RSearcherWrapper.getInstance().moveToTime(TimeConverter.toRTime(frameTime));
								}
							}, 150);

						}
					});
				}
				return;
			}

			action = new Runnable() {

				@Override
				public void run() {
					selectCameras();
				}
			};

		} else {
			// In-page frames trigger the liveFollow step only in the step, event, selection and
			// -200 states. In playback or -10, for example state 2, the frame changes nothing.
			switch (commandId) {
			case -4:
			case -1:
			case 1:
			case 4:
			case 100:
			case 101:
			case -200:
				action = new Runnable() {

					@Override
					public void run() {
						// While liveFollow is true, the frame stops playback in state 101.
						// Otherwise it pauses in state -10 with capture offered for a single pane.
						if (liveFollow) {
							pauseConnect(2);
							selectCameras();
							setCommand(101);
							RSearcherWrapper.getInstance().stopPlayback();
						} else {
							selectCameras();
							setCommand(-10);
							updateCaptureEnabled(playerView
									.getPageType() == 0);
							pauseConnect(2);
						}

					}
				};
				break;
			default:
				return;
			}
		}
		runOnUiThread(action);
	}

	/**
	 * The toast is posted to the UI thread, but onNoTimeFound runs at once on the caller's thread.
	 */
	@Override
	public void onDateSelected(final RDate date) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String message = String.format("%s\n%s",
						getString(R.string.RS_NO_RECORDED_DATA),
						TimeFormatter.getInstance().formatDate(date));
				Toast.makeText(SearchActivity.this,
						message,
						Toast.LENGTH_LONG).show();
				updateCaptureEnabled(false);
			}
		});

		onNoTimeFound();
	}

	@Override
	public void postAction(Runnable action) {
		if (action != null) {
			this.runOnUiThread(action);
		}
	}

	/**
	 * Handles only connection 2 to a DEVICE entry. The listener and renderer callback are set
	 * before startSearch so callbacks raised during the start reach this screen. A negative result
	 * pauses the search and reports code 0 for non-VRNS sites, or the result itself for VRNS
	 * sites.
	 */
	@Override
	public boolean connectSite(SiteEntry rootEntry,
			int connectionId) {
		if (connectionId != 2) {
			return false;
		}

		if (rootEntry.getKind() != SiteEntry.EntryKind.DEVICE) {
			return false;
		}

		SiteInfo siteInfo = (SiteInfo) rootEntry;
		RSearcherWrapper.getInstance().setListener(this);
		RRendererWrapper.getInstance().setCallback(playerView.getChannelId(),
				this);

		int result = RSearcherWrapper.getInstance().startSearch(siteInfo,
				getIntent().getExtras());
		if (result < 0) {
			RSearcherWrapper.getInstance().pauseSearch();
			updateDisconnectState(connectionId, !siteInfo.isUsedVrns() ? 0 : result,
					null);
			return false;
		}
		return true;
	}

	@Override
	protected void onAppBackground() {
		suspended = true;
	}

	@Override
	public void onRenderStatusLoaded(int connectionIndex,
			int origSize) {
		playerView.onPaneStateChanged(connectionIndex, origSize);
	}

	@Override
	protected void onAppForeground() {
		suspended = false;
	}

	/**
	 * In Verify mode, an authenticator is created on first use and started with authListener.
	 * Every other mode shows the not-registered message.
	 */
	@Override
	public void onTwoFactorWait(int cameraIndex, int requestCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SiteInfo siteInfo = RSearcherWrapper.getInstance().getState().getSiteInfo();
				if (defaultMode.equals(ViewMode.NONE)) {
					showMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
					return;
				}
				TwoFactorAuthenticator.TwoFactorMode twoFactorMode = TwoFactorAuthenticator.TwoFactorMode
						.fromValue(siteInfo.getTfaStatus());
				if (twoFactorMode == TwoFactorAuthenticator.TwoFactorMode.Verify) {

					if (authenticator == null) {
						authenticator = new TwoFactorAuthenticator();
					}

					authenticator.setListener(authListener);
					authenticator.start(RSearcherWrapper.getInstance().getState().getSiteInfo());
					return;
				}
				showMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
			}
		});
	}

	/**
	 * Reason 1 during a search closes the screen through 100160003 with no extras. Any other
	 * disconnect goes to 100160002 with the reason and optional info.
	 */
	@Override
	public void onDisconnect(int reason, int statusCode,
			RDisconnectInfo info) {
		Bundle extras;
		int commandId;
		if (reason == 1 && RSearcherWrapper.getInstance().isSearching()) {
			commandId = 100160003;
			extras = null;
		} else {
			extras = new Bundle();
			extras.putInt("DISCONNECTED_REASON", reason);
			if (info != null) {
				extras.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
			}
			commandId = 100160002;
		}
		broadcast(commandId, extras);

		if (FeatureFlags.debugSitesEnabled) {
			screenKeeper.reset();
		}
	}

	/**
	 * Ignored while isActive is false, that is, while a child screen is open or after leaving to
	 * live view.
	 */
	@Override
	public void onResult(int actionId, Bundle extras) {
		if (!isActive)
			return;
		switch (actionId) {
		case 11213338:
			sendCommandMapped(selectedCamera, 17, extras);
			return;

		case 11213360:
			playerView.toggleMute();
			return;

		// layout changes: single, 2x2, 3x3, 4x4
		case 11213210: {
			// Clearing pageTypeBeforeMenu makes back leave instead of restoring a grid. State 101
			// is set before the layout changes, so the next onPageChanged moves the searcher. A
			// single pane is full screen only in landscape.
			pageTypeBeforeMenu = -1;
			if (playerView.getPageType() != 0) {
				setCommand(101);
				playerView.setFullScreenMode(!ScreenUtils.isPortrait());
				moveToPageType(0);
			}
			return;
		}

		case 11213211: {
			pageTypeBeforeMenu = -1;
			if (playerView.getPageType() != 1) {
				setCommand(101);
				playerView.setFullScreenMode(false);
				moveToPageType(1);
			}

			return;

		}
		case 11213212: {
			pageTypeBeforeMenu = -1;
			if (playerView.getPageType() != 2) {
				setCommand(101);
				playerView.setFullScreenMode(false);
				moveToPageType(2);
			}

			return;
		}
		case 11213213: {
			pageTypeBeforeMenu = -1;
			if (playerView.getPageType() != 3) {
				setCommand(101);
				playerView.setFullScreenMode(false);
				moveToPageType(3);
			}

			return;
		}

		// camera movement directions 0 to 7, 8 stops
		case 11213311:
			sendCommand(selectedCamera, 0, extras);
			return;

		case 11213312:
			sendCommand(selectedCamera, 1, extras);
			return;

		case 11213313:
			sendCommand(selectedCamera, 2, extras);
			return;

		case 11213314:
			sendCommand(selectedCamera, 3, extras);
			return;

		case 11213315:
			sendCommand(selectedCamera, 4, extras);
			return;

		case 11213316:
			sendCommand(selectedCamera, 5, extras);
			return;

		case 11213317:
			sendCommand(selectedCamera, 6, extras);
			return;

		case 11213318:
			sendCommand(selectedCamera, 7, extras);
			return;

		case 11213319:
			sendCommand(selectedCamera, 8, extras);
			return;

		// Both event moves go through the mapped path to selectedCamera.
		case 11213331:
			sendCommandMapped(selectedCamera, 11, extras);
			return;

		case 11213332:
			sendCommandMapped(selectedCamera, 10, extras);
			return;

		// Opens the event list (code 10) with the camera count and the last frame time.
		// launchingChild and suspended keep onPause from ending the session. isActive is cleared
		// in both branches; only the scale-down depends on the delegate.
		case 11213512: {
			launchingChild = true;
			suspended = true;
			Intent intent = new Intent(this,
					SearchEventListActivity.class);
			intent.putExtra("EVENT_SEARCH_CAMERA_COUNT",
					cameraIndices.length);
			intent.putExtra("EVENT_SEARCH_END_TIME_ID",
					playerView.getLastFrameTime());

			startActivityForResult(intent, 10);
			if (scaleDelegate != null) {
				scaleDelegate.onScaleDown();
				isActive = false;
			} else {
				isActive = false;
			}
			return;
		}

		// Opens the calendar (code 20) at the date of the last shown frame, with launchingChild
		// and suspended set as for the event list.
		case 11213513: {
			launchingChild = true;
			suspended = true;
			lastSearchDate = TimeConverter.toRDate(playerView
					.getLastFrameTime());
			Intent intent = new Intent(this,
					SearchCalendarActivity.class);
			intent.putExtra("SEARCH_DATE_YEAR",
					lastSearchDate.getYear());
			intent.putExtra("SEARCH_DATE_MONTH",
					lastSearchDate.getMonth());
			intent.putExtra("SEARCH_DATE_DAY",
					lastSearchDate.getDay());
			startActivityForResult(intent, 20);
			if (scaleDelegate != null) {
				scaleDelegate.onScaleDown();
				isActive = false;
			} else {
				isActive = false;
			}
			return;
		}

		// With skipRequired set, the id is parked, the searcher is moved to the date of the last
		// frame, and the flag is cleared. When 100160040 or 100160050 replays the id, the camera
		// list opens normally.
		case 11213514: {
			if (skipRequired) {
				Log.i(TAG7, "_skipRequired");
				setPendingCommand(11213514);
				RSearcherWrapper
						.getInstance()
						.moveToDate(TimeConverter.toRDate(playerView
								.getLastFrameTime()), true);
				skipRequired = false;
				return;
			}

			CameraListDialog.show(this,
					playerView.getFirstPaneInCurrentPage(),
					playerView.getPaneListInCurrentPage().length,
					RSearcherWrapper.getInstance().getState().getCameraNames(),
					new CameraListDialog.Listener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onSelect(int selectedPage,
								int selectedCamera) {
							// Choosing another page sets state 101 so that onPageChanged moves the
							// searcher.
							if (playerView.getCurrentPage() != selectedPage) {
								updateCaptureEnabled(false);
								setCommand(101);
								refreshControls();
								playerView.updatePage(playerView.getPageType(), selectedPage);
							}
						}
					});
			return;
		}

		// Toggles the lock. If the page's first camera dewarps, unlocking sends a type-zero motion
		// and locking a type-two motion.
		case 11213515: {
			this.scrollLocked = !this.scrollLocked;
			if (OemHelper.OemChecks.isKtOrFlagF()) {
				playerView.setScrollLock(this.scrollLocked);
			}

			selectedCamera = playerView.getFirstCameraInCurrentPage();
			if (RRendererWrapper.getInstance().getCache(playerView.getChannelId()).isDewarpingEnabled(selectedCamera)) {
				RMotionCommand command = !scrollLocked ? RMotionCommand
						.createTypeZero() : RMotionCommand
						.createTypeTwo();
				gestureHandler.onMotion(command);
			}
			return;
		}

		// With skipRequired set, a call without extras moves to the shown date and parks the id.
		// The replay carries extras, so it pauses and clears the flag. Without skipRequired, it
		// enters state -4 and pauses.
		case 11213611: {
			if (skipRequired) {
				if (extras != null) {
					RSearcherWrapper.getInstance().pausePlayback();
					skipRequired = false;
					return;
				}

				setCommand(-4);
				setPendingCommand(11213611);
				RSearcherWrapper
						.getInstance()
						.moveToDate(TimeConverter.toRDate(playerView
								.getLastFrameTime()), true);
				return;
			}

			setCommand(-4);
			RSearcherWrapper.getInstance().pausePlayback();
			return;
		}

		case 11213612:
			setCommand(-1);
			RSearcherWrapper.getInstance().requestStopAll();
			return;

		// The default speed is -20 and the extras may override it. From any other state it sets -3
		// and starts stepBackward; already in -3, it only passes the new speed to focusCamera.
		case 11213613: {
			int oldState = CommandState.getState();
			setCommand(-3);
			int playSpeed = -20;
			if (extras != null) {
				playSpeed = extras.getInt("SEARCH_SPEED");

				PlaybackControl.PlaybackSpeed speed = PlaybackControl.PlaybackSpeed
						.fromPlaySpeed(playSpeed);
				playSpeedView.show(speed, super.getHandler());
			}
			if (oldState != -3) {
				RSearcherWrapper.getInstance().stepBackward();
				if (FeatureFlags.debugSitesEnabled) {
					screenKeeper.start();
				}
				return;
			}
			RSearcherWrapper.getInstance().focusCamera(playSpeed);
			return;
		}

		// SEARCH_PLAY_OR_PAUSE true sets state 2 and calls stepForward. False sets state 0 and
		// calls resumeSearch, which updateControls handles as leaving playback.
		case 11213614:
			if (extras != null) {
				if (extras.getBoolean("SEARCH_PLAY_OR_PAUSE")) {
					setCommand(2);
					RSearcherWrapper.getInstance().stepForward();
					if (FeatureFlags.debugSitesEnabled) {
						screenKeeper.start();
					}
				} else {
					setCommand(0);
					RSearcherWrapper.getInstance().resumeSearch();
					if (FeatureFlags.debugSitesEnabled) {
						screenKeeper.reset();
					}
				}

			} else {
				Toast.makeText(this, "What?", Toast.LENGTH_SHORT).show();
				setCommand(-100);
				RSearcherWrapper.getInstance().resumeSearch();
			}
			return;

		// Like 11213613 but forward: the default speed is 20, a first press calls playSearch and a
		// repeat in state 3 only changes the speed.
		case 11213615: {
			int oldState = CommandState.getState();
			setCommand(3);
			int playSpeed = 20;
			if (extras != null) {
				playSpeed = extras.getInt("SEARCH_SPEED");

				PlaybackControl.PlaybackSpeed speed = PlaybackControl.PlaybackSpeed
						.fromPlaySpeed(playSpeed);
				playSpeedView.show(speed,
						super.getHandler());
			}

			if (oldState != 3) {
				RSearcherWrapper.getInstance().playSearch();
				if (FeatureFlags.debugSitesEnabled) {
					screenKeeper.start();
				}
				return;
			}
			RSearcherWrapper.getInstance().focusCamera(playSpeed);
			return;
		}

		case 11213616:
			setCommand(1);
			RSearcherWrapper.getInstance().skipFrames();
			return;

		// With skipRequired set, the first call sets state 4, parks the id and moves to the date.
		// The replay has extras, so it clears the flag and calls stopPlayback. Without
		// skipRequired, it sets 4 and stops at once.
		case 11213617: {
			if (skipRequired) {
				if (extras == null) {
					setCommand(4);
					setPendingCommand(11213617);
					RSearcherWrapper
							.getInstance()
							.moveToDate(TimeConverter.toRDate(playerView
									.getLastFrameTime()), true);
					return;
				}
				skipRequired = false;
			} else {
				setCommand(4);
			}
			RSearcherWrapper.getInstance().stopPlayback();
			return;
		}

		default:
			return;
		}
	}

	/**
	 * Always reports the event as consumed, whatever super returned. Only ACTION_UP restarts the
	 * timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);

		int action = ev.getAction();

		// any touch restarts the idle timer
		if (action == MotionEvent.ACTION_UP && idleTimeoutMinutes != 0) {
			idleTimer.cancel();
			idleTimer.start();
		}

		return true;
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_screen;
	}

	@Override
	protected ViewGroup createHeaderView() {
		titleView = new TitleBackButton(this);
		titleView.setId(11210100);
		titleView.setOnTitleVideoListener(new TitleBackButton.TitleVideoListener() {

			@Override
			public void onTitleClick() {
				// Runs once per screen. The title click stops playback, then a background thread
				// polls every 10 ms while a pause, step or playback is still pending before it
				// sends the leave message.
				if (titleVideoStarted == false) {
					titleVideoStarted = true;
					if (scaleDelegate != null) {
						scaleDelegate.onScaleDown();
					}

					if (CommandState.getStateCategory() == 2) {
						controlBar.performCommand(11213614);
					}

					new Thread(new Runnable() {

						@Override
						public void run() {
							// wait until playback has stopped before leaving
							while ((CommandState.getState() == 0)
									|| (CommandState.getStateCategory() != 0)) {
								try {
									Thread.yield();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Posted from the polling thread. handleMessage handles it through the
							// subscription to 100160100.
							MessageBaseActivity.broadcast(100160100, null);
						}
					}).start();

				}
			}
		});
		return titleView;
	}

	/**
	 * Handles only connection 2. It detaches this screen's renderer callback, restarts rendering
	 * on the channel and resets its cache if one exists. It returns true and pauses the search
	 * only when the searcher is paused or loading.
	 */
	@Override
	public boolean onStopped(int connectionId) {
		if (connectionId != 2) {
			return false;
		}

		RRendererWrapper.getInstance()
				.setCallback(playerView.getChannelId(),
						(RRendererWrapper.RendererCallback) null);
		RRendererWrapper.getInstance()
				.startRendering(playerView.getChannelId());
		if (RRendererWrapper.getInstance()
				.getCache(playerView.getChannelId()) != null) {
			RRendererWrapper.getInstance()
					.getCache(playerView.getChannelId()).reset();
		}

		if (RSearcherWrapper.getInstance().isPaused() || RSearcherWrapper.getInstance().isLoading()) {
			RSearcherWrapper.getInstance().pauseSearch();
			return true;
		}

		return false;
	}

	/**
	 * Connection 2 starting up begins the usage updates and closes the progress dialog.
	 */
	@Override
	public void onReady(int connectionId) {
		if (connectionId != 2) {
			return;
		}

		dataUsageView.startUpdates();
		dismissProgressDialog();
	}

	@Override
	public void initHeader() {
		// The ten ids here must match unsubscribeAll; a message not subscribed here never reaches
		// handleMessage.
		subscribe(100160001);
		subscribe(100160002);
		subscribe(100160003);
		subscribe(100160010);
		subscribe(100160020);
		subscribe(100160030);
		subscribe(100160040);
		subscribe(100160050);
		subscribe(100160060);
		subscribe(100160100);
	}

	@Override
	protected void unsubscribeAll() {
		unsubscribe(100160001);
		unsubscribe(100160002);
		unsubscribe(100160003);
		unsubscribe(100160010);
		unsubscribe(100160020);
		unsubscribe(100160030);
		unsubscribe(100160040);
		unsubscribe(100160050);
		unsubscribe(100160060);
		unsubscribe(100160100);
	}

	/**
	 * Starts the idle timer when a timeout is set. Except on KT builds, camera 0 is then selected
	 * on the UI thread in state 100.
	 */
	@Override
	public void onCameraCount(int cameraCount) {

		if (FeatureFlags.debugSitesEnabled) {
			screenKeeper.reset();
		}
		if (idleTimeoutMinutes != 0 && idleTimer != null) {
			idleTimer.start();
		}

		// The panes are set up (100160001) before camera 0 is selected, so its first frame finds
		// them and keeps its name.
		Bundle extras = new Bundle();
		extras.putInt("CAMERA_COUNT", cameraCount);
		broadcast(100160001, extras);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (AppInfo.getOemId() != OemId.OEM_ID_KT) {
					RSearcherWrapper.getInstance().selectCamera(0);
					setCommand(100);
				}

			}
		});

	}

	/**
	 * Lets a parked pending command replay without the -10 state change that a frame stop brings.
	 */
	@Override
	public void onDelayedFrame(int delay) {
		broadcast(100160050, null);
	}

	/**
	 * Any return from a child screen makes commands active again. Code 10 jumps to the chosen
	 * event; code 20 searches the chosen time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		isActive = true;
		suspended = false;

		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {

				Bundle extras = new Bundle();
				extras.putInt("SCREEN_ATTACHMENT", requestCode);
				extras.putAll(imageReturnedIntent.getExtras());

				int cameraIndex = imageReturnedIntent
						.getExtras().getInt("SEARCH_EVENT_RESULT_CAMERA");
				final int eventIndex = imageReturnedIntent.getExtras().getInt(
						"SEARCH_EVENT_RESULT_INDEX");
				int currentPane = playerView.getPaneIndex(playerView
						.getPageType(), playerView
						.getFirstPaneInCurrentPage());
				int targetPane = playerView.getPaneIndex(playerView
						.getPageType(), cameraIndex);

				// State 101 is set before the page changes, so onPageChanged runs the queued
				// action when the event sits on another page.
				setCommand(101);
				playerView.resetPane(cameraIndex);
				playerView.setPaneFocus(cameraIndex);

				// If the event's camera is on the current page, the event is selected at once.
				// Otherwise the selection waits in the pane listener until the new page is shown.
				if (targetPane == currentPane) {
					RSearcherWrapper.getInstance().selectCameraDelayed(eventIndex);
				} else {
					Runnable action = new Runnable() {

						@Override
						public void run() {
							RSearcherWrapper.getInstance().selectCameraDelayed(eventIndex);
						}
					};
					videoScreenListener.setAction(action);
					playerView.updatePage(playerView.getPageType(), targetPane);
				}

			}

			return;
		case 20:
			if (resultCode == RESULT_OK) {
				// Builds the search time from the hour, minute and second extras, then searches it
				// in state 101.
				RTime time = new RTime();
				time.setTime(imageReturnedIntent
						.getExtras().getInt("SEARCH_TIME_HOUR"),
						imageReturnedIntent.getExtras().getInt(
								"SEARCH_TIME_MINUTES"), imageReturnedIntent.getExtras()
										.getInt("SEARCH_TIME_SECONDS"));
				setCommand(101);
				RSearcherWrapper.getInstance().searchTime(time);
			}

			// Picking a date in the calendar moved the searcher to that date; without a time the
			// next step or camera list searches the shown date again first.
			skipRequired = resultCode != RESULT_OK;
			return;
		}
	}

	/**
	 * Each back press does only the first step that applies: zoom out a fisheye camera, run the
	 * open panel's action, stop playback, restore the grid left before single view, or stop and
	 * leave.
	 */
	@Override
	public void onBackPressed() {
		if (scaleDelegate != null) {
			if (playerView.isFisheyeFirstCamera()) {
				scaleDelegate.onScaleDown();
				return;
			}
		}

		if (this.controlBar.isPanelShown()) {
			this.controlBar.triggerCurrentAction();
		} else {
			if (CommandState.getStateCategory() == 2) {
				controlBar.performCommand(11213614);
			} else if (PagedLayout.LayoutUtils.isValidLayout(pageTypeBeforeMenu)) {
				switch (pageTypeBeforeMenu) {

				case 0:
					controlBar.performCommand(11213210);
					break;
				case 1:
					controlBar.performCommand(11213211);
					break;
				case 2:
					controlBar.performCommand(11213212);
					break;
				case 3:
					controlBar.performCommand(11213213);
					break;
				}
			} else {
				stopConnect(2);
				super.onBackPressed();
			}

		}
	}

	/**
	 * Portrait shows the bars, the usage strip and the spacer, with no full screen. Landscape
	 * hides them and uses full screen only for a single pane. Any other orientation returns before
	 * the control bar is updated.
	 */
	@SuppressLint("NewApi")
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setBarsVisible(true);

			if (idleTimeoutMinutes != 0) {
				idleTimer.cancel();
				idleTimer.start();

			}
			playerView.setOnLongClickListener(null);
			dataUsageView.setVisibility(View.VISIBLE);
			bottomSpacer.setVisibility(View.VISIBLE);
			playerView.setFullScreenMode(false);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setBarsVisible(false);

			if (idleTimeoutMinutes != 0) {

				idleTimer.cancel();
				idleTimer.start();

			}

			dataUsageView.setVisibility(View.GONE);
			bottomSpacer.setVisibility(View.GONE);
			playerView.setFullScreenMode(playerView.getPageType() == 0);

		} else {
			return;
		}

		controlBar.setOrientation(newConfig.orientation);
	}

	/**
	 * Created on demand by onTwoFactorWait and stopped and released in onDestroy.
	 */
	TwoFactorAuthenticator authenticator = null;
	/**
	 * After connecting, it verifies with the device id and device name on the UI thread. Any
	 * result other than 1 shows the failure message, and the authenticator is stopped whatever the
	 * result.
	 */
	TwoFactorAuthenticator.Listener authListener = new TwoFactorAuthenticator.Listener() {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					authenticator.verify(AndroidIdCache.getAndroidId(SearchActivity.this),
							AppSettings.getInstance().getDeviceName());
				}
			});
		}

		@Override
		public void onDisconnected(int cameraIndex, int connectionId,
				RDisconnectInfo disconnectInfo) {
		}

		@Override
		public void onVerificationResult(final int result, int responseCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (1 != result) {
						showMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_VERIFICATION_FAILED));
					}
				}
			});

			if (authenticator != null) {
				authenticator.stop();
			}
		}

		@Override
		public void onRegisterResult(int cameraIndex, int connectionId) {
		}
	};

	@SuppressLint("NewApi")
	protected void createLayout() {

		// Resets the state to 0; onCreate then sets -200 after this returns.
		CommandState.resetState();

		RelativeLayout background = new RelativeLayout(this);

		if (OemHelper.OemFamilyChecks.isStandardOem()) {
			background.setBackgroundColor(Color.TRANSPARENT);
			background.setBackgroundResource(R.drawable.live_p_back);

		} else{
			background.setBackgroundColor(Color.BLACK);
		}

		setContentView(background);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		bottomSpacer = new View(this);
		bottomSpacer.setId(99);
		bottomSpacer.setBackgroundColor(Color.TRANSPARENT);
		// The spacer is as tall as the control bar's fixed height converted by density, and the
		// video area is laid out above it.
		RelativeLayout.LayoutParams lpFake = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (CameraControlLayout
						.getFixedHeight() * metrics.density));
		lpFake.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		background.addView(bottomSpacer, lpFake);

		RelativeLayout rootLandscape = new RelativeLayout(this);

		RelativeLayout.LayoutParams lpLayoutRoot = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lpLayoutRoot.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpLayoutRoot.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpLayoutRoot.addRule(RelativeLayout.ABOVE, 99);
		background.addView(rootLandscape, lpLayoutRoot);

		RelativeLayout.LayoutParams lpVideoPlayer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpVideoPlayer.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The grid id serves both as the renderer token and as the player's channel.
		int gridId = GridManager.getInstance().createGrid(this);
		RRendererWrapper.getInstance().setToken(gridId);
		playerView = new FrameTimeTracker(gridId, this);
		playerView.setBackgroundColor(Color.TRANSPARENT);
		playerView
				.setOnVideoScreenChangedListener(videoScreenListener);
		playerView.setVideoScaleDelegate(scaleDelegate);
		playerView.setId(100);

		rootLandscape.addView(playerView, lpVideoPlayer);

		RelativeLayout.LayoutParams lpSpeedWidget = new RelativeLayout.LayoutParams(
				0, 0);
		lpSpeedWidget.addRule(RelativeLayout.ALIGN_LEFT
				, 100);
		lpSpeedWidget.addRule(RelativeLayout.ALIGN_TOP
				, 100);
		lpSpeedWidget.addRule(RelativeLayout.ALIGN_RIGHT
				, 100);
		lpSpeedWidget.addRule(RelativeLayout.ALIGN_BOTTOM
				, 100);

		playSpeedView = new PlaySpeedView(this);
		rootLandscape.addView(playSpeedView, lpSpeedWidget);

		RelativeLayout rootLandscapeHelper = new RelativeLayout(this);

		RelativeLayout.LayoutParams lpLayoutRoot2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lpLayoutRoot2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLandscape.addView(rootLandscapeHelper, lpLayoutRoot2);

		RelativeLayout.LayoutParams lpControl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Added to the background at the bottom, so in landscape, with the spacer gone, it lies
		// over the video.
		controlBar = new CameraControlLayout(this,
				this, rootLandscapeHelper, gestureHandler);

		background.addView(controlBar, lpControl);

		dataUsageView = new DataUsageView(this);
		dataUsageView
				.setDataUsageUpdateDelegate(new DataUsageView.DataUsageProvider() {

					// Keeps the last nonzero rate, so the display does not fall to 0 when the
					// meter is reset.
					float lastRatio = 0;
					RNetworkUsage usage = new RNetworkUsage();

					@Override
					public long getUsageBytes() {
						if (!RSearcherWrapper.getInstance().setNetworkUsage(usage)) {
							return 0;
						}

						return usage.getBytes();
					}

					@Override
					public float getRatio() {
						float ratio = screenKeeper.getRate();
						if (ratio != 0) {
							lastRatio = ratio;
						}
						return lastRatio;
					}

					@Override
					public int getConnectionType() {
						// Non-VRNS sites always report connection type 1.
						if (siteInfo.isUsedVrns()) {
							return RCore.getInstance().getLastConnectionType();
						}
						return 1;
					}
				});
		RelativeLayout.LayoutParams lpDataUsage = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(),
				ScreenUtils.dpToPx(20.0F));
		lpDataUsage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpDataUsage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		background.addView(dataUsageView, lpDataUsage);

		CommandMatcher
				.getInstance()
				.register(EnableFlagAction.CLASS_NAME,
						EnableFlagAction.ACTION);

		// A click triggers EnableFlagAction until the matcher reports it as matched.
		dataUsageView.setClickable(true);
		dataUsageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (CommandMatcher.getInstance().isMatched(
						EnableFlagAction.CLASS_NAME)) {
					return;
				}
				CommandMatcher.getInstance().trigger(
						EnableFlagAction.CLASS_NAME);
			}
		});

		if (!ScreenUtils.isPortrait()) {
			setBarsVisible(false);
			bottomSpacer.setVisibility(View.GONE);
			dataUsageView.setVisibility(View.GONE);
			playerView
					.setFullScreenMode(playerView
							.getPageType() == 0);
			controlBar.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			dataUsageView.setVisibility(View.VISIBLE);
			bottomSpacer.setVisibility(View.VISIBLE);
			playerView.setFullScreenMode(false);
			playerView.setOnLongClickListener(null);
			controlBar.setOrientation(Configuration.ORIENTATION_PORTRAIT);

		}

		// The grid starts scroll-locked; updateControls and the scroll-lock toggle change it
		// later.
		playerView
				.setScrollLock(true);

		idleTimeoutMinutes = AppSettings.getInstance().getTimeInterval();
		// The duration is minutes times 60000 ms, so a 5 minute setting gives 300000 ms, with 1 s
		// ticks.
		idleTimer = new CountDownTimer(idleTimeoutMinutes * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// idle sessions end only on mobile data
				if (getNetworkType(getBaseContext()) == 2) {
					stopConnect(2);
					setResult(11218127);
					finish();
				} else {

					// On any other network, the timer just restarts.
					if (SearchActivity.this.idleTimeoutMinutes != 0) {

						SearchActivity.this.idleTimer
								.cancel();
						SearchActivity.this.idleTimer
								.start();
					}

				}
			}
		};

		// Both toasts use the base context and are reused for every double tap.
		screenRatioToast = Toast.makeText(getBaseContext(),
				R.string.RS_SCREEN_RATIO, Toast.LENGTH_SHORT);
		videoRatioToast = Toast.makeText(getBaseContext(),
				R.string.RS_VIDEO_RATIO, Toast.LENGTH_SHORT);
	}

	/**
	 * Tells the user that the host cannot search. OK stops the connection and goes back.
	 */
	@Override
	public void onLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showMessageDialog(SearchActivity.this, getString(R.string.RS_CONNECTION_FAILED),
						getString(R.string.RS_REMOTE_HOST_NOT_SUPPORT_SEARCH),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopConnect(2);
						onBackPressed();
					}
				});
			}
		});
	}

	@Override
	public void onDatesReceived() {
		broadcast(100160010, null);
	}

	@Override
	public void onTimesReceived() {
		broadcast(100160020, null);
	}

	/**
	 * Sets dataPending so double taps wait for the next frame. In state 100 with several cameras,
	 * it first retries once with all cameras selected. Otherwise the progress dialog is closed and
	 * a no-data toast is shown.
	 */
	@Override
	public void onNoTimeFound() {
		dataPending = true;

		int command = CommandState.getState();
		Runnable action;
		if (command == 100 && !allCamerasSelected
				&& cameraIndices.length > 1) {
			action = new Runnable() {
				@Override
				public void run() {
					selectAllCameras(cameraIndices.length);

				}
			};

		} else {
			Runnable notice;
			if (command == -1
					|| command == 1
					|| command == -4
					|| command == 4
					|| command == 2
					|| command == 3
					|| command == -3) {
				// During a step, event move or playback, the searcher goes back to the last shown
				// frame time and ends in state -10. Any other state ends in -100.
				long frameTime = playerView.getLastFrameTime();

				RSearcherWrapper.getInstance().moveToTime(
						TimeConverter.toRTime(frameTime));
				notice = new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SearchActivity.this,
								R.string.RS_NO_RECORDED_DATA,
								Toast.LENGTH_SHORT).show();
						setCommand(-10);
						updateCaptureEnabled(false);
					}
				};
			} else {
				notice = new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SearchActivity.this,
								R.string.RS_NO_RECORDED_DATA,
								Toast.LENGTH_SHORT).show();
						setCommand(-100);
						updateCaptureEnabled(false);
					}
				};

			}
			runOnUiThread(notice);
			action = new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			};

		}

		runOnUiThread(action);
	}

	@Override
	public void onEventsReceived() {
		broadcast(100160030, null);
	}

	/**
	 * With no camera to search, only a dialog is left, and OK stops the connection and goes back.
	 */
	@Override
	public void onNoCameraSelected() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				showMessageDialog(SearchActivity.this, "",
						getString(R.string.RS_NO_RECORDED_DATA),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						stopConnect(2);
						onBackPressed();
					}
				});
			}
		});

	}

	/**
	 * The searcher is created and the listeners built before createLayout, which hands them to the
	 * views. State -200 is set before connecting, and a site without search support gets only an
	 * error dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RSearcherWrapper.getInstance().createSearcher();

		initListeners();

		if (getIntent() != null) {
			Bundle initData = getIntent().getExtras();
			if (initData != null) {
				String siteKey = initData.getString("SITE_INFO_SITEKEY");
				initialCamera = initData.getInt("INITIAL_CAMERA", -1);
				initialLayout = OemHelper.OemChecks.isKtOrFlagF() ?
						initData.getInt("INITIAL_LAYOUT",
						-1) : 0;

				// Temporal sites come from TemporalSiteInfo; others are looked up by key in
				// SiteRegistry.
				siteInfo = (SiteEntry.EntryKind.TEMPORAL_DEVICE.name().equalsIgnoreCase(
						initData.getString("HOST_INFO_TYPE")) ?
						TemporalSiteInfo.getInstance().getCurrentSite() : SiteRegistry
										.getInstance()
										.getSite(siteKey));
			}

		}

		createLayout();
		// Temporary or missing sites get an empty title.
		titleView.setText((siteInfo == null || siteInfo.isTemporary()) ? "" : siteInfo.getName());
		controlBar.setAuxEnabled(false);
		setCommand(-200);
		if (siteInfo != null && siteInfo.isSupportSearch()) {
			connect(this, 2, siteInfo);
			setMessageSource(new NetworkBaseActivity.MessageSource() {
				@Override
				public int getPrimaryCode() {
					return RCore.getInstance().getNatType();
				}

				@Override
				public int getSecondaryCode() {
					return RCore.getInstance()
							.getLocalNatType(siteInfo.getAddress());
				}
			});
		} else {
			showMessageDialog(this,
					getString(R.string.RS_CONNECTION_FAILED),
					getString(R.string.RS_UNSUPPORTED_PRODUCT),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							onBackPressed();
						}
					});
		}

	}

	/**
	 * Stops the connection only if the searcher is paused or loading, then releases the searcher.
	 * It detaches listeners and the authenticator before releasing the player.
	 */
	@Override
	protected void onDestroy() {
		if (RSearcherWrapper.getInstance().isPaused() || RSearcherWrapper.getInstance().isLoading()) {
			stopConnect(2);
		}
		RSearcherWrapper.getInstance().release();

		if (idleTimeoutMinutes != 0 && idleTimer != null) {
			idleTimer.cancel();
		}
		idleTimer = null;

		if (scaleDelegate != null) {
			scaleDelegate.onScaleDown();
		}

		RSearcherWrapper.getInstance().setListener((RSearcherWrapper.SearchListener) null);
		if (authenticator != null) {
			authenticator.setListener((TwoFactorAuthenticator.Listener) null);
			authenticator.stop();
			authenticator = null;
		}

		if (suspended) {
			super.onAppBackground();
		}

		playerView.release();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (handleMenuItem(item.getItemId())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen by any other way than a child search screen or the permission
		// request ends the session, so playback does not keep running in the background.
		if (!isFinishing()) {
			if (!launchingChild) {
				if (scaleDelegate != null) {
					scaleDelegate.onScaleDown();
				}

				stopConnect(2);
				finish();
			}
		}

	}

	/**
	 * The menu is rebuilt on every call. Live is always offered; capture only in single-pane view
	 * with capture allowed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		menu.add(0, 1000, 0,
				OemHelper.OemStrings.getLiveLabel()).setIcon(R.drawable.common_menu_watch);
		if (playerView.getPageType() == 0 && isCaptureEnabled()) {
			menu.add(0, 1010, 0,
					getString(R.string.RS_CAPTURE)).setIcon(R.drawable.common_menu_capture);
		}

		CommandState.getState();

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request 1010 saves the image on grant. A denial or an empty result only logs.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Log.i(TAG7, "onRequestPermissionsResult");

		switch (requestCode) {
			case 1010: {

				// If request is cancelled, the result arrays are empty.

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.i(TAG7, "onRequestPermissionsResult granted");
					saveImage();

				} else if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
					Log.i(TAG7, "onRequestPermissionsResult denied");
				}
				return;
			}

		}
	}

	/**
	 * Clears launchingChild, so a later pause ends the session again.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isActive = true;
		launchingChild = false;
	}

	/**
	 * Resets the rate meter and broadcasts 100160040, which sets state -10 and replays any pending
	 * command.
	 */
	@Override
	public void onFrameStopped(int index) {
		if (FeatureFlags.debugSitesEnabled) {
			screenKeeper.reset();
		}
		broadcast(100160040, null);
	}

	/**
	 * The first texture update turns liveFollow off for the rest of the screen's life.
	 */
	@Override
	public void onTextureUpdated(int textureIndex) {
		liveFollow = false;
		playerView
				.setZoom(textureIndex);
	}

	/**
	 * Only a failure in state 101 with nothing running retries the move, using that camera's last
	 * frame time.
	 */
	@Override
	public void onTextureUpdateFailed(final int cameraIndex) {
		final int category = CommandState.getStateCategory();
		final int lastCommand = CommandState.getState();

		Log.e(TAG7, "onTextureUpdateFailed " + cameraIndex + " status = "
				+ category + ", lastCommand = " + lastCommand);
		if (category == 0 && lastCommand == 101) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG7, "onTextureUpdateFailed : moveTo again for " + cameraIndex);
					long frameTime = playerView.getFrameTime(cameraIndex);
					RSearcherWrapper.getInstance().moveToTime(TimeConverter.toRTime(frameTime));
				}
			});
		}
	}

	/**
	 * A static AtomicInteger shared by every instance and thread. It starts at -200; createLayout
	 * resets it to 0 and setCommand replaces it.
	 */
	static class CommandState {
		private static AtomicInteger state = new AtomicInteger(-200);

		/**
		 * Returns the previous state, which updateControls needs to pick its transitions.
		 */
		public static int swapState(int newState) {
			return state.getAndSet(newState);
		}

		public static void resetState() {
			state.set(0);
		}

		public static int getState() {
			return state.get();
		}

		// 1 for step and event moves, 2 for fast or normal playback, 0 otherwise
		public static int getStateCategory() {
			switch (state.get()) {
				case -4:
				case -1:
				case 1:
				case 4:
					return 1;
				case -3:
				case 2:
				case 3:
					return 2;
				default:
					return 0;
			}
		}
	}

	private enum ViewMode {
		WATCH, NONE;
	}

	Toast videoRatioToast;

	/**
	 * Holds a one-shot action that onActivityResult sets and onPageChanged runs.
	 */
	abstract class PendingTask implements
			VideoPageView.VideoScreenListener {
		private Runnable action = null;

		public void setAction(Runnable action) {
			synchronized (this) {
				this.action = action;
			}
		}

		/**
		 * Takes the action and clears it under the lock, then runs it outside the lock. It returns
		 * false when nothing was queued.
		 */
		protected boolean runAction() {
			Runnable action;
			synchronized (this) {
				action = this.action;
				this.action = null;
			}

			if (action == null) {
				return false;
			}

			action.run();
			return true;
		}
	}
}
