/*
 * A FrameLayout that lays a clear button over the right edge of a full-size EditText. The button
 * starts invisible. Gaining focus shows it only when text is already present, losing focus hides
 * it, and tapping it empties the field. Typing does not toggle the button here, so callers use the
 * public show and hide methods, and getEditText gives them the field itself.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.matrixnetwork.android.matrixvideo.R;

public class SearchBox extends FrameLayout {
    private EditText editText = null;
    private ImageButton clearButton = null;

    public SearchBox(final Context context) {
        super(context);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        {
            // The local variable shadows the field, and both listeners capture this same instance.
            EditText editText = new EditText(context);
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The button appears on focus only if the field already holds text.
                        if (editText.getText().length() > 0) {
                            showClearButton();
                        }
                    } else {
                        hideClearButton();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(editText, params);

            this.editText = editText;
        }

        {

            ImageButton clearButton = new ImageButton(context);
            clearButton.setBackgroundColor(Color.TRANSPARENT);
            clearButton.setImageResource(R.drawable.mint_btn_clear);
            clearButton.setClickable(true);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text leaves the button visible; hiding it is left to the focus
                    // listener or callers.
                    editText.setText("");
                }
            });
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                // 4 dp converted with the display density and truncated, so a density of 2.75
                // gives an 11 px right margin.
                params.setMargins(0, 0, (int)(metrics.density * 4), 0);
                addView(clearButton, params);
            }
            this.clearButton = clearButton;
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            this.clearButton.setVisibility(View.INVISIBLE);
        }

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    public void hideClearButton() {
        clearButton.setVisibility(View.INVISIBLE);
    }

    public EditText getEditText() {
    	return editText;
    }
}
