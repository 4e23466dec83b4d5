/*
 * Drives one app widget through a single connect-and-refresh cycle over the shared watcher. start
 * records the widget, posts a loading view and connects with this object as owner. The first
 * status then either selects the widget's camera at a reduced 512 by 256 size to fetch one frame,
 * or shows a placeholder image. onFrame copies the pixels into a cached bitmap, stores the
 * timestamp, pushes the image and asks the wrapper to disconnect. onWatcherDisconnected clears the
 * session, shows an error image unless the reason is 1, dispatches PerformUpdate and Done to the
 * provider and destroys the watcher. A nonzero widgetId marks a session in progress, and start
 * refuses to begin another until reset clears it.
 */
package com.zennenor.android.widgetx.redx;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PeerMemory;
import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.widgetx.MainWidgetProvider;
import com.zennenor.android.widgetx.data.BitmapCache;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetInfoRepository;
import com.matrixnetwork.android.matrixvideo.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to control a specific widget view instance (need to know the appWidgetId)
 */
public class WidgetViewUpdater implements WidgetWatcherWrapper.WatcherCallback {

    private static final String TAG = "b";

    private static final class InstanceHolder {
        private static final WidgetViewUpdater INSTANCE = new WidgetViewUpdater();
    }

    public static final WidgetViewUpdater getInstance() { return InstanceHolder.INSTANCE; }

    /**
     * Guards context, widgetId and statusIndex. Each callback copies them under this lock and then
     * works only on its local copies.
     */
    private final Object lock = new Object();
    private Context context = null;
    /**
     * Zero means idle. start returns -1 while it holds any other value.
     */
    private int widgetId = 0;
    /**
     * Position of this widget's camera in the status array; it is also used as the channel to
     * select.
     */
    private int statusIndex = 0;
    /**
     * Set by the first status of a session, so later status events still record the camera status
     * but post no further view updates or channel selections. start and reset clear it.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);

    // Preserved vars
    private RSize savedResolution = null;

    // constants
    private static final RSize FRAME_SIZE = new RSize(512, 256);

    /**
     * Returns the wrapper's connect result, or -1 when a session is already active. On a failed
     * connect the widget is finished through the normal disconnect path.
     */
    public int start(final Context context, final int widgetId, final String siteName, final int statusIndex) {
        // The wrapper's connect returns -1 without a watcher, so one is created here before
        // connecting.
        if (!WidgetWatcherWrapper.getInstance().isCreated()) {
            WidgetWatcherWrapper.getInstance().create();
        }

        if (this.widgetId != 0) {
            return -1;
        }

        // The fields are written before connect, so callbacks that arrive during or after connect
        // see this session.
        synchronized (lock) {
            this.context = context;
            this.widgetId = widgetId;
            this.statusIndex = statusIndex;
        }
        updating.set(false);

        // Shows the loading indicator and hides any previous frame and status text.
        MainWidgetProvider.post(new Runnable() {
            @Override
            public void run()
            {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                views.setViewVisibility(R.id.widgetLoadingImage, View.VISIBLE);
                views.setViewVisibility(R.id.widgetImageViewFrame, View.GONE);
                views.setTextViewText(R.id.widgetOSDStatus, "");

                AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
            }
        });

        // A name with no matching site yields null, which connect rejects with -1.
        SiteInfo siteInfo = SiteRegistry.getInstance().getSite(siteName);
        final int result = WidgetWatcherWrapper.getInstance().connect(siteInfo, this);
        // For example, if another callback owns the wrapper, the result is -1. The posted call
        // then runs with reason 0, so the error image is shown, PerformUpdate and Done are
        // dispatched and the watcher is destroyed.
        if (result < 0) {
            MainWidgetProvider.post(new Runnable() {
                @Override
                public void run()
                {
                    onWatcherDisconnected(0, 0, null);
                }
            });
        }

        return result;
    }

    @Override // WatcherCallback
    public void onConnectionState(int count)
    {}

