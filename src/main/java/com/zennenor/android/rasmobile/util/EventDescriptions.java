/*
 * Turns an EventType into the text shown to the user. The one-argument getEventName picks a
 * localized string resource for each known event with a switch, and formats a generic unknown
 * label with the event's integer code for anything else. The two-argument overload decodes text
 * carried in an RString and never consults the switch. Both methods are static and keep no state,
 * so they can be called in any order.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RString;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Locale;

/**
 * Holds only static lookups; the actual text for each resource id comes from
 * StringUtils.getString, so changing a label means editing the string resource, not this class.
 */
public class EventDescriptions {
	
	/**
	 * Each listed constant returns its own string resource straight away, so no case falls through
	 * to another. A null eventType makes the switch throw NullPointerException before any case is
	 * tested, because switching on an enum dereferences it. A constant with no case here compiles
	 * fine and ends up in the default branch.
	 */
	public static String getEventName(EventType eventType) {
		switch(eventType) {
			// The pairing is by resource name only: the number in RS_EVENT_n is the key, not the
			// enum's position. Reordering cases changes nothing, while pointing a case at another
			// resource changes the label shown.
			case DISK_ALMOST_FULL_ON:
				return StringUtils.getString(R.string.RS_EVENT_0);
			case ALARM_IN:
				return StringUtils.getString(R.string.RS_EVENT_1);
			case TEXT_IN:
				return StringUtils.getString(R.string.RS_EVENT_2);
			case MOTION:
				return StringUtils.getString(R.string.RS_EVENT_3);
			case VIDEO_LOSS:
				return StringUtils.getString(R.string.RS_EVENT_4);
			case ALARM_RESET_IN:
				return StringUtils.getString(R.string.RS_EVENT_5);
			case SENSOR_MANUAL:
				return StringUtils.getString(R.string.RS_EVENT_6);
			case RECORDING:
				return StringUtils.getString(R.string.RS_EVENT_7);
			case DISK_FULL:
				return StringUtils.getString(R.string.RS_EVENT_8);
			case RECORDER_BAD:
				return StringUtils.getString(R.string.RS_EVENT_9);
			case ALARM_IN_BAD:
				return StringUtils.getString(R.string.RS_EVENT_10);
			case DISK_BAD:
				return StringUtils.getString(R.string.RS_EVENT_11);
			case DISK_TEMPERATURE:
				return StringUtils.getString(R.string.RS_EVENT_12);
			case DISK_SMART_ERROR:
				return StringUtils.getString(R.string.RS_EVENT_13);
			case SYSTEM_ALIVE:
				return StringUtils.getString(R.string.RS_EVENT_14);
			// ON/OFF pairs are not always adjacent in the resource numbering; PANIC_RECORD_ON uses
			// RS_EVENT_15 while PANIC_RECORD_OFF uses RS_EVENT_20, so each state has to be found
			// separately when editing texts.
			case PANIC_RECORD_ON:
				return StringUtils.getString(R.string.RS_EVENT_15);
			case SIPASS_REC_ON:
				return StringUtils.getString(R.string.RS_EVENT_16);
			case SIPASS_REC_OFF:
				return StringUtils.getString(R.string.RS_EVENT_17);
			case OBJECT_TRACKER_ON:
				return StringUtils.getString(R.string.RS_EVENT_18);
			case VIDEO_BLIND_ON:
				return StringUtils.getString(R.string.RS_EVENT_19);
			case PANIC_RECORD_OFF:
				return StringUtils.getString(R.string.RS_EVENT_20);
			case ALARM_IN_OFF:
				return StringUtils.getString(R.string.RS_EVENT_21);
			case STOP_RECORDING:
				return StringUtils.getString(R.string.RS_EVENT_22);
			case FAN_ERROR_ON:
				return StringUtils.getString(R.string.RS_EVENT_23);
			case FAN_ERROR_OFF:
				return StringUtils.getString(R.string.RS_EVENT_24);
			case SECOM_FS_LOOP:
				return StringUtils.getString(R.string.RS_EVENT_25);
			case SECOM_FS_PANIC:
				return StringUtils.getString(R.string.RS_EVENT_26);
			case SECOM_FS_CARD:
				return StringUtils.getString(R.string.RS_EVENT_27);
			case VIDEO_ON:
				return StringUtils.getString(R.string.RS_EVENT_28);
			case MOTION_OFF:
				return StringUtils.getString(R.string.RS_EVENT_29);
			case VIDEO_BLIND_OFF:
				return StringUtils.getString(R.string.RS_EVENT_30);
			case BELL_ALL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_31);
			case BELL_ON:
				return StringUtils.getString(R.string.RS_EVENT_32);
			case BELL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_33);
			case NETWORK_ALARM_ON:
				return StringUtils.getString(R.string.RS_EVENT_34);
			case NETWORK_ALARM_OFF:
				return StringUtils.getString(R.string.RS_EVENT_35);
			case DISK_CONFIG_CHANGE:
				return StringUtils.getString(R.string.RS_EVENT_36);
			case SYSTEM_BOOT_UP:
				return StringUtils.getString(R.string.RS_EVENT_37);
			case SYSTEM_RESTART:
				return StringUtils.getString(R.string.RS_EVENT_38);
			case SYSTEM_SHUTDOWN:
				return StringUtils.getString(R.string.RS_EVENT_39);
			case STORAGE_ON:
				return StringUtils.getString(R.string.RS_EVENT_40);
			case STORAGE_OFF:
				return StringUtils.getString(R.string.RS_EVENT_41);
			case VIDEO_ANALYTICS_ON:
				return StringUtils.getString(R.string.RS_EVENT_42);
			case VIDEO_ANALYTICS_OFF:
				return StringUtils.getString(R.string.RS_EVENT_43);
			// The IGNORED_ events (motion, audio, tripzone, video analytics, face detection) each
			// get a string separate from their non-ignored counterparts, and only an ON form of
			// them appears in this switch.
			case IGNORED_MOTION_ON:
				return StringUtils.getString(R.string.RS_EVENT_44);
			case COVER_OPEN:
				return StringUtils.getString(R.string.RS_EVENT_45);
			case COVER_CLOSE:
				return StringUtils.getString(R.string.RS_EVENT_46);
			case ALARM_IN_BAD_OFF:
				return StringUtils.getString(R.string.RS_EVENT_47);
			case OBJECT_TRACKER_OFF:
				return StringUtils.getString(R.string.RS_EVENT_48);
			case VIDEO_INIT:
				return StringUtils.getString(R.string.RS_EVENT_49);
			case TEXT_IN_OFF:
				return StringUtils.getString(R.string.RS_EVENT_50);
			case RECORDER_BAD_OFF:
				return StringUtils.getString(R.string.RS_EVENT_51);
			case DISK_FULL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_52);
			case DISK_ALMOST_FULL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_53);
			case TEMPERATURE_OFF:
				return StringUtils.getString(R.string.RS_EVENT_54);
			case DISK_SMART_OFF:
				return StringUtils.getString(R.string.RS_EVENT_55);
			case CAR_OVERSPEED_ON:
				return StringUtils.getString(R.string.RS_EVENT_56);
			case CAR_OVERSPEED_OFF:
				return StringUtils.getString(R.string.RS_EVENT_57);
			// The car events other than overspeed each have a single string, with no paired OFF
			// case.
			case CAR_SUDDEN_ACCELERATION:
				return StringUtils.getString(R.string.RS_EVENT_58);
			case CAR_SUDDEN_STOP:
				return StringUtils.getString(R.string.RS_EVENT_59);
			case CAR_STARTING_WITH_DOORS_OPEN:
				return StringUtils.getString(R.string.RS_EVENT_60);
			case AUDIO_ON:
				return StringUtils.getString(R.string.RS_EVENT_61);
			case AUDIO_OFF:
				return StringUtils.getString(R.string.RS_EVENT_62);
			case IGNORED_AUDIO_ON:
				return StringUtils.getString(R.string.RS_EVENT_63);
			case TRIPZONE_ON:
				return StringUtils.getString(R.string.RS_EVENT_64);
			case TRIPZONE_OFF:
				return StringUtils.getString(R.string.RS_EVENT_65);
			case IGNORED_TRIPZONE_ON:
				return StringUtils.getString(R.string.RS_EVENT_66);
			case TAMPER_ON:
				return StringUtils.getString(R.string.RS_EVENT_67);
			case TAMPER_OFF:
				return StringUtils.getString(R.string.RS_EVENT_68);
			case IGNORED_VIDEO_ANALYTICS_ON:
				return StringUtils.getString(R.string.RS_EVENT_69);
			case NO_DISK:
				return StringUtils.getString(R.string.RS_EVENT_70);
			case TEXT_IN_BAD:
				return StringUtils.getString(R.string.RS_EVENT_71);
			case TEXT_IN_BAD_OFF:
				return StringUtils.getString(R.string.RS_EVENT_72);
			case USER_DEFINED_ALARM_ON:
				return StringUtils.getString(R.string.RS_EVENT_73);
			case USER_DEFINED_ALARM_OFF:
				return StringUtils.getString(R.string.RS_EVENT_74);
			case GPS_RECEIVE_ERROR_ON:
				return StringUtils.getString(R.string.RS_EVENT_75);
			case GPS_RECEIVE_ERROR_OFF:
				return StringUtils.getString(R.string.RS_EVENT_76);
			case LOGIN_FAILED_SEVERAL_TIMES:
				return StringUtils.getString(R.string.RS_EVENT_77);
			case USER_LOGIN:
				return StringUtils.getString(R.string.RS_EVENT_78);
			case USER_LOGOUT:
				return StringUtils.getString(R.string.RS_EVENT_79);
			case SETUP_CHANGED:
				return StringUtils.getString(R.string.RS_EVENT_80);
			case SECOM_FS_MACHINE:
				return StringUtils.getString(R.string.RS_EVENT_81);
			case FACE_DETECTION_ON:
				return StringUtils.getString(R.string.RS_EVENT_82);
			case IGNORED_FACE_DETECTION_ON:
				return StringUtils.getString(R.string.RS_EVENT_83);
			case FACE_DETECTION_OFF:
				return StringUtils.getString(R.string.RS_EVENT_84);
			case CAMERA_RECORD_BAD_ON:
				return StringUtils.getString(R.string.RS_EVENT_85);
			case CAMERA_RECORD_BAD_OFF:
				return StringUtils.getString(R.string.RS_EVENT_86);
			case CAMERA_FAN_ERROR_ON:
				return StringUtils.getString(R.string.RS_EVENT_87);
			case CAMERA_FAN_ERROR_OFF:
				return StringUtils.getString(R.string.RS_EVENT_88);
			case PT_STEP_OUT:
				return StringUtils.getString(R.string.RS_EVENT_89);
			case ONLINE_UPGRADE_FOUND:
				return StringUtils.getString(R.string.RS_EVENT_90);
			case ONLINE_UPGRADE_SUCCEEDED:
				return StringUtils.getString(R.string.RS_EVENT_91);
			case ONLINE_UPGRADE_FAILED:
				return StringUtils.getString(R.string.RS_EVENT_92);
			case VA_PEOPLE_COUNT_SETUP_CHANGED:
				return StringUtils.getString(R.string.RS_EVENT_93);
			// People-count IN and OUT are separate events rather than an ON/OFF pair, and they
			// take consecutive strings 94 and 95.
			case VA_PEOPLE_COUNT_IN:
				return StringUtils.getString(R.string.RS_EVENT_94);
			case VA_PEOPLE_COUNT_OUT:
				return StringUtils.getString(R.string.RS_EVENT_95);
			case VA_QUEUE_MAX_OBJECT_EXCEED_ON:
				return StringUtils.getString(R.string.RS_EVENT_96);
			case VA_QUEUE_MAX_OBJECT_EXCEED_OFF:
				return StringUtils.getString(R.string.RS_EVENT_97);
			case VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON:
				return StringUtils.getString(R.string.RS_EVENT_98);
			case VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF:
				return StringUtils.getString(R.string.RS_EVENT_99);
			case VA_INIT:
				return StringUtils.getString(R.string.RS_EVENT_100);
			case VA_LOSS_ON:
				return StringUtils.getString(R.string.RS_EVENT_101);
			case VA_LOSS_OFF:
				return StringUtils.getString(R.string.RS_EVENT_102);
			// From here the resource numbers skip. RAID_BROKEN_ON takes RS_EVENT_104 after
			// VA_LOSS_OFF's RS_EVENT_102, and later RAID_DEGRADE_ON jumps to 114 and
			// AUTO_TRACKING_ON to 123; the skipped numbers are not referenced in this switch.
			case RAID_BROKEN_ON:
				return StringUtils.getString(R.string.RS_EVENT_104);
			case RAID_BROKEN_OFF:
				return StringUtils.getString(R.string.RS_EVENT_105);
			case TANGO_PARTIALLY_FULL_ON:
				return StringUtils.getString(R.string.RS_EVENT_106);
			case TANGO_PARTIALLY_FULL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_107);
			case TANGO_PARTIALLY_ALMOST_FULL_ON:
				return StringUtils.getString(R.string.RS_EVENT_108);
			case TANGO_PARTIALLY_ALMOST_FULL_OFF:
				return StringUtils.getString(R.string.RS_EVENT_109);
			case REDUNDANT_POWER_FAILURE_ON:
				return StringUtils.getString(R.string.RS_EVENT_110);
			case REDUNDANT_POWER_FAILURE_OFF:
				return StringUtils.getString(R.string.RS_EVENT_111);
			case RAID_DEGRADE_ON:
				return StringUtils.getString(R.string.RS_EVENT_114);
			case RAID_DEGRADE_OFF:
				return StringUtils.getString(R.string.RS_EVENT_115);
			case ANPR_ON:
				return StringUtils.getString(R.string.RS_EVENT_116);
			case ANPR_OFF:
				return StringUtils.getString(R.string.RS_EVENT_117);
			case PIR_ON:
				return StringUtils.getString(R.string.RS_EVENT_118);
			case PIR_OFF:
				return StringUtils.getString(R.string.RS_EVENT_119);
			case AUTO_TRACKING_ON:
				return StringUtils.getString(R.string.RS_EVENT_123);
			case AUTO_TRACKING_OFF:
				return StringUtils.getString(R.string.RS_EVENT_124);
			// The G2 variants of PIR and auto tracking use their own strings, RS_EVENT_600/601 and
			// 700/701, separate from PIR_ON/OFF (118/119) and AUTO_TRACKING_ON/OFF (123/124), so
			// the two forms of the same event can carry different labels.
			case G2_PIR_ON:
                return StringUtils.getString(R.string.RS_EVENT_600);
			case G2_PIR_OFF:
                return StringUtils.getString(R.string.RS_EVENT_601);
			case G2_AUTO_TRACKING_ON:
                return StringUtils.getString(R.string.RS_EVENT_700);
			case G2_AUTO_TRACKING_OFF:
                return StringUtils.getString(R.string.RS_EVENT_701);
            default:
				// Any constant without a case lands here. The unknown label is joined with the
				// event's integer code; for example, a code of 250 gives the RS_EVENT_UNKNOWN text
				// followed by " (250)". Passing Locale.getDefault() makes %d format the number in
				// the default locale.
				return String.format(Locale.getDefault(), "%s (%d)", StringUtils.getString(R.string.RS_EVENT_UNKNOWN), eventType.toInteger());
		}
	}

	/**
	 * Ignores eventType and decodes the raw bytes of the given RString (up to the first zero byte
	 * when it holds UTF-8), so the caller's text replaces the built-in name.
	 */
	public static String getEventName(EventType eventType, RString string) {
		// A null string throws NullPointerException here. eventType may be null, since it is never
		// read.
		return StringUtils.bytesToString(string.getBytes(), string.isUTF8());
	}
}
