/*
 * Builds a scrollable list of alarm-output rows, each with a label and an On/Off button pair, plus
 * an optional beep row whose On/Off pair reports one all-outputs choice. The constructor calls
 * initialize, which keeps the caller's status array and creates one row per entry of the index
 * table, reading each row's start state from that array. A row click writes the new state into
 * that same array element and then notifies the SelectionListener, so the caller's array and the
 * buttons stay in step without any read-back. The beep row instead keeps its buttons in two fields
 * that its click handlers share.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.matrixnetwork.android.matrixvideo.R;

public class AlarmOutputView extends ScrollView
{

	/**
	 * Callback for row clicks. onAlarmSelected gets the output's array index, which is one lower
	 * than the number on the label, together with the new state. onAllSelected gets the beep row's
	 * choice. Neither is called while the rows are built, only on clicks.
	 */
	public interface SelectionListener 
	{
		public void onAlarmSelected(int alarm, boolean selected);
		public void onAllSelected(boolean selected);
	}
	
	/**
	 * Holds the same array object the caller passed in, not a copy, so every row click changes the
	 * caller's data. It is indexed by output index and stays null until initialize runs.
	 */
	private boolean[] alarmStates = null;
	
	/**
	 * The beep row's buttons. createBeepRow sets them and both of its click handlers read them, so
	 * either handler can update the pair.
	 */
	private Button onButton = null;
	private Button offButton = null;
	
	/**
	 * Builds one output row: a label on the left, a right-aligned panel with On and Off, and click
	 * handlers that set alarmStates[alarmIndex] before calling the listener. alarmIndex must lie
	 * within alarmStates, or the write near the end throws.
	 */
	private RelativeLayout createOutputRow(Context context, final int alarmIndex, final boolean selected, final SelectionListener listener)
	{
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout layout = new RelativeLayout(context);
		{
			TextView text = new TextView(context, null, android.R.attr.textAppearanceMedium);
			text.setTypeface(FontUtil.getTypeface(0));
			// The label and panel ids only need to be unique inside this row's RelativeLayout,
			// because LEFT_OF is resolved among that layout's own children. Every row reuses the
			// same two ids.
			text.setId(11212210);
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setPadding(0, 0, 0, 0);
			// The label is one-based: alarm index 0 shows the RS_ALARM_OUT text followed by " 1".
			text.setText(getResources().getString(R.string.RS_ALARM_OUT) + " " + (alarmIndex+1));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Sizes are given in dp and scaled by density, so at density 2.0 this 10 dp margin is
			// 20 px.
			params.setMargins((int)(10 * metrics.density), 0, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// LEFT_OF keeps a long label from running under the buttons; the label is cut with an
			// ellipsis instead. The panel is added after this line, but RelativeLayout resolves
			// rules at measure time, so the order does not matter.
			params.addRule(RelativeLayout.LEFT_OF, 7824981);
			layout.addView(text, params);
		}
		{
			LinearLayout panel = new LinearLayout(context);
			panel.setId(7824981);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, (int)(10 * metrics.density), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			
			layout.addView(panel, params);
			
			// the row's buttons are kept locally so each row toggles only its own pair
			final Button rowOnButton = new Button(context, null, android.R.attr.textAppearanceButton);			
			rowOnButton.setBackgroundResource(R.drawable.mint_default_btn);
			rowOnButton.setText(getResources().getString(R.string.RS_ON));
			rowOnButton.setTypeface(FontUtil.getTypeface(0));
			rowOnButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
			rowOnButton.setFocusableInTouchMode(false);
			rowOnButton.setFocusable(true);
			rowOnButton.setClickable(true);
			rowOnButton.setGravity(Gravity.CENTER);
			// Each button is 60 dp wide, which is 120 px at density 2.0, so the panel takes 120 dp
			// plus the 10 dp right margin.
			panel.addView(rowOnButton, new LinearLayout.LayoutParams((int)(60 * metrics.density), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			final Button rowOffButton = new Button(context, null, android.R.attr.textAppearanceButton);			
			rowOffButton.setBackgroundResource(R.drawable.mint_default_btn);
			rowOffButton.setText(getResources().getString(R.string.RS_OFF));
			rowOffButton.setTypeface(FontUtil.getTypeface(0));
			rowOffButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
			rowOffButton.setFocusableInTouchMode(false);
			rowOffButton.setFocusable(true);
			rowOffButton.setClickable(true);
			rowOffButton.setGravity(Gravity.CENTER);
			panel.addView(rowOffButton, new LinearLayout.LayoutParams((int)(60 * metrics.density), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			rowOnButton.setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View v)
				{
					// The state is stored before the listener is notified, so a listener that
					// reads the caller's array already sees the new value.
					alarmStates[alarmIndex] = true;						
					rowOnButton.setSelected(true);
					rowOffButton.setSelected(false);
					
					// Typeface 1 marks the chosen button and typeface 0 the other, kept in step
					// with the selected flags.
					rowOnButton.setTypeface(FontUtil.getTypeface(1));
					rowOffButton.setTypeface(FontUtil.getTypeface(0));
					
					if (listener != null)
					{
						listener.onAlarmSelected(alarmIndex, true);
					}
				}
			});
			rowOffButton.setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View v)
				{
					alarmStates[alarmIndex] = false;
					rowOffButton.setSelected(true);
					rowOnButton.setSelected(false);

					rowOffButton.setTypeface(FontUtil.getTypeface(1));
					rowOnButton.setTypeface(FontUtil.getTypeface(0));
					
					if (listener != null)
					{
						listener.onAlarmSelected(alarmIndex, false);
					}
				}
			});
			// Sets the initial state: writes the start value back into the shared array and shows
			// it on the buttons, without calling the listener.
			alarmStates[alarmIndex] = selected;
			rowOnButton.setSelected(selected);
			rowOffButton.setSelected(!selected);

			rowOnButton.setTypeface(FontUtil.getTypeface(rowOnButton.isSelected() ? 1 : 0));
			rowOffButton.setTypeface(FontUtil.getTypeface(rowOffButton.isSelected() ? 1 : 0));
		}
		return layout;
	}
	
	/**
	 * Builds the beep row with the same layout as an output row. Its buttons are stored in
	 * onButton and offButton and report through onAllSelected, and no array entry is touched.
	 * Calling this more than once would repoint the fields to the newest row's buttons.
	 */
	private RelativeLayout createBeepRow(Context context, final SelectionListener listener)
	{
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		RelativeLayout layout = new RelativeLayout(context);
		{
			TextView text = new TextView(context, null, android.R.attr.textAppearanceMedium);
			text.setTypeface(FontUtil.getTypeface(0));
			text.setId(11212210);
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setPadding(0, 0, 0, 0);
			text.setText(getResources().getString(R.string.RS_BEEP));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int)(10 * metrics.density), 0, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, 7824981);
			layout.addView(text, params);
		}
		{
			LinearLayout panel = new LinearLayout(context);
			panel.setId(7824981);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, (int)(10 * metrics.density), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			
			layout.addView(panel, params);
			
			{
				final Button button = new Button(context, null, android.R.attr.textAppearanceButton);			
				button.setBackgroundResource(R.drawable.mint_default_btn);
				button.setText(getResources().getString(R.string.RS_ON));
				button.setTypeface(FontUtil.getTypeface(0));
				button.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
				button.setFocusableInTouchMode(false);
				button.setFocusable(true);
				button.setClickable(true);
				button.setGravity(Gravity.CENTER);

				button.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v)
					{
						// The handler reads the fields rather than locals, so it acts on whichever
						// buttons the fields hold at click time.
						onButton.setSelected(true);
						offButton.setSelected(false);

						onButton.setTypeface(FontUtil.getTypeface(1));
						offButton.setTypeface(FontUtil.getTypeface(0));
						
						if (listener != null)
						{
							listener.onAllSelected(true);
						}
					}
				});
				onButton = button;
				
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(60 * metrics.density), LinearLayout.LayoutParams.WRAP_CONTENT);
				panel.addView(button, params2);
			}
			{
				final Button button = new Button(context, null, android.R.attr.textAppearanceButton);			
				button.setBackgroundResource(R.drawable.mint_default_btn);
				button.setText(getResources().getString(R.string.RS_OFF));
				button.setTypeface(FontUtil.getTypeface(0));
				button.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
				button.setFocusableInTouchMode(false);
				button.setFocusable(true);
				button.setClickable(true);
				button.setGravity(Gravity.CENTER);

				button.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v)
					{
						// Only the selected flags change here; the typefaces are not touched.
						offButton.setSelected(true);
						onButton.setSelected(false);
						
						if (listener != null)
						{
							listener.onAllSelected(false);
						}
					}
				});
				
				offButton = button;

				// This runs only after both fields are set, because onButton was assigned in the
				// block above. The beep row always starts with Off selected.
				onButton.setSelected(false);
				offButton.setSelected(true);
				
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(60 * metrics.density), LinearLayout.LayoutParams.WRAP_CONTENT);
				panel.addView(button, params2);

			}

			// Applies typefaces from the start selection, so Off gets typeface 1 here.
			onButton.setTypeface(FontUtil.getTypeface(onButton.isSelected() ? 1 : 0));
			offButton.setTypeface(FontUtil.getTypeface(offButton.isSelected() ? 1 : 0));
		}
		return layout;
	}
	
	/**
	 * Keeps the status array and adds one vertical LinearLayout as the ScrollView's child, then
	 * appends rows in table order. If either array is null, no output rows are made, though the
	 * beep row can still be added. Each table value must be a valid index into alarmStatusTable. A
	 * value listed twice gives two rows that write the same element.
	 */
	private void initialize(Context context, int [] alarmIndexTable, boolean[] alarmStatusTable, boolean beepEnabled, SelectionListener listener)
	{
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.alarmStates = alarmStatusTable;
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView holds a single direct child, so every row goes into this inner layout.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(layout, params);
		
		setBackgroundColor(Color.TRANSPARENT);
		
		if (this.alarmStates != null && alarmIndexTable != null)
		{
			for(int outputIndex : alarmIndexTable)
			{
				// Each row spans the full width and is 40 dp tall.
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * metrics.density));
				RelativeLayout row = createOutputRow(context, outputIndex, alarmStatusTable[outputIndex], listener);
				layout.addView(row, params2);
			}
		}
		if (beepEnabled)
		{
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * metrics.density));
			RelativeLayout row = createBeepRow(context, listener);
			layout.addView(row, params2);
		}		
	}
	
	/**
	 * Builds every row during construction. The listener may be null, in which case clicks only
	 * update the array and the buttons.
	 */
	public AlarmOutputView(Context context, int [] alarmIndexTable, boolean[] alarmStatusTable, boolean beepEnabled, SelectionListener listener) 
	{
		super(context);
		
		initialize(context, alarmIndexTable, alarmStatusTable, beepEnabled, listener);
	}
}
