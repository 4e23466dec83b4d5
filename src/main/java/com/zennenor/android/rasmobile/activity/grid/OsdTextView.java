/*
 * An on-screen-display overlay of two amber, shadowed, 9dip text lines, both right-aligned: a
 * single-line title at the top and a multi-line detail block that runs from below the title to the
 * bottom. setTitle replaces the title. clear empties the items list and the detail text under this
 * object's lock, then empties the title.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OsdTextView extends RelativeLayout
{
	/**
	 * Guarded by this object's monitor in clear.
	 */
	List<String> items = new ArrayList<String>();
	private TextView titleView = null;
	private TextView detailView = null;

    public OsdTextView(Context context)
    {
        super(context); 

        this.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleView = new TextView(context);
		// The fixed id lets the detail view be laid out BELOW the title.
		titleView.setId(909090);
		titleView.setLayoutParams(layout1);
		titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		titleView.setSingleLine();
		titleView.setTextColor(Color.rgb(0xff, 0xcc, 0));
		titleView.setShadowLayer(2, 1, 1, Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		this.addView(titleView);
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addRule(RelativeLayout.BELOW,titleView.getId());
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		detailView = new TextView(context);
        detailView.setLayoutParams(layout);
        detailView.setGravity(Gravity.RIGHT);
		detailView.setTextColor(Color.rgb(0xff, 0xcc, 0));
		detailView.setShadowLayer(2, 1, 1, Color.BLACK);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		detailView.setSingleLine(false);
		this.addView(detailView);
    }
    
    public void clear() {
    	synchronized(this) {
    		this.items.clear();
	    	detailView.setText("");
    	}
    	titleView.setText("");
    }

	public void setTitle(String text) {
		titleView.setText(text);
	}
}
