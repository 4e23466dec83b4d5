/*
 * A Button that keeps a checked flag and mirrors it into the view's selected state, which the
 * check-box background drawable can use to pick its image.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.widget.Button;

import com.matrixnetwork.android.matrixvideo.R;

public class CheckBoxButton extends Button {
    private boolean checked = false;

    public CheckBoxButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.mint_check_box);
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(this.checked);
    }
}
