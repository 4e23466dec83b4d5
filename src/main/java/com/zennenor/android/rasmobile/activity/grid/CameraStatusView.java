/*
 * A transparent status overlay for one camera pane. It has a centered no-video icon and message,
 * plus an overlay layer holding a top column (title, PTZ label, a row of audio and mic icons) and
 * a bottom detail line. The show* methods switch it between active, not connected, no video,
 * covert, covert level 2 and blank looks by toggling child visibility, the message text and the
 * background color. The online flag is cleared by the not-connected, no-video and covert states
 * and set by showActive; together with ptzEnabled it decides whether the PTZ label shows. The
 * constructor ends with reset, so a new view starts with empty texts and a hidden message, icon
 * and PTZ label.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class CameraStatusView extends RelativeLayout {

    /**
     * The PTZ label can be visible only while both this and ptzEnabled are true.
     */
    private boolean online = true;
    private boolean ptzEnabled = false;
    private ImageView noVideoIcon = null;
    private TextView messageView = null;
    private TextView titleView = null;
    private TextView ptzView = null;
    private TextView detailView = null;
    private ImageView audioIcon = null;
    private ImageView micIcon = null;

    /**
     * Kept so setShowCameraNumber can rebuild the detail text without the caller resending it.
     */
    private String cameraName = "";
    private String cameraId = "";
    
	private boolean showCameraNumber = false;
	
	/**
	 * Parent of the title column and detail line; setOverlayVisible hides them as one unit while
	 * the message and no-video icon stay independent.
	 */
	private RelativeLayout overlayLayout = null;

    public CameraStatusView(final Context context) {
        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams layout1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout1.addRule(RelativeLayout.CENTER_IN_PARENT);
        noVideoIcon = new ImageView(context);
        // The id lets showNoVideo align the message to this icon's bottom edge.
        noVideoIcon.setId(0x00991300);
        noVideoIcon.setLayoutParams(layout1);
        noVideoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        noVideoIcon.setVisibility(INVISIBLE);
        noVideoIcon.setImageResource(R.drawable.no_video);
        this.addView(noVideoIcon);

        LayoutParams layout2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout2.addRule(RelativeLayout.CENTER_VERTICAL);
        layout2.setMargins(0, 0, 0, 0);
        messageView = new TextView(context);
        messageView.setId(0x00991301);
        messageView.setTextColor(Color.WHITE);
        messageView.setShadowLayer(2, 1, 1, Color.BLACK);
        messageView.setLayoutParams(layout2);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTypeface(FontUtil.getTypeface(0));
        // Added before overlayLayout, so the overlay draws over the message.
        this.addView(messageView);

        LayoutParams layout3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout = new RelativeLayout(context);
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);
        overlayLayout.setLayoutParams(layout3);
        this.addView(overlayLayout);

        LayoutParams layoutL2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutL2.addRule(ALIGN_PARENT_TOP);
        LinearLayout nestedLayout2 = new LinearLayout(context);
        nestedLayout2.setOrientation(LinearLayout.VERTICAL);
        nestedLayout2.setLayoutParams(layoutL2);
        nestedLayout2.setBackgroundColor(Color.TRANSPARENT);
        overlayLayout.addView(nestedLayout2);

        LinearLayout.LayoutParams layoutTL2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutTL2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleView = new TextView(context);
        titleView.setId(0x00991302);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setShadowLayer(2, 1, 1, Color.BLACK);
        titleView.setTypeface(FontUtil.getTypeface(0));
        titleView.setLayoutParams(layoutTL2);
        nestedLayout2.addView(titleView);
        
        LinearLayout.LayoutParams nl3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nl3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ptzView = new TextView(context);
        ptzView.setId(0x00991303);
        ptzView.setTextColor(Color.WHITE);
        ptzView.setSingleLine();
        ptzView.setShadowLayer(2, 1, 1, Color.BLACK);
        ptzView.setBackgroundColor(Color.TRANSPARENT);
        // Fixed label; only its visibility changes after construction.
        ptzView.setText("PTZ");
        ptzView.setTypeface(FontUtil.getTypeface(0));
        ptzView.setLayoutParams(nl3);
        nestedLayout2.addView(ptzView);
        
        LinearLayout.LayoutParams nl4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nl4.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        LinearLayout nestedLayout = new LinearLayout(context);
        nestedLayout.setOrientation(LinearLayout.HORIZONTAL);
        nestedLayout.setLayoutParams(nl4);
        nestedLayout.setBackgroundColor(Color.TRANSPARENT);
        // Horizontal row for the audio and mic icons, both GONE until enabled, so the row takes no
        // height when neither is shown.
        nestedLayout2.addView(nestedLayout);
        
        LinearLayout.LayoutParams nl5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nl5.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        audioIcon = new ImageView(context);
        audioIcon.setId(0x00991305);
        audioIcon.setLayoutParams(nl5);
        audioIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        audioIcon.setVisibility(GONE);
        audioIcon.setImageResource(R.drawable.osd_audio);
        nestedLayout.addView(audioIcon);

        LinearLayout.LayoutParams nl9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nl9.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        micIcon = new ImageView(context);
        micIcon.setId(0x00991305);
        micIcon.setLayoutParams(nl9);
        micIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        micIcon.setVisibility(GONE);
        micIcon.setImageResource(R.drawable.osd_mic);
        nestedLayout.addView(micIcon);

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the overlay's bottom, so the detail line sits at the bottom edge, lifted by
        // the margin setBottomMargin chooses.
        layout.addRule(ALIGN_PARENT_BOTTOM);
        LinearLayout nestedLayout3 = new LinearLayout(context);
        nestedLayout3.setOrientation(LinearLayout.VERTICAL);
        nestedLayout3.setBackgroundColor(Color.TRANSPARENT);
        nestedLayout3.setLayoutParams(layout);
        overlayLayout.addView(nestedLayout3);
        
        LinearLayout.LayoutParams layout4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout4.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        detailView = new TextView(context);
        detailView.setId(0x00991304);
        detailView.setTextColor(Color.WHITE);
        detailView.setSingleLine();
        detailView.setShadowLayer(2, 1, 1, Color.BLACK);
        detailView.setBackgroundColor(Color.TRANSPARENT);
        detailView.setTypeface(FontUtil.getTypeface(0));
        detailView.setLayoutParams(layout4);
        nestedLayout3.addView(detailView);

        // Must run after every child exists, since reset touches each of them.
        reset();
    }

    /**
     * Restores the normal look; the PTZ label comes back only if setPTZ(true) was called since the
     * last reset.
     */
    public void showActive() {
        online = true;
        this.setBackgroundColor(Color.TRANSPARENT);
        titleView.setVisibility(VISIBLE);
        ptzView.setVisibility(ptzEnabled && online ? VISIBLE : INVISIBLE);
        detailView.setVisibility(VISIBLE);
        noVideoIcon.setVisibility(GONE);
        messageView.setVisibility(GONE);
    }

    /**
     * Detail shows name and id joined by a space when the camera number is on, otherwise the id
     * alone; e.g. name "Lobby" and id "3" give "Lobby 3" or "3".
     */
    public void setCameraText(String name, String id) {
        this.cameraName = name;
        this.cameraId = id;
        detailView.setText(showCameraNumber ? String.format("%s %s", this.cameraName, this.cameraId) : this.cameraId);
    }

    public void setOverlayVisible(boolean visible) {
        overlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showNotConnected() {
        online = false;
        ptzView.setVisibility(INVISIBLE);
        detailView.setVisibility(GONE);
        // Full-width centered message with 2dp side margins, replacing the params set by the
        // constructor or a previous state.
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setMargins(ScreenUtils.dpToPixels(2), 0, ScreenUtils.dpToPixels(2), 0);
        messageView.setLayoutParams(layout);
        messageView.setText(R.string.RS_NOT_CONNECTED);
        messageView.setVisibility(VISIBLE);
        noVideoIcon.setVisibility(INVISIBLE);

        titleView.setVisibility(VISIBLE);
        detailView.setVisibility(GONE);
    }
    
    /**
     * Reapplies the stored name and id at once, so toggling needs no new setCameraText call.
     */
    public void setShowCameraNumber(boolean showCameraNumber) {
    	this.showCameraNumber = showCameraNumber;
    	detailView.setText(this.showCameraNumber ? String.format("%s %s", cameraName, cameraId) : cameraId);
    }

    public void showNoVideo() {
        online = false;
        ptzView.setVisibility(INVISIBLE);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        // Aligns the message's bottom with the no-video icon's bottom, so the text sits at the
        // lower edge of the icon.
        layout.addRule(RelativeLayout.ALIGN_BOTTOM, noVideoIcon.getId());
        layout.setMargins(ScreenUtils.dpToPixels(2), 0, ScreenUtils.dpToPixels(2), 0);
        messageView.setLayoutParams(layout);
        messageView.setText(R.string.RS_NO_VIDEO);

        messageView.setVisibility(VISIBLE);
        noVideoIcon.setVisibility(VISIBLE);
        detailView.setVisibility(GONE);
    }
    
    public void setAudioVisible(boolean visible) {
    	audioIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showCovert() {
        online = false;
        ptzView.setVisibility(INVISIBLE);
        // The black background hides the video area; unlike showBlank, this also marks the camera
        // offline and shows the covert message.
        this.setBackgroundColor(Color.BLACK);
        messageView.setText(R.string.RS_COVERT);
        messageView.setVisibility(VISIBLE);
        noVideoIcon.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        detailView.setVisibility(GONE);
    }
    
    public void setMicVisible(boolean visible) {
    	micIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Leaves online and the PTZ label unchanged.
     */
    public void showBlank() {
        this.setBackgroundColor(Color.BLACK);
        messageView.setVisibility(GONE);
        noVideoIcon.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        detailView.setVisibility(GONE);
    }
    
    /**
     * detailView sits in a LinearLayout, so its params are LinearLayout params; the flag picks a
     * 43dp or a 2dp bottom margin.
     */
    public void setBottomMargin(boolean low) {
    	if (low) {
        	LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams)detailView.getLayoutParams();
        	layoutParams.setMargins(0, 0, 0, ScreenUtils.dpToPixels(43));
        	detailView.setLayoutParams(layoutParams);
    	} else {
    		LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams)detailView.getLayoutParams();
        	layoutParams.setMargins(0, 0, 0, ScreenUtils.dpToPixels(2));
        	detailView.setLayoutParams(layoutParams);
    	}
    }

    /**
     * Leaves the background color and the title and detail visibility for the next show* call;
     * setBottomMargin(false) restores the 2dp bottom margin.
     */
    public void reset() {
    	showCameraNumber = false;
        cameraName = "";
        cameraId = "";
        online = true;
        ptzEnabled = false;
        titleView.setText("");
        ptzView.setVisibility(INVISIBLE);
        detailView.setText("");
        overlayLayout.setVisibility(VISIBLE);
        noVideoIcon.setVisibility(GONE);
        messageView.setVisibility(GONE);
        setBottomMargin(false);
    }
    
    public boolean isOverlayVisible() {
        return overlayLayout.getVisibility() == VISIBLE;
    }

    public void updateLayoutForOrientation() {
		// One params object is shared by the title and the PTZ label, so both get the same left
		// indent: 17dp in landscape, 3dp otherwise.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.setMargins(ScreenUtils.dpToPixels(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 17f : 3f), 0, 0, 0);
		
		// Reapplies the constructor's styling along with the new params.
		titleView.setId(0x00991302);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setShadowLayer(2, 1, 1, Color.BLACK);
        titleView.setTypeface(FontUtil.getTypeface(0));
        titleView.setLayoutParams(params);
        
        ptzView.setId(0x00991303);
        ptzView.setTextColor(Color.WHITE);
        ptzView.setSingleLine();
        ptzView.setShadowLayer(2, 1, 1, Color.BLACK);
        ptzView.setBackgroundColor(Color.TRANSPARENT);
        ptzView.setText("PTZ");
        ptzView.setTypeface(FontUtil.getTypeface(0));
        ptzView.setLayoutParams(params);
	}
    
    public void setCameraTitle(String title) {
        titleView.setText(title);
    }

    public void setPTZ(boolean enabled) {
        // Shown only while the camera is also online, so enabling PTZ in a non-active state takes
        // effect at the next showActive.
        ptzEnabled = enabled;
		ptzView.setVisibility(ptzEnabled && online ? VISIBLE : INVISIBLE);
    }

    /**
     * Like showCovert but with no message; the given text replaces the camera title, so a later
     * setCameraTitle overwrites it.
     */
    public void setStatusCovertLv2(String title) {
        online = false;
        ptzView.setVisibility(INVISIBLE);
        this.setBackgroundColor(Color.BLACK);
        messageView.setVisibility(GONE);
        noVideoIcon.setVisibility(GONE);
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        detailView.setVisibility(GONE);
    }

	/**
	 * Sizes are in dip; CameraPane calls this from its layout pass with its stored text size.
	 */
	public void setTextSizes(float size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		ptzView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
