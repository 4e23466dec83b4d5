/*
 * Maps pixel format codes 0, 1 and 2 to display names; any other code gives "UNKNOWN".
 */
package com.zennenor.android.redx;

public class PixelFormat {
    public static String formatName(int format) {
        switch (format) {
        case 0: return "RGB32";
        case 2: return "YUV420";
        case 1: return "RGB565";
        }
        
        return "UNKNOWN";
    }
}
