/*
 * Shows a checklist of twenty event rows under an "all" item and converts the choice to and from
 * event integer codes. Rows are built in index order, so a row's position in eventItems equals its
 * index, and indexOfEvent, eventAt and SupportedEvents.isSupportedIndex share one index table.
 * Rows whose event is not in the static SupportedEvents set are hidden and left out of
 * supportedEvents, which the check listeners and setEvents treat as the set of choosable rows.
 * selectedEvents holds the chosen indices and drives getEvents and the all-item state.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.EventDescriptions;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.EventType;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class EventSelectLayout extends LinearLayout {

	/**
	 * Sorted row indices, so getEvents returns codes in row order.
	 */
	private TreeSet<Integer> selectedEvents = new TreeSet<Integer>();
	private TreeSet<Integer> supportedEvents = new TreeSet<Integer>();
	private ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
	private CheckableItem allCheckBox = null;

	public EventSelectLayout(Context context) {
		super(context);

		// Must run before the row loop, since createEventItem asks SupportedEvents whether each
		// row is shown.
		SupportedEvents.reset();
		SupportedEvents.load();

		setBackgroundColor(Color.TRANSPARENT);
		setClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setPadding(0, 0, 0, 0);
		setOrientation(LinearLayout.VERTICAL);

		allCheckBox = createAllCheckBox(context);
		addView(allCheckBox);

		// index 19 is the system event entry
		final int EVENT_COUNT = 20;
		for (int i = 0; i < EVENT_COUNT; ++i) {
			EventType event = eventAt(i);
			EventItem eventItem = createEventItem(context, i, event);
			addView(eventItem);
		}
	}

	/**
	 * Any type not listed, UNKNOWN included, maps to the system-event row 19.
	 */
	public static int indexOfEvent(EventType event) {
		switch (event) {
		case ALARM_IN:
			return 0;
		case TEXT_IN:
			return 1;
		case MOTION:
			return 2;
		case VIDEO_LOSS:
			return 3;
		case OBJECT_TRACKER_ON:
			return 4;
		case VIDEO_BLIND_ON:
			return 5;
		case AUDIO_ON:
			return 6;
		case TRIPZONE_ON:
			return 7;
		case TAMPER_ON:
			return 8;
		case FACE_DETECTION_ON:
			return 9;
		case CAMERA_RECORD_BAD_ON:
			return 10;
		case CAMERA_FAN_ERROR_ON:
			return 11;
		case VIDEO_ANALYTICS_ON:
			return 12;
		case NETWORK_ALARM_ON:
			return 13;
		case VA_QUEUE_MAX_OBJECT_EXCEED_ON:
			return 14;
		case VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON:
			return 15;
		case VA_LOSS_ON:
			return 16;
		case PIR_ON:
			return 17;
		case AUTO_TRACKING_ON:
			return 18;
		default:
			return 19;
		}
	}

	/**
	 * Inverse of indexOfEvent for 0 to 18; 19 and any other index give UNKNOWN.
	 */
	public static EventType eventAt(int index) {
		switch (index) {
		case 0:
			return EventType.ALARM_IN;
		case 1:
			return EventType.TEXT_IN;
		case 2:
			return EventType.MOTION;
		case 3:
			return EventType.VIDEO_LOSS;
		case 4:
			return EventType.OBJECT_TRACKER_ON;
		case 5:
			return EventType.VIDEO_BLIND_ON;
		case 6:
			return EventType.AUDIO_ON;
		case 7:
			return EventType.TRIPZONE_ON;
		case 8:
			return EventType.TAMPER_ON;
		case 9:
			return EventType.FACE_DETECTION_ON;
		case 10:
			return EventType.CAMERA_RECORD_BAD_ON;
		case 11:
			return EventType.CAMERA_FAN_ERROR_ON;
		case 12:
			return EventType.VIDEO_ANALYTICS_ON;
		case 13:
			return EventType.NETWORK_ALARM_ON;
		case 14:
			return EventType.VA_QUEUE_MAX_OBJECT_EXCEED_ON;
		case 15:
			return EventType.VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON;
		case 16:
			return EventType.VA_LOSS_ON;
		case 17:
			return EventType.PIR_ON;
		case 18:
			return EventType.AUTO_TRACKING_ON;
		default:
			return EventType.UNKNOWN;
		}
	}

	protected EventItem createEventItem(Context context, final int index,
			EventType event) {
		Resources res = getResources();
		DisplayMetrics metics = res.getDisplayMetrics();
		EventItem item = new EventItem(context, false, new CheckableItem.OnCheckChangeListener() {
			@Override
			public void onCheckChanged(boolean checked) {
				// Keeps selectedEvents in step with the row, then checks the all-item only when
				// every supported row is chosen, e.g. 3 of 3. setChecked is called only when that
				// state actually changes.
				if (checked) {
					selectedEvents.add(index);
				} else {
					selectedEvents.remove(index);
				}
				
				boolean allSelected = selectedEvents.size() == supportedEvents.size();
				
				if (allSelected != allCheckBox.getChecked()) {
					allCheckBox.setChecked(allSelected);
				}
			}
		});
		item.setId(index);
		item.setEvent(event);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (64 * metics.density));

		params.setMargins(0, 0, 0, 1);
		item.setLayoutParams(params);

		// Rows are created in index order, so this item lands at position index, which later
		// eventItems.get(index) calls rely on.
		eventItems.add(item);
		
		// Unsupported rows are GONE and kept out of supportedEvents, so they never count toward
		// the all state.
		boolean supported = SupportedEvents.isSupportedIndex(index);
		item.setVisibility(supported ? View.VISIBLE : View.GONE);
		
		if (supported) {
			supportedEvents.add(index);
		}
		
		return item;
	}

	protected CheckableItem createAllCheckBox(Context context) {
		CheckableItem item = new CheckableItem(context, false,
				new CheckableItem.OnCheckChangeListener() {
					@Override
					public void onCheckChanged(boolean checked) {
						// Only supported indices are added or removed and their rows re-checked,
						// so hidden rows stay out of selectedEvents.
						for (Integer index : supportedEvents) {
							if (checked) {
								selectedEvents.add(index);
							} else {
								selectedEvents.remove(index);
							}

							eventItems.get(index).setChecked(checked);
						}
					}
				});

		item.setText(getResources().getString(R.string.RS_ALL));
		item.setTextColor(ColorResolver.getColor(0xAB1D20));
		item.setTextMarginRight(ScreenUtils.dpToPixels(8));
		item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		item.setPadding(0, ScreenUtils.dpToPixels(8), 0, ScreenUtils.dpToPixels(8));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		params.setMargins(0, 0, 0, 1);
		item.setLayoutParams(params);

		return item;
	}

	public boolean hasNoSelection() {
		return this.selectedEvents.isEmpty();
	}

	public List<Integer> getEvents() {
		List<Integer> resultSet = new ArrayList<Integer>();
		for (Integer i : this.selectedEvents) {

			// Row 19 stands for every system event: it expands to the code of each EventType that
			// is both queryable and a system event, so the list can be longer than the number of
			// checked rows.
			if (i == 19) {
				for (EventType type : EventType.values()) {
					if (type.isQueryable() && type.isSystemEvent()) {
						resultSet.add(type.toInteger());
					}
				}
			} else {
				// Other rows give the integer code of the EventType stored on the row.
				resultSet.add(eventItems.get(i)
						.getEvent().toInteger());
			}
		}

		return resultSet;
	}

	/**
	 * An empty list means every supported event is selected. All checks are cleared first, so
	 * the screen matches selectedEvents.
	 */
	public void setEvents(List<Integer> inputEvents) {
		
		this.selectedEvents.clear();
		for (EventItem item : this.eventItems) {
			item.setChecked(false);
		}

		if (inputEvents.isEmpty() == false) {
			for (Integer inputItem : inputEvents) {

				// Codes are mapped to rows; a code whose type is not in the table lands on row 19,
				// codes for unsupported rows are skipped, and duplicates collapse in the set.
				int index = indexOfEvent(EventType.fromInteger(inputItem));
				if (!this.supportedEvents.contains(index)) {
					continue;
				}
				this.selectedEvents.add(index);
				this.eventItems.get(index).setChecked(true);
			}
		} else {
			for (Integer index : supportedEvents) {
				this.selectedEvents.add(index);
				this.eventItems.get(index).setChecked(true);
			}
		}
		
		// For example, supported rows {2, 3, 19} with codes for rows 2 and 3 only gives 2 of 3, so
		// the all-item is unchecked.
		boolean allFlagChecked = this.selectedEvents.size() == this.supportedEvents.size();
		this.allCheckBox.setChecked(allFlagChecked);
	}
	
	private class EventItem extends CheckableItem {
		
		private EventType event = EventType.UNKNOWN;
		
		@Override
		protected int getCheckDrawable(boolean checked) {
			return getChecked() ? R.drawable.common_checkmark : R.drawable.blanked_check_off;
		}

		public EventItem(Context context, boolean checked,
				CheckableItem.OnCheckChangeListener listener) {
			super(context, checked, listener);
			
			setFocusableInTouchMode(false);
			setFocusable(true);
			setClickable(true);
			
			// A tap flips the row's check state, then passes the new value to the listener from
			// getOnCheckListener.
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean checked = !EventItem.this.getChecked();
					EventItem.this.setChecked(checked);
					getOnCheckListener().onCheckChanged(checked);
				}
				
			});
		}

		public EventType getEvent() {
			return event;
		}

		public void setEvent(EventType event) {
			this.event = event;
			
			// UNKNOWN, which eventAt gives for row 19, gets the system-event label instead of an
			// event name.
			setText(this.event != EventType.UNKNOWN ? EventDescriptions.getEventName(this.event) : getContext().getString(R.string.RS_EVENT_SYSTEM_EVENT));
		}
	}

	public static class SupportedEvents {

		/**
		 * Static, so it is shared by every layout; each layout constructor reloads it.
		 */
		private static HashSet<EventType> supported = new HashSet<EventType>();

		public static void load() {

			reset();

			// Search modes are added only while RSearcherWrapper reports paused; otherwise the set
			// stays empty and only row 19 is supported.
			if (RSearcherWrapper.getInstance().isPaused() == true) {

				List<EventType> searchModes = RSearcherWrapper.getInstance()
						.getSearchModes();

				supported.addAll(searchModes);
			}
		}

		/**
		 * Uses the same index table as eventAt; row 19 is always supported, and any index outside
		 * 0 to 19 is not.
		 */
		public static boolean isSupportedIndex(int index) {
			
			EventType event = EventType.UNKNOWN;
			
			switch (index) {
			case 0:
				event = EventType.ALARM_IN;
				break;
			case 1:
				event = EventType.TEXT_IN;
				break;
			case 2:
				event = EventType.MOTION;
				break;
			case 3:
				event = EventType.VIDEO_LOSS;
				break;
			case 4:
				event = EventType.OBJECT_TRACKER_ON;
				break;
			case 5:
				event = EventType.VIDEO_BLIND_ON;
				break;
			case 6:
				event = EventType.AUDIO_ON;
				break;
			case 7:
				event = EventType.TRIPZONE_ON;
				break;
			case 8:
				event = EventType.TAMPER_ON;
				break;
			case 9:
				event = EventType.FACE_DETECTION_ON;
				break;
			case 10:
				event = EventType.CAMERA_RECORD_BAD_ON;
				break;
			case 11:
				event = EventType.CAMERA_FAN_ERROR_ON;
				break;
			case 12:
				event = EventType.VIDEO_ANALYTICS_ON;
				break;
			case 13:
				event = EventType.NETWORK_ALARM_ON;
				break;
			case 14:
				event = EventType.VA_QUEUE_MAX_OBJECT_EXCEED_ON;
				break;
			case 15:
				event = EventType.VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON;
				break;
			case 16:
				event = EventType.VA_LOSS_ON;
				break;
			case 17:
				event = EventType.PIR_ON;
				break;
			case 18:
				event = EventType.AUTO_TRACKING_ON;
				break;
			case 19:
				return true;
			default:
				return false;
			}
			
			return isSupported(event);
		}

		public static boolean isSupported(EventType event) {

			return supported.contains(event);
		}

		private static void reset() {
			// Swaps in a new set instead of clearing the old one in place.
			supported = new HashSet<EventType>();
		}
	}
}
