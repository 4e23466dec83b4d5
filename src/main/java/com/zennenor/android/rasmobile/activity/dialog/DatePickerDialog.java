/*
 * Builds a date dialog around a wheel-based DatePickerView and hands the chosen year, month and
 * day to a Callback when the positive button is pressed. The constructor only stores the starting
 * date, labels and callback. show builds the view tree inside the DialogManager provider: a header
 * row of three labelled readouts above the picker. The picker's position listener copies the
 * current year, month or day into the matching readout, so the header follows the wheels, while
 * Cancel simply closes the dialog.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressWarnings({"deprecation", "unused"})
public class DatePickerDialog {

	static final String TAG = TimePickerDialog.class.getSimpleName();

	// Set once by the constructor and read when show builds the dialog; the negative label always
	// comes from RS_CANCEL.
	Context context;
	int year;
	int month;
	int day;
	String positiveLabel;
	String negativeLabel;
	Callback callback;

	public interface Callback
	{
		void onDateSet(int year, int month, int day);
	}

	public DatePickerDialog(Context context, int year, int month, int day, String positiveLabel, Callback callback)
	{
		this.context = context;
		this.year = year;
		this.month = month;
		this.day = day;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = context.getString(R.string.RS_CANCEL);
		this.callback = callback;
	}

	public void show() {

		// root is created once for each show call and becomes the dialog's content view, holding
		// the layout built in createDialog.
		final LinearLayout root= new LinearLayout(context);

		DialogManager.getInstance().show(new DialogManager.DialogProvider() {
			@Override
			public Dialog createDialog() {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.RS_SEARCH);

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout headerLayout = new RelativeLayout(context);

				LinearLayout dataLayout = new LinearLayout(context);

				int indicatorHeight = ScreenUtils.dpToPixels(60.0F);
				String dataLabels[] = new String[] {"Year", "Month", "Day"};
				TextView dataViews[] = new TextView[3];
				for ( int i=0; i<3; i++ ) {
					LinearLayout node = new LinearLayout(context);
					node.setOrientation(LinearLayout.VERTICAL);

					TextView label = new TextView(context);
					label.setText(dataLabels[i]);
					label.setGravity(Gravity.CENTER);
					label.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					label.setLayoutParams(labelParams);
					node.addView(label);

					TextView dataView = new TextView(context);
					dataView.setGravity(Gravity.CENTER_HORIZONTAL);
					// Readout text is half the row height in pixels: on a screen where 60 dp is
					// 120 px, (120 * 5) / 10 gives 60 px text.
					dataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (indicatorHeight * 5)/10);
					dataView.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
					LinearLayout.LayoutParams dataViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight);
					dataView.setLayoutParams(dataViewParams);
					node.addView(dataView);
					dataViews[i] = dataView;

					// Each column is 80 dp minus 2 px wide, and the 1 px margins on both sides
					// restore the full width while leaving a 2 px gap between neighbouring
					// columns.
					int nodeWidth = ScreenUtils.dpToPixels(80.0F);
					LinearLayout.LayoutParams nodeParams = new LinearLayout.LayoutParams(nodeWidth-2, ViewGroup.LayoutParams.WRAP_CONTENT);
					nodeParams.setMargins(1,0,1,0);
					node.setLayoutParams(nodeParams);
					node.setBackgroundColor(Color.argb(0xbb,0x55,0x55,0x55));

					dataLayout.addView(node);
				}

				RelativeLayout.LayoutParams dataLayoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The readout row is centred in the header, with 10 dp of space above and below.
				dataLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				dataLayoutParams.setMargins(0, ScreenUtils.dpToPixels(10.0F), 0, ScreenUtils.dpToPixels(10.0F) );
				dataLayout.setLayoutParams(dataLayoutParams);
				headerLayout.addView(dataLayout);
				layout.addView(headerLayout);

				LinearLayout bodyLayout = new LinearLayout(context);
				final com.zennenor.android.rasmobile.activity.wheel.DatePickerView picker = new com.zennenor.android.rasmobile.activity.wheel.DatePickerView(context);
				picker.setYear(year);
				picker.setMonth(month);
				picker.setDay(day);
				picker.setEnabled(true);
				// index names the wheel, with 0 for year, 1 for month and 2 for day; the readouts
				// get text only from this listener, which is attached after the starting values
				// are set.
				picker.setOnPostionChangedListener(new com.zennenor.android.rasmobile.activity.wheel.WheelView.OnPositionChangedListener() {
					@Override
					public void onPositionChanged(int index, int position) {
						if ( index == 0 )
							dataViews[0].setText(""+picker.getYear());
						else if ( 1 == index )
							dataViews[1].setText(""+picker.getMonth());
						else if ( 2 == index )
							dataViews[2].setText(""+picker.getDay());
					}
				});
				bodyLayout.addView(picker);

				layout.addView(bodyLayout);

				root.addView(layout);
				builder.setView(root);

				// Reports the picker's values at the moment of the click, not the ones passed to
				// the constructor; callback is called without a null check.
				builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onDateSet(picker.getYear(), picker.getMonth(), picker.getDay());
					}
				});

				builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return builder.create();
			}
		});
	}
}
