/*
 * Abstract list adapter that shows site entries as checkbox rows, with the name on the first line
 * and, for device entries, the address on the second. Subclasses decide each row's check state
 * through isItemChecked.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.listitem.CheckBoxItem;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;

import java.util.ArrayList;
import java.util.List;

public abstract class SiteListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG="a";

	private Context context;

	private List<SiteEntry> siteItems = null;

	public SiteListAdapter(Context context, List<SiteEntry> siteItems) {
		this.context = context;

		setItems(siteItems);
	}
	
	public List<SiteEntry>getItems() {
		return siteItems;
	}
	public void setItems(List<SiteEntry> siteItems) {
		// Devices that use the push service are left out of the list
		List<SiteEntry> temp = new ArrayList<SiteEntry>();
		for(SiteEntry item:siteItems){
			if(item.getKind()==SiteEntry.EntryKind.DEVICE){
				if(((SiteInfo)item).isUsePushService()){
					continue;
				}
			}
			temp.add(item);
		}
		this.siteItems=temp;
	}
	protected abstract boolean isItemChecked(int position);
	@Override
	public int getCount() {
		return siteItems.size();
	}

	@Override
	public Object getItem(int position) {
		return siteItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBoxItem checkBox;
		if (convertView == null) {
			checkBox = new CheckBoxItem(context);
			checkBox.setBackgroundColor(ColorResolver.getColor(11211400));
		} else {
			checkBox = (CheckBoxItem) convertView;
		}

		SiteEntry site=siteItems.get(position);
		checkBox.getText1().setText(site.getName());
		if(site.getKind()== SiteEntry.EntryKind.DEVICE) {
			checkBox.getText2().setText(((SiteInfo)site).getAddress());
		}
		else {
			// A recycled row may still hold a device address, so non-device rows clear the second
			// line explicitly.
			checkBox.getText2().setText("");
		}
		checkBox.setChecked(isItemChecked(position));
		return checkBox;
	}

}
