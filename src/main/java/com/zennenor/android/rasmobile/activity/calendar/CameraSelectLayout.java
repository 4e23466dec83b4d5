/*
 * Builds a grid of numbered camera toggle buttons, eight per row, under an "all" check item, and
 * reports which cameras are picked. The constructor builds rows through createRow, hides the
 * buttons past the camera count, then seeds the selection from the given array. checkedCount is
 * shared by the all-item listener and onClick, and the all-item is checked when that counter
 * equals cameraCount. Button i stands for camera i, and only the first cameraCount buttons are
 * read back.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CameraSelectLayout extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Number of real cameras; cameraButtons can hold more, since every row gets eight buttons.
	 */
	private int cameraCount = 0;
	private Context context = null;
	/**
	 * Running count of selected buttons; if it drifts from the real selection, the all-item shows
	 * the wrong state.
	 */
	private int checkedCount = 0;

	private CheckableItem allCheckBox = null;
	private ArrayList<Button> cameraButtons = new ArrayList<Button>();

	public CameraSelectLayout(Context context, int count,
			boolean[] selectedList) {
		super(context);
		this.context = context;
		this.cameraCount = count;

		Resources res = getResources();
		DisplayMetrics metics = res.getDisplayMetrics();

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ColorResolver.getColor(0xAB15A8));

		allCheckBox = new CheckableItem(context, true,
				new CheckableItem.OnCheckChangeListener() {
					@Override
					public void onCheckChanged(boolean checked) {
						// Checking selects every real button, and the loop leaves checkedCount at
						// cameraCount; unchecking clears them and zeroes the counter.
						if (checked) {
							checkedCount = 0;
							for (; checkedCount < cameraCount; ++checkedCount) {
								cameraButtons.get(checkedCount).setSelected(
										true);
							}
						} else {
							for (int i = 0; i < cameraCount; ++i) {
								cameraButtons.get(i).setSelected(false);
							}
							checkedCount = 0;
						}
					}
				});
		allCheckBox.setText(res.getString(R.string.RS_ALL));
		allCheckBox.setTextColor(ColorResolver.getColor(0xAB1D20));
		allCheckBox.setTextMarginRight((int) (8 * metics.density));
		allCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams allCheckBoxParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		allCheckBoxParams.setMargins(0, (int) (8 * metics.density), 0,
				(int) (8 * metics.density));
		this.addView(allCheckBox, allCheckBoxParams);

		int leftCount = cameraCount;
		// A do-while adds at least one row even for zero cameras. With 11 cameras leftCount goes
		// 11, 3, -5, giving two rows and 16 buttons.
		do {
			this.addView(createRow(context, cameraButtons));
			leftCount -= 8;
		} while (leftCount > 0);

		// hide the unused buttons of the last row
		leftCount += cameraButtons.size();
		// leftCount is back to cameraCount here (for 11 cameras, -5 + 16 = 11), so buttons 11 to
		// 15 are hidden; INVISIBLE keeps their space, so columns stay aligned.
		for (int i = leftCount; i < cameraButtons.size(); ++i) {
			cameraButtons.get(i).setVisibility(View.INVISIBLE);
		}

		// affects all check status
		boolean checked = true;
		// A null array counts as all selected; otherwise the first count entries are read, so the
		// array must be at least that long.
		if (selectedList != null) {
			for (int i = 0; i < count; ++i) {
				if (selectedList[i] == false) {
					checked = false;
					break;
				}
			}
		}

		allCheckBox.setChecked(checked);

		if (allCheckBox.getChecked()) {
			for (int i = 0; i < cameraCount; ++i) {
				cameraButtons.get(i).setSelected(true);
			}
			// When the list is only partly selected, checkedCount is set below to the real
			// number of selected buttons. After that, onClick counts from there.
			checkedCount = cameraCount;
		} else {
			checkedCount = 0;
			for (int i = 0; i < cameraCount; ++i) {
				if (selectedList != null) {
					cameraButtons.get(i).setSelected(selectedList[i]);
					if (selectedList[i]) {
						++checkedCount;
					}
				} else {
					cameraButtons.get(i).setSelected(false);
				}
			}
		}
	}

	public LinearLayout createRow(Context context,
			ArrayList<Button> cameraButtons) {
		Resources res = getResources();
		DisplayMetrics metics = res.getDisplayMetrics();

		LinearLayout layout = new LinearLayout(context);

		int cameraCount = cameraButtons.size();
		// Labels are 1-based and continue from earlier rows: the second row, built when 8 buttons
		// exist, shows 9 to 16.
		int headCount = cameraCount + 1;

		int containerWidth = ScreenUtils.getScreenWidth()
				- ScreenUtils.dpToPixels(16 * 2);

		// Screen width less 16dp per side, split into eight columns, less 8dp for the 4dp margin
		// on each side of a button.
		int buttonSide = (containerWidth / 8) - ScreenUtils.dpToPixels(8);

		for (int i = 0; i < 8; ++i) {
			Button button = new Button(context, null,
					android.R.attr.textAppearanceButton);
			button.setBackgroundResource(R.drawable.mint_default_btn);
			button.setTextColor(getResources().getColorStateList(
					R.color.mint_default_btn_text));
			button.setClickable(true);
			button.setFocusable(true);
			button.setSingleLine();
			button.setFocusableInTouchMode(false);
			button.setSelected(false);
			button.setTypeface(FontUtil.getTypeface(0));
			button.setGravity(Gravity.CENTER);
			button.setText(String.valueOf(headCount + i));
			button.setOnClickListener(this);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					buttonSide, buttonSide);
			buttonParams.weight = 1;
			buttonParams.gravity = Gravity.CENTER;
			buttonParams.setMargins((int) (4 * metics.density), 0,
					(int) (4 * metics.density), 0);

			button.setPadding(0, 0, 0, 0);
			button.setLayoutParams(buttonParams);
			layout.addView(button);
			cameraButtons.add(button);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (16 * metics.density), 0,
				(int) (16 * metics.density), (int) (8 * metics.density));
		layout.setLayoutParams(layoutParams);

		return layout;
	}

	/**
	 * Only the first cameraCount buttons are checked, so hidden padding buttons never count.
	 */
	public boolean isNoneSelected() {
		for (int i = 0; i < this.cameraCount; ++i) {
			if (this.cameraButtons.get(i).isSelected()) {
				return false;
			}
		}
		return true;
	}

	public boolean[] getSelectedCameraList() {
		boolean[] selectedCameraList = new boolean[cameraCount];
		for (int i = 0; i < cameraCount; ++i) {
			selectedCameraList[i] = this.cameraButtons.get(i).isSelected();
		}
		return selectedCameraList;
	}

	@Override
	public void onClick(View v) {
		// The new state comes from the view before it changes; the counter moves by one that way,
		// and the all-item is checked only when every camera is selected.
		boolean selection = !v.isSelected();
		checkedCount += selection ? 1 : -1;
		allCheckBox.setChecked(checkedCount == cameraCount);

		v.setSelected(selection);
	}

	/**
	 * Does nothing if allCheckBox has not been created.
	 */
	public void setCheckText(String text) {
		if (this.allCheckBox == null) {
			return;
		}

		this.allCheckBox.setText(text);
	}
}
