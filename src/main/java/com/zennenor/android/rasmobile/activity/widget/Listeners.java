/*
 * Holds a shared callback for reporting a changed integer value.
 */
package com.zennenor.android.rasmobile.activity.widget;

public class Listeners {
    public interface ValueListener {
        void onValueChanged(int value);
    }
}
