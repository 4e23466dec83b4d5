package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.widget.FilterImageButton;

/**
 * 패닝/틸팅/줌 등의 기능을 위해 필요한 PTZ버튼을 정의한다.<br>
 * 이 클라스는 PTZ기능수행에 대한 특정상태를 유지하면서, FilterImageButton클라스를 첩부한다.<br>
 * 이 클라스와 관련하여 PtzControlView가 응용된다.(PtzControlView클라스는 참고)
 */
public class PtzButton extends FilterImageButton {
    private static final String TAG = "a";
    /**
     * Stays -1 until setPtzCommand is called; PtzControlView gives its eight arrows the codes 0 to
     * 7.
     */
    private int ptzCommand = -1;

    public PtzButton(Context context) {
        super(context);
    }

    public int getPtzCommand() {
        return ptzCommand;
    }

    public void setPtzCommand(int ptzCommand) {
        this.ptzCommand = ptzCommand;
    }
}
