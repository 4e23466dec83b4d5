/*
 * Runs the live video screen for one site: it resolves the site from the launch extras, builds the
 * video grid, control bar, push-to-talk button and data usage strip in code, and connects through
 * the shared WatcherManager. Session callbacks arrive on watcherListener, are repackaged into
 * numbered broadcasts, and come back through handleMessage, which applies camera counts, support
 * flags, status updates, presets and the start and end of push-to-talk audio. User input from
 * panes, the control bar, menus and gestures is funnelled into onResult command codes or into the
 * MotionHandler and VideoScaleListener objects held in fields. Capture visibility, layout buttons
 * and pan-tilt controls are recomputed by updateControls whenever the page or camera state
 * changes.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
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

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.alarm.AlarmOutputView;
import com.zennenor.android.rasmobile.activity.alarm.LayoutButton;
import com.zennenor.android.rasmobile.activity.alarm.PushToTalkButton;
import com.zennenor.android.rasmobile.activity.alarm.WatchControlView;
import com.zennenor.android.rasmobile.activity.command.ActivityTarget;
import com.zennenor.android.rasmobile.activity.command.CommandMatcher;
import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DeviceTypeDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.MenuDialogs;
import com.zennenor.android.rasmobile.activity.dialog.PresetDialog;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;
import com.zennenor.android.rasmobile.activity.grid.GridManager;
import com.zennenor.android.rasmobile.activity.grid.VideoGrid;
import com.zennenor.android.rasmobile.activity.grid.VideoPageView;
import com.zennenor.android.rasmobile.activity.grid.VideoScaleListener;
import com.zennenor.android.rasmobile.activity.grid.PagedLayout.LayoutUtils;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.activity.widget.TitleBackButton;
import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.CameraStatusCache;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RemoteSupportSet;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.rasmobile.util.RateMeter;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.watcher.CodeMapper;
import com.matrixnetwork.android.matrixvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WatchActivity extends NetworkBaseActivity implements
        ResultCallback, RRendererWrapper.RendererCallback
{
	private static final String LOG_TAG = "WatchActivity";
	/**
	 * Where the activity was opened from, read from BACKWARD_ACTIVITY_DESTINATION in onCreate;
	 * when it is ANDROID_LAUNCHER, closing or pressing Back sends the user to the home screen
	 * instead of returning through the task.
	 */
	private ActivityTarget launchSource = ActivityTarget.SITE_LIST_ACTIVITY;

	private TitleBackButton titleView = null;
	private DataUsageView dataUsageView = null;
	private WatchControlView controlBar = null;
	private View bottomSpacer = null;

	/**
	 * Camera positions 0..n-1, filled once by initCameraIndexes when the camera count arrives; its
	 * length serves as the site's camera count in the layout, selection and menu logic.
	 */
	private int[] cameraIndexes = new int[0];
	/**
	 * Support flags copied from the 80160001 bundle built in onChannelInfo; they decide whether
	 * audio, alarm-out and beep controls are offered.
	 */
	private boolean supportAudio = false;
	private boolean supportAlarmOut = false;
	private boolean supportAlarmBeep = false;

	/**
	 * Whether the capture menu item is shown; set only in page type 0 when that pane's camera is
	 * ACTIVE, and cleared while a snapshot is being saved.
	 */
	private boolean showCapture = false;
	// Set while the capture's permission request is open, so that onPause does not end the session.
	private boolean permissionRequested = false;

	private SiteEntry siteInfo = null;

	/**
	 * Camera to open on, from INITIAL_CAMERA; reset to 0 once the camera count is known if it is
	 * out of range.
	 */
	private int initialCamera = 0;

	/**
	 * Pane whose combined flags drive the side toolbar and which receives the motion and option
	 * commands from onResult; -1 when the current pane has no such support.
	 */
	private int focusedPane = -1;

	private boolean scrollLocked = false;
	/**
	 * Armed when the camera list arrives in page type 0, so the first decoded frame afterwards
	 * sends exactly one 80160020 broadcast.
	 */
	private boolean pendingAudioStart = false;
	/**
	 * Counts frames for the rate shown in the data usage strip; it is only started, incremented or
	 * reset while FeatureFlags.debugSitesEnabled is set.
	 */
	private RateMeter dataUsageMeter = new RateMeter();
	/**
	 * Camera selected when audio was last requested (onAudioRequested), so the audio-stopped
	 * handler can clear its pane marks even if the page has moved since.
	 */
	private int lastCamera = 0;

	private PushToTalkButton pageButton = null;
	private boolean supportExtraAudioIn = false;
	private boolean supportExtraAudioOut = false;

	/**
	 * Push-to-talk routing for the current audio session: Camera works through setMicrophone and
	 * setSpeakerEnabled, NVR through setAudioInput and setAudioOutput; null when no session is
	 * running.
	 */
	private PushToTalkButton.PushToTalkType playMode = null;
	private MotionHandler controlListener = null;

	private LayoutButton videoScreen = null;
	private VideoPageView.VideoScreenListener screenChangedListener = null;
	private VideoScaleListener videoScaleDelegate = null;

	/**
	 * Layout to return to on Back after a pane tap zoomed into page type 0; -1 when there is
	 * nothing to return to.
	 */
	private int lastPageType = -1;
	/**
	 * Layout from INITIAL_LAYOUT; used only if PageViewStub.isValidLayout accepts it, otherwise
	 * the grid gets just the camera ids.
	 */
	private int initialLayout = -1;
	/**
	 * Set by onAppBackground and cleared by onAppForeground; onDestroy calls super.onAppBackground
	 * while it is true.
	 */
	private boolean isVisible = false;

	/**
	 * Idle limit from AppSettings in minutes; 0 means the idle timer is never started or
	 * restarted.
	 */
	private int idleTimeoutMinutes = 0;
	private CountDownTimer idleTimer;

	/**
	 * Chooses which ratio toast the next double tap shows; each double tap on a pane in state 1
	 * flips it.
	 */
	boolean ratioToggle = false;
	Toast screenRatioToast;
	Toast videoRatioToast;
	/**
	 * Deferred request to show the pan-tilt toggle, set in updateControls and released by a
	 * matching frame in onDataReceived.
	 */
	private PendingLayoutUpdate pendingLayout = new PendingLayoutUpdate();

    /**
     * Result of the last RECORD_AUDIO check; pressing and releasing the push-to-talk button do
     * nothing while it is false.
     */
    boolean audioPermissionGranted = false;

	/**
	 * Chooses how push-to-talk audio starts once the watcher reports it is suspended with live
	 * sessions. Without extra audio channels camera mode is used; in any page type other than 0,
	 * or when the main camera has neither rate nor count data, NVR mode is used; otherwise the
	 * user picks in DeviceTypeDialog.
	 */
	private void startPlayback()
	{
		// Both conditions must hold, an active session and a suspended watcher; otherwise there is
		// no audio request to serve.
		if (!WatcherManager.getInstance().hasActiveSessions()
				|| !WatcherManager.getInstance().isSuspended())
		{
			return;
		}

		CameraStatusCache cache = WatcherManager.getInstance().getStreamLayout();
		int mainCamera = WatcherManager.getInstance().getSelectedIndex();

		if (!supportExtraAudioIn && !supportExtraAudioOut)
		{
			startCameraMode();
			return;
		}

		if (videoScreen.getPageType() != 0
				|| (!cache.hasRate(mainCamera) && !cache.hasCount(mainCamera)))
		{
			startNvrMode();
			return;
		}

		// Extra channels and the camera's own audio are both possible here, so the user chooses;
		// cancelling falls back to NVR mode.
		DeviceTypeDialog.show(this, new DeviceTypeDialog.Listener() {

			@Override
			public void onCancel()
			{
				startNvrMode();
			}

			@Override
			public void onCamera()
			{
				startCameraMode();
			}

			@Override
			public void onDismiss()
			{
				// Closing the dialog without a choice while still suspended sends the 11213112
				// action, the code onResult answers by resuming a suspended watcher.
				if (WatcherManager.getInstance().isSuspended())
				{
					controlBar.handleAction(11213112);
				}
			}
		});
	}

	/**
	 * Turns on the audio the main camera reports: rate data enables the microphone, marks the hold
	 * state active and flags the page's first camera pane; count data shows the push-to-talk
	 * button. A camera with both gets both.
	 */
	private void startCameraMode()
	{
		playMode = PushToTalkButton.PushToTalkType.Camera;
		CameraStatusCache cache = WatcherManager.getInstance().getStreamLayout();
		int mainCamera = WatcherManager.getInstance().getSelectedIndex();
		if (cache.hasRate(mainCamera))
		{
			controlBar.getHoldState().setActive(true);
			WatcherManager.getInstance().setMicrophone(true);
			videoScreen.setPaneFlag(videoScreen.getFirstCameraInCurrentPage(), true);
		}

		if (cache.hasCount(mainCamera))
		{
			pageButton.setType(playMode);
			pageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as startCameraMode, but driven by the site's extra audio input and output flags rather
	 * than the camera's data.
	 */
	private void startNvrMode()
	{
		playMode = PushToTalkButton.PushToTalkType.NVR;
		if (supportExtraAudioIn)
		{
			controlBar.getHoldState().setActive(true);
			WatcherManager.getInstance().setAudioInput(true);
		}

		if (supportExtraAudioOut)
		{
			pageButton.setType(playMode);
			pageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the three listener objects kept in fields: pane events from the grid, control-bar key
	 * and motion handling, and pinch scaling on the video.
	 */
	private void initListeners()
	{
		screenChangedListener = new VideoPageView.VideoScreenListener()
		{
			@Override
			public void onPaneClick(int type)
			{
				// Events can still arrive while the activity is closing; each handler drops them
				// then.
				if (isFinishing())
				{
					return;
				}

				// In page type 0 a tap toggles mute; in any other layout it zooms into the tapped
				// pane.
				if (videoScreen.getPageType() == 0)
				{
					videoScreen.toggleMute();
				}
				else
				{
					// Zooming in ends camera-mode audio by sending the 11213112 action when the
					// watcher is suspended; NVR-mode audio is left running.
					if (WatcherManager.getInstance().isSuspended()
							&& playMode != PushToTalkButton.PushToTalkType.NVR)
					{
						controlBar.handleAction(11213112);
					}

					// Remembering the layout lets onBackPressed return to it; the tapped value is
					// passed as the page index for layout 0.
					lastPageType = videoScreen.getPageType();
					videoScreen.updatePage(0, type);
				}
			}

			@Override
			public void onPaneDoubleClick(int paneIndex, int cameraIndex)
			{
				if (isFinishing())
				{
					return;
				}

				// Only a camera whose state value is 1 reacts to a double tap; ratioToggle picks
				// which ratio toast to show, and each toast is cancelled 500 ms later before the
				// video screen is stopped.
				int state = WatcherManager.getInstance().getStreamLayout().getState(cameraIndex).value();
				if (state == 1)
				{
					if (ratioToggle){
						videoRatioToast.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								videoRatioToast.cancel();
							}
						}, 500);
						ratioToggle = false;
					}
					else {
						screenRatioToast.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								screenRatioToast.cancel();
							}
						}, 500);
						ratioToggle = true;
					}

					videoScreen.stop();
				}
			}

			@Override
			public void onPageChanged(int oldType, int newType, boolean zoomed)
			{
				if (isFinishing())
				{
					return;
				}

				// True when leaving page type 0 for a newType equal to the selected index, e.g.
				// oldType 0 and newType 3 with camera 3 selected; in that case audio held on the
				// control bar keeps running.
				boolean zoomBackToSingle = (oldType == 0)
						&& (newType == WatcherManager.getInstance().getSelectedIndex());

				if (controlBar.isHolding() && !zoomBackToSingle
						&& WatcherManager.getInstance().isSuspended()
						&& playMode != PushToTalkButton.PushToTalkType.NVR)
				{
					controlBar.handleAction(11213112);
				}

				// Session selection is deferred 150 ms through a Handler on the calling thread's
				// looper, while the controls are refreshed immediately.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						updateCameraSelection();
					}
				}, 150);

				refreshControls();
			}

			@Override
			public void onPaneLongClick(int cameraIndex)
			{
				if (isFinishing())
				{
					return;
				}

				// The long-press menu exists only in landscape and only when the OEM screen menu
				// is enabled.
				if (ScreenUtils.isPortrait())
				{
					return;
				}

				if (!OemHelper.OemFamilyChecks.isScreenMenuEnabled())
				{
					return;
				}

				List<String> nameList = new ArrayList<String>();
				// actionMap ties each menu row to its action: item 1000 or 1010, a page type 0..3,
				// or 11213112. Example: single view, capture shown, three cameras offering page
				// types 0 and 1, main toolbar on gives rows 0→1000, 1→1010, 2→0, 3→1, 4→11213112.
				final Map<Integer, Integer> actionMap = new TreeMap<Integer, Integer>();

				// Search and capture are offered here only while the action bar menu, which already
				// has them, is hidden.
				if (!isActionBarMenuShown())
				{
					if (!WatcherManager.getInstance().isMultiView())
					{
						nameList.add(OemHelper.OemStrings.getSearchLabel());
						actionMap.put(nameList.size() - 1, 1000);
					}

					if (showCapture)
					{
						nameList.add(getString(R.string.RS_CAPTURE));
						actionMap.put(nameList.size() - 1, 1010);
					}
				}

				// Layout choices appear only for sites with more than one camera.
				if (cameraIndexes.length > 1)
				{
					for (int type : videoScreen.getAvailablePageTypes())
					{
						nameList.add(LayoutUtils.getLayoutName(WatchActivity.this, type));
						actionMap.put(nameList.size() - 1, type);
					}
				}

				if (controlBar.isMainToolbarEnabled())
				{
					nameList.add(getString(R.string.RS_AUDIO));
					actionMap.put(nameList.size() - 1, 11213112);
				}

				int menuSize = nameList.size();
				// An empty menu is not shown at all.
				if (menuSize == 0)
				{
					return;
				}

				String[] names = nameList.toArray(new String[menuSize]);
				MenuDialogs.show(WatchActivity.this, names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Rows map back through actionMap: menu items go to handleMenuAction, page
						// types to changePageType and the audio code to onResult, after which the
						// shared dialog is dismissed.
						int action = actionMap.get(which);
						switch (action)
						{
						case 1000:
						case 1010:
							handleMenuAction(action);
							break;
						case 0:
						case 1:
						case 2:
						case 3:
							changePageType(action);
							break;
						case 11213112:
							onResult(action, null);
							break;
						default:
							break;
						}

						DialogManager.getInstance().dismiss();
					}
				});
			}
		};

		// Bridges control-bar keys and motion to the watcher. Its flags and index track the held
		// key: after a successful press the index is the key and the flags -1, after a successful
		// release the index is -1 and the flags hold the key.
		controlListener = new MotionHandler() {

			@Override
			public void setListener(ResultCallback listener)
			{
				Bundle attachment = new Bundle();
				attachment.putBoolean("REPEAT", false);

				// Reports the current flags to the callback as a non-repeat result, i.e. the key
				// of the last successful release.
				listener.onResult(mapKeyCode(getFlags()), attachment);
			}

			@Override
			public boolean isActive()
			{
				// Used as a mute toggle; it always reports true.
				videoScreen.toggleMute();
				return true;
			}

			@Override
			public boolean onKey(int keyCode, boolean enable, ResultCallback listener)
			{
				int pane = videoScreen.getFirstPaneInCurrentPage();
				// A key other than the one held in the flags is first reported to the callback as
				// a repeat result with its mapped code.
				if (keyCode != getFlags())
				{
					Bundle attachment = new Bundle();
					attachment.putBoolean("REPEAT", true);
					listener.onResult(mapKeyCode(keyCode), attachment);
				}

				// setChannelRange gets the page's first pane, the key and 1 or 0 for press or
				// release; only a successful call moves the held-key state.
				boolean success = WatcherManager.getInstance().setChannelRange(
						pane, keyCode, enable ? 1 : 0);
				if (success)
				{
					setIndex(enable ? keyCode : -1);
					setFlags(enable ? -1 : keyCode);
				}

				return success;
			}

			@Override
			public boolean onMotion(RMotionCommand command)
			{
				int mainCamera = videoScreen.getFirstCameraInCurrentPage();

				// Motion coordinates are scaled to the current video screen size before being sent
				// for the page's first camera.
				command.applyMotion(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
				return WatcherManager.getInstance().sendMotionCommand(mainCamera, command);
			}

			@Override
			public boolean onKeyUp(int keyCode, boolean enable, ResultCallback listener)
			{
				int pane = videoScreen.getFirstPaneInCurrentPage();
				// Like onKey but through setStreamOption, and here the watcher call happens before
				// the repeat report.
				boolean success = WatcherManager.getInstance().setStreamOption(
						pane, keyCode, enable ? 1 : 0);
				if (keyCode != getFlags())
				{
					Bundle attachment = new Bundle();
					attachment.putBoolean("REPEAT", true);
					listener.onResult(mapKeyCode(keyCode), attachment);
				}

				if (success)
				{
					setIndex(enable ? keyCode : -1);
					setFlags(enable ? -1 : keyCode);
				}

				return success;
			}
		};

		// Pinch gestures on the video: scale-up enters zoom unless the first camera is fisheye,
		// each scale step sends a paired motion command, and scale-down sends a reset command and
		// restores normal controls.
		videoScaleDelegate = new VideoScaleListener() {

			@Override
			public boolean onScaleUp()
			{
				// Returning false refuses the zoom when the first camera is fisheye.
				if (videoScreen.isFisheyeFirstCamera())
				{
					return false;
				}

				videoScreen.setScrollLock(false);
				// updateControls(true) switches off the layout, page, audio and pan-tilt controls
				// while zoomed.
				updateControls(true);
				return true;
			}

			@Override
			public boolean onScale(TouchGestureDetector.TouchSample start, TouchGestureDetector.TouchSample end)
			{
				int mainCamera = videoScreen.getFirstCameraInCurrentPage();

				// The start and end touch samples become one paired command, scaled to the screen
				// size, for the page's first camera.
				RMotionCommand command = RMotionCommand.createTypeZeroPair(start.getMotion(), end.getMotion());
				command.applyMotion(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
				return WatcherManager.getInstance().sendMotionCommand(mainCamera, command);
			}

			@Override
			public boolean onScaleDown()
			{
				int mainCamera = videoScreen.getFirstCameraInCurrentPage();
				// The type-zero command is sent after the scroll lock is released and the controls
				// restored; its send result is the method's result.
				RMotionCommand command = RMotionCommand.createTypeZero();

				videoScreen.setScrollLock(false);
				updateControls(false);
				return WatcherManager.getInstance().sendMotionCommand(mainCamera, command);
			}
		};
	}

	/**
	 * Builds the identity list 0..cameraCount-1 on the first call only; e.g. 4 gives {0,1,2,3}.
	 * Later calls keep the existing array even if the count differs, and a count of 0 leaves it
	 * empty.
	 */
	private void initCameraIndexes(int cameraCount)
	{
		if (cameraIndexes.length == 0)
		{
			cameraIndexes = new int[cameraCount];
			for (int i = 0; i < cameraCount; ++i)
			{
				cameraIndexes[i] = i;
			}
		}
	}

	/**
	 * Runs option items 1000 (search) and 1010 (capture) for both the action bar and the
	 * long-press menu; returns false for any other id so onOptionsItemSelected can pass it on.
	 */
	private boolean handleMenuAction(int action)
	{
		switch (action)
		{
		case 1000:
		{
			// Without a site name the search leaves for the launcher class instead; with one,
			// SearchActivity gets the site key, its kind, and the first camera and layout of the
			// current page.
			String siteKey = siteInfo != null ? siteInfo.getName() : "";
			Intent nextIntent;

			if (siteKey.length() > 0)
			{
				int initialCamera = videoScreen.getFirstCameraInCurrentPage();
				nextIntent = new Intent(this, SearchActivity.class);

				Bundle extras = new Bundle();
				extras.putString("SITE_INFO_SITEKEY", siteKey);
				extras.putString("HOST_INFO_TYPE", siteInfo.getKind().name());
				extras.putInt("INITIAL_CAMERA", initialCamera);
				extras.putInt("INITIAL_LAYOUT", videoScreen.getPageType());

				nextIntent.putExtras(extras);
			}
			else
			{
				nextIntent = new Intent(WatchActivity.this, getLauncherClass());
			}

			// Zoom is reset and the delegate dropped before the video is released, so onDestroy
			// does not repeat the scale-down; then the new screen starts, the session stops and
			// this activity finishes.
			if (videoScaleDelegate != null)
			{
				videoScaleDelegate.onScaleDown();
				videoScaleDelegate = null;
			}

			videoScreen.release();
			startActivity(nextIntent);

			stopConnect(1);
			finish();
			return true;
		}
		case 1010:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			builder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			builder.setPositiveButton(R.string.RS_OK, null);

			// permissionRequested is set only when no rationale is due, keeping onPause from
			// ending the session while the request is open. If requestPermission returns true the
			// snapshot is saved at once; otherwise onRequestPermissionsResult with code 1010 saves
			// it after a grant.
			permissionRequested = !ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, builder.create()))
			{
				permissionRequested = false;
				saveScreenshot();
			}

			return true;
		}
		}

		return false;
	}

	/**
	 * Keeps the current first pane in view across a layout change: getPaneIndex gives the page of
	 * newType that holds that pane.
	 */
	private void changePageType(int newType)
	{
		int pane = videoScreen.getFirstPaneInCurrentPage();
		int nextPage = videoScreen.getPaneIndex(newType, pane);

		videoScreen.updatePage(newType, nextPage);
	}

	/**
	 * Captures the current page under the site name. The capture item is hidden for the duration:
	 * showCapture is cleared as the capture starts and set again in the status callback, with
	 * invalidateOptionsMenu rebuilding the menu each time.
	 */
	private void saveScreenshot()
	{
		videoScreen.captureSnapshot(this, siteInfo.getName(), new VideoGrid.StatusListener()
		{

			@Override
			public void onStatus(boolean result, String uri)
			{
				final Toast originalToast = Toast.makeText(WatchActivity.this,
						uri, Toast.LENGTH_SHORT);
				final Toast statusToast = Toast.makeText(WatchActivity.this, getString(result ? R.string.RS_SAVE_IMAGE_SUCCESS : R.string.RS_SAVE_IMAGE_FAIL), Toast.LENGTH_SHORT);

				// On success the saved path is sent to the media scanner as a file URI and shown
				// as a toast, which after 2000 ms is replaced by the success message; a failure
				// shows only the failure message.
				if (result){
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanFileIntent.setData(Uri.fromFile(new File(uri)));
					sendBroadcast(scanFileIntent);
					originalToast.show();
				}

				if (result)
				{
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							originalToast.cancel();
							statusToast.show();
						}
					}, 2000);
				}
				else{

					statusToast.show();
				}

				showCapture = true;
				invalidateOptionsMenu();
			}
		});

		showCapture = false;
		invalidateOptionsMenu();
	}

	/**
	 * Recomputes the controls, taking whether the first camera is fisheye as the zoom state.
	 */
	private void refreshControls()
	{
		boolean zoomed = videoScreen.isFisheyeFirstCamera();
		updateControls(zoomed);
	}

	/**
	 * Marks which cameras are on the current page and hands that mask to selectSessions; e.g. 4
	 * cameras with {2,3} on the page gives [false,false,true,true]. Each camera index on the page
	 * must be below cameraIndexes.length. With the debug flag the frame meter restarts.
	 */
	@SuppressLint("DefaultLocale")
	private void updateCameraSelection()
	{
		int[] availableCameraList = videoScreen.getCameraListInCurrentPage();
		boolean[] status = new boolean[cameraIndexes.length];

		Arrays.fill(status, false);
		for (int index : availableCameraList)
		{
			status[index] = true;
		}

		WatcherManager.getInstance().selectSessions(status);
		if (FeatureFlags.debugSitesEnabled)
		{
			dataUsageMeter.reset();
			dataUsageMeter.start();
		}
	}

	/**
	 * Recomputes the control bar from page type, camera count, zoom state and the stream cache.
	 * zoomed forces the playback, layout, multi-view and audio flags off; pan-tilt controls are
	 * shown only for an unzoomed page type 0 whose pane has non-zero combined flags. It ends by
	 * rebuilding the options menu.
	 */
	private void updateControls(boolean zoomed)
	{
		boolean playbackMode = videoScreen.getPageType() == 0;
		int pane = videoScreen.getFirstPaneInCurrentPage();
		boolean isLayoutMode = cameraIndexes.length > 1;
		// Multi-view means more cameras than the page holds; e.g. 16 cameras on a 4-pane page
		// enables the page button, 4 cameras on it does not.
		boolean isMultiView = cameraIndexes.length > 1
				&& videoScreen.getPaneCapacityInCurrentPage() < cameraIndexes.length;

		// Audio control is offered whenever extra audio channels exist, or in page type 0 when the
		// site supports audio and the pane has rate or count data.
		boolean supportAudioControl = supportExtraAudioIn || supportExtraAudioOut ||
				(playbackMode && supportAudio && WatcherManager.getInstance().getStreamLayout().hasRateOrCount(pane));

		if (playbackMode)
		{
			showCapture = WatcherManager.getInstance().getStreamLayout().getState(pane) == CameraStatus.ACTIVE;
		}
		else
		{
			showCapture = false;
		}

		// With a single camera the control bar's controls are locked.
		if (!isLayoutMode)
		{
			controlBar.lockControls();
		}

		if (zoomed)
		{
			controlBar.setControlsEnabled(false);

			playbackMode = false;
			isLayoutMode = false;
			isMultiView = false;
			supportAudioControl = false;
		}
		else
		{
			controlBar.setControlsEnabled(true);
		}

		controlBar.setControlsEnabled(isLayoutMode);
		controlBar.setPageButtonEnabled(isMultiView);
		controlBar.setMainToolbarActive(supportAudioControl);

		// In layout mode the top toolbar gets the camera count, and controls stay enabled only
		// while the PTZ panel is closed.
		if (isLayoutMode)
		{
			if (controlBar.isPtzClosed())
			{
				controlBar.setTopToolbarAction(cameraIndexes.length);
				controlBar.setControlsEnabled(true);
			}
			else
			{
				controlBar.setControlsEnabled(false);
			}
		}

		CameraStatusCache cache = WatcherManager.getInstance().getStreamLayout();
		// Pan-tilt support needs an unzoomed page type 0, a cache, and non-zero combined flags for
		// this channel and pane.
		boolean hasPtzSupport = (zoomed || !playbackMode) ? false :
				(cache == null ? false : cache.getCombinedFlags(videoScreen.getChannelId(), pane) != 0);

		if (cache != null && hasPtzSupport)
		{
			focusedPane = pane;

			// Bit tests on the combined flags: 0x1 or 0x200 enables PTZ, 0x2 or 0x200 enables
			// focus, 0x200 alone enables dewarp. Example: 0x201 enables all three and defers the
			// toggle; 0x2 enables only focus and shows the toggle at once.
			int combinedFlags = cache.getCombinedFlags(videoScreen.getChannelId(), focusedPane);
			boolean enablePtz = (combinedFlags & 0x1) != 0
					|| (combinedFlags & 0x200) != 0;
			boolean enableFocus = (combinedFlags & 0x2) != 0
					|| (combinedFlags & 0x200) != 0;
			boolean enableDewarp = (combinedFlags & 0x200) != 0;

			controlBar.setControllerState(enablePtz, enableFocus, enableDewarp);
			controlBar.setSideToolbarEnabled(enablePtz);
			controlBar.setSideToolbarChecked((combinedFlags & 0x20) != 0);

			controlBar.setSideToolbarPressed((combinedFlags & 0x4) != 0);
			controlBar.setSideToolbarLocked((combinedFlags & 0x8) != 0);
			controlBar.setSideToolbarFocus(enableFocus);
			controlBar.setSideToolbarSelectable((combinedFlags & 0x100) != 0);

			// With dewarp the toggle waits for a frame from this pane (see PendingLayoutUpdate);
			// otherwise any pending request is cleared and the toggle is shown now.
			if (enableDewarp)
			{
				pendingLayout.setPending(true, pane);
			}
			else
			{
				pendingLayout.setPending(false, -1);

				// Because && binds tighter than ||, bits 0x4, 0x8 and 0x100 count only when the
				// OEM init check passes, while 0x1, 0x20, 0x2 and 0x200 count for every OEM.
				boolean hasControls = (combinedFlags & 0x1) != 0
						|| (combinedFlags & 0x20) != 0
						|| (combinedFlags & 0x2) != 0
						|| (combinedFlags & 0x200) != 0
						|| OemHelper.OemChecks.isInitOem() && ((combinedFlags & 0x4) != 0
								|| (combinedFlags & 0x8) != 0
								|| (combinedFlags & 0x100) != 0);

				controlBar.setToggleVisible(true, hasControls);
			}
		}
		else
		{

			// Without pan-tilt support the focused pane becomes -1, so onResult's motion and
			// option commands are sent for pane -1, and every side toolbar state is reset.
			pendingLayout.setPending(false, -1);

			focusedPane = -1;
			controlBar.setToggleVisible(false, false);

			controlBar.setControllerState(false, false, false);

			controlBar.setSideToolbarEnabled(false);
			controlBar.setSideToolbarChecked(false);

			controlBar.setSideToolbarPressed(false);
			controlBar.setSideToolbarLocked(false);
			controlBar.setSideToolbarFocus(false);
			controlBar.setSideToolbarSelectable(false);
		}

		// The main toolbar shows only when unzoomed with alarm-out or beep support; the watcher's
		// canControlAlarmOut and canControlAudio checks can then hide it or make it inactive.
		boolean hasExpandedMenu = !(zoomed)
				&& (supportAlarmOut || supportAlarmBeep);
		controlBar.setMainToolbarVisible(hasExpandedMenu);
		
		if (!WatcherManager.getInstance().canControlAlarmOut())
		{
			controlBar.setMainToolbarVisible(false);
		}
		
		if (!WatcherManager.getInstance().canControlAudio())
		{
			controlBar.setMainToolbarActive(false);
		}
		
		refreshOptionsMenu();
	}

	/**
	 * Resets every watcher session; the debug meter is reset with it.
	 */
	private void stopStreaming()
	{
		WatcherManager.getInstance().resetAll();
		if (FeatureFlags.debugSitesEnabled)
		{
			dataUsageMeter.reset();
		}
	}

	/**
	 * Only connection type 1, the one this activity connects with, dismisses the progress dialog
	 * here.
	 */
	@Override
	public void onConnectProgress(int type, int state)
	{
		switch (type)
		{
		case 1:
		{
			dismissProgressDialog();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onScreenCaptured(int cameraIndex, long timeStamp, int status, RSize originalSize)
	{
		videoScreen.onSnapshotReady(cameraIndex, timeStamp, status, originalSize);
	}

	/**
	 * Receives the codes subscribed in initHeader, most of them broadcast by this activity's own
	 * watcher callbacks, and applies them to the views.
	 */
	@Override
	public void handleMessage(int attachmentType, Bundle savedState)
	{
		switch (attachmentType)
		{
		case 80160001:
		{
			// 80160001 carries the channel info bundle built in onChannelInfo; the connection is
			// paused while it is applied.
			pauseConnect(1);

			if (savedState != null)
			{
				initCameraIndexes(savedState.getInt("CAMERA_COUNT"));
				supportAudio = savedState.getBoolean("SUPPORT_AUDIO");
				supportAlarmOut = savedState.getBoolean("SUPPORT_ALARM_OUT");
				supportAlarmBeep = savedState.getBoolean("SUPPORT_ALARM_BEEP");
				supportExtraAudioIn = savedState.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN");
				supportExtraAudioOut = savedState.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT");

				// An initial camera beyond the list falls back to 0; e.g. INITIAL_CAMERA 5 with 4
				// cameras opens camera 0.
				initialCamera = initialCamera < cameraIndexes.length ? initialCamera : 0;
				if (VideoPageView.PageViewStub.isValidLayout(initialLayout))
				{
					videoScreen.setCameras(cameraIndexes, initialLayout, initialCamera);
				}
				else
				{
					videoScreen.setCameraIds(cameraIndexes);
				}
				// Starting in page type 0 allows capture and arms pendingAudioStart for the first
				// frame.
				showCapture = videoScreen.getPageType() == 0;
				pendingAudioStart = showCapture;

				refreshOptionsMenu();
			}

			dataUsageView.startUpdates();
			break;
		}
		// Disconnect with a reason: the usage strip stops, the reason and info go to
		// handleDisconnect, and a connection-closed toast is posted.
		case 80160002:
		{
			dataUsageView.stopUpdates();

			int reason = 0;
			RDisconnectInfo info = null;
			if (savedState != null)
			{
				reason = savedState.getInt("DISCONNECTED_REASON");
				info = savedState
						.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
			}

			handleDisconnect(1, reason, info);
			getHandler().post(new Runnable()
			{

				@Override
				public void run()
				{
					Toast.makeText(WatchActivity.this, getString(R.string.RS_WATCH_CONNECTION_CLOSED), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
		// Normal close: the session stops and, when opened from the launcher, the home screen is
		// started before finishing.
		case 80160003:
		{
			stopConnect(1);
			if (launchSource == ActivityTarget.ANDROID_LAUNCHER)
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			}
			finish();
			break;
		}
		// Site update: session selection is refreshed in low-network or multi-view mode, then
		// states, names and pane ids from the stream cache are pushed into the grid.
		case 80160010:
		{
			if (AppSettings.getInstance().isUseLowNetwork() || WatcherManager.getInstance().isMultiView()) {
				updateCameraSelection();
			}
			videoScreen.setEvents(WatcherManager.getInstance().getStreamLayout().getStates());
			videoScreen.setDisplayNames(WatcherManager.getInstance().getStreamLayout().getNames(this));

			videoScreen.setPaneIds(WatcherManager.getInstance().getStreamLayout().getValues(videoScreen.getChannelId()));
			refreshControls();
			break;
		}
		case 80160020:
		case 80160041:
		case 80160042:
		{
			break;
		}
		// Preset list from onTextReceived, which always supplies the STRING_ARRAY bundle; the
		// chosen index is sent for the page's first camera.
		case 80160040:
		{
			PresetDialog.show(this, savedState.getStringArray("STRING_ARRAY"),
					new PresetDialog.OnPresetSelectedListener()
			{

				@Override
				public void onSelected(int presetIndex)
				{
					WatcherManager.getInstance().setChannelValue(videoScreen.getFirstCameraInCurrentPage(), presetIndex);
				}
			});
			break;
		}
		case 80160050:
		{
			startPlayback();
			break;
		}
		// Audio stopped: the push-to-talk button hides, the mode clears, the pane marks are
		// cleared for both the camera recorded by onAudioRequested and the page's current first
		// camera, and the hold state resets.
		case 80160060:
		{
			pageButton.setVisibility(View.GONE);

			playMode = null;

			int index = videoScreen.getFirstCameraInCurrentPage();
			if (lastCamera != index)
			{
				videoScreen.setPaneFlag(lastCamera, false);
				videoScreen.setPaneVisible(lastCamera, false);
			}
			videoScreen.setPaneFlag(index, false);
			videoScreen.setPaneVisible(index, false);

			controlBar.getHoldState().reset();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Starts the idle timer if a limit is set, restarts the debug meter, and packs the camera
	 * count and five support flags into the 80160001 broadcast.
	 */
	public void onChannelInfo(int cameraCount, RemoteSupportSet supports)
	{
		if (idleTimeoutMinutes != 0)
		{
			if (idleTimer != null)
			{
				idleTimer.start();
			}
		}

		if (FeatureFlags.debugSitesEnabled)
		{
			dataUsageMeter.reset();
			dataUsageMeter.start();
		}

		Bundle attachment = new Bundle();
		attachment.putInt("CAMERA_COUNT", cameraCount);
		attachment.putBoolean("SUPPORT_AUDIO", supports.contains(RemoteSupportSet.RemoteSupportType.AUDIO));
		attachment.putBoolean("SUPPORT_ALARM_OUT", supports.contains(RemoteSupportSet.RemoteSupportType.ALARM_OUT));
		attachment.putBoolean("SUPPORT_ALARM_BEEP", supports.contains(RemoteSupportSet.RemoteSupportType.ALARM_OUT_BEEP));
		attachment.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN", supports.contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_IN));
		attachment.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT", supports.contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_OUT));
		broadcast(80160001, attachment);
	}

	/**
	 * Dewarp info is applied only when the OEM check passes; the control refresh then runs on the
	 * UI thread through runOnUiThread.
	 */
	@Override
	public void onVideoDewarpInfoLoaded(int token, final RVideoDewarpInfo info)
	{
		if (OemHelper.OemChecks.isIdisLikeOem())
		{
			videoScreen.setDewarpInfo(token, info);
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					refreshControls();
				}
			});
		}
	}

	/**
	 * Text samples are forwarded as the 80160040 preset list.
	 */
	public void onTextReceived(int cameraIndex, String[] dataSamples)
	{
		Bundle attachment = new Bundle();
		attachment.putStringArray("STRING_ARRAY", dataSamples);

		broadcast(80160040, attachment);
	}

	/**
	 * Per frame: the renderer gets the frame's original size, the debug meter starts on the first
	 * frame and counts the rest, an armed pendingAudioStart sends one 80160020 broadcast
	 * (handleMessage takes no action on it), then the frame goes to the grid and, under the OEM
	 * check, may release a deferred toggle.
	 */
	public void onDataReceived(FrameInfo info)
	{
		RRendererWrapper.getInstance().setSize(info.originalSize.getWidth(), info.originalSize.getHeight());
		if (FeatureFlags.debugSitesEnabled)
		{
			if (!dataUsageMeter.isStarted())
			{
				dataUsageMeter.start();
			}
			else
			{
				dataUsageMeter.increment();
			}
		}

		if (pendingAudioStart)
		{
			pendingAudioStart = false;
			broadcast(80160020, null);
		}

		videoScreen.setData(info);

		if (OemHelper.OemChecks.isIdisLikeOem())
		{
			pendingLayout.onPageReady(info.index);
		}
	}

	/**
	 * Only type 1 connects. A negative start result releases the watcher and reports a disconnect
	 * whose reason is that result for device sites with isUsedVrns and 0 otherwise; e.g. -3 on
	 * such a device reports -3, on a group 0.
	 */
	@Override
	public boolean connectSite(SiteEntry site, int type)
	{
		if (type != 1)
		{
			return false;
		}

		WatcherManager.getInstance().setListener(watcherListener);
		RRendererWrapper.getInstance().setCallback(videoScreen.getChannelId(), this);

		int result = WatcherManager.getInstance().start(site);

		if (result < 0)
		{
			WatcherManager.getInstance().release();
			updateDisconnectState(type,
					(site.getKind() == SiteEntry.EntryKind.DEVICE ? ((SiteInfo) site).isUsedVrns() : false) ? result : 0, (RDisconnectInfo) null);
			return false;
		}

		return true;
	}

	@Override
	protected void onAppBackground()
	{
		isVisible = true;
	}

	@Override
	public void onRenderStatusLoaded(int token, int status)
	{
		videoScreen.onPaneStateChanged(token, status);
	}

	@Override
	protected void onAppForeground()
	{
		isVisible = false;
	}

	/**
	 * Reason 0 while the watcher is idle is a normal close (80160003, no bundle); anything else
	 * becomes 80160002 with the reason and, when present, the info.
	 */
	public void onDisconnected(int reason, int cameraIndex, RDisconnectInfo info)
	{
		Bundle attachement;
		int type;

		if (reason == 0 && WatcherManager.getInstance().isIdle())
		{
			type = 80160003;
			attachement = null;
		}
		else
		{
			attachement = new Bundle();
			attachement.putInt("DISCONNECTED_REASON", reason);
			if (info != null)
			{
				attachement.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
			}
			type = 80160002;
		}

		broadcast(type, attachement);
		if (FeatureFlags.debugSitesEnabled)
		{
			dataUsageMeter.reset();
		}
	}

	/**
	 * Command dispatcher for control-bar, menu and dialog codes; codes not listed are ignored.
	 */
	@Override
	public void onResult(int cmd, Bundle attachment)
	{
		switch (cmd)
		{
		case 11213360:
		{
			videoScreen.toggleMute();
			break;
		}
		case 11213110:
		{
			// Clears the Back target so the next Back leaves the screen instead of restoring a
			// layout.
			lastPageType = -1;
			break;
		}
		case 11213111:
		{
			final int firstPane = videoScreen.getFirstPaneInCurrentPage();
			int paneCount = videoScreen.getPaneListInCurrentPage().length;

			CameraListDialog.show(this, firstPane, paneCount,
					WatcherManager.getInstance().getStreamLayout().getNames(this),
					new CameraListDialog.Listener()
			{
				@Override
				public void onCancel()
				{
				}

				@Override
				public void onSelect(int page, int pageSize)
				{
					// Pages span pageSize panes; e.g. firstPane 5, page 1, pageSize 4 gives start
					// 4, and 5 lies in 4..7, so the 11213112 action is sent if the watcher is
					// suspended outside NVR mode before the page is applied.
					int start = page * pageSize;
					if (firstPane >= start
							&& firstPane < start + pageSize)
					{
						if (WatcherManager.getInstance().isSuspended()
								&& playMode != PushToTalkButton.PushToTalkType.NVR)
						{
							controlBar.handleAction(11213112);
						}
					}

					videoScreen.setScrollLock(false);
					videoScreen.updatePage(videoScreen.getPageType(), page);
				}
			});
			break;
		}
		case 11213112:
		{
			// With any audio support, an unsuspended watcher updates mute and a suspended one is
			// resumed.
			if (supportAudio || supportExtraAudioIn || supportExtraAudioOut)
			{
				if (!WatcherManager.getInstance().isSuspended())
				{
					WatcherManager.getInstance().updateMute();
				}
				else
				{
					WatcherManager.getInstance().resumeIfSuspended();
				}
			}
			break;
		}
		case 11213113:
		{

			// Unlocking keeps the lock on while the first camera is fisheye. On a camera with
			// dewarping enabled the lock change is also sent as motion: type two when locked, type
			// zero when unlocked.
			scrollLocked = !scrollLocked;
			if (scrollLocked)
			{
				videoScreen.setScrollLock(true);
			}
			else
			{
				videoScreen.setScrollLock(videoScreen.isFisheyeFirstCamera());
			}

			int pane = videoScreen.getFirstCameraInCurrentPage();
			if (RRendererWrapper.getInstance().getCache(videoScreen.getChannelId()).isDewarpingEnabled(pane))
			{
				RMotionCommand command = !scrollLocked ? RMotionCommand.createTypeZero() : RMotionCommand.createTypeTwo();
				controlListener.onMotion(command);
			}
			break;
		}

		case 11213114:
		{
			final boolean[] suportList;
			final int[] localList;

			if (supportAlarmOut)
			{
				CameraStatusCache streamLayout = WatcherManager.getInstance().getStreamLayout();
				localList = streamLayout.getExtraArray(videoScreen.getFirstCameraInCurrentPage());

				// The alarm list comes from the stream cache for the page's first camera; the
				// selection array is sized from its last entry, e.g. {0,2,5} gives six false
				// entries.
				suportList = new boolean[localList[localList.length - 1] + 1];
				Arrays.fill(suportList, false);
			}
			else
			{
				localList = null;
				suportList = null;
			}

			final AlarmOutputView alarmView = new AlarmOutputView(this, localList, suportList,
					supportAlarmBeep, new AlarmOutputView.SelectionListener()
					{

						@Override
						public void onAlarmSelected(int channel, boolean enable)
						{
							// Single alarm toggles go to setChannelEnabled and the all switch to
							// setStreaming, each only with its matching support flag.
							if (supportAlarmOut)
							{
								WatcherManager.getInstance().setChannelEnabled(channel, enable);
							}
						}

						@Override
						public void onAllSelected(boolean enable)
						{
							if (supportAlarmBeep)
							{
								WatcherManager.getInstance().setStreaming(enable);
							}
						}
					});

			DialogManager.DialogProvider dialogManager = new DialogManager.DialogProvider()
			{

				@Override
				public Dialog createDialog()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
					builder.setTitle(getString(R.string.RS_ALARM_OUT));
					builder.setView(alarmView);

					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Closing with OK also turns beep streaming off when beep is
							// supported.
							DialogManager.getInstance().dismiss();

							if (supportAlarmBeep)
							{
								WatcherManager.getInstance().setStreaming(false);
							}
						}
					});

					return builder.create();
				}
			};
			DialogManager.getInstance().show(dialogManager);

			break;
		}
		case 11213121:
		{
			// This local lastCamera is separate from the field of the same name; it is the page's
			// first camera, whose pane flag is cleared as the microphone turns off.
			int lastCamera = videoScreen.getFirstCameraInCurrentPage();
			videoScreen.setPaneFlag(lastCamera, false);
			controlBar.getHoldState().setActive(false);
			WatcherManager.getInstance().setMicrophone(false);
			break;
		}
		case 11213122:
		{
			// Speaker counterpart: the pane's visible mark is cleared, the hold latch released and
			// the speaker disabled.
			int lastCamera = videoScreen.getFirstCameraInCurrentPage();
			videoScreen.setPaneVisible(lastCamera, false);
			controlBar.getHoldState().setLatched(false);
			WatcherManager.getInstance().setSpeakerEnabled(false);
			break;
		}
		case 11213210:
		case 11213211:
		case 11213212:
		case 11213213:
		{
			// layout commands 11213210..11213213 select page types 0..3
			int type = cmd - 11213210;
			// Choosing the current layout does nothing; any other clears the Back target and ends
			// camera-mode audio before switching.
			if (videoScreen.getPageType() != type)
			{
				lastPageType = -1;
				if (WatcherManager.getInstance().isSuspended()
						&& playMode != PushToTalkButton.PushToTalkType.NVR)
				{
					controlBar.handleAction(11213112);
				}
				changePageType(type);
			}
			break;
		}
		case 11213311:
		case 11213312:
		case 11213313:
		case 11213314:
		case 11213315:
		case 11213316:
		case 11213317:
		case 11213318:
		case 11213319:
		{
			// commands 11213311..11213319 send motions 0..8
			dispatchCommand(focusedPane, cmd - 11213311, attachment);
			break;
		}
		case 11213330:
		{
			WatcherManager.getInstance().isPlaybackActive();
			break;
		}
		// Codes 11213331..11213338 send options 11, 10, 12, 13, 14, 15, 20 and 17 through
		// dispatchRepeatCommand; 11213337 passes no bundle, so option 20 always goes with value 0.
		case 11213331:
		{
			dispatchRepeatCommand(focusedPane, 11, attachment);
			break;
		}
		case 11213332:
		{
			dispatchRepeatCommand(focusedPane, 10, attachment);
			break;
		}
		case 11213333:
		{
			dispatchRepeatCommand(focusedPane, 12, attachment);
			break;
		}
		case 11213334:
		{
			dispatchRepeatCommand(focusedPane, 13, attachment);
			break;
		}
		case 11213335:
		{
			dispatchRepeatCommand(focusedPane, 14, attachment);
			break;
		}
		case 11213336:
		{
			dispatchRepeatCommand(focusedPane, 15, attachment);
			break;
		}
		case 11213337:
		{
			dispatchRepeatCommand(focusedPane, 20, (Bundle) null);
			break;
		}
		case 11213338:
		{
			dispatchRepeatCommand(focusedPane, 17, attachment);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The event is always passed on and always reported as consumed; each finger lift restarts the
	 * idle countdown when a limit is set.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		super.dispatchTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (idleTimeoutMinutes != 0)
			{
				idleTimer.cancel();
				idleTimer.start();
			}
		}
		return true;
	}

	@Override
	protected int getHeaderBackgroundRes()
	{
		return R.drawable.common_title_screen;
	}

	/**
	 * The title button leaves the watch screen: if isRunning is false the launcher class is
	 * started first, then the session stops and the activity finishes.
	 */
	@Override
	protected ViewGroup createHeaderView()
	{
		titleView = new TitleBackButton(this);
		titleView.setId(11210100);
		titleView.setOnTitleVideoListener(new TitleBackButton.TitleVideoListener()
		{

			@Override
			public void onTitleClick()
			{
				if (!isRunning())
				{

					final Intent nextIntent = new Intent(WatchActivity.this, getLauncherClass());
					startActivity(nextIntent);
				}

				stopConnect(1);
				finish();
			}
		});

		return titleView;
	}

	/**
	 * For type 1: the renderer callback is detached, startRendering is called and the renderer
	 * cache is reset for the grid's channel, then the watcher is stopped and released if any
	 * session is active or pending.
	 */
	@Override
	public boolean onStopped(int type)
	{
		if (type != 1)
		{
			return false;
		}

		RRendererWrapper.getInstance().setCallback(videoScreen.getChannelId(), (RRendererWrapper.RendererCallback) null);
		RRendererWrapper.getInstance().startRendering(videoScreen.getChannelId());
		if (null != RRendererWrapper.getInstance().getCache(videoScreen.getChannelId()))
		{
			RRendererWrapper.getInstance().getCache(videoScreen.getChannelId()).reset();
		}

		if (WatcherManager.getInstance().hasActiveSessions()
				|| WatcherManager.getInstance().hasPendingSessions())
		{
			stopStreaming();
			WatcherManager.getInstance().release();
		}

		return true;
	}

	@Override
	public void onReady(int type)
	{
		if (type != 1)
		{
			return;
		}

		// The progress dialog closes 250 ms after the session reports ready, called from a
		// java.util.Timer thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run()
			{
				dismissProgressDialog();
			}
		}, 250);
	}

	/**
	 * Keep these ten codes identical to unsubscribeAll and to the cases handled in handleMessage.
	 */
	@Override
	public void initHeader()
	{
		subscribe(80160001);
		subscribe(80160002);
		subscribe(80160003);
		subscribe(80160010);
		subscribe(80160020);
		subscribe(80160040);
		subscribe(80160041);
		subscribe(80160042);
		subscribe(80160050);
		subscribe(80160060);
	}

	@Override
	protected void unsubscribeAll()
	{
		unsubscribe(80160001);
		unsubscribe(80160002);
		unsubscribe(80160003);
		unsubscribe(80160010);
		unsubscribe(80160020);
		unsubscribe(80160040);
		unsubscribe(80160041);
		unsubscribe(80160042);
		unsubscribe(80160050);
		unsubscribe(80160060);
	}

	/**
	 * Audio-stop callbacks become the 80160060 broadcast handled in handleMessage.
	 */
	public void onAudioStopped(int type)
	{
		broadcast(80160060, null);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2)
	{
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * Back first undoes fisheye zoom, then closes an open control panel, then returns to the
	 * layout in lastPageType by sending its layout action (type 2 sends 11213212); only when no
	 * layout is recorded does it stop the session and leave.
	 */
	@Override
	public void onBackPressed()
	{
		if (videoScaleDelegate != null && videoScreen.isFisheyeFirstCamera())
		{
			videoScaleDelegate.onScaleDown();
		}
		else if (controlBar.isShowing())
		{
			controlBar.updateSelection();
		}
		else
		{
			if (VideoPageView.PageViewStub.isValidLayout(lastPageType))
			{
				switch (lastPageType)
				{
				case 0:
					controlBar.handleAction(11213210);
					return;
				case 1:
					controlBar.handleAction(11213211);
					return;
				case 2:
					controlBar.handleAction(11213212);
					return;
				case 3:
					controlBar.handleAction(11213213);
					return;
				}
			}
			else
			{
				stopConnect(1);
				if (launchSource != ActivityTarget.ANDROID_LAUNCHER)
				{
					super.onBackPressed();
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Portrait shows the bars, usage strip and spacer and puts the push-to-talk button above the
	 * control bar; landscape hides them and pins the button 15 dp in from the video's bottom
	 * right. createLayout makes the same placement, so both must stay alike. Either case restarts
	 * the idle timer; other orientations leave the button untouched.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams layoutParams;

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setBarsVisible(true);

			if (idleTimeoutMinutes != 0)
			{
				idleTimer.cancel();
				idleTimer.start();
			}

			videoScreen.setOnLongClickListener(null);
			dataUsageView.setVisibility(View.VISIBLE);
			bottomSpacer.setVisibility(View.VISIBLE);

			controlBar.applyLayoutMode(newConfig.orientation);

			layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPixels(192),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 0, 0, ScreenUtils.dpToPixels(WatchControlView.getFixedHeight()));
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setBarsVisible(false);

			if (idleTimeoutMinutes != 0)
			{
				idleTimer.cancel();
				idleTimer.start();
			}

			dataUsageView.setVisibility(View.GONE);
			bottomSpacer.setVisibility(View.GONE);

			controlBar.applyLayoutMode(newConfig.orientation);

			layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPixels(192),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, videoScreen.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 0, ScreenUtils.dpToPixels(15),
					ScreenUtils.dpToPixels(15));
		}
		else
		{
			return;
		}

		pageButton.setLayoutParams(layoutParams);
	}

	/**
	 * Resolves the site from the extras by HOST_INFO_TYPE (group repository, site registry, or the
	 * current temporal site), then builds the views and connects with type 1. Device sites also
	 * get a message source that reports RCore's NAT types.
	 */
	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Must precede createLayout, which hands these listener fields to LayoutButton and
		// WatchControlView; before it they are null.
		initListeners();
		if (getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				String siteKey = extras.getString("SITE_INFO_SITEKEY");
				initialCamera = extras.getInt("INITIAL_CAMERA", 0);
				initialLayout = extras.getInt("INITIAL_LAYOUT", -1);

				if (SiteEntry.EntryKind.LAYOUT.name().equalsIgnoreCase(extras
						.getString("HOST_INFO_TYPE")))
				{
					siteInfo = SiteGroupRepository.getInstance().getGroup(siteKey);
				}
				else if (SiteEntry.EntryKind.DEVICE.name().equalsIgnoreCase(
						extras.getString("HOST_INFO_TYPE")))
				{
					siteInfo = SiteRegistry.getInstance().getSite(siteKey);
				}
				else if (SiteEntry.EntryKind.TEMPORAL_DEVICE.name().equalsIgnoreCase(
						extras.getString("HOST_INFO_TYPE")))
				{
					siteInfo = TemporalSiteInfo.getInstance().getCurrentSite();
				}

				launchSource = ActivityTarget.fromInt(extras
						.getInt("BACKWARD_ACTIVITY_DESTINATION"));
			}
		}

		if (siteInfo != null)
		{
			createLayout();
			// Temporary sites show an empty title.
			titleView.setText(siteInfo.isTemporary() ? "" : siteInfo.getName());

			connect(this, 1, siteInfo);
			if (siteInfo.getKind() == SiteEntry.EntryKind.DEVICE)
			{
				setMessageSource(new NetworkBaseActivity.MessageSource()
				{

					@Override
					public int getPrimaryCode()
					{
						return RCore.getInstance().getNatType();
					}

					@Override
					public int getSecondaryCode()
					{
						return RCore.getInstance().getLocalNatType(
								((SiteInfo) siteInfo).getAddress());
					}
				});
			}
		}
		else
		{
			// An unknown site key leaves nothing to show or connect.
			finish();
		}
	}

	/**
	 * Tear-down order: idle timer cancelled, suspended audio resumed, session stopped, background
	 * state reported, zoom reset, watcher listener removed, and the grid released last.
	 */
	@Override
	public void onDestroy()
	{
		if (idleTimeoutMinutes != 0)
		{
			if (idleTimer != null)
			{
				idleTimer.cancel();
			}
		}
		idleTimer = null;

		if (WatcherManager.getInstance().isSuspended())
		{
			WatcherManager.getInstance().resumeIfSuspended();
		}

		if (WatcherManager.getInstance().hasActiveSessions()
				|| WatcherManager.getInstance().hasPendingSessions())
		{
			stopConnect(1);
		}

		if (isVisible)
		{
			super.onAppBackground();
		}

		if (videoScaleDelegate != null)
		{
			videoScaleDelegate.onScaleDown();
			videoScaleDelegate = null;
		}

		WatcherManager.getInstance().setListener((WatcherManager.WatcherListener) null);
		if (videoScreen != null)
		{
			videoScreen.release();
		}

		super.onDestroy();
	}

	/**
	 * Option ids 1000 and 1010 are shared with handleMenuAction; anything else goes to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (handleMenuAction(item.getItemId()))
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the screen for any reason but the capture's permission request ends the watch
		// session and closes the activity.
		if (!this.isFinishing() && !permissionRequested)
		{
			stopConnect(1);
			finish();
		}
	}

	/**
	 * The menu is rebuilt each time invalidateOptionsMenu runs: search only for non-temporary
	 * device sites outside multi-view, capture while showCapture is true.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		if (!WatcherManager.getInstance().isMultiView()
				&& (siteInfo != null && siteInfo.getKind() == SiteEntry.EntryKind.DEVICE)
				&& !siteInfo.isTemporary())
		{
			menu.add(Menu.NONE, 1000, Menu.NONE,
					OemHelper.OemStrings.getSearchLabel()).setIcon(R.drawable.common_menu_search);
		}

		if (showCapture)
		{
			menu.add(Menu.NONE, 1010, Menu.NONE,
					getString(R.string.RS_CAPTURE)).setIcon(R.drawable.common_menu_capture);
		}

		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Code 5555 is the RECORD_AUDIO request from the push-to-talk press and only records the
     * grant, so the user presses again; code 1010 is the capture request and saves the snapshot on
     * grant. An empty result array changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(LOG_TAG, "onRequestPermissionsResult");
        if (requestCode == 5555) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "onRequestPermissionsResult granted");
                audioPermissionGranted = true;

            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(LOG_TAG, "onRequestPermissionsResult denied");
            }

        } else if (requestCode == 1010) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "onRequestPermissionsResult granted");
                saveScreenshot();

            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(LOG_TAG, "onRequestPermissionsResult denied");
            }
        }
    }

	/**
	 * Back from any permission dialog, the normal pause rule in onPause applies again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		permissionRequested = false;
	}

	/**
	 * Each texture update moves pane focus to that pane; failures are ignored.
	 */
	@Override
	public void onTextureUpdated(int pane)
	{
		videoScreen.setPaneFocus(pane);
	}

	@Override
	public void onTextureUpdateFailed(int pane)
	{
	}

	/**
	 * Builds the screen in code: a transparent spacer with id 99 and control-bar height at the
	 * bottom, a video layer above it holding the grid, a full-size overlay for the control bar's
	 * panels, the push-to-talk button, the control bar, and a 20 dp usage strip at the top. It
	 * also creates the idle timer and the two ratio toasts.
	 */
	@SuppressLint("NewApi")
	protected void createLayout()
	{
		RelativeLayout rootLayout = new RelativeLayout(this);
		if (OemHelper.OemFamilyChecks.isStandardOem())
		{
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
			rootLayout.setBackgroundResource(R.drawable.live_p_back);
		}
		else
		{
			rootLayout.setBackgroundColor(Color.BLACK);
		}

		setContentView(rootLayout);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		bottomSpacer = new View(this);
		bottomSpacer.setId(99);
		bottomSpacer.setBackgroundColor(Color.TRANSPARENT);

		// The spacer height is the control bar's fixed height in dp times the density; e.g. 50 at
		// density 2.0 gives 100 px.
		RelativeLayout.LayoutParams videoLayerSpacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (WatchControlView.getFixedHeight() * metrics.density));
		videoLayerSpacerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rootLayout.addView(bottomSpacer, videoLayerSpacerParams);

		RelativeLayout videoLayer = new RelativeLayout(this);
		RelativeLayout.LayoutParams videoLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		videoLayerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		videoLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoLayerParams.addRule(RelativeLayout.ABOVE, 99);

		rootLayout.addView(videoLayer, videoLayerParams);

		RelativeLayout.LayoutParams realVideoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		realVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The grid's channel id also becomes the renderer token and the key for renderer callbacks
		// and cache lookups throughout this activity.
		int channelId = GridManager.getInstance().createGrid(this);
		RRendererWrapper.getInstance().setToken(channelId);

		videoScreen = new LayoutButton(channelId, this);
		videoScreen.setBackgroundColor(Color.BLACK);
		videoScreen.setOnVideoScreenChangedListener(screenChangedListener);
		videoScreen.setVideoScaleDelegate(videoScaleDelegate);

		videoLayer.addView(videoScreen, realVideoParams);

		RelativeLayout videoControlLayer = new RelativeLayout(this);
		RelativeLayout.LayoutParams controlLayerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		controlLayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoLayer.addView(videoControlLayer, controlLayerParams);

		RelativeLayout.LayoutParams audioButtonLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.dpToPixels(192), RelativeLayout.LayoutParams.WRAP_CONTENT);
		audioButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (ScreenUtils.isPortrait())
		{
			audioButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			audioButtonLayoutParams.setMargins(
					0,
					0,
					0,
					(int) (WatchControlView.getFixedHeight() * metrics.density));
		}
		else
		{
			audioButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, videoScreen.getId());
			audioButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
			audioButtonLayoutParams.setMargins(0, 0,
					ScreenUtils.dpToPixels(15),
					ScreenUtils.dpToPixels(15));
		}

		pageButton = new PushToTalkButton(this);
		pageButton.setVisibility(View.GONE);
		pageButton.setLayoutParams(audioButtonLayoutParams);
		pageButton.setOnTouchableButtonListener(touchButtonListener);

		videoLayer.addView(pageButton);

		RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		controlBar = WatchControlView.create(this, this, videoControlLayer,
				controlListener);
		rootLayout.addView(controlBar, controlBarParams);

		dataUsageView = new DataUsageView(this);
		dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.DataUsageProvider()
		{
			// getRatio returns the last non-zero rate, so the strip keeps showing it whenever the
			// meter reads 0.
			private float lastRatio = 0;
			private RNetworkUsage usage = new RNetworkUsage();

			@Override
			public long getUsageBytes()
			{
				if (WatcherManager.getInstance().applyNetworkUsage(usage))
				{
					return usage.getBytes();
				}

				return 0;
			}

			@Override
			public float getRatio()
			{
				float ratio = dataUsageMeter.getRate();
				if (ratio != 0)
				{
					lastRatio = ratio;
				}

				return lastRatio;
			}

			@Override
			public int getConnectionType()
			{
				// Devices with isUsedVrns report RCore's last connection type, other devices 1,
				// and groups and temporal sites 0.
				if (siteInfo.getKind() == SiteEntry.EntryKind.DEVICE)
				{
					return ((SiteInfo) siteInfo).isUsedVrns() ?
							RCore.getInstance().getLastConnectionType()
							: 1;
				}

				return 0;
			}
		});

		CommandMatcher.getInstance().register(FeatureFlags.Actions.EnableFlagAction.CLASS_NAME,
				FeatureFlags.Actions.EnableFlagAction.ACTION);

		dataUsageView.setClickable(true);
		dataUsageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// A tap triggers the registered flag action unless it is already matched.
				if (CommandMatcher.getInstance().isMatched(FeatureFlags.Actions.EnableFlagAction.CLASS_NAME))
				{
					return;
				}

				CommandMatcher.getInstance().trigger(FeatureFlags.Actions.EnableFlagAction.CLASS_NAME);
			}
		});

		RelativeLayout.LayoutParams dataUsageParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(),
				ScreenUtils.dpToPixels(20));

		dataUsageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dataUsageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rootLayout
				.addView(dataUsageView, dataUsageParams);

		if (!ScreenUtils.isPortrait())
		{
			setBarsVisible(false);

			dataUsageView.setVisibility(View.GONE);
			bottomSpacer.setVisibility(View.GONE);
			controlBar.applyLayoutMode(Configuration.ORIENTATION_LANDSCAPE);
		}
		else
		{
			dataUsageView.setVisibility(View.VISIBLE);
			bottomSpacer.setVisibility(View.VISIBLE);
			videoScreen.setOnLongClickListener(null);
			controlBar.applyLayoutMode(Configuration.ORIENTATION_PORTRAIT);
		}

		idleTimeoutMinutes = AppSettings.getInstance().getTimeInterval();

		// The countdown lasts idleTimeoutMinutes minutes with 1 s ticks; e.g. 5 gives 300000 ms.
		// On expiry a mobile connection (getNetworkType 2) stops the session and finishes with
		// result 11218126; any other network restarts the countdown.
		idleTimer = new CountDownTimer(idleTimeoutMinutes
				* 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				if (getNetworkType(getBaseContext()) == 2)
				{
					stopConnect(1);
					setResult(11218126);
					finish();
				}
				else
				{
					if (idleTimeoutMinutes != 0)
					{
						idleTimer.cancel();
						idleTimer.start();
					}
				}
			}
		};

		screenRatioToast = Toast.makeText(getBaseContext(), R.string.RS_SCREEN_RATIO, Toast.LENGTH_SHORT);
		videoRatioToast = Toast.makeText(getBaseContext(), R.string.RS_VIDEO_RATIO, Toast.LENGTH_SHORT);
	}

	public void onSiteUpdated()
	{
		broadcast(80160010, null);
	}

	public void onAudioRequested()
	{
		lastCamera = WatcherManager.getInstance().getSelectedIndex();
		broadcast(80160050, null);
	}

	/**
	 * Classifies the active network: 1 for Wi-Fi, 2 for mobile, 3 when there is no active network
	 * or it is any other type.
	 */
	public static int getNetworkType(Context context)
	{
		int netType = 3;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
		{
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE)
		{
			netType = 2;
		}
		else if (nType == ConnectivityManager.TYPE_WIFI)
		{
			netType = 1;
		}
		return netType;
	}

	/**
	 * Sends a motion for a pane through setChannelRange. Without a REPEAT key the motion goes with
	 * value 0; REPEAT true with a motion other than 8 sends value 1; otherwise motion 8 goes with
	 * 0. E.g. motion 3 with REPEAT true sends (pane, 3, 1), with REPEAT false (pane, 8, 0).
	 */
	private void dispatchCommand(int pane, int motion, Bundle attachment)
	{
		if (attachment != null)
		{
			attachment.containsKey("MOTION_COMMAND");
		}

		if (attachment == null || !attachment.containsKey("REPEAT"))
		{
			WatcherManager.getInstance().setChannelRange(pane, motion, 0);
		}
		else
		{
			boolean isRepeat = attachment.getBoolean("REPEAT");
			if (isRepeat && motion != 8)
			{
				WatcherManager.getInstance().setChannelRange(pane, motion, 1);
			}
			else
			{
				WatcherManager.getInstance().setChannelRange(pane, 8, 0);
			}
		}
	}

	/**
	 * Same pattern for stream options: no REPEAT sends value 0, a repeating option other than 17
	 * sends 1, and otherwise the option passed through CodeMapper.mapCode goes with 0.
	 */
	private void dispatchRepeatCommand(int pane, int motion, Bundle attachment)
	{
		if (attachment != null)
		{
			attachment.containsKey("MOTION_COMMAND");
		}

		if (attachment == null || !attachment.containsKey("REPEAT"))
		{
			WatcherManager.getInstance().setStreamOption(pane, motion, 0);
		}
		else
		{
			boolean isRepeat = attachment.getBoolean("REPEAT");
			if (isRepeat && motion != 17)
			{
				WatcherManager.getInstance().setStreamOption(pane, motion, 1);
			}
			else
			{
				WatcherManager.getInstance().setStreamOption(pane, CodeMapper.mapCode(motion), 0);
			}
		}
	}

	/**
	 * Push-to-talk button: pressing checks RECORD_AUDIO and swaps the current mode's two audio
	 * directions one way, releasing swaps them back.
	 */
	private TouchableButton.TouchableListener touchButtonListener = new TouchableButton.TouchableListener()
	{

		@Override
		public void onTouchReleased()
		{
            // Releasing ends the talk: it requires the grant of the press and suspended audio.
            // Camera mode switches the speaker off before turning the microphone on, and NVR mode
            // does the same with output and input.
            if (!audioPermissionGranted) {
                return;
            }

            if (!WatcherManager.getInstance().isSuspended()) {
                return;
            }

            if (playMode == PushToTalkButton.PushToTalkType.Camera) {
                if (WatcherManager.getInstance().setSpeakerEnabled(false)) {
                    videoScreen.setPaneVisible(videoScreen.getFirstCameraInCurrentPage(), false);
                }

                if (WatcherManager.getInstance().setMicrophone(true)) {
                    videoScreen.setPaneFlag(videoScreen.getFirstCameraInCurrentPage(), true);
                }
            } else if (playMode == PushToTalkButton.PushToTalkType.NVR) {
                WatcherManager.getInstance().setAudioOutput(false);
                WatcherManager.getInstance().setAudioInput(true);
            }
		}

		@Override
		public void onTouchPressed()
		{
            AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
            builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
            builder.setMessage(R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG);
            builder.setPositiveButton(R.string.RS_OK, null);
            // Permission is checked on every press. Without it, the button does nothing until
            // onRequestPermissionsResult with code 5555 records a grant.
            audioPermissionGranted = requestPermission(android.Manifest.permission.RECORD_AUDIO, 5555, builder.create());

            if (!audioPermissionGranted) {
                return;
            }

			if (!WatcherManager.getInstance().isSuspended())
			{
				return;
			}

			// Camera mode turns the microphone off and the speaker on, updating each pane mark
			// only when its watcher call succeeds; NVR mode turns input off and output on.
			if (playMode == PushToTalkButton.PushToTalkType.Camera)
			{
				if (WatcherManager.getInstance().setMicrophone(false))
				{
					videoScreen.setPaneFlag(videoScreen.getFirstCameraInCurrentPage(), false);
				}

				if (WatcherManager.getInstance().setSpeakerEnabled(true))
				{
					videoScreen.setPaneVisible(videoScreen.getFirstCameraInCurrentPage(), true);
				}
			}
			else if (playMode == PushToTalkButton.PushToTalkType.NVR)
			{
				WatcherManager.getInstance().setAudioInput(false);
				WatcherManager.getInstance().setAudioOutput(true);
			}
		}
	};

	/**
	 * The session events, handed on to this activity. A separate object, since the listener's
	 * void onStopped(int) cannot share a class with NetworkBaseActivity's boolean onStopped(int).
	 */
	private final WatcherManager.WatcherListener watcherListener = new WatcherManager.WatcherListener()
	{
		@Override
		public void onDisconnected(int reason, int cameraIndex, RDisconnectInfo info)
		{
			WatchActivity.this.onDisconnected(reason, cameraIndex, info);
		}

		@Override
		public void onStopped(int type)
		{
			onAudioStopped(type);
		}

		@Override
		public void onUpdated()
		{
			onSiteUpdated();
		}

		@Override
		public void onChannelInfo(int cameraCount, RemoteSupportSet supports)
		{
			WatchActivity.this.onChannelInfo(cameraCount, supports);
		}

		@Override
		public void onPaused()
		{
			// A watcher pause is the audio request; it leads through the 80160050 broadcast to
			// startPlayback.
			onAudioRequested();
		}

		@Override
		public void onTextReceived(int cameraIndex, String[] dataSamples)
		{
			WatchActivity.this.onTextReceived(cameraIndex, dataSamples);
		}

		@Override
		public void onDataReceived(FrameInfo info)
		{
			WatchActivity.this.onDataReceived(info);
		}
	};

	/**
	 * Holds one deferred request to show the pan-tilt toggle for a dewarping pane. updateControls
	 * sets or clears it, onDataReceived calls onPageReady for each frame, and the first frame with
	 * a matching index clears the flag and shows the toggle on the UI thread. Example:
	 * setPending(true, 2), then frames 1, 2, 2 show the toggle once, at the first 2.
	 */
	private class PendingLayoutUpdate
	{
		private AtomicBoolean pendingFlag = new AtomicBoolean(false);
		private AtomicInteger pendingPage = new AtomicInteger(-1);

		public void setPending(boolean status, int index)
		{
			// Clearing stores false, so even a frame whose index matches the stored page shows
			// nothing afterwards.
			pendingPage.set(index);
			pendingFlag.set(status);
		}

		public void onPageReady(int pageIndex)
		{
			if (pendingPage.get() != pageIndex)
			{
				return;
			}

			if (pendingFlag.getAndSet(false))
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						controlBar.setToggleVisible(true, true);
					}
				});
			}
		}
	}
}
