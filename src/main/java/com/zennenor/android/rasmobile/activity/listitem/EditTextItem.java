/*
 * Builds a form row with a title line above a single-line text field, stacked in a vertical
 * container under a translucent overlay. Each setter finds the title or field by id and does
 * nothing if that view is absent. Setters that change input behaviour act only when passed true,
 * and passing false leaves the field as it is. setEnabled recolours both views, clears their focus
 * and shows the overlay while disabled.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.matrixnetwork.android.matrixvideo.R;

public class EditTextItem extends RelativeLayout {

	private LinearLayout overlay = null;
	private LinearLayout container = null;
	
	public EditTextItem(Context context) {
		
		super(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		//View Init
		overlay = new LinearLayout(context);
		// Black at alpha 19 of 255, a light dim; the container is added before it, so the overlay
		// draws above the container.
		overlay.setBackgroundColor(Color.argb(19, 0, 0, 0));
		overlay.setVisibility(View.GONE);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.TRANSPARENT);
		addView(container, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlay, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		setBackgroundColor(ColorResolver.getColor(11212300));
		
		//Title
		TextView titleView = new TextView(context);
		titleView.setTypeface(FontUtil.getTypeface(0));
		titleView.setId(11212310);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11212310));
		titleView.setTextColor(ColorResolver.getColor(11212310));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(0, 0, 0, 0);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// Zero height with weight 1 on both title and field splits the container's height evenly
		// between them after margins.
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		titleViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		titleViewLayoutParams.weight = 1;
		// At density 2.0 these are 42 pixels left and 20 pixels top.
		titleViewLayoutParams.setMargins((int) (21 * dm.density), (int) (10 * dm.density), 0, 0);
		container.addView(titleView, titleViewLayoutParams);
		
		//Edit
		@SuppressWarnings("unused")
		EditText dummy = new EditText(context);
		EditText editView = new EditText(context);
		// Plain text class without suggestions replaces the default input type; setEditTextAsNumber
		// overwrites it again.
		editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The same number is the id every field setter looks up and the key for the field's size
		// and colour.
		editView.setId(11212311);
		editView.setSingleLine(true);
		editView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11212311));
		editView.setTypeface(FontUtil.getTypeface(0));
		editView.setTextColor(ColorResolver.getColor(11212311));
		editView.setGravity(Gravity.CENTER_VERTICAL);
		// Keeps the RGB bits and sets alpha to 0x80; for example 0xFF333333 becomes 0x80333333.
		editView.setHintTextColor(ColorResolver.getColor(11212311) & 0x00FFFFFF | 0x80000000); // 50% opacity
		editView.setBackgroundResource(R.drawable.mint_editbox_background);
		
		LinearLayout.LayoutParams editViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		editViewLayoutParams.weight = 1;
		editViewLayoutParams.setMargins((int) (20 * dm.density), 0, (int) (20 * dm.density), (int) (8 * dm.density));		
		container.addView(editView, editViewLayoutParams);
	}
	
	public void addTextWatcher(TextWatcher watcher) {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			((EditText) editView).addTextChangedListener(watcher);
		}
	}
	/**
	 * Returns an empty string when the field cannot be found.
	 */
	public String getEditText() {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			EditText editText = ((EditText) editView);
			return editText.getText().toString();
		}
		
		return "";
	}
	public void setEditText(String text) {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			((EditText) editView).setText(text);
		}
	}
	/**
	 * Passing false does nothing, so masking set earlier is not removed. The IME options are
	 * replaced by the no-extract flag, which keeps the keyboard from opening a full-screen editing
	 * view.
	 */
	public void setEditTextAsCrypto(boolean crypto) {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			if (crypto) {
				EditText pwView = (EditText) editView;
				pwView.setTransformationMethod(new PasswordTransformationMethod());
				pwView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			}
		}
	}
	/**
	 * Replaces the whole input type, so the no-suggestions flag from the constructor is lost;
	 * passing false leaves the type unchanged.
	 */
	public void setEditTextAsNumber(boolean number) {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			if (number) {
				((EditText) editView).setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
	}
	/**
	 * Replaces every existing input filter with one length filter; a length of 0 lets no
	 * characters be entered.
	 */
	public void setEditTextCharacterLimit(int length) {
		
		View editView = findViewById(11212311);
		if (editView != null) {

			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(length);
			((EditText) editView).setFilters(fArray);
		}
	}
	
	public void setEditTextHint(String text) {
		
		View editView = findViewById(11212311);
		if (editView != null) {
			
			((EditText) editView).setHint(text);
		}
	}
	
	/**
	 * When disabled, both title and field take their colour from one shared key, lose focus, and
	 * the overlay is shown; enabling restores each view's own colour key.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		View editView = findViewById(11212311);
		if (editView != null) {
			
			editView.setEnabled(enabled);
			if (!enabled) editView.clearFocus();
			
			int textColor = enabled
					? ColorResolver.getColor(11212311)
					: ColorResolver.getColor(11211414);
			
			((EditText) editView).setTextColor(textColor);
			editView.setEnabled(enabled);
		}
		
		View titleView = findViewById(11212310);
		if (titleView != null) {
			
			titleView.setEnabled(enabled);
			if (!enabled) titleView.clearFocus();
			
			int textColor = enabled
					? ColorResolver.getColor(11212310)
					: ColorResolver.getColor(11211414);
			
			((TextView) titleView).setTextColor(textColor);
		}
		
		overlay.setVisibility(!enabled ? View.VISIBLE : View.GONE);

		super.setEnabled(enabled);
	}
	
	public void setText(String title) {
		
		View titleView = findViewById(11212310);
		if (titleView != null) {
			
			((TextView) titleView).setText(title);
		}
	}
}
