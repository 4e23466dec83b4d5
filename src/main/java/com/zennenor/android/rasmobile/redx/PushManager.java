/*
 * Creates one shared RPush lazily, through a holder class, on the first getPushInstance call and
 * returns that same instance to every caller.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.push.RPush;

public class PushManager {
    //----------------------------------------------------------------------------------------------

    private static final class PushHolder {
        private static final RPush instance = new RPush();
    }

    //----------------------------------------------------------------------------------------------

    public static final RPush getPushInstance() {
        return PushHolder.instance;
    }
}
