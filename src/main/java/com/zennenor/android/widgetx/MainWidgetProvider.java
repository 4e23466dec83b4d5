/*
 * Runs a home-screen widget by turning taps into broadcasts back to this class, decoding each one
 * into an action and a widget id, and doing the matching work on one shared background thread.
 * bindWidget and bindWidgetWithImage build the RemoteViews. Both wire three click targets and fill
 * the headline from the stored WidgetInfo, and the second also draws the image and timestamp. A
 * static busy flag guarded by lock lets only one camera change or image refresh start at a time.
 * The flag is cleared only when Done is dispatched, so any path that sets it must eventually
 * dispatch Done. Standard widget broadcasts are left to AppWidgetProvider, and boot completion
 * resets each stored widget's status.
 */
package com.zennenor.android.widgetx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.command.ActivityTarget;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.BackgroundThread;
import com.zennenor.android.rasmobile.util.NetworkUtils;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.widgetx.data.BitmapCache;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetInfoRepository;
import com.zennenor.android.widgetx.redx.WidgetBitmapCache;
import com.zennenor.android.widgetx.redx.WidgetStatusWatcher;
import com.zennenor.android.widgetx.redx.WidgetViewUpdater;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class MainWidgetProvider extends AppWidgetProvider {
	public static final String TAG = MainWidgetProvider.class.getSimpleName();

	/**
	 * Carries an action and a widget id through an Intent's action string. For example,
	 * UpdateImage for widget 42 becomes the fully qualified ActionMessage class name followed by
	 * ".UpdateImage42".
	 */
	public static class ActionMessage {
		public enum Action {
			Unknown,
			RequestChangeCamera,
			UpdateImage,
			LaunchApp,
			ChangeOrientation,
			PerformUpdate,
			Done,
			;

			/**
			 * Gives the prefix that fromIntent matches with startsWith, so the widget id can be
			 * appended straight after it.
			 */
			protected final String tag() {
				return ActionMessage.class.getName() + "." + this.name();
			}
		}

		public Action action;
		public int widgetId;

		/**
		 * These are the defaults fromIntent returns when the intent is null or no tag matches;
		 * dispatch drops Unknown through its default case.
		 */
		protected ActionMessage() {
			action = Action.Unknown;
			widgetId = -1;
		}

		public ActionMessage(Action action, int widgetId) {
			this.action = action;
			this.widgetId = widgetId;
		}


		/**
		 * Putting the id into the action keeps each widget's three intents distinct. PendingIntent
		 * treats intents that differ only in extras as equal, and bindWidget gives all three the
		 * same request code.
		 */
		public static final Intent createIntent(Context context, Class<?> cls, Action action, int widgetId) {
			Intent intent = new Intent(context, cls);
			intent.setAction(action.tag() + widgetId);
			return intent;
		}

		public static ActionMessage fromIntent(Intent intent) {
			ActionMessage msg = new ActionMessage();
			if (intent == null) {
				return msg;
			}

            String action = intent.getAction();
			// Tags are tried in enum order, and the first prefix that matches wins.
			for (Action action1 : Action.values()) {
				String tag = action1.tag();
				if (action.startsWith(tag)) {
					msg.action = action1;
					// The rest after the tag is parsed as the id, so "...ActionMessage.LaunchApp7"
					// gives 7. A remainder that is not a number throws NumberFormatException.
					msg.widgetId = Integer.parseInt(action.substring(tag.length()));
					break;
				}
			}
			return msg;
		}

		@Override
		public String toString() {
			return String.format(Locale.getDefault(),"[%d] action = %s", widgetId, action.name());
		}
	}

	/**
	 * One worker, started in the static initializer when the class first loads, receives every job
	 * that dispatch posts.
	 */
	private static BackgroundThread worker = new BackgroundThread();
	static {
		worker.start();
	}

	public static void post(Runnable r) {
		worker.post(r);
	}

	/**
	 * dispatch sets this on the caller's thread for RequestChangeCamera and UpdateImage, and only
	 * the Done job clears it, so taps that arrive while one is in flight are dropped.
	 */
	private static boolean busy = false;
	private static final Object lock = new Object();

	/**
	 * Turns a message into a Runnable. Done and ChangeOrientation post and return inside their
	 * cases, and the other handled actions break to the shared post at the end. A null message or
	 * action, and Unknown, post nothing.
	 */
	public static void dispatch(final ActionMessage msg, final Context context) {
		if (msg == null) {
			return;
		}

		if (msg.action == null) {
			return;
		}

		Runnable job = null;
		switch (msg.action) {
			// Done is the only case that resets busy, and it does so on the worker thread.
			case Done:
				job = new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							busy = false;
						}
					}
				};
				post(job);
				return;

			// Redraws every instance of this provider with its image and ignores msg.widgetId.
			case ChangeOrientation:
				job = new Runnable() {
					@Override
					public void run() {
						ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
						AppWidgetManager m = AppWidgetManager.getInstance(context);
						ComponentName componentName = new ComponentName(context, MainWidgetProvider.class);
						int[] ids = m.getAppWidgetIds(componentName);
						for (int id : ids) {
							bindWidgetWithImage(context, widget, AppWidgetManager.getInstance(context), id);
						}
					}
				};
				post(job);
				return;

			// Rebinds headline and click targets only, without touching the image.
			case PerformUpdate:
				job = new Runnable() {
					@Override
					public void run() {
						ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
						bindWidget(context, widget, AppWidgetManager.getInstance(context), msg.widgetId);
					}
				};
				break;

			// Opens SplashActivity for the widget's site and camera. This path never reads or sets
			// busy, so it can run alongside a refresh.
			case LaunchApp:
				job = new Runnable() {
					@Override
					public void run() {
						initData(context);

						WidgetInfoRepository r = WidgetInfoRepository.getInstance();
						WidgetInfo widget = r.getWidget(context, msg.widgetId);
						if (widget == null) {
							Log.v(TAG, "something wrong");
							return;
						}

						// SITE ENTITY IS NULL
						if (SiteRegistry.getInstance().getSite(widget.getSiteName()) == null) {
							String failureMessage2 = context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL);
							Toast.makeText(context, failureMessage2, Toast.LENGTH_SHORT).show();

							return;
						}

						Bundle extras = new Bundle();
						extras.putString("WATCH_SITENAME", widget.getSiteName());
						extras.putInt("WATCH_CAMERA", widget.getSelectedCamera());
						extras.putInt("BACKWARD_ACTIVITY_DESTINATION", ActivityTarget.ANDROID_LAUNCHER.ordinal());

						Intent i = new Intent(context, SplashActivity.class);
						i.putExtras(extras);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP |
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(i);
					}
				};
				break;

			// Test and set happen under one lock, so of two near-simultaneous taps only the first
			// posts a job.
			case RequestChangeCamera:
				synchronized (lock) {
					if (busy) {
						return;
					}
					busy = true;
				}

				job = new Runnable() {
					@Override
					public void run() {
						// Each early exit below dispatches Done because busy is already set, and
						// leaving it set would block every later camera change and refresh. The
						// success path leaves the release to whoever dispatches Done afterwards.
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
							if (powerManager.isPowerSaveMode()) {
								Log.e(TAG, "The widget cannot run on Power Save Mode");

								Toast.makeText(context,
										context.getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE),
										Toast.LENGTH_SHORT).show();

								dispatch(new ActionMessage(ActionMessage.Action.Done, msg.widgetId), context);
								return;
							}
						}

						initData(context);

						WidgetInfoRepository r = WidgetInfoRepository.getInstance();
						WidgetInfo widget = r.getWidget(context, msg.widgetId);
						if (widget == null) {
							Log.v(TAG, "something wrong");
							dispatch(new ActionMessage(ActionMessage.Action.Done, msg.widgetId), context);
							return;
						}

						// SITE ENTITY IS NULL
						if (SiteRegistry.getInstance().getSite(widget.getSiteName()) == null) {
							String failureMessage2 = context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL);
							Toast.makeText(context, failureMessage2, Toast.LENGTH_SHORT).show();
							dispatch(new ActionMessage(ActionMessage.Action.Done, msg.widgetId), context);
							return;
						}

						Intent i = new Intent(context, WidgetTransparentActivity.class);
						i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.getWidgetId());
						i.putExtra("WATCH_SITENAME", widget.getSiteName());
						i.putExtra("WATCH_CAMERA", widget.getSelectedCamera());
						// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
						// non-activity context, and CLEAR_TASK with it replaces any task already
						// holding that activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					}
				};
				break;

			case UpdateImage:
				synchronized (lock) {
					if (busy) {
						return;
					}
					busy = true;
				}

				// On a cold process this tap only initializes the app and releases busy; the id 0
				// is never read by Done. The user must tap again to refresh.
				if (MainApp.isInitialized() == false) {
					MainApp.initialize(context.getApplicationContext());
					dispatch(new ActionMessage(ActionMessage.Action.Done, 0), context);
					return;
				}

				job = new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
							if (powerManager.isPowerSaveMode()) {
								Log.e(TAG, "The widget cannot run on Power Save Mode");

								Toast.makeText(context,
										context.getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE),
										Toast.LENGTH_SHORT).show();

								dispatch(new ActionMessage(ActionMessage.Action.Done, msg.widgetId), context);
								return;
							}
						}

						initData(context);
						refreshWidget(context, msg.widgetId);
					}
				};
				break;

			default:
				return;
		}

		post(job);
	}

	/**
	 * Loads settings and then the site registry, each only if not loaded yet. Jobs call this
	 * before reading a widget's site.
	 */
	private static void initData(Context context) {
		if (AppSettings.getInstance().isLoaded() == false) {
			AppSettings.getInstance().loadSettings(context);
		}

		if (SiteRegistry.getInstance().isLoaded() == false) {
			SiteRegistry.getInstance().load(context);
		}
	}

	/**
	 * Static synchronized, so it shares the class monitor with bindWidget and bindWidgetWithImage.
	 * It first rebinds so the refresh indicator shows, then starts WidgetViewUpdater if any
	 * mobile, Wi-Fi or WiMAX link is up. On success it does not dispatch Done, so busy stays set
	 * here.
	 */
	private static synchronized void refreshWidget(Context context, int widgetId) {
		ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		MainWidgetProvider.bindWidget(context, widget, widgetManager, widgetId);

		WidgetInfoRepository r = WidgetInfoRepository.getInstance();
		WidgetInfo widget2 = r.getWidget(context, widgetId);
		if (widget2 == null) {
			Log.v(TAG, "something wrong");
			dispatch(new ActionMessage(ActionMessage.Action.Done, widgetId), context);
			return;
		}

		// SITE ENTITY IS NULL
		if (SiteRegistry.getInstance().getSite(widget2.getSiteName()) == null) {
			String failureMessage2 = context.getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL);
			Toast.makeText(context, failureMessage2, Toast.LENGTH_SHORT).show();
			dispatch(new ActionMessage(ActionMessage.Action.Done, widgetId), context);
			return;
		}

		// NETWORK
		boolean wifiAvailable = NetworkUtils.isMobileConnected() ||
				                        NetworkUtils.isWifiAvailable() ||
				                        NetworkUtils.isWimaxConnected();
		// It stays -1 when no connection is found, so having no network takes the same failure
		// path as a failed start.
		int errorCode = -1;
		if (wifiAvailable) {
			int cameraIndex = widget2.getSelectedCamera();
			errorCode = WidgetViewUpdater.getInstance().start(context, widgetId, widget2.getSiteName(), cameraIndex);
		}

		// FAILURE
		if (errorCode < 0) {
			// Status 0 makes bindWidgetWithImage draw the network-error bitmap, and the timestamp
			// records when the attempt failed.
			widget2.setCameraStatus(0);
			widget2.setImageUpdated(false);
			widget2.setDateTime(new RDateTime());
			r.putWidget(context, widgetId, widget2);

			MainWidgetProvider.bindWidgetWithImage(context, widget, AppWidgetManager.getInstance(context), widgetId);
			dispatch(new ActionMessage(ActionMessage.Action.Done, widgetId), context);
		}
	}

	/**
	 * Redraws the resized widget's headline and click targets.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
	    bindWidget(context, new ComponentName(context, MainWidgetProvider.class), appWidgetManager, appWidgetId);
	}

	/**
	 * Removes stored info for each deleted id, then stops the watcher, resets the updater and
	 * clears busy for all widgets. This way a refresh cut short by the deletion cannot leave later
	 * taps blocked.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		for (int widgetId : appWidgetIds) {
			WidgetInfoRepository.getInstance().removeWidget(context, widgetId);
		}

        WidgetStatusWatcher.getInstance().stop();
		WidgetViewUpdater.getInstance().reset();
        synchronized (lock) {
            busy = false;
        }
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Redraws every widget stored in the repository with its image. A null or empty id set does
	 * nothing.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		Set<Integer> widgetIds = WidgetInfoRepository.getInstance().getWidgetIds(context, new TreeSet<Integer>());
        if (widgetIds == null || widgetIds.isEmpty()) {
            return;
        }

		ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
		for (Integer widgetId : widgetIds) {
			bindWidgetWithImage(context, widget, AppWidgetManager.getInstance(context), widgetId);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super routes the standard widget broadcasts to onUpdate, onDeleted and the others. The
		// returns below keep those actions from reaching ActionMessage.fromIntent.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_PICK)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_BIND)) {
			return;
		}

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED)) {
			return;
		}

		// After boot, each stored widget is marked as failed (status 0, not updated, timestamp
		// now) and saved. It is then rebound without an image.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Set<Integer> widgetIds = WidgetInfoRepository.getInstance().getWidgetIds(context, new TreeSet<Integer>());
			if (widgetIds == null || widgetIds.isEmpty()) {
				return;
			}

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
			for (Integer widgetId : widgetIds) {

				WidgetInfo widgetInfo = WidgetInfoRepository.getInstance().getWidget(context, widgetId);
				widgetInfo.setCameraStatus(0);
				widgetInfo.setImageUpdated(false);
				widgetInfo.setDateTime(new RDateTime());
				WidgetInfoRepository.getInstance().putWidget(context, widgetId, widgetInfo);

				bindWidget(context, widget, widgetManager, widgetId);
			}
			return;
		}

		// Anything else is treated as a widget tap, and an unrecognised action decodes to Unknown,
		// which dispatch ignores.
		ActionMessage msg = ActionMessage.fromIntent(intent);
		dispatch(msg, context);
	}

	/**
	 * Rebinds each requested id, but only its headline and click targets.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		ComponentName widget = new ComponentName(context, MainWidgetProvider.class);
		for (int id : appWidgetIds) {
			bindWidget(context, widget, appWidgetManager, id);
		}
	}

	/**
	 * Builds a new RemoteViews for the widget layout and wires three click targets. The headline
	 * opens a camera change, the middle area and the image frame both trigger UpdateImage, and the
	 * bottom button launches the app. When no WidgetInfo is stored, only the click targets are set
	 * before the update.
	 */
	public static synchronized void bindWidget(Context context, ComponentName widget, AppWidgetManager widgetManager, int widgetId) {
		// 1. Create view
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget);

		// 2. Register event
		{
			// A. Change Camera
			PendingIntent pi = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.RequestChangeCamera, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewUp, pi);

			// B. Manual Update
			PendingIntent pi2 = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.UpdateImage, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewMiddle, pi2);
			view.setOnClickPendingIntent(R.id.widgetImageViewFrame, pi2);

			// C. Execute GUI App
			PendingIntent pi3 = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.LaunchApp, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewDownImageButton, pi3);
		}

		// 3. Update headline
		{
			WidgetInfoRepository r = WidgetInfoRepository.getInstance();
			WidgetInfo w = r.getWidget(context, widgetId);
			if (w != null) {
				// Uses the site name plus the camera title when a title exists. Otherwise it uses
				// the site name, the RS_CAM string and the 1-based camera number, so selected
				// camera 0 ends in "1".
				String headline = !w.getCameraTitle().isEmpty() ?
						String.format("%s %s", w.getSiteName(), w.getCameraTitle()) :
						w.getSiteName() + " " + context.getString(R.string.RS_CAM) + (w.getSelectedCamera() + 1);

				view.setTextViewText(R.id.widgetViewUp, headline);

				// The refresh indicator stays visible until the stored image is marked updated.
				view.setViewVisibility(R.id.widgetRefresh, w.isImageUpdated() ? View.GONE : View.VISIBLE);
			}
		}

		{
			widgetManager.updateAppWidget(widgetId, view);
		}
	}

	/**
	 * Does what bindWidget does and also draws the image chosen from the stored camera status. It
	 * hides the loading image, shows the frame, and writes the formatted timestamp into the OSD
	 * text.
	 */
	public static synchronized void bindWidgetWithImage(Context context, ComponentName widget, AppWidgetManager widgetManager, int widgetId) {
		// 1. Create view
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget);

		// 2. Register event
		{
			// A. Change Camera
			PendingIntent pi = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.RequestChangeCamera, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewUp, pi);

			// B. Manual Update
			PendingIntent pi2 = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.UpdateImage, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewMiddle, pi2);
			view.setOnClickPendingIntent(R.id.widgetImageViewFrame, pi2);

			// C. Execute GUI App
			PendingIntent pi3 = PendingIntent.getBroadcast(
					context, widgetId,
					ActionMessage.createIntent(context, MainWidgetProvider.class, ActionMessage.Action.LaunchApp, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(R.id.widgetViewDownImageButton, pi3);
		}

		// 3.1 Update headline
		WidgetInfoRepository r = WidgetInfoRepository.getInstance();
		WidgetInfo w = r.getWidget(context, widgetId);
		if (w != null) {
			String headline = !w.getCameraTitle().isEmpty() ?
					                  String.format("%s %s", w.getSiteName(), w.getCameraTitle()) :
					                  w.getSiteName() + " " + context.getString(R.string.RS_CAM) + (w.getSelectedCamera() + 1);
			view.setTextViewText(R.id.widgetViewUp, headline);

			// 3.2 Update icon
			Bitmap bitmap = null;
			{
				// Status 0 gives the network-error bitmap and 1 the cached frame for this widget
				// id. Status 2 gives the no-video bitmap, and any other value the deprecated
				// bitmap.
				switch (w.getCameraStatus()) {
					case 0:
						bitmap = WidgetBitmapCache.getNetworkErrorBitmap(context);
						break;
					case 1:
						bitmap = BitmapCache.getInstance().get(widgetId);
						break;
					case 2:
						bitmap = WidgetBitmapCache.getNoVideoBitmap(context);
						break;
					default:
						bitmap = WidgetBitmapCache.getDeprecatedBitmap(context);
						break;
				}
				// Status 1 with nothing cached for this id also ends up with the deprecated
				// bitmap.
				if (bitmap == null) {
					bitmap = WidgetBitmapCache.getDeprecatedBitmap(context);
				}
			}

			// 3.3 Update OSD
			{
				view.setViewVisibility(R.id.widgetRefresh, w.isImageUpdated() ? View.GONE : View.VISIBLE);
				view.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
				view.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);

				view.setImageViewBitmap(R.id.widgetImageViewFrame, bitmap);
				view.setTextViewText(R.id.widgetOSDStatus, WidgetInfo.formatDateTime(context, w.getDateTime()));
				view.setViewVisibility(R.id.widgetRefresh, w.isImageUpdated() ? View.GONE : View.VISIBLE);
			}
		}

		// 4. Update widget now
		{
			widgetManager.updateAppWidget(widgetId, view);
		}
	}

}
