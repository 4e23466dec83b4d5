/*
 * Draws a horizontally scrollable 24-hour strip: a row of hour labels over a row of cells, one per
 * hour, each 44 dp wide so that label i sits above cell i. Each cell's id is a fixed base plus its
 * hour. That lets setRecordedTimes find cells by index, and lets the click listener turn a tapped
 * cell back into its hour for the listener set with setOnRecodedTimeSelect.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.Listeners;
import com.matrixnetwork.android.matrixvideo.R;

public class TimelineView extends HorizontalScrollView {
	/**
	 * Stays null until set, and clicks are ignored while it is null.
	 */
	Listeners.ValueListener timeSelectListener = null;

	public TimelineView(Context context) {
        super(context);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        LinearLayout nestedView = new LinearLayout(context);
        nestedView.setOrientation(LinearLayout.VERTICAL);
        // A scroll view holds a single child, so both rows go into this vertical layout.
        addView(nestedView);

        LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout cellLayout = new LinearLayout(context);
        cellLayout.setBackgroundResource(R.drawable.play_timelap_back);

        // 시간 라벨과 간격 표시줄을 표시.
        for (int i = 0; i < 24; i++) {
            final int HOUR_LABEL_WIDTH = 44;

            // 시각을 표시하는 라벨.
            TextView textView = new TextView(context);
            // All labels share this id, which also serves as the ColorResolver key for their text
            // color.
            textView.setId(0xAB1EAF);
            textView.setTypeface(FontUtil.getTypeface(0));
            textView.setTextColor(ColorResolver.getColor(textView.getId()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.BOTTOM);
            textView.setText(String.format("%d", i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int)(HOUR_LABEL_WIDTH * metrics.density),
                    LayoutParams.WRAP_CONTENT
            );
            timeLayout.addView(textView, lp);

            // 녹화된 시간을 표시.
            ImageView imageView = new ImageView(context);
            // The id is the base plus the hour, for example 0xFF400 + 13 for hour 13, and the
            // click listener subtracts the same base.
            imageView.setId(0xFF400 + i);
            imageView.setImageResource(R.drawable.mint_timeline_recorded);
            imageView.setClickable(true);
            imageView.setFocusable(true);
            imageView.setFocusableInTouchMode(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // clickListener is a field initializer, which Java runs before this constructor body,
            // so it is already non-null here.
            imageView.setOnClickListener(clickListener);
            cellLayout.addView(imageView, new LinearLayout.LayoutParams(
                    (int)(HOUR_LABEL_WIDTH * metrics.density),
                    LayoutParams.MATCH_PARENT
            ));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)(1064 * metrics.density),
                LayoutParams.WRAP_CONTENT
        );
        // Both rows use the same width and side margins, which keeps the labels aligned over the
        // cells.
        lp.setMargins((int)(8 * metrics.density), 0, (int)(8 * metrics.density), 0);
        nestedView.addView(timeLayout, lp);

        lp = new LinearLayout.LayoutParams(
                (int)(1064 * metrics.density),
                (int)(40 * metrics.density)
        );
        lp.setMargins((int)(8 * metrics.density), 0, (int)(8 * metrics.density), 0);
        nestedView.addView(cellLayout, lp);
    }

    public void setOnRecodedTimeSelect(Listeners.ValueListener listener) {
		timeSelectListener = listener;
	}

	public void setRecordedTimes(boolean[] recorded) {
		// Entry i controls hour i. Entries past the 24 cells find no view and are skipped, and a
		// shorter array leaves the later cells unchanged.
		if (recorded == null) return ;
		for (int i = 0; i < recorded.length; i++) {
			View view = findViewById(0xFF400 + i);
			if (view == null) continue;
			// INVISIBLE rather than GONE keeps the cell's width, so the other cells stay under
			// their labels.
			if (recorded[i]) view.setVisibility(View.VISIBLE);
			else view.setVisibility(View.INVISIBLE);
		}
	}

	//------------------------------------------------------------
	// Handling events
	//------------------------------------------------------------

	// Reports the hour of the tapped cell, derived from its view id
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the cell with id 0xFF400 + 7 reports 7.
			if (timeSelectListener != null)
				timeSelectListener.onValueChanged(v.getId() - 0xFF400);
		}
	};
}
