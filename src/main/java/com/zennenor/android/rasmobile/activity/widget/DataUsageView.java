/*
 * Shows one right-aligned line of received-data usage and refreshes it once a second from a
 * DataUsageProvider. startUpdates runs a low-priority background loop. Each pass polls the
 * provider, builds the text with formatBytes, formatRatio and describeConnection, and posts it to
 * the UI thread. stopUpdates and setVisibility end or resume that loop through the shared running
 * and updateThread fields. Nothing appears until a provider is set with
 * setDataUsageUpdateDelegate, because the loop skips every pass while it is null.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Locale;

public class DataUsageView extends FrameLayout {
    private TextView usageText = null;
    private String prefix = "";
    private DataUsageProvider delegate = null;
    /**
     * Records whether updates were running at the most recent hide, so setVisibility can restart
     * them on show.
     */
    private boolean resumeOnShow = false;
    /**
     * Volatile because the UI thread writes these fields while the update thread reads them on
     * every pass.
     */
    private volatile boolean running    = false;
    private volatile Thread updateThread = null;

    /**
     * Called from the update thread, not the UI thread, once per second while updates run.
     */
    public interface DataUsageProvider {
        long getUsageBytes();
        float getRatio();
        int getConnectionType();
    }
    
    public DataUsageView(Context context) {
        super(context);

        Resources res = getResources();
        
        DisplayMetrics metrics = res.getDisplayMetrics();

        prefix = res.getString(R.string.RS_RECEIVED_DATA) + " : ";

        usageText = new TextView(context);	
        usageText.setTypeface(FontUtil.getTypeface(0));
        usageText.setSingleLine();
        usageText.setBackgroundColor(Color.TRANSPARENT);
        usageText.setTextColor(Color.WHITE);
        usageText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		
        // Spans the screen width and is 20 dp tall, and the text gravity then keeps the label
        // flush right.
        LayoutParams params = new LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.dpToPixels(20.0f));
        
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        // A 2 dp margin on every side, e.g. 3 px at density 1.5 after the int cast.
        params.setMargins((int)(2*metrics.density),
    		        (int)(2*metrics.density),
    		        (int)(2*metrics.density),
    		        (int)(2*metrics.density));
        
        addView(usageText, params);
    }

    private String formatRatio(float ratio)
    {
    	// Uses the default locale, so 0.5 comes out as "(0.50)", or with a comma where that locale
    	// uses one.
    	return String.format(Locale.getDefault(), "(%.2f)", ratio);
    }
    
    /**
     * Maps connection codes 1 to 4 to labels; any other code returns the default label unchanged.
     */
    private String describeConnection(int connectionType) {
    	String connectionString = "Unkown";
    	
    	switch (connectionType) {
    	case 1:
    		connectionString = "TCP Direct External";
    		break;
    	case 2:
    		connectionString = "TCP Direct Internal";
    		break;
    	case 3:
    		connectionString = "UDP Hole Punching";
    		break;
    	case 4:
    		connectionString = "Relay";
    		break;
    	}
    	return connectionString;
    }
    
    /**
     * Picks the largest unit the value strictly exceeds: 1536 gives 1536/1024 = 1.5 with the
     * kilobyte unit, while exactly 1024 stays in bytes as 1024.0. Zero or negative counts return
     * an empty string, with no prefix.
     */
    @SuppressLint("DefaultLocale") private String formatBytes(long usageBytes) {
    	float byteValue;
    	String unit;
    	if (usageBytes > 1024 * 1024 * 1024) {
    		byteValue = usageBytes / (1024.0f * 1024 * 1024);
    		unit = getContext().getString(R.string.GIGA_BYTE);
    	}
    	else if (usageBytes > 1024 * 1024) {
    		byteValue = usageBytes / (1024.0f * 1024);
    		unit = getContext().getString(R.string.MEGA_BYTE);    		
    	}
    	else if (usageBytes > 1024) {
    		byteValue = usageBytes / (1024.0f);
    		unit = getContext().getString(R.string.KILO_BYTE);
    	}
    	else {
    		byteValue = usageBytes;
    		unit = getContext().getString(R.string.BYTE);
    	}
    	
    	String bytesStr = "";
    	
    	if (byteValue > 0.0f) {
    		// Formatted without an explicit locale, which the lint suppression on this method
    		// allows.
    		bytesStr = prefix + String.format("%.1f%s", byteValue, unit);
    	}
    	
    	return bytesStr;
    }

    /**
     * Each call starts a new thread; a loop started by an earlier call exits at its next pass.
     */
    public void startUpdates() {
        Thread thread = new Thread() {
            @Override
			public void run() {
            	// Exits once stopped, or once a later startUpdates has replaced updateThread with
            	// a newer thread.
            	while (running && updateThread == this) {
            		if (delegate != null) {
            	        StringBuilder dataUsageText = new StringBuilder();
            			dataUsageText.append(formatBytes(delegate.getUsageBytes()));

            			if (FeatureFlags.debugSitesEnabled)
            				dataUsageText.append(formatRatio(delegate.getRatio()));

            			if (FeatureFlags.playbackEnabled)
            				dataUsageText.append(" " + describeConnection(delegate.getConnectionType()));
            			
            	        final String text = dataUsageText.toString();
            	        
            	        // Empty only when usage is zero and both feature flags are off; the label
            	        // then keeps its previous text.
            	        if (text.length() > 0) {
            	            // The TextView may only be changed on the UI thread, so the new text
            	            // is posted to this view's message queue.
            	            post(new Runnable() {
            	                @Override
								public void run() {
            	                    usageText.setText(text);
            	                }
            	            });
            	        }
            		}
                    // An interrupt only ends the sleep early; the loop condition still decides
                    // whether another pass runs.
                    try {
                        sleep(1000); // Update every second
                    } catch (InterruptedException e) {
                    }
            	}
            }
        };

        thread.setPriority(Thread.MIN_PRIORITY);
        // updateThread is set before running and start, so the new loop sees itself as current on
        // its first check and any older loop sees it has been replaced.
        updateThread = thread;
        running = true;
        thread.start();
    }
    
    public void stopUpdates() {
    	// The loop sees this at its next check, so the pass in progress may still post one more
    	// update.
    	running = false;
    }

    public void setDataUsageUpdateDelegate(DataUsageProvider provider) {
        delegate = provider;
    }

    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	
    	// Restarts only if updates were running when the view was last hidden and have not been
    	// restarted since.
    	if (visibility == View.VISIBLE) {
    		if (resumeOnShow) {
    			if (running == false) {
    				startUpdates();
    			}
    		}
    	}
    	else {
    		// Remembers whether updates were on before stopping them; hiding a running view sets
    		// this true, so the next VISIBLE call restarts it.
    		resumeOnShow = running;
    		
    		if (resumeOnShow) {
    			stopUpdates();
    		}
    	}
    }
}
