/*
 * Lists received push events newest first and lets the user open a watch screen, a search screen
 * or the phone dialer for the event's device. Messages come from PushDataStore; refreshList
 * reverses them into MessageAdapter, which binds each one to a MessageItemView row. Updates arrive
 * through the subscribed message subject and are coalesced by a one-second timer. Each refresh
 * also schedules a delayed cancel of all notifications that runs only while the screen is resumed.
 * The static resumed flag is set in onResume, cleared in onPause, shared by all instances and read
 * through isScreenResumed.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.rasmobile.activity.dialog.ConnectDialog;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushCheckCache;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;
import com.zennenor.android.rasmobile.push.PushManager.PushEvent;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.EventDescriptions;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.matrixnetwork.android.matrixvideo.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PushMessageActivity extends MessageBaseActivity
{
	private static final String TAG = "PushMessageActivity";
	/**
	 * Created in onCreate; onResume, refreshList and the posted runnables dereference it, so none
	 * of them may run before onCreate.
	 */
	private ListView listView = null;
	/**
	 * Set when handleMessage schedules its one-second refresh timer and cleared by that timer, so
	 * at most one refresh is queued at a time.
	 */
	private boolean refreshPending = false;
	/**
	 * Guards the delayed notification cancel in refreshList; it is tested and set inside
	 * synchronized(this) and cleared from the timer thread.
	 */
	private boolean cancelPending = false;
	/**
	 * Static, so it reflects whichever instance was last resumed or paused.
	 */
	private static boolean resumed;

	/**
	 * Shared by all rows; every view it is attached to is a MessageItemView, so the cast holds.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			MessageItemView v = (MessageItemView)view;
			
			// The row keeps the raw device address; the registry maps it to site names, and only
			// the first name is forwarded as the site key. With no names the user gets a toast and
			// nothing opens.
			List<String> kindNames = SiteRegistry.getInstance().getNamesForAddress(v.getSiteKey());
			if (kindNames.isEmpty()) {
				Toast.makeText(PushMessageActivity.this, "Site info does not exist", Toast.LENGTH_SHORT).show();
				return;
			}

			final Bundle info = new Bundle();
			long time = v.getTimeMillis();
			info.putString("SITE_INFO_SITEKEY", kindNames.get(0));
			info.putString("HOST_INFO_TYPE", SiteEntry.EntryKind.DEVICE.name());
			info.putInt("INITIAL_CAMERA", v.getCameraIndex());
			info.putInt("INITIAL_LAYOUT", 0);
			// The millisecond time cached by bind is converted by TimeConverter with the flag true
			// and passed as the opened screen's initial date and time.
			info.putParcelable("DATE_TIME", TimeConverter.toDateTime(time, true));
			
			ConnectDialog.show(PushMessageActivity.this, new ConnectDialog.Listener() {
				@Override
				public void onSelect(ConnectDialog.ConnectType type)
				{
					Intent activity = null;
					
					// WATCH and SEARCH break out to the shared putExtras and startActivity below;
					// CALL and every other type return inside the switch, so activity is never
					// null where it is used.
					switch (type) {
					case WATCH:
						activity = new Intent(PushMessageActivity.this, WatchActivity.class);
						break;
						
					case SEARCH:
						activity = new Intent(PushMessageActivity.this, SearchActivity.class);
						break;
						
					case CALL:
						{
							String number = AppSettings.getInstance().getPhoneNumber();
							// An empty stored number stops with a toast; otherwise ACTION_DIAL
							// opens the dialer pre-filled from a tel: URI without placing the
							// call.
							if (number.isEmpty()) {
								Toast.makeText(PushMessageActivity.this, getString(R.string.RS_RECIPIENT_NUMBER_IS_NOT_SET), Toast.LENGTH_SHORT).show();
								return;
							}	
							Intent intent = new Intent();
	        				intent.setAction(Intent.ACTION_DIAL);
	        				intent.setData(Uri.parse("tel:" + number));
							startActivity(intent);
						}
						return;
					
					default:
						return;
					}
					
					activity.putExtras(info);
					PushMessageActivity.this.startActivity(activity);
				}
			});
		}
	};

	/**
	 * One list row: a horizontal LinearLayout with the event title on the left and a vertical
	 * column of time, site name and label on the right, both weighted 1 so they share the width.
	 * It also caches the address, camera index and time that the click listener reads.
	 */
	private class MessageItemView extends LinearLayout
	{
		private TextView titleView = null;
		private TextView timeView = null;
		private TextView nameView = null;
		private TextView messageView = null;
		private int cameraIndex = 0;
		private String siteKey = "";
		private long timeMillis = 0;
		private String siteName = "";
		
		public MessageItemView(Context context)
		{
			super(context);

			// These FrameLayout params are replaced at the end of the constructor by AbsListView
			// params, the type a ListView uses for its rows.
			FrameLayout.LayoutParams globalViewLP = new FrameLayout.LayoutParams(-1, -1);
			setPadding(0, ScreenUtils.dpToPixels(5), 0, ScreenUtils.dpToPixels(8));
			setBackgroundColor(ColorResolver.getColor(11211300));
			setLayoutParams(globalViewLP);

			titleView = new TextView(context, null, android.R.attr.textAppearanceLarge);
			titleView.setTypeface(FontUtil.getTypeface(0));
			titleView.setTextColor(ColorResolver.getColor(11211412));
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			titleLayoutParams.setMargins(ScreenUtils.dpToPixels(18), 0, 0, 0);
			titleLayoutParams.weight = 1;
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setLayoutParams(titleLayoutParams);
			addView(titleView);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.weight = 1;

			LinearLayout itemLayout = new LinearLayout(context);
			itemLayout.setOrientation(LinearLayout.VERTICAL);


			timeView = new TextView(getBaseContext(), null, android.R.attr.textAppearanceSmall);
			timeView.setTypeface(FontUtil.getTypeface(0));
			timeView.setTextColor(ColorResolver.getColor(11214212));
			LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT);
			timeLayoutParams.setMargins(0, 0, 0, 0);
			timeView.setLayoutParams(timeLayoutParams);
			itemLayout.addView(timeView);

			nameView = new TextView(getBaseContext(), null, android.R.attr.textAppearanceSmall);
			// Marquee ellipsizing scrolls only while the view is selected, hence setSelected(true)
			// below; long site names scroll within one line.
			nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			nameView.setSingleLine();
			nameView.setTypeface(FontUtil.getTypeface(0));
			nameView.setTextColor(ColorResolver.getColor(11214213));
			nameView.setSelected(true);
			LinearLayout.LayoutParams eventLayoutParams = new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT);
			eventLayoutParams.setMargins(0, 0, 0, 0);
			nameView.setLayoutParams(eventLayoutParams);
			itemLayout.addView(nameView);
			
			messageView = new TextView(getBaseContext(), null, android.R.attr.textAppearanceSmall);
			messageView.setSingleLine();
			messageView.setEllipsize(TextUtils.TruncateAt.END);
			messageView.setTypeface(FontUtil.getTypeface(0));
			messageView.setTextColor(ColorResolver.getColor(11214213));
			LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT);
			messageLayoutParams.setMargins(0, 0, 0, 0);
			messageView.setLayoutParams(messageLayoutParams);
			itemLayout.addView(messageView);
			
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayoutParams.setMargins(ScreenUtils.dpToPixels(18), 0, 0, 0);
			itemLayoutParams.weight = 1;
			itemLayout.setLayoutParams(itemLayoutParams);
			addView(itemLayout);
			
			// Overrides the FrameLayout params set earlier so the row carries
			// AbsListView.LayoutParams.
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setFocusableInTouchMode(false);
			setFocusable(true);
			setClickable(true);
			setOnClickListener(itemClickListener);
		}
		
		public String getSiteKey()
		{
			return siteKey;
		}
		
		/**
		 * Fills the row from one push event; a null event leaves the previous contents in place,
		 * which on a recycled row means the last bound event.
		 */
		public void bind(PushEvent pushEvent)
		{
			if (pushEvent != null) {
				// eventType and channel are numeric strings; a non-numeric value makes parseInt
				// throw NumberFormatException out of bind.
				EventType eventType = EventType.fromInteger(Integer.parseInt(pushEvent.eventType));
				titleView.setText(EventDescriptions.getEventName(eventType));
				
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(PushMessageActivity.this);
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

				// push time is sent in seconds
				timeMillis = Long.parseLong(pushEvent.time)*1000;
				// With pushEvent.time "1600000000", timeMillis becomes 1600000000000; the date
				// part uses the device's date style with GMT as its time zone, followed by
				// TimeFormatter's rendering of the same instant.
				timeView.setText(String.format("%s %s", dateFormat.format(new Date(timeMillis)), TimeFormatter.getInstance().formatDate(timeMillis, true, true)));
	
				siteKey = pushEvent.deviceAddress;
				cameraIndex = Integer.parseInt(pushEvent.channel);
				
				final SiteRegistry siteRegistry = SiteRegistry.getInstance();

				// Reset first so a recycled row does not keep the previous site's name; with no
				// site at this address the name stays empty, and if several match, the last one in
				// name order wins.
				siteName = "";
				List<SiteInfo> sites = siteRegistry.getSortedSites(SortedListSorter.SortField.NAME, true);
				for (SiteInfo s : sites) {
					if (s.getAddress().equals(siteKey))
						siteName = s.getName();
				}
				nameView.setText(siteName);
				messageView.setText(pushEvent.label);
			}
		}
		
		public int getCameraIndex()
		{
			// A negative channel is clamped to 0, e.g. -1 gives camera 0.
			return (cameraIndex >= 0) ? cameraIndex : 0;
		}
		
		public long getTimeMillis()
		{
			return timeMillis;
		}
	}

	public static boolean isScreenResumed()
	{
		return resumed;
	}

	@Override
	protected int getHeaderBackgroundRes()
	{
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView()
	{
		TitleLabelLayout titleLayout = new TitleLabelLayout(this);
		titleLayout.setId(11210100);
		titleLayout.setText(getString(R.string.RS_PUSH_MESSAGES));

		return titleLayout;
	}

	@Override
	public void initHeader()
	{
		// The same subject is handled in handleMessage and removed again in unsubscribeAll.
		subscribe(908531225);
	}

	@Override
	protected void unsubscribeAll()
	{
		unsubscribe(908531225);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.setBackgroundColor(Color.WHITE);

		TextView textView = new TextView(this, null, android.R.attr.textAppearanceSmall);
		// Hint banner above the list; the list then fills the rest of the vertical layout.
		textView.setText(R.string.RS_MESSAGES_OLDER_THAN_RECENT_300_WILL_BE_DELETED);
		textView.setTypeface(FontUtil.getTypeface(0));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		textView.setLayoutParams(params);
		textView.setTextColor(ColorResolver.getColor(11216012));
		textView.setBackgroundColor(ColorResolver.getColor(11216011));
		layout.addView(textView);

		listView = new ListView(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		Drawable divider = getResources().getDrawable(R.drawable.mint_list_divider);
		listView.setDivider(divider);
		listView.setDividerHeight(2);

		listView.setBackgroundColor(ColorResolver.getColor(11211300));
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		
		// Cleared here so the first update after creation is not swallowed by the coalescing check
		// in handleMessage.
		refreshPending = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		int id = item.getItemId();
		switch(id) {
		// This item exists only while the store holds at least one message. The store is cleared,
		// the adapter emptied at once, and refreshList then rebuilds the menu and list from the
		// empty store.
		case 735481518:
			PushDataStore.getInstance().clearMessages();
			adapter.setItems(new ArrayList<PushEvent>());
			refreshList();
			break;
			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause()
	{
		// Clearing it makes any pending notification-cancel timer skip cancelAll once the screen
		// has paused.
		resumed = false;
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt from scratch on each prepare, so the remove-all item appears only while messages
		// exist and is never added twice.
		menu.clear();
		
		if (PushDataStore.getInstance().getMessages().size()>0) {
			menu.add(Menu.NONE, 735481518, Menu.NONE, R.string.RS_REMOVE_ALL).setIcon(R.drawable.common_menu_removeall);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Opening or returning to this screen dismisses every notification the app has showing.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

		resumed = true;


		// Posting queues the refresh on the UI thread so it runs after the current resume work
		// finishes.
		listView.post(new Runnable() {
			@Override
			public void run()
			{
				refreshList();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When isRunning reports false, the launcher class is started before this activity
		// finishes; PushCheckCache is committed after super.onBackPressed in both cases.
		if (!isRunning() ){
			Intent i = new Intent(PushMessageActivity.this, getLauncherClass());
			startActivity(i);
		}		
		super.onBackPressed();
		
		PushCheckCache.getInstance().commit();
	}

	/**
	 * Holds the rows in display order as built by refreshList; getItemId returns the position, so
	 * ids are not stable across refreshes.
	 */
	private class MessageAdapter extends BaseAdapter
	{
		ArrayList<PushEvent> items = new ArrayList<PushEvent>();

		public MessageAdapter()
		{
		}

		private View getItemView(View oldView, int position)
		{
			final PushEvent item = items.get(position);
			if (oldView == null) {
				// A recycled row is rebound as is; a new row is built only when the ListView
				// offers none.
				oldView = new MessageItemView(getBaseContext());
			}
			
			((MessageItemView)oldView).bind(item);
			return oldView;
		}

		public void setItems(ArrayList<PushEvent> messages)
		{
			// The list is kept by reference; refreshList and the remove-all action each pass a
			// freshly built list.
			items = messages;
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getItemView(convertView, position);
		}
	}

	MessageAdapter adapter = null;

	@Override
	public void handleMessage(int subject, Bundle info)
	{
		switch (subject) {
		case 908531225:
			// Updates that reach a finishing activity are dropped.
			if (isFinishing())
				return;

			// Example: updates at 0 ms, 300 ms and 900 ms give one refresh about 1000 ms after the
			// first; an update after the timer has cleared the flag starts a new cycle.
			if (refreshPending)
				return;
			else
				refreshPending = true;

			// coalesce bursts of updates into one refresh
			new Timer().schedule(new TimerTask() {
				@Override
				public void run()
				{
					// Runs on the Timer's thread, so the refresh is posted back to the UI thread;
					// the flag is cleared first, so an update arriving now schedules another
					// timer.
					refreshPending = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							refreshList();
						}
					});
				}
			}, 1000);

			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the options menu and list from PushDataStore, scrolls to the top, and arms at most
	 * one delayed notification cancel.
	 */
	public void refreshList()
	{
		refreshOptionsMenu();

		ArrayList<PushEvent> messages = PushDataStore.getInstance().getMessages();

		// newest first
		ArrayList<PushEvent> msg = new ArrayList<PushEvent>();
		if (messages != null) {
			for (int i = messages.size() - 1; i >= 0; --i) {
				msg.add(messages.get(i));
			}

			adapter.setItems(msg);
		}

		listView.scrollTo(0, 0);

		synchronized (this) {
			if (cancelPending)
				return;
			else
				cancelPending = true;

			// Two seconds after a refresh, all notifications are cancelled again if the screen is
			// still resumed, clearing any posted in the meantime; refreshes within those two
			// seconds share the one timer.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run()
				{
					cancelPending = false;

					if (isScreenResumed()) {
						NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						if (notificationManager != null) {
							notificationManager.cancelAll();
						}
					}
				}
			}, 2000);
		}
	}
}
