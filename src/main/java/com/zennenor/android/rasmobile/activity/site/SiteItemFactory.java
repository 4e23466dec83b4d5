/*
 * Builds the rows of the site settings screen: switch, edit and text items. Each row gets the
 * caller's id and label, plus LinearLayout parameters that fill the width and leave a 1 px bottom
 * margin between stacked rows. Row height differs by kind: 64 dp for a switch, 100 dp for an edit
 * field, and the content height for a text row.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.listitem.EditTextItem;
import com.zennenor.android.rasmobile.activity.listitem.TitleItem;
import com.zennenor.android.rasmobile.util.ScreenUtils;

public class SiteItemFactory {

	/**
	 * Site 설정 화면 Switch를 만들어 줍니다
	 */
	public static CheckableItem createSwitchItem(Context context, int id, String text, boolean isChecked,
			CheckableItem.OnCheckChangeListener monitor) {
		CheckableItem switchItem = new CheckableItem(context,isChecked,monitor);
		switchItem.setId(id);
		switchItem.setText(text);
		// The margin is in pixels, not dp, so the gap stays 1 px at every density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(64));
		params.setMargins(0, 0, 0, 1);
		switchItem.setLayoutParams(params);
		return switchItem;
	}
	/**
	 * Plain text entry: delegates with the number and encrypted flags both false and passes the
	 * watcher on.
	 */
	public static EditTextItem createEditItem(Context context, int id, String text, String hint,
			TextWatcher textWatcher) {
		return createConfiguredEditItem(context, id, text, hint, false, false, textWatcher);
	}
	/**
	 * Site 설정 화면 Edit를 만들어 줍니다
	 */
	public static EditTextItem createConfiguredEditItem(Context context, int id, String text, String hint, boolean isNumber,
													   boolean isEncrypted, TextWatcher textWatcher) {
		EditTextItem editText = new EditTextItem(context);
		editText.setId(id);
		editText.setText(text);
		editText.setEditTextHint(hint);
		// Each option setter is called only when its flag is true, so a false flag leaves the
		// EditTextItem's own default in place; a null watcher is skipped.
		if (isNumber) {
			editText.setEditTextAsNumber(isNumber);
		}
		if (isEncrypted) {
			editText.setEditTextAsCrypto(isEncrypted);
		}
		if (textWatcher != null) {
			editText.addTextWatcher(textWatcher);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(100));
		params.setMargins(0, 0, 0, 1);
		editText.setLayoutParams(params);
		return editText;
	}
	/**
	 * Site 설정 화면 Text를 만들어 줍니다
	 */
	public static TitleItem createTextItem(Context context, int id, String text) {
		TitleItem textItem = new TitleItem(context);
		textItem.setId(id);
		textItem.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 1);
		textItem.setLayoutParams(params);
		return textItem;
	}
}
