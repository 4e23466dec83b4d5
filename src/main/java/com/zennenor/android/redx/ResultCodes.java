/*
 * Reports whether a result code is one of two special values, 35 or 1003.
 */
package com.zennenor.android.redx;

public class ResultCodes {
    public static boolean isSpecialCode(int resultCode) {
    	switch(resultCode) {
    	case 35:
    	case 1003:
    		return true;
    	default: return false;
    	}
    }
}
