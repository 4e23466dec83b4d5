/*
 * Turns numeric NAT types and disconnect reason codes into localized messages, each looked up
 * through StringUtils.getString by resource id. Some messages are format strings filled with the
 * OEM display name from OemStrings, and one is filled with a duration taken from the disconnect
 * info. getFenUnavailableMessage chooses between two messages using FenUtils.isFenAvailable on the
 * mask, and builds the second with getNatTypeName. The methods keep no state, so they can be
 * called in any order.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.zennenor.android.redx.FenUtils;
import com.zennenor.android.redx.RDisconnectInfo;
import com.matrixnetwork.android.matrixvideo.R;

/**
 * A class to handle disconnection reasons.
 * 
 */
public class DisconnectReasons {
	private static final String TAG = "e";

	/**
	 * Types 1 through 7 each get their own string. Any other value, including 0 or a negative
	 * number, keeps the initial NAT_TYPE_UNKNOWN id.
	 */
	public static String getNatTypeName(int natType) {
		int resId = R.string.NAT_TYPE_UNKNOWN;

		switch (natType) {
		case 1:
			resId = R.string.NAT_TYPE_1;
			break;
		case 2:
			resId = R.string.NAT_TYPE_2;
			break;
		case 3:
			resId = R.string.NAT_TYPE_3;
			break;
		case 4:
			resId = R.string.NAT_TYPE_4;
			break;
		case 5:
			resId = R.string.NAT_TYPE_5;
			break;
		case 6:
			resId = R.string.NAT_TYPE_6;
			break;
		case 7:
			resId = R.string.NAT_TYPE_7;
			break;
		default:
			break;
		}

		return StringUtils.getString(resId);
	}

