/*
 * Maps integer event codes to enum constants and back, and tags each constant with bit flags that
 * mark it as a system, VA box or queryable event. Each constant stores its code and flags.
 * fromInteger turns a code back into a constant through an explicit switch, so each code must
 * appear both in a constant and in a case. Codes of 1000 or more are first passed through a
 * delegate held in one static field shared by all callers. That delegate has to be set with
 * setEventCompatDelegate before such codes are decoded, or they come back as UNKNOWN.
 */
package com.zennenor.android.redx;

public enum EventType {    
	
	/**
	 * Constants built with only a code keep ATTR_DEFAULT, so isQueryable, isSystemEvent and
	 * isVABoxEvent all return false for them.
	 */
	DISK_ALMOST_FULL_ON(0),
	ALARM_IN(1, EventType.ATTR_QUERYABLE),
	TEXT_IN(2, EventType.ATTR_QUERYABLE),
	MOTION(3, EventType.ATTR_QUERYABLE),
	VIDEO_LOSS(4, EventType.ATTR_QUERYABLE),
	ALARM_RESET_IN(5),
	SENSOR_MANUAL(6),
	RECORDING(7),
	
	/**
	 * ATTR_SYSTEM | ATTR_QUERYABLE is 0x01 | 0x10 = 0x11, so both isSystemEvent and isQueryable
	 * return true.
	 */
	DISK_FULL(8, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	RECORDER_BAD(9, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	ALARM_IN_BAD(10, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	DISK_BAD(11, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	DISK_TEMPERATURE(12, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	DISK_SMART_ERROR(13, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	SYSTEM_ALIVE(14, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	PANIC_RECORD_ON(15, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	
	SIPASS_REC_ON(16),
	SIPASS_REC_OFF(17),
	OBJECT_TRACKER_ON(18, EventType.ATTR_QUERYABLE),
	VIDEO_BLIND_ON(19, EventType.ATTR_QUERYABLE),
	PANIC_RECORD_OFF(20),
	ALARM_IN_OFF(21),
	STOP_RECORDING(22),
	FAN_ERROR_ON(23, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	/**
	 * The OFF half of a system pair usually carries ATTR_SYSTEM without ATTR_QUERYABLE, so only
	 * the ON event can be queried.
	 */
	FAN_ERROR_OFF(24, EventType.ATTR_SYSTEM),
	SECOM_FS_LOOP(25),
	SECOM_FS_PANIC(26),
	SECOM_FS_CARD(27),
	VIDEO_ON(28),
	MOTION_OFF(29),
	VIDEO_BLIND_OFF(30),
	BELL_ALL_OFF(31),
	BELL_ON(32),
	BELL_OFF(33),
	NETWORK_ALARM_ON(34, EventType.ATTR_QUERYABLE),
	NETWORK_ALARM_OFF(35),

	DISK_CONFIG_CHANGE(36, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	SYSTEM_BOOT_UP(37, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	SYSTEM_RESTART(38, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	SYSTEM_SHUTDOWN(39, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	STORAGE_ON(40, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	STORAGE_OFF(41, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),

	VIDEO_ANALYTICS_ON(42, EventType.ATTR_QUERYABLE),
	VIDEO_ANALYTICS_OFF(43),
	IGNORED_MOTION_ON(44),
	COVER_OPEN(45),
	COVER_CLOSE(46),
	ALARM_IN_BAD_OFF(47),
	OBJECT_TRACKER_OFF(48),
	VIDEO_INIT(49),

	/**
	 * Declared before RECORDER_BAD_OFF even though its code is higher. ordinal() and values()
	 * follow declaration order, so ordinal equals the code only through VIDEO_INIT (49) and must
	 * not stand in for toInteger.
	 */
	TEXT_IN_OFF(51),
	RECORDER_BAD_OFF(50),
	
	DISK_FULL_OFF(52),
	DISK_ALMOST_FULL_OFF(53),
	
	TEMPERATURE_OFF(54),
	DISK_SMART_OFF(55),
	
	CAR_OVERSPEED_ON(56),
	CAR_OVERSPEED_OFF(57),
	CAR_SUDDEN_ACCELERATION(58),
	CAR_SUDDEN_STOP(59),
	CAR_STARTING_WITH_DOORS_OPEN(60),
	
	AUDIO_ON(61, EventType.ATTR_QUERYABLE),
	AUDIO_OFF(62),
	IGNORED_AUDIO_ON(63),

	TRIPZONE_ON(64, EventType.ATTR_QUERYABLE),
	TRIPZONE_OFF(65),
	IGNORED_TRIPZONE_ON(66),

	TAMPER_ON(67, EventType.ATTR_QUERYABLE),
	TAMPER_OFF(68),
	IGNORED_VIDEO_ANALYTICS_ON(69),

	NO_DISK(70, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	TEXT_IN_BAD(71, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	TEXT_IN_BAD_OFF(72, EventType.ATTR_SYSTEM),

	USER_DEFINED_ALARM_ON(73),
	USER_DEFINED_ALARM_OFF(74),

	GPS_RECEIVE_ERROR_ON(75, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	GPS_RECEIVE_ERROR_OFF(76, EventType.ATTR_SYSTEM),

	LOGIN_FAILED_SEVERAL_TIMES(77, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	USER_LOGIN(78, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	USER_LOGOUT(79, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	SETUP_CHANGED(80, EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	
	SECOM_FS_MACHINE(81),
	FACE_DETECTION_ON(82,EventType.ATTR_QUERYABLE),
	IGNORED_FACE_DETECTION_ON(83),
	FACE_DETECTION_OFF(84, EventType.ATTR_QUERYABLE),
	
	CAMERA_RECORD_BAD_ON(85,EventType.ATTR_QUERYABLE),
	CAMERA_RECORD_BAD_OFF(86),
	CAMERA_FAN_ERROR_ON(87,EventType.ATTR_QUERYABLE),
	CAMERA_FAN_ERROR_OFF(88),
	
	PT_STEP_OUT(89),
	
	ONLINE_UPGRADE_FOUND(90),
	ONLINE_UPGRADE_SUCCEEDED(91),
	ONLINE_UPGRADE_FAILED(92),
	
	/**
	 * VA box events carry ATTR_VABOX (0x02); only the ON states below also add ATTR_QUERYABLE.
	 */
	VA_PEOPLE_COUNT_SETUP_CHANGED(93, EventType.ATTR_VABOX),
	VA_PEOPLE_COUNT_IN(94, EventType.ATTR_VABOX),
	VA_PEOPLE_COUNT_OUT(95, EventType.ATTR_VABOX),
	
	VA_QUEUE_MAX_OBJECT_EXCEED_ON(96,EventType.ATTR_VABOX | EventType.ATTR_QUERYABLE),
	VA_QUEUE_MAX_OBJECT_EXCEED_OFF(97, EventType.ATTR_VABOX),
	VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON(98,EventType.ATTR_VABOX | EventType.ATTR_QUERYABLE),
	VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF(99, EventType.ATTR_VABOX),
	
	VA_INIT(100, EventType.ATTR_VABOX),
	VA_LOSS_ON(101,EventType.ATTR_VABOX | EventType.ATTR_QUERYABLE),
	VA_LOSS_OFF(102, EventType.ATTR_VABOX),
	
	/**
	 * Codes 103, 112-113 and 120-122 have no constant and decode to UNKNOWN.
	 */
	RAID_BROKEN_ON(104,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	RAID_BROKEN_OFF(105, EventType.ATTR_SYSTEM),
	TANGO_PARTIALLY_FULL_ON(106,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	TANGO_PARTIALLY_FULL_OFF(107, EventType.ATTR_SYSTEM),
	TANGO_PARTIALLY_ALMOST_FULL_ON(108,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	TANGO_PARTIALLY_ALMOST_FULL_OFF(109, EventType.ATTR_SYSTEM),
	REDUNDANT_POWER_FAILURE_ON(110,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	REDUNDANT_POWER_FAILURE_OFF(111, EventType.ATTR_SYSTEM),
	
	RAID_DEGRADE_ON(114,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	RAID_DEGRADE_OFF(115, EventType.ATTR_SYSTEM),
	
	ANPR_ON(116,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	ANPR_OFF(117, EventType.ATTR_SYSTEM),
	
	PIR_ON(118,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	PIR_OFF(119, EventType.ATTR_SYSTEM),

	AUTO_TRACKING_ON(123,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	AUTO_TRACKING_OFF(124, EventType.ATTR_SYSTEM),
	
	/**
	 * These codes jump to the 600 and 700 ranges but stay below COMPATIBLE_EVENT_VALUE, so they
	 * never pass through the delegate.
	 */
	G2_PIR_ON(600,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
	G2_PIR_OFF(601, EventType.ATTR_SYSTEM),

    G2_AUTO_TRACKING_ON(700,EventType.ATTR_SYSTEM | EventType.ATTR_QUERYABLE),
    G2_AUTO_TRACKING_OFF(701, EventType.ATTR_SYSTEM),
	
	/**
	 * The fallback for any code the switch does not list; its own code -1 also falls to the
	 * default case, so it decodes back to UNKNOWN.
	 */
	UNKNOWN(-1),
	
	;

    /**
     * Codes at or above this value are handed to the compat delegate before lookup.
     */
    private static final int COMPATIBLE_EVENT_VALUE = 1000;
	
	/**
	 * The flags are separate bits that can be combined with '|'. They are compile-time constants,
	 * so the constant arguments above can use them even though they are declared later.
	 */
	private static final int ATTR_DEFAULT = 0x0;	
	private static final int ATTR_SYSTEM = 0x0001;	
	private static final int ATTR_VABOX = 0x0002;
	private static final int ATTR_QUERYABLE = 0x10;
	
	/**
	 * _attr is not set here, so its initializer leaves it at ATTR_DEFAULT.
	 */
	private EventType(int value) {
		this._value = value;
	}
	
	private EventType(int value, int attr) {
		this._value = value;
		this._attr = attr;
	}
	
	/**
	 * For every constant above, fromInteger(e.toInteger()) returns e, because each code has a
	 * matching case and all of them are below 1000.
	 */
	public static EventType fromInteger(int x) {
		
		// Runs only when the code is at least 1000 and a delegate is set. The converted value then
		// goes through the switch, so a result with no case still yields UNKNOWN. Without a
		// delegate, every code of 1000 or more yields UNKNOWN.
		if (x >= COMPATIBLE_EVENT_VALUE && s_eventCompatDelegate != null) x = s_eventCompatDelegate.convert(x);
		
		// Any new constant needs its own case here, or it cannot be decoded. For example, 95
		// returns VA_PEOPLE_COUNT_OUT, while 103 reaches default and returns UNKNOWN.
		switch(x) {
		case 0: return DISK_ALMOST_FULL_ON;
		case 1: return ALARM_IN;
		case 2: return TEXT_IN;
		case 3: return MOTION;
		case 4: return VIDEO_LOSS;
		case 5: return ALARM_RESET_IN;
		case 6: return SENSOR_MANUAL;
		case 7: return RECORDING;

		case 8: return DISK_FULL;
		case 9: return RECORDER_BAD;
		case 10: return ALARM_IN_BAD;
		case 11: return DISK_BAD;
		case 12: return DISK_TEMPERATURE;
		case 13: return DISK_SMART_ERROR;
		case 14: return SYSTEM_ALIVE;
		case 15: return PANIC_RECORD_ON;

		case 16: return SIPASS_REC_ON;
		case 17: return SIPASS_REC_OFF;
		case 18: return OBJECT_TRACKER_ON;
		case 19: return VIDEO_BLIND_ON;
		case 20: return PANIC_RECORD_OFF;
		case 21: return ALARM_IN_OFF;
		case 22: return STOP_RECORDING;
		case 23: return FAN_ERROR_ON;
		case 24: return FAN_ERROR_OFF;
		case 25: return SECOM_FS_LOOP;
		case 26: return SECOM_FS_PANIC;
		case 27: return SECOM_FS_CARD;
		case 28: return VIDEO_ON;
		case 29: return MOTION_OFF;
		case 30: return VIDEO_BLIND_OFF;

		case 31: return BELL_ALL_OFF;
		case 32: return BELL_ON;
		case 33: return BELL_OFF;	
		case 34: return NETWORK_ALARM_ON;
		case 35: return NETWORK_ALARM_OFF;

		case 36 : return DISK_CONFIG_CHANGE;
		case 37 : return SYSTEM_BOOT_UP;
		case 38 : return SYSTEM_RESTART;
		case 39 : return SYSTEM_SHUTDOWN;
		case 40 : return STORAGE_ON;
		case 41 : return STORAGE_OFF;

		case 42 : return VIDEO_ANALYTICS_ON;
		case 43 : return VIDEO_ANALYTICS_OFF;
		case 44 : return IGNORED_MOTION_ON;
		case 45 : return COVER_OPEN;
		case 46 : return COVER_CLOSE;
		case 47 : return ALARM_IN_BAD_OFF;
		case 48 : return OBJECT_TRACKER_OFF;
		case 49 : return VIDEO_INIT;

		case 51 : return TEXT_IN_OFF;
		case 50 : return RECORDER_BAD_OFF;
		
		case 52 : return DISK_FULL_OFF;
		case 53 : return DISK_ALMOST_FULL_OFF;
		
		case 54 : return TEMPERATURE_OFF;
		case 55 : return DISK_SMART_OFF;
		
		case 56 : return CAR_OVERSPEED_ON;
		case 57 : return CAR_OVERSPEED_OFF;
		case 58 : return CAR_SUDDEN_ACCELERATION;
		case 59 : return CAR_SUDDEN_STOP;
		case 60 : return	CAR_STARTING_WITH_DOORS_OPEN;

		case 61 : return AUDIO_ON;
		case 62 : return AUDIO_OFF;
		case 63 : return IGNORED_AUDIO_ON;
		
		case 64 : return TRIPZONE_ON;
		case 65 : return TRIPZONE_OFF;
		case 66 : return IGNORED_TRIPZONE_ON;
		
		case 67 : return TAMPER_ON;
		case 68 : return TAMPER_OFF;
		case 69 : return IGNORED_VIDEO_ANALYTICS_ON;

		case 70 : return NO_DISK;
		case 71 : return TEXT_IN_BAD;
		case 72 : return TEXT_IN_BAD_OFF;

		case 73 : return USER_DEFINED_ALARM_ON;
		case 74 : return USER_DEFINED_ALARM_OFF;

		case 75 : return GPS_RECEIVE_ERROR_ON;
		case 76 : return GPS_RECEIVE_ERROR_OFF;

		case 77 : return LOGIN_FAILED_SEVERAL_TIMES;
		case 78 : return USER_LOGIN;
		case 79 : return USER_LOGOUT;
		case 80 : return SETUP_CHANGED;
		
		case 81 : return SECOM_FS_MACHINE;
		
		case 82 : return FACE_DETECTION_ON;
		case 83 : return IGNORED_FACE_DETECTION_ON;
		case 84 : return FACE_DETECTION_OFF;
		
		case 85 : return CAMERA_RECORD_BAD_ON;
		case 86 : return CAMERA_RECORD_BAD_OFF;
		case 87 : return CAMERA_FAN_ERROR_ON;
		case 88 : return CAMERA_FAN_ERROR_OFF;
		
		case 89 : return PT_STEP_OUT;
		
		case 90 : return ONLINE_UPGRADE_FOUND;
		case 91 : return ONLINE_UPGRADE_SUCCEEDED;
		case 92 : return ONLINE_UPGRADE_FAILED;
		
		case 93 : return VA_PEOPLE_COUNT_SETUP_CHANGED;
		case 94 : return VA_PEOPLE_COUNT_IN;
		case 95 : return VA_PEOPLE_COUNT_OUT;
		
		case 96 : return VA_QUEUE_MAX_OBJECT_EXCEED_ON;
		case 97 : return VA_QUEUE_MAX_OBJECT_EXCEED_OFF;
		case 98 : return VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON;
		case 99 : return VA_QUEUE_MAX_WAIT_TIME_EXCEED_OFF;
		case 100 : return VA_INIT;
		case 101 : return VA_LOSS_ON;
		case 102 : return VA_LOSS_OFF;
		
		case 104 : return RAID_BROKEN_ON;
		case 105 : return RAID_BROKEN_OFF;
		case 106 : return TANGO_PARTIALLY_FULL_ON;
		case 107 : return TANGO_PARTIALLY_FULL_OFF;
		case 108 : return TANGO_PARTIALLY_ALMOST_FULL_ON;
		case 109 : return TANGO_PARTIALLY_ALMOST_FULL_OFF;
		case 110 : return REDUNDANT_POWER_FAILURE_ON;
		case 111 : return REDUNDANT_POWER_FAILURE_OFF;
		
		case 114: return RAID_DEGRADE_ON;
		case 115: return RAID_DEGRADE_OFF;
		
		case 116: return ANPR_ON;
		case 117: return ANPR_OFF;
		
		case 118: return PIR_ON;
		case 119: return PIR_OFF;
		
		case 123: return AUTO_TRACKING_ON;
		case 124: return AUTO_TRACKING_OFF;
		
		case 600: return G2_PIR_ON;
		case 601: return G2_PIR_OFF;

        case 700: return G2_AUTO_TRACKING_ON;
        case 701: return G2_AUTO_TRACKING_OFF;
	
		default: return UNKNOWN;
		}
	}
	
	/**
	 * Replaces the one delegate used by every later fromInteger call; passing null turns off
	 * conversion of codes at or above 1000.
	 */
	public static void setEventCompatDelegate(EventCompatDelegate delegate) {
		s_eventCompatDelegate = delegate;
	}
	
	private static EventCompatDelegate s_eventCompatDelegate = null;
	
	public boolean isQueryable() {
		// Example: DISK_FULL has 0x11, and 0x11 & 0x10 = 0x10 > 0, so it returns true.
		// FAN_ERROR_OFF has 0x01, and 0x01 & 0x10 = 0, so it returns false.
		return (_attr & ATTR_QUERYABLE) > 0;
	}
	
	public boolean isSystemEvent() {
		return (_attr & ATTR_SYSTEM) > 0;
	}
	
	/**
	 * Example: VA_QUEUE_MAX_OBJECT_EXCEED_ON has 0x12, and 0x12 & 0x02 = 2, so it returns true.
	 * VA_INIT is also true because it carries only ATTR_VABOX.
	 */
	public boolean isVABoxEvent() {
		return (_attr & ATTR_VABOX) > 0;
	}

	/**
	 * Returns the code passed to the constructor, not ordinal(); UNKNOWN gives -1.
	 */
	public int toInteger() {
		return _value;
	}
	
	private int _value = -1;
	private int _attr = ATTR_DEFAULT;
	
	/**
	 * Receives a code that is already at least COMPATIBLE_EVENT_VALUE and returns the code that
	 * fromInteger should look up.
	 */
	public static interface EventCompatDelegate {
		int convert(int compatValue);
	}
}
