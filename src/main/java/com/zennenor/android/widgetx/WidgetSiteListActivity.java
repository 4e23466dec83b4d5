/*
 * Sets up a new widget: it lists the registered sites and, when one is picked, starts
 * WidgetTransparentActivity for result with the widget id and site name. A result of RESULT_OK
 * returns RESULT_OK with the id to the widget host, and code 101 cancels. onCreate builds the
 * list, then finishes early with a toast in power save mode, with no sites, or with six or more
 * stored widgets. Otherwise it stops the watcher, resets the updater and clears busy. onDestroy
 * reports a cancel when no widget was stored for the id, and dispatches Done again.
 */
package com.zennenor.android.widgetx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.MessageBaseActivity;
import com.zennenor.android.rasmobile.activity.listitem.TwoLineItem;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.widgetx.data.WidgetInfoRepository;
import com.zennenor.android.widgetx.redx.WidgetStatusWatcher;
import com.zennenor.android.widgetx.redx.WidgetViewUpdater;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.List;

public class WidgetSiteListActivity extends MessageBaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG14 = WidgetSiteListActivity.class.getSimpleName();

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView() {
		TitleLabelLayout titleLayout = new TitleLabelLayout(this);
		titleLayout.setId(11210100);
		titleLayout.setText(this.getString(R.string.RS_WIDGET_SETTINGS));
		return titleLayout;
	}

	@Override
	public void initHeader() {
	}

	private ListView listView = null;
	private SiteAdapter adapter = null;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
    protected void unsubscribeAll() {
	}

	@Override
	public boolean isPasswordCheckEnabled() {
		return false;
	}

	@Override
	public void handleMessage(int what, Bundle bundle) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 comes from onItemClick. Any result other than OK or 101 returns early and
		// keeps the list open so another site can be picked.
		switch (requestCode) {
			case 100:
                if (resultCode == Activity.RESULT_OK) {
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					setResult(Activity.RESULT_OK, resultValue);
                } else if (resultCode == 101) {
	                setResult(Activity.RESULT_CANCELED);
                } else {
					return;
				}

				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (DeviceUtils.isLargeScreen() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// Settings and sites must be loaded before getAllSites fills the list below.
		if (AppSettings.getInstance().isLoaded() == false) {
			AppSettings.getInstance().loadSettings(this);
		}
		if (SiteRegistry.getInstance().isLoaded() == false) {
			SiteRegistry.getInstance().load(this);
		}

		{
			LinearLayout layout = new LinearLayout(WidgetSiteListActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			setContentView(layout);

			listView = new ListView(WidgetSiteListActivity.this);
			listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
			listView.setDivider(this.getResources().getDrawable(R.drawable.mint_list_divider));
			listView.setDividerHeight(2);
			listView.setBackgroundColor(ColorResolver.getColor(11212000));
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.addView(listView);

			List<SiteInfo> data = SiteRegistry.getInstance().getAllSites();
			adapter = new SiteAdapter();
			adapter.setSites(data);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			if (powerManager.isPowerSaveMode()) {
				Log.e(TAG14, "The widget cannot run on Power Save Mode");

				Toast.makeText(this, getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (SiteRegistry.getInstance().isEmpty()) {
			String failureMessage2 = getString(R.string.RS_WIDGET_IPC_FAIL_INFO_EMPTY);
			Toast.makeText(this, failureMessage2, Toast.LENGTH_SHORT).show();
			finish();
            return;
		}

		WidgetInfoRepository r = WidgetInfoRepository.getInstance();
		// Configuration stops once six or more widgets are already stored.
		if (r.count() >= 6) {
			Toast.makeText(this, R.string.RS_WIDGET_NUMBER_OF_WIDGET_EXCEEDED, Toast.LENGTH_LONG).show();
            finish();
            return;
		}

		// Stops any running watch or update and releases busy (the Done id 0 is unused), so a tap
		// left pending does not block this new widget.
		WidgetStatusWatcher.getInstance().stop();
		WidgetViewUpdater.getInstance().reset();
		MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.Done, 0), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// If the transparent activity never stored info for this id, the host receives a cancel
		// for it.
		if (WidgetInfoRepository.getInstance().hasWidget(this, widgetId) == false) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(Activity.RESULT_CANCELED, resultValue);
		}

		MainWidgetProvider.dispatch(new MainWidgetProvider.ActionMessage(MainWidgetProvider.ActionMessage.Action.Done, widgetId), this);
	}

	@Override
	protected void onAppForeground() {
		super.onAppForeground();
	}

	@Override
	protected void onAppBackground() {
		super.onAppBackground();
	}

	@TargetApi(11)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SiteInfo entry = (SiteInfo) adapter.getItem(position);
		if (entry != null) {
			Intent intent = new Intent(this, WidgetTransparentActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("WATCH_SITENAME", entry.getName());
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Backs the list with the registry's sites. setSites must run before the adapter is attached
	 * because getCount and getItem read the list directly. Item ids are simply positions.
	 */
	private class SiteAdapter extends BaseAdapter {
		private List<SiteInfo> sites = null;

		public void setSites(List<SiteInfo> sites) {
			this.sites = sites;
		}

		@Override
		public int getCount() {
			return sites.size();
		}

		@Override
		public Object getItem(int position) {
			return sites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as the TwoLineItem created here, and it shows the site name
			// on the first line and the address on the second.
			if (view == null) {
				TwoLineItem item = new TwoLineItem(WidgetSiteListActivity.this);
				item.setBackgroundColor(ColorResolver.getColor(11211400));
				view = item;
			}

			SiteInfo entry = sites.get(position);
			TwoLineItem item = (TwoLineItem) view;
			item.getText1().setText(entry.getName());
			item.getText2().setText(entry.getAddress());

			return view;
		}
	}
}
