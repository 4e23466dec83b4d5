/*
 * Builds a two-row panel for picking a date and a time: a title with a checkable item on top, and
 * date and time buttons below that open picker dialogs. The chosen values live in one RDateTime.
 * Picker callbacks, updateDate/updateTime and setDate/setTime all write into it and then refresh
 * the matching button label through TimeFormatter. While the checkable item is checked, both
 * buttons are disabled, and its listener keeps the checked field current for getChecked. The
 * buttons show no text until one of these setters runs.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.dialog.DatePickerDialog;
import com.zennenor.android.rasmobile.activity.dialog.TimePickerDialog;
import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ViewConstructor")
public class DateTimeView extends LinearLayout {
	private static final String TAG = "k";

	// UI resources
	private Context context						= null;
	private TextView titleView					= null;
	private CheckableItem checkView				= null;
	private Button dateButton					= null;
	private Button timeButton					= null;

	// Object fields
	private RDateTime selectedDateTime			= new RDateTime();
	/**
	 * Starts from the constructor argument; after that only the CheckableItem listener changes it.
	 */
	private boolean checked 					= true;

	public DateTimeView(Context context, boolean check) {
		super(context);
		this.context = context;
		this.checked = check;
		// The check field must be set before buildLayout, because buildLayout passes it to the
		// CheckableItem as its starting state.
		buildLayout();
	}

	private void buildLayout() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ColorResolver.getColor(0xAB15A8));

		LinearLayout dateLayout = new LinearLayout(context);

		// The date row is 45 dp high via ScreenUtils, while the margins below scale by
		// metrics.density directly.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(45.0f));
		lp.weight = 1;
		addView(dateLayout, lp);

		titleView = null;
		titleView = new TextView(context);
		titleView.setId(0xAB1D1F);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTypeface(FontUtil.getTypeface(1));
		// The view id doubles as the key passed to ColorResolver for the text color, so setId has
		// to come first.
		titleView.setTextColor(ColorResolver.getColor(titleView.getId()));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.setMargins((int)(20 * metrics.density), (int)(8 * metrics.density), 0, (int)(8 * metrics.density));
		dateLayout.addView(titleView, lp);

		// Checking disables both buttons and unchecking enables them, and the field is updated so
		// getChecked reports the latest toggle.
		checkView = new CheckableItem(context, checked, new CheckableItem.OnCheckChangeListener() {
			@Override
			public void onCheckChanged(boolean check) {
				checked = check;
				dateButton.setEnabled(!check);
				timeButton.setEnabled(!check);
			}
		});
		checkView.setTextMarginRight((int)(8 * metrics.density));
		checkView.setTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		checkView.setTextColor(ColorResolver.getColor(0xAB1D20));

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp.setMargins(0, (int)(8 * metrics.density), 0, (int)(8 * metrics.density));
		dateLayout.addView(checkView, lp);

		LinearLayout timeLayout = new LinearLayout(context);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(45.0f));
		lp.weight = 1;
		addView(timeLayout, lp);

		LinearLayout lineLayout = new LinearLayout(context);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.setMargins(0,  0, 0, (int)(10 * metrics.density));
		timeLayout.addView(lineLayout, lp);

		// The date dialog opens with the stored year, month and day in whatever convention RDate
		// uses, and updateDate stores what comes back unchanged.
		dateButton = new Button(context, null, android.R.attr.textAppearanceButton);
		dateButton.setBackgroundResource(R.drawable.mint_default_btn);
		dateButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		dateButton.setTypeface(FontUtil.getTypeface(0));
		dateButton.setGravity(Gravity.CENTER);
		dateButton.setClickable(true);
		dateButton.setFocusable(true);
		dateButton.setFocusableInTouchMode(false);
		dateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context,
                    selectedDateTime.getDate().getYear(),
					selectedDateTime.getDate().getMonth(),
					selectedDateTime.getDate().getDay(),
                    getContext().getString(R.string.RS_DONE),
					new DatePickerDialog.Callback() {
						@Override
						public void onDateSet(int year, int month, int day) {
							// Going through updateDate changes the stored date and the button
							// label together.
							updateDate(year, month, day);
						}
					}
				).show();
			}
		});

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins((int)(20 * metrics.density), 0, (int)(4 * metrics.density), 0);
		lineLayout.addView(dateButton, lp);

		timeButton = new Button(context, null, android.R.attr.textAppearanceButton);
		timeButton.setBackgroundResource(R.drawable.mint_default_btn);
		timeButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		timeButton.setTypeface(FontUtil.getTypeface(0));
		timeButton.setGravity(Gravity.CENTER);
		timeButton.setClickable(true);
		timeButton.setFocusable(true);
		timeButton.setFocusableInTouchMode(false);
		timeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(context,
                    selectedDateTime.getTime().getHour(),
					selectedDateTime.getTime().getMinute(),
					selectedDateTime.getTime().getSecond(),
                    getContext().getString(R.string.RS_DONE),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(int hour, int minute, int second) {
							// Same as the date path: updateTime stores the values and relabels the
							// time button.
							updateTime(hour, minute, second);
						}
					}
				).show();
			}
		});

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins((int)(4 * metrics.density), 0, (int)(20 * metrics.density), 0);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER_VERTICAL;
		lineLayout.addView(timeButton, lp);

		// Transparent spacer that shares the second row with the button strip, weighted 3 against
		// the strip's 1.
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.TRANSPARENT);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 3;
		timeLayout.addView(frame, lp);

		// Applies the starting check state to the buttons, matching what the listener does on a
		// toggle.
		if (checkView.getChecked()) {
			dateButton.setEnabled(false);
			timeButton.setEnabled(false);
		}
		else {
			dateButton.setEnabled(true);
			timeButton.setEnabled(true);
		}
	}

	/**
	 * The date is stored before the null guard, so the value is kept even if no button exists;
	 * only the label refresh is skipped.
	 */
	public void updateDate(int year, int month, int day) {
		selectedDateTime.getDate().setDate(year, month, day);
		if (dateButton == null) return ;
		dateButton.setText(TimeFormatter.getInstance().formatDate(selectedDateTime.getDate()));
	}

	public boolean getChecked() {
		return checked;
	}

	/**
	 * The flag passed to formatTime comes from TimeFormatter.isAvailable and is forwarded
	 * unchanged.
	 */
	public void updateTime(int hour, int minute, int second) {
		selectedDateTime.getTime().setTime(hour, minute, second);
		if (timeButton == null) return ;
		timeButton.setText(TimeFormatter.getInstance().formatTime(selectedDateTime.getTime(),
				TimeFormatter.getInstance().isAvailable()));
	}

	/**
	 * Returns the field itself, so a caller's changes alter what the dialogs later open with, but
	 * they do not relabel the buttons.
	 */
	public RDateTime getSelectedDateTime() {
		return selectedDateTime;
	}

    public void setCheckText(String text) {
        if (checkView == null) return ;
        checkView.setText(text);
    }

    /**
     * Replaces the date part through RDateTime.setDate, then relabels the button exactly as
     * updateDate does.
     */
    public void setDate(RDate date) {
        selectedDateTime.setDate(date);
        if (dateButton == null) return ;
        dateButton.setText(TimeFormatter.getInstance().formatDate(selectedDateTime.getDate()));
    }

    public void setTime(RTime time) {
        selectedDateTime.setTime(time);
        if (timeButton == null) return ;
        timeButton.setText(TimeFormatter.getInstance().formatTime(selectedDateTime.getTime(),
                TimeFormatter.getInstance().isAvailable()));
    }

    public void setTitle(String title) {
        if (titleView == null) return ;
        titleView.setText(title);
    }
}
