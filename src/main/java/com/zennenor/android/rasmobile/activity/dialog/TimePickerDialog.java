/*
 * Builds a dialog for picking an hour, minute and second with a TimeWheelView, shown through
 * DialogManager when no other managed dialog is up. The constructors only store the start values,
 * the button text and the listener. show() builds the views each time the manager asks for the
 * dialog. Three labelled boxes above the wheel display each value as its axis moves, and the
 * positive button passes the wheel's final values to the listener.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager.DialogProvider;
import com.zennenor.android.rasmobile.activity.wheel.widget.TimeWheelView;
import com.zennenor.android.rasmobile.activity.wheel.WheelView;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TimePickerDialog {
	static final String TAG = "m";

	Context context;
	int hour;
	int minute;
	int second;
	String positiveText;
	String negativeText;
    
	OnTimeSetListener listener;

	/**
	 * Passed to TimeWheelView unchanged; null unless the seven-argument constructor is used.
	 */
	boolean []enabledMask = null;

	public TimePickerDialog( Context context
				            ,int hour
				            ,int minute
				            ,int second
				            ,String positiveText
				            ,OnTimeSetListener listener) {
        this.context = context;
        this.hour   = hour;
        this.minute = minute;
        this.second = second;
        this.positiveText = positiveText;
        // The negative button text is always the Cancel string from resources, whichever
        // constructor runs.
        this.negativeText = context.getString(R.string.RS_CANCEL);
        this.listener = listener;
    }

	public TimePickerDialog( Context context
				            ,int hour
				            ,int minute
				            ,int second
				            ,String positiveText
				            ,OnTimeSetListener listener
				            ,boolean []enabledMask) {
        this.context = context;
        this.hour   = hour;
        this.minute = minute;
        this.second = second;
        this.positiveText = positiveText;
        this.negativeText = context.getString(R.string.RS_CANCEL);
        this.listener = listener;
        this.enabledMask = enabledMask;
    }

	public void show() {
		// Created outside the provider and captured by it; it wraps the whole content and becomes
		// the dialog's custom view.
		final LinearLayout pickerLayout = new LinearLayout(context);
		DialogManager.getInstance().show(new DialogProvider() {
			@Override
			public Dialog createDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The title is the same resource for every caller; only the positive button text
				// varies.
				builder.setTitle(R.string.RS_SEARCH);

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout timeLayout = new RelativeLayout(context);
				LinearLayout timePicker = new LinearLayout(context);

				String []strLabel = {"Hour", "Minute", "Second"};

				// Sixty dp converted to pixels sets each value box's height, and half of it sets
				// the text size in raw pixels (unit 0); if it comes to 90 px, the value text is 45
				// px.
				int pixels = ScreenUtils.dpToPixels(60.0F);

				TextView []time = new TextView[3];

				// Each pass builds one column, a name label over a value text, and stores the
				// value text in time[i] so the wheel listener can fill it.
				for (int i=0; i < 3; ++i) {
					LinearLayout da = new LinearLayout(context);
					da.setOrientation(LinearLayout.VERTICAL);
					TextView si_di = new TextView(context);
					si_di.setText(strLabel[i]);
					si_di.setGravity(Gravity.CENTER);
					si_di.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
					si_di.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					da.addView(si_di);
					TextView tw = new TextView(context);
					tw.setGravity(Gravity.CENTER_HORIZONTAL);
					tw.setTextSize(0, pixels*5/10);
					tw.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
					tw.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, pixels));

					da.addView(tw);
					time[i] = tw;

					// The column is 2 px narrower than w and gets a 1 px margin on each side, so
					// each column still spans exactly w pixels.
					int w = ScreenUtils.dpToPixels(80.0F);
					LinearLayout.LayoutParams layoutParams =
							new LinearLayout.LayoutParams(w-2 , LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(1, 0, 1, 0);
					da.setLayoutParams(layoutParams);
					da.setBackgroundColor(Color.argb(0xbb, 0x55, 0x55, 0x55));

					timePicker.addView(da);    
				}      

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT); 
				params.setMargins(0, ScreenUtils.dpToPixels(10.0F), 0, ScreenUtils.dpToPixels(10.0F));
				timePicker.setLayoutParams(params);

				timeLayout.addView(timePicker);
				layout.addView(timeLayout);

				LinearLayout pickerHolder = new LinearLayout(context);

				final TimeWheelView wheelView = new TimeWheelView(context, enabledMask);
				wheelView.setHour(hour);
				wheelView.setMinute(minute);
				wheelView.setSecond(second);
				wheelView.setEnabled(true);
				// Only the box of the moved axis is rewritten, using the wheel's current value for
				// that axis rather than the raw position argument.
				wheelView.setOnPostionChangedListener(new WheelView.OnPositionChangedListener() {
					@Override
					public void onPositionChanged(int axis, int position) {
						// axis 0: hour, 1: minute, 2: second
						if (axis == 0) {
							time[0].setText("" + wheelView.getHour());
						}
						else if (1 == axis) {
							time[1].setText("" + wheelView.getMinute());
						}
						else if (2 == axis) {
							time[2].setText("" + wheelView.getSecond());
						}
					}
				});

				// 视图容器
				pickerHolder.addView(wheelView);
				layout.addView(pickerHolder);

				pickerLayout.addView(layout);

				builder.setView(pickerLayout);

				builder.setPositiveButton(positiveText, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog closes before the listener runs, and the values are
								// read from the wheel at click time, not taken from the
								// constructor's start values.
								dialog.dismiss();
								listener.onTimeSet(wheelView.getHour(),wheelView.getMinute(),wheelView.getSecond());
							}
						});

				builder.setNegativeButton(negativeText, 
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
					}
				});


				return builder.create();
			}
		});
	}

	// the callback received when the user "sets" the TimePickerDialog in the dialog
	public interface OnTimeSetListener {
		void onTimeSet(int h, int m, int s);
	}

}
