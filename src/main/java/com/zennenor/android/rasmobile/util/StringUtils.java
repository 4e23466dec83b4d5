/*
 * Turns resource ids and raw byte buffers into strings. Resource lookup uses the Context stored by
 * setAppContext, and byte decoding uses either UTF-8 or the code page from LocaleHelper.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StringUtils
{

    private static Context appContext;
    private static final String logTag = "m";


    public static String getString(final int resourceId) {

        // Returns null instead of throwing when no context has been set, so callers can receive
        // null labels.
        if (appContext != null)
            return appContext.getString(resourceId);

        return null;

    }


    public static String bytesToString(final byte[] source, final boolean trimNull) {

        final String characterSet;

        if (trimNull == false)
            characterSet = LocaleHelper.getCurrentCodePage().toWindowsDefaultCharSetString();
        else
            characterSet = "UTF-8";

        try {

            if (trimNull) {

                int trimmedLength = source.length;

                // Cuts at the first zero byte: {0x41, 0x42, 0x00, 0x43} decodes as "AB", and a
                // buffer with no zero byte keeps its full length.
                for (int i = 0, sourceLength = source.length; i < sourceLength; i++) {

                    if (source[i] == 0) {
                        trimmedLength = i;
                        break;
                    }

                }

                // A zero in the first byte gives an empty string.
                if (trimmedLength == 0)
                    return "";

                final byte[] trimmedArray = Arrays.copyOf(source, trimmedLength);
                return new String(trimmedArray, characterSet);

            } else
                return new String(source, characterSet);

        } catch (final UnsupportedEncodingException ex) {
            ex.printStackTrace();
            // Falls back to the platform default charset over the whole, untrimmed buffer.
            return new String(source);
        } catch (final NullPointerException ex) {
            ex.printStackTrace();
            // A null source ends here with an empty string.
            return new String();
        }

    }


    public static void setAppContext(final Context context) {
        appContext = context;
    }

}