	/**
	 * When the mask check fails, the FOR_THEM message takes only the OEM name. Otherwise the
	 * FOR_ME message takes the OEM name and the NAT type name, so natType 3 fills the second
	 * placeholder with the NAT_TYPE_3 text.
	 */
	public static String getFenUnavailableMessage(int natType, int mask) {
		if (!FenUtils.isFenAvailable(mask)) {
			return String.format(StringUtils.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_THEM_MSG), OemStrings.getOemDisplayName());
		} else {
			return String.format(StringUtils.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_ME_MSG), OemStrings.getOemDisplayName(),
					getNatTypeName(natType));
		}
	}

	/**
	 * Each case either sets resId and breaks to the shared lookup at the end, or returns a
	 * formatted string at once. Codes that are not listed, such as 9 or 18, fall to default and
	 * yield RS_DISCONNECTED. The info argument is read only for code 1012.
	 */
	public static String getDisconnectMessage(int reason, RDisconnectInfo info) {
		int resId = R.string.RS_DISCONNECTED;
		switch (reason) {
		// The default label comes first, but a switch still tries every explicit case label before
		// it, so its position does not change which case matches.
		default:
			return StringUtils.getString(resId);

		case -1000:
			resId = R.string.RS_UNSUPPORTED_PRODUCT;
			break;

		// The texts for -101 to -103 and for -301 and -302 are format strings that take the OEM
		// display name. Codes -104 and -105 are plain lookups.
		case -101: {
			String text = StringUtils.getString(R.string.RS_FEN_ERROR_1);
			return String.format(text, OemStrings.getOemDisplayName());
		}
		case -102: {
			String text = StringUtils.getString(R.string.RS_FEN_ERROR_2);
			return String.format(text, OemStrings.getOemDisplayName());
		}
		case -103: {
			String text = StringUtils.getString(R.string.RS_FEN_ERROR_3);
			return String.format(text, OemStrings.getOemDisplayName());
		}
		case -104: {
			resId = R.string.RS_FEN_ERROR_4;
			break;
		}
		case -105: {
			resId = R.string.RS_FEN_ERROR_5;
			break;
		}
		case -301: {
			String text = StringUtils.getString(R.string.RS_FEN_ERROR_201);
			return String.format(text, OemStrings.getOemDisplayName());
		}
		case -302: {
			String text = StringUtils.getString(R.string.RS_FEN_ERROR_202);
			return String.format(text, OemStrings.getOemDisplayName());
		}

		case 1:
			resId = R.string.RS_WHYDISCONNECT_REASON_1;
			break;
		case 2:
			resId = R.string.RS_WHYDISCONNECT_REASON_2;
			break;
		case 3:
			resId = R.string.RS_WHYDISCONNECT_REASON_3;
			break;
		case 4:
			resId = R.string.RS_WHYDISCONNECT_REASON_4;
			break;
		case 5:
			resId = R.string.RS_WHYDISCONNECT_REASON_5;
			break;
		case 6:
			resId = R.string.RS_WHYDISCONNECT_REASON_6;
			break;
		case 7:
			resId = R.string.RS_WHYDISCONNECT_REASON_7;
			break;
		case 8:
			resId = R.string.RS_WHYDISCONNECT_REASON_8;
			break;

		case 10:
			resId = R.string.RS_WHYDISCONNECT_REASON_10;
			break;
		case 11:
			resId = R.string.RS_WHYDISCONNECT_REASON_11;
			break;
		case 12:
			resId = R.string.RS_WHYDISCONNECT_REASON_12;
			break;
		case 13:
			resId = R.string.RS_WHYDISCONNECT_REASON_13;
			break;
		case 14:
			resId = R.string.RS_WHYDISCONNECT_REASON_14;
			break;
		case 15:
			resId = R.string.RS_WHYDISCONNECT_REASON_15;
			break;
		case 16:
			resId = R.string.RS_WHYDISCONNECT_REASON_16;
			break;
		case 17:
			resId = R.string.RS_WHYDISCONNECT_REASON_17;
			break;

		case 20:
			resId = R.string.RS_WHYDISCONNECT_REASON_20;
			break;
		case 21:
			resId = R.string.RS_WHYDISCONNECT_REASON_21;
			break;
		case 22:
			resId = R.string.RS_WHYDISCONNECT_REASON_22;
			break;
		case 23:
			resId = R.string.RS_WHYDISCONNECT_REASON_23;
			break;
		case 24:
			resId = R.string.RS_WHYDISCONNECT_REASON_24;
			break;
		case 25:
			resId = R.string.RS_WHYDISCONNECT_REASON_25;
			break;
		case 26:
			resId = R.string.RS_WHYDISCONNECT_REASON_26;
			break;
		case 27:
			resId = R.string.RS_WHYDISCONNECT_REASON_27;
			break;
		case 28:
			resId = R.string.RS_WHYDISCONNECT_REASON_28;
			break;
		case 29:
			resId = R.string.RS_WHYDISCONNECT_REASON_29;
			break;
		case 30:
			resId = R.string.RS_WHYDISCONNECT_REASON_30;
			break;
		case 31:
			resId = R.string.RS_WHYDISCONNECT_REASON_31;
			break;

		// Several codes share one string: 1000 pairs with 32, 1006 with 38, and 1001 to 1005 map
		// to 33 to 37 in order, so 1003 shows the same text as 35.
		case 1000:
		case 32:
			resId = R.string.RS_WHYDISCONNECT_REASON_32;
			break;
		case 33:
			resId = R.string.RS_WHYDISCONNECT_REASON_33;
			break;
		case 34:
			resId = R.string.RS_WHYDISCONNECT_REASON_34;
			break;
		case 35:
			resId = R.string.RS_WHYDISCONNECT_REASON_35;
			break;
		case 36:
			resId = R.string.RS_WHYDISCONNECT_REASON_36;
			break;
		case 37:
			resId = R.string.RS_WHYDISCONNECT_REASON_37;
			break;
		case 38:
		case 1006:
			resId = R.string.RS_WHYDISCONNECT_REASON_38;
			break;

		case 1100:
			resId = R.string.RS_WHYDISCONNECT_REASON_1100;
			break;
		case 1101:
			resId = R.string.RS_WHYDISCONNECT_REASON_1101;
			break;
		case 1102:
			resId = R.string.RS_WHYDISCONNECT_REASON_1102;
			break;
		case 1005:
			resId = R.string.RS_WHYDISCONNECT_REASON_37;
			break;
		case 1004:
			resId = R.string.RS_WHYDISCONNECT_REASON_36;
			break;
		case 1003:
			resId = R.string.RS_WHYDISCONNECT_REASON_35;
			break;
		case 1002:
			resId = R.string.RS_WHYDISCONNECT_REASON_34;
			break;
		case 1001:
			resId = R.string.RS_WHYDISCONNECT_REASON_33;
			break;
		case 1010:
			resId = R.string.RS_WHYDISCONNECT_REASON_1010;
			break;
		case 1011:
			resId = R.string.RS_WHYDISCONNECT_REASON_1011;
			break;
		// The tryAfter value is formatted by TimeFormatter. When info is null the placeholder gets
		// an empty string, so the message is still built rather than failing.
		case 1012:
			String infoText = "";
			if (info != null) {
				infoText = TimeFormatter.formatDuration(info.getTryAfter());
			}
			resId = R.string.RS_WHYDISCONNECT_REASON_1012;
			return String.format(StringUtils.getString(resId), infoText);
		case 1013:
			resId = R.string.RS_WHYDISCONNECT_REASON_1013;
			break;
		}

		// Only the cases that break out of the switch reach this line.
		return StringUtils.getString(resId);
	}
}
