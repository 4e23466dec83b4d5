/*
 * Shows a see-through dimmed screen with a spinner, connects to the site named in the launching
 * intent, and lets the user pick one of that site's cameras for an app widget. onCreate reads the
 * widget id, site name and camera from the intent extras and looks up the site. It then prepares
 * the shared WidgetStatusWatcher and calls connect with connection id 1, after which connectSite
 * hands the site to the watcher. The watcher callbacks onStatus and onDisconnected are
 * re-broadcast as messages and handled in handleMessage, which shows the camera list, stores the
 * choice through WidgetInfoRepository and sets the activity result. onDestroy asks
 * MainWidgetProvider to update the widget and then marks it done.
 */
package com.zennenor.android.widgetx;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.NetworkBaseActivity;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetInfoRepository;
import com.zennenor.android.widgetx.redx.WidgetStatusWatcher;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;

/**
 * Implements StatusListener so the watcher singleton can deliver camera lists to this activity;
 * all network work here uses connection id 1, and the callbacks return false or do nothing for
 * other ids.
 */
public class WidgetTransparentActivity extends NetworkBaseActivity implements WidgetStatusWatcher.StatusListener {
    public static final String TAG = "WidgetTransparentActivity";
    
    /**
     * A half-transparent black layer (alpha 128 of 255) that fills its parent, with a spinner
     * centered in it.
     */
    private class ProgressOverlay extends RelativeLayout {
        private ProgressBar progressBar      = null;
        
        public ProgressOverlay(Context context) {
            super(context);
            setBackgroundColor(Color.argb(128, 0, 0, 0));
            
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(params);
            addView(progressBar);
        }
            
        public void setProgressVisible(boolean visible) {
            // Clearing first stops a fade still running from an earlier call, and the visibility
            // check makes repeated calls with the same value do nothing; calling
            // setProgressVisible(true) twice animates only once.
            this.clearAnimation();
            final int targetVisibility = visible? VISIBLE : GONE;
            if (targetVisibility != this.getVisibility()) {
                // Visibility switches at once; the animation only adds a 250 ms alpha fade, from 0
                // to 1 when showing and from 1 to 0 when hiding.
                setVisibility(targetVisibility);
                
                final float startAlpha = visible? 0 : 1;
                final float endAlpha = visible? 1 : 0;
                final AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(
                        new AlphaAnimation(startAlpha, endAlpha));
                animationSet.setDuration(250);
                this.startAnimation(animationSet);
            }
        }
    }
    
    private ProgressOverlay progressOverlay = null;
    
