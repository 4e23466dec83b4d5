package com.zennenor.android.rasmobile.activity.wheel.widget;

import android.content.Context;
import android.view.View;

import com.zennenor.android.rasmobile.activity.wheel.DensityUtil;
import com.zennenor.android.rasmobile.activity.wheel.WheelView;

/**
 * Hour, minute and second wheels. The get* values are the ones last reported by the columns. Hours
 * whose entry in enabledMask is false (hours without recordings) are left blank.
 */
public class TimeWheelView extends WheelView {
	private String[] hours = new String[24];
	private String[] minutes = new String[60];
	private String[] seconds = new String[60];

	private int selectedHour = 0;
	private int selectedMinute = 0;
	private int selectedSecond = 0;

	private OnPositionChangedListener listener2 = null;

	public TimeWheelView(Context context, boolean[] enabledMask) {
		super(context, null);

		// One loop fills all three lists; hours stop at 23. "%02d" pads, so 7 becomes "07".
		for (int i = 0; i < 60; ++i) {
			if (i < 24) {
				hours[i] = String.format("%02d", i);
			}
			minutes[i] = String.format("%02d", i);
			seconds[i] = String.format("%02d", i);
		}

		addColumn(hours, 80, 225);
		addColumn(minutes, 80, 225);
		addColumn(seconds, 80, 225);

		if (enabledMask != null) {
			// A null mask shows every hour; a short mask leaves the hours past its end shown.
			for (int h = 0; h < 24 && h < enabledMask.length; ++h) {
				if (!enabledMask[h]) {
					// INVISIBLE, not GONE: the hour keeps its row, so positions still equal hours
					// and the column can still select it.
					setItemVisibility(0, h, View.INVISIBLE);
				}
			}
		}

		// Goes through super so this internal handler stays installed; the overridden setter
		// only stores the outside listener.
		super.setOnPostionChangedListener(new OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int index, int position) {
				// Column order follows addColumn: 0 hours, 1 minutes, 2 seconds.
				switch (index) {
				case 0:
					selectedHour = position;
					break;
				case 1:
					selectedMinute = position;
					break;
				case 2:
					selectedSecond = position;
					break;
				}

				if (listener2 != null) {
					listener2.onPositionChanged(index, position);
				}
			}
		});
	}

	public int getHour() {
		return selectedHour;
	}

	public int getMinute() {
		return selectedMinute;
	}

	public int getSecond() {
		return selectedSecond;
	}

	/**
	 * getHour changes only once the column reports the new position.
	 */
	public void setHour(int hour) {
		setColumnPosition(0, hour);
	}

	public void setMinute(int minute) {
		setColumnPosition(1, minute);
	}

	public void setSecond(int second) {
		setColumnPosition(2, second);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same height as the 225 dp columns, as in DatePickerView.
		int height = (int) (DensityUtil.getScreenDensity(getContext()) * 225);
		// Keeps the parent's mode and replaces only the size; at density 2 the height is 450 px.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setOnPostionChangedListener(OnPositionChangedListener listener) {
		this.listener2 = listener;
	}
}