    /**
     * Ends the session. Values are read before reset clears them, and only a live session, meaning
     * a non-null context, triggers view changes and provider messages. A second call after reset
     * therefore does nothing.
     */
    @Override // WatcherCallback
    public void onWatcherDisconnected(int reason, int subReason, RDisconnectInfo disconnectInfo)
    {
        final Context context;
        final int widgetId;
        synchronized (lock) {
            context = this.context;
            widgetId = this.widgetId;
        }
        // Frees the updater right away so that a later start, possibly triggered by the dispatched
        // messages, is not refused.
        reset();

        if (context != null) {
            // Reason 1 leaves the widget's current image in place. Every other reason, including
            // the 0 used for failed connects, shows the network error bitmap.
            if (reason != 1) {
                MainWidgetProvider.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                        views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
                        views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
                        views.setImageViewBitmap(R.id.widgetImageViewFrame, WidgetBitmapCache.getNetworkErrorBitmap(context));

                        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
                    }
                });
            }

            // Always go to next widget regardless
            MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.PerformUpdate, widgetId),context);
            // PerformUpdate is dispatched before Done for the same widget id.
            MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.Done, widgetId), context);

            // The watcher is destroyed through a posted runnable rather than inline, so it is not
            // released from within its own callback.
            MainWidgetProvider.post(new Runnable() {
                @Override
                public void run()
                {
                    WidgetWatcherWrapper.getInstance().destroy();
                }
            });
        }
    }

    /**
     * Turns one received frame into the widget image, records when it was taken, deselects all
     * channels and restores any image size saved in onStatus.
     */
    @Override // WatcherCallback
    public void onFrame(final FrameInfo frame)
    {
        Bitmap frameBitmap;
        final Context context;
        final int widgetId;
        synchronized (lock) {
            context = this.context;
            widgetId = this.widgetId;
            frameBitmap = null;
        }

        try {
            // Obtains the frame's converted pixel bytes so they can be wrapped in a ByteBuffer for
            // the bitmap copy.
            final byte[] bitmapPixel = PeerMemory.allocateByteArray(frame.dataSize, frame.convertedBytes);

            ByteBuffer buffer = ByteBuffer.wrap(bitmapPixel);
            ((Buffer) buffer).position(0);
            // The bitmap is cached per widget at the converted frame size. copyPixelsFromBuffer
            // throws if the buffer holds fewer bytes than that size needs, and the catch below
            // absorbs the exception.
            frameBitmap = BitmapCache.getInstance().getOrCreate(widgetId, frame.convertedSize.getWidth(), frame.convertedSize.getHeight());
            frameBitmap.copyPixelsFromBuffer(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Bitmap shownBitmap = frameBitmap;
        // The widget's stored info is updated only when a bitmap was obtained, marking the image
        // as fresh and recording the frame time.
        if (shownBitmap != null) {
            WidgetInfo info = WidgetInfoRepository.getInstance().getWidget(context, widgetId);
            info.setImageUpdated(true);
            info.setDateTime(TimeConverter.toDateTime(frame.timeMillis));
            WidgetInfoRepository.getInstance().putWidget(context, widgetId, info);
            final String text = WidgetInfo.formatTimestamp(context, frame.timeMillis);

            MainWidgetProvider.post(new Runnable() {
                @Override
                public void run()
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
                    views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
                    views.setImageViewBitmap(R.id.widgetImageViewFrame, shownBitmap);
                    views.setTextViewText(R.id.widgetOSDStatus, text);
                    views.setViewVisibility(R.id.widgetRefresh, View.GONE);

                    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

                    // After the image is pushed, asks the wrapper to disconnect this owner, since
                    // one frame is all the widget needs.
                    register();
                }
            });
        }

        // A single false entry with count 1 clears the channel selection, so the watcher stops
        // streaming the camera chosen in onStatus.
        boolean[] selection = new boolean[1];
        Arrays.fill(selection, false);
        WidgetWatcherWrapper.getInstance().selectChannels(selection, 1);

        // Restores the size saved in onStatus, with format 2 on devices supporting OpenGL ES 2 and
        // 1 otherwise. The field is then nulled so a later frame does not restore it again.
        if (savedResolution != null) {
            RCore.getInstance().setImageSize(savedResolution);
            if (DeviceUtils.supportsOpenGlEs2()) {
                RCore.getInstance().setImageFormat(2);
            } else {
                RCore.getInstance().setImageFormat(1);
            }
            savedResolution = null;
        }
    }

    /**
     * Looks up this widget's camera in the status array, stores its state and, for the first
     * status of a session only, posts either a channel selection or a placeholder view.
     */
    @Override // WatcherCallback
    public void onStatus(final RStatus status)
    {
        WidgetInfo info;

        final Context context;
        final int widgetId;
        final int statusIndex;
        synchronized (lock) {
            context = this.context;
            widgetId = this.widgetId;
            statusIndex = this.statusIndex;
        }

        int[] states = status.getCameraStatusArray();
        // If the array is missing or too short, the widget disconnects without touching the view.
        // For example, statusIndex 3 with an array of length 3 takes this path.
        if (states == null || states.length <= statusIndex) {
            register();
            return;
        }

        // The state is saved to the repository before the updating check, so every status event
        // updates it.
        info = WidgetInfoRepository.getInstance().getWidget(context, widgetId);
        info.setCameraStatus(states[statusIndex]);
        WidgetInfoRepository.getInstance().putWidget(context, widgetId, info);

        Runnable runnable = null;

        // State 1 requests a live frame. State 2 shows the no-video image with its text, 3 and 4
        // show the deprecated image with empty text, and any other value shows the deprecated
        // image with the not-connected text.
        switch (states[statusIndex]) {
        case 1:
            runnable = new Runnable() {
                @Override
                public void run()
                {
                    // This checks the index against the camera count. For example, with 4 cameras
                    // and statusIndex 2, the selection becomes false, false, true, false.
                    if (statusIndex < status.getCameraCount()) {
                        boolean[] selection = new boolean[status.getCameraCount()];
                        Arrays.fill(selection, false);
                        selection[statusIndex] = true;
                        // Saves the current image size so that onFrame can restore it, then asks
                        // for 512 by 256 frames in format 1 for the widget.
                        savedResolution = RCore.getInstance().getImageSize();
                        RCore.getInstance().setImageSize(FRAME_SIZE);
                        RCore.getInstance().setImageFormat(1);
                        WidgetWatcherWrapper.getInstance().selectChannels(selection, status.getCameraCount());
                    }
                }
            };
            break;

        case 2:
            runnable = new Runnable() {
                @Override
                public void run()
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
                    views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
                    views.setImageViewBitmap(R.id.widgetImageViewFrame, WidgetBitmapCache.getNoVideoBitmap(context));
                    views.setTextViewText(R.id.widgetOSDStatus, context.getString(R.string.RS_NO_VIDEO));

                    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

                    register();
                }
            };
            break;

        case 3:
        case 4:
            runnable = new Runnable() {
                @Override
                public void run()
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
                    views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
                    views.setImageViewBitmap(R.id.widgetImageViewFrame, WidgetBitmapCache.getDeprecatedBitmap(context));
                    views.setTextViewText(R.id.widgetOSDStatus, "");

                    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

                    register();
                }
            };
            break;

        default:
            runnable = new Runnable() {
                @Override
                public void run()
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    views.setViewVisibility(R.id.widgetLoadingImage, View.GONE);
                    views.setViewVisibility(R.id.widgetImageViewFrame, View.VISIBLE);
                    views.setImageViewBitmap(R.id.widgetImageViewFrame, WidgetBitmapCache.getDeprecatedBitmap(context));
                    views.setTextViewText(R.id.widgetOSDStatus, context.getString(R.string.RS_NOT_CONNECTED));

                    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

                    register();
                }
            };
            break;
        }

        // getAndSet makes only the first caller per session go on to post; every later status
        // returns here.
        if (updating.getAndSet(true)) {
            return;
        }

        if (runnable != null) {
            MainWidgetProvider.post(runnable);
        }
    }

    /**
     * Asks the wrapper to disconnect when this object owns it or no owner is set.
     */
    public void register() {
        WidgetWatcherWrapper.getInstance().stopIfOwner(this);
    }

    /**
     * Returns the updater to idle so that start accepts a new widget.
     */
    public void reset() {
        synchronized (lock) {
            context = null;
            widgetId = 0;
            statusIndex = 0;
        }
        updating.set(false);
    }
}
