/*
 * Defines playback speeds as enum constants carrying a signed rate, negative for rewind, zero for
 * pause, positive for forward. Its methods convert between these constants and raw integers, test
 * the rewind and fast-forward ranges, and cycle through the three speeds of each range.
 */
package com.zennenor.android.rasmobile.activity.calendar;

public class PlaybackControl {
	public enum PlaybackSpeed {

		REWIND_X16(-160),
		REWIND_X4(-40),
		REWIND(-20),
		PREV(-1),
		PAUSE(0),
		NEXT(1),
		PLAY(2),
		FASTFORWARD(20),
		FASTFORWARD_X4(40),
		FASTFORWARD_X16(160);
		

		/**
		 * Enum constants are initialised before these fields, so the aliases refer to existing
		 * constants and set the range limits.
		 */
		private static final PlaybackSpeed REWIND_MAX		= REWIND_X16;
		private static final PlaybackSpeed FASTFORWARD_MAX	= FASTFORWARD_X16;
		
		private int _value = 0;
		
		PlaybackSpeed(int v) {
			_value = v;
		}
		
		/**
		 * Only the six rewind and fast-forward rates are recognised; any other value, including
		 * the 10 that toPlaySpeed returns, becomes PLAY.
		 */
		public static PlaybackSpeed fromPlaySpeed(int value) {
			PlaybackSpeed playbackspeed;
			switch (value) {
			case -160: 
				playbackspeed = REWIND_X16;
				break;
			case -40: 
				playbackspeed = REWIND_X4;
				break;
			case -20: 
				playbackspeed = REWIND;
				break;
			case 20: 
				playbackspeed = FASTFORWARD;
				break;
			case 40: 
				playbackspeed = FASTFORWARD_X4;
				break;
			case 160: 
				playbackspeed = FASTFORWARD_X16;
				break;
			default:
				playbackspeed = PLAY;
				break;
			}
			return playbackspeed;
		}

		/**
		 * Accepts every constant's value; unknown values fall back to PAUSE rather than PLAY.
		 */
		protected static PlaybackSpeed fromValue(int value) {
			PlaybackSpeed playbackspeed;
			switch (value) {
			case -160: 
				playbackspeed = REWIND_X16;
				break;
			case -40: 
				playbackspeed = REWIND_X4;
				break;
			case -20: 
				playbackspeed = REWIND;
				break;
			case -1: 
				playbackspeed = PREV;
				break;
			case 0: 
				playbackspeed = PAUSE;
				break;
			case 1: 
				playbackspeed = NEXT;
				break;
			case 20: 
				playbackspeed = FASTFORWARD;
				break;
			case 40: 
				playbackspeed = FASTFORWARD_X4;
				break;
			case 160: 
				playbackspeed = FASTFORWARD_X16;
				break;
			case 2: 
				playbackspeed = PLAY;
				break;
			default: 
				playbackspeed = PAUSE;
				break;
			}
			return playbackspeed;
		}
		
		public boolean isFastforward() {
			return ((FASTFORWARD._value <= this._value) && (this._value <= FASTFORWARD_MAX._value));
		}
		
		public boolean isRewind() {
			return ((REWIND_MAX._value <= this._value) && (this._value <= REWIND._value));
		}
		
		public PlaybackSpeed stepDownRewind() {
			if (!isRewind()) {
				return PAUSE;
			}
			
			// Relies on declaration order: REWIND (ordinal 2) steps to REWIND_X4 (1), then
			// REWIND_X16 (0), then index -1 wraps back to REWIND.
			int idx = (this.ordinal() - 1);
			
			if (idx < REWIND_MAX.ordinal()) {
				idx = REWIND.ordinal();
			}
			
			return values()[idx];
		}

		public PlaybackSpeed stepUpFastforward() {
			if (!isFastforward()) {
				return PAUSE;
			}

			// FASTFORWARD (ordinal 7) steps to 8, then 9, then 10 exceeds FASTFORWARD_X16 and
			// wraps back to FASTFORWARD.
			int idx = (this.ordinal() + 1);
			
			if (idx > FASTFORWARD_MAX.ordinal()) {
				idx = FASTFORWARD.ordinal();
			}
			
			return values()[idx];
		}
		
		public int toPlaySpeed() {
			int playspeed = 0;
			switch (_value) {
			case -160:
				playspeed = REWIND_X16._value;
				break;
			case -40:
				playspeed = REWIND_X4._value;
				break;
			case -20:
				playspeed = REWIND._value;
				break;
			case 20:
				playspeed = FASTFORWARD._value;
				break;
			case 40:
				playspeed = FASTFORWARD_X4._value;
				break;
			case 160:
				playspeed = FASTFORWARD_X16._value;
				break;
			default:
				// PREV, PAUSE, NEXT and PLAY all map to 10, which fromPlaySpeed turns back into
				// PLAY.
				playspeed = 10;
				break;
			}
			
			return playspeed;
		}
		
		public int value() {
			return _value;
		}
	}
}