    /**
     * Set from the intent extras in onCreate and written into the result intent and the stored
     * WidgetInfo when a camera is chosen.
     */
    private String siteName = "";
    /**
     * Starts as the camera preselected by the caller and is overwritten when the user picks a
     * camera.
     */
    private int cameraIndex = 0;
    private int widgetId = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Phones are locked to portrait; large screens keep whatever orientation the system gives.
        if (!DeviceUtils.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        final LinearLayout wrapper = new LinearLayout(this);
        // A fully transparent wrapper, so only the overlay dims what lies behind the activity.
        wrapper.setBackgroundColor(0x00000000);
        setContentView(wrapper);
        
        progressOverlay = new ProgressOverlay(this);
        wrapper.addView(progressOverlay, RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progressOverlay.setProgressVisible(true);

        Bundle bundle = getIntent().getExtras();
        // Missing extras fall back to widget id 0, no site name and camera 0; a missing or empty
        // site name ends the activity just below.
        widgetId = bundle != null? bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : 0;
        siteName = bundle != null? bundle.getString("WATCH_SITENAME") : ""; 
        cameraIndex = bundle != null? bundle.getInt("WATCH_CAMERA", 0) : 0;
        
        // getString may return null, so the site is looked up only for a non-null, non-empty name.
        SiteInfo siteInfo = siteName != null && !siteName.isEmpty()? SiteRegistry.getInstance().getSite(siteName) : null;
        // An unknown or missing site cancels the result and finishes the activity.
        if (siteInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        
        // The watcher is a shared singleton that may already be set up from an earlier launch, so
        // it is initialized once; the listener is set on every launch so callbacks reach this
        // instance.
        if (!WidgetStatusWatcher.getInstance().isInitialized()) {
            WidgetStatusWatcher.getInstance().init();
        }
        WidgetStatusWatcher.getInstance().setListener(this);
        
        // Connection id 1 ties this call to the case 1 branches of connectSite and onStopped and
        // to every stop or pause call below.
        connect(this, 1, siteInfo);
    }

    @Override
    public boolean onStopped(final int connectionId) {
        // When connection 1 stops, the watcher is registered again if it is still active;
        // returning true claims the id, false leaves other ids to other handlers.
        switch (connectionId) {
        case 1:
            if (WidgetStatusWatcher.getInstance().isActive()) {
                WidgetStatusWatcher.getInstance().register();
            }
            return true;
            
        default:
            return false;
        }
    }
    
    @Override
    public boolean connectSite(SiteEntry siteEntry, int connectionId) {
        switch (connectionId) {
        case 1:
            // Only device entries are accepted, which is what makes the SiteInfo cast on the next
            // lines valid.
            if (siteEntry.getKind() != SiteEntry.EntryKind.DEVICE) {
                return false;
            }
            final WidgetStatusWatcher watcher = WidgetStatusWatcher.getInstance();
            final SiteInfo siteInfo = (SiteInfo)siteEntry;
            final int result = watcher.connect(siteInfo);
            // A negative result from the watcher means the connect failed: the watcher is
            // registered again and the disconnect state is reported with the watcher's code for
            // sites where isUsedVrns is true, and with 0 for all others.
            if (result < 0) {
                WidgetStatusWatcher.getInstance().register();
                updateDisconnectState(connectionId, siteInfo.isUsedVrns()? result : 0, null);
                return false;
            }
            return true;
            
        default:
            return false;
        }
    }

    @Override
    public void onConnectProgress(int state, int code) {
        // Any progress report just dismisses the progress dialog; state and code are not used.
        dismissProgressDialog();
    }

    @Override
    public void onDisconnected(final int why, final RDisconnectInfo info) {
        // The watcher callback is turned into a broadcast. handleMessage then handles it under
        // the same message id.
        final Bundle args = new Bundle();
        args.putInt("DISCONNECTED_REASON", why);
        // The info is attached only when present, so handleMessage reads it back as null
        // otherwise.
        if (info != null) {
            args.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
        }
        // disconnection message
        broadcast(4194306, args);
    }

    @Override
    public void handleMessage(final int messageId, final Bundle args) {
        switch (messageId) {
            // watcher released
            case 4194307:
                // The result is cancelled before connection 1 is stopped, so a release ends the
                // activity's work without a camera choice.
                setResult(RESULT_CANCELED);
                stopConnect(1);
                break;
                
            // camera names and states received
            case 4194305:
                // Connection 1 is paused as soon as the list arrives; if the args or either array
                // are missing, no dialog is shown and the connection stays paused.
                pauseConnect(1);
                if (args == null) {
                    break;
                }
                final ArrayList<String> cameraNames = args.getStringArrayList("STRING_ARRAY");
                final int[] cameraStatus = args.getIntArray("INT_ARRAY");
                if (cameraNames == null) {
                    break;
                }
                if (cameraStatus == null) {
                    break;
                }
                
                // Each empty name is replaced by the RS_CAM string followed by cameraIndex + 1;
                // with cameraIndex 2, every empty entry becomes that string followed by "3".
                for (int i = 0;i < cameraNames.size();i++) {
                    if (cameraNames.get(i).isEmpty()) {
                        cameraNames.set(i, getString(R.string.RS_CAM) + (cameraIndex + 1));
                    }
                }
                
                // The array is captured by the listener below and supplies both the title and the
                // camera count that get stored.
                final String[] names = cameraNames.toArray(new String[cameraNames.size()]);
                // The dialog opens with the current cameraIndex preselected.
                CameraListDialog.show(this, cameraIndex, 1, names, new CameraListDialog.Listener() {
                    @Override
                    public void onCancel() {
                        // Cancelling stops connection 1 without setting a result here.
                        stopConnect(1);
                    }

                    @Override
                    public void onSelect(int position, int id) {
                        // The stored index is position times id; with id 1 it equals the tapped
                        // row, e.g. row 2 gives camera 2.
                        cameraIndex = position * id;
                        
                        // 선택한 카메라 정보 저장한다.
                        final Intent intent = new Intent();
                        intent.putExtra("INT", widgetId);
                        intent.putExtra("WATCH_SITENAME", siteName);
                        intent.putExtra("WATCH_CAMERA", cameraIndex);

                        // An existing record is updated in place, so fields not set here, such as
                        // its date time, keep their stored values; a new record starts from
                        // defaults.
                        WidgetInfo widgetInfo = WidgetInfoRepository.getInstance().getWidget(WidgetTransparentActivity.this, widgetId);
                        if (widgetInfo == null) {
                            widgetInfo = new WidgetInfo(widgetId);
                        }
                        
                        widgetInfo.setSiteName(siteName);
                        widgetInfo.setSelectedCamera(cameraIndex);
                        widgetInfo.setCameraCount(names.length);
                        // Both lookups need cameraIndex to be within the lengths of names and
                        // cameraStatus.
                        widgetInfo.setCameraTitle(names[cameraIndex]);
                        widgetInfo.setCameraStatus(cameraStatus[cameraIndex]);
                        // The image is marked as not updated for the newly chosen camera.
                        widgetInfo.setImageUpdated(false);
                        
                        WidgetInfoRepository.getInstance().putWidget(WidgetTransparentActivity.this, widgetId, widgetInfo);
   
                        // The result carries the widget id under "INT" together with the site name
                        // and the camera index.
                        setResult(RESULT_OK, intent);
                        stopConnect(1);
                    }
                });
                break;

            // disconnected
            case 4194306:
                // Without args, the disconnect is handled with reason 0 and no info.
                int reason = 0;
                RDisconnectInfo info = null;
                if (args != null) {
                    reason = args.getInt("DISCONNECTED_REASON");
                    info = (RDisconnectInfo)args.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
                }
                handleDisconnect(1, reason, info);
                break;
        }
    }

    @Override
    public void onReady(final int connectionId) {
        // Reaching the ready state only dismisses the progress dialog.
        dismissProgressDialog();
    }

    @Override
    public void onStatus(final ArrayList<String> cameraNames, final int[] cameraStatus) {
        // Runs on the watcher's callback. The data is re-posted as message 4194305 so it is
        // handled in handleMessage.
        Bundle args = new Bundle();
        args.putStringArrayList("STRING_ARRAY", cameraNames);
        args.putIntArray("INT_ARRAY", cameraStatus);
        
        broadcast(4194305, args);
    }
    
    @Override
    public boolean isPasswordCheckEnabled() {
        // This activity turns off the base class's password check.
        return false;
    }

    @Override 
    protected ViewGroup createHeaderView() { 
        // No header view is built for this screen.
        return null;
    }

    @Override 
    protected int getHeaderBackgroundRes() { 
        return R.drawable.deprecated;
    }  
                
    @Override 
    protected void onAppForeground() { 
        super.onAppForeground();
        
    }
    
    @Override 
    protected void onAppBackground() { 
        // The listener is detached first so no more callbacks reach this activity; the watcher is
        // then registered and released, and the broadcast makes handleMessage cancel the result
        // and stop connection 1.
        WidgetStatusWatcher.getInstance().setListener(null);
        WidgetStatusWatcher.getInstance().register();
        WidgetStatusWatcher.getInstance().release();
        
        broadcast(4194307, null);
        
        super.onAppBackground();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a DialogManager dialog is showing, so the camera list can
        // only be closed through its own cancel or select.
        if (DialogManager.getInstance().isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Subscribes to the three message ids that handleMessage handles.
     */
    @Override
    public void initHeader() {
        subscribe(4194305);
        subscribe(4194306);
        subscribe(4194307);
    }

    @Override  
    protected void unsubscribeAll() {
        // Unsubscribes the same three ids that initHeader subscribes.
        unsubscribe(4194305);
        unsubscribe(4194306);
        unsubscribe(4194307);
    }

    @Override 
    protected void onDestroy() { 
        super.onDestroy();
        
        // Cleared so the watcher does not call back into a destroyed activity.
        WidgetStatusWatcher.getInstance().setListener(null);
        
        // PerformUpdate is dispatched before Done, and both run on every exit, including the early
        // cancel in onCreate, where widgetId may still be 0.
        MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.PerformUpdate, widgetId), this);
        MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.Done, widgetId), this);
    }
}
