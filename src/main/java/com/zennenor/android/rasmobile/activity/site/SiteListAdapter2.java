/*
 * Shows the sites that support two-factor authentication as list rows, each a TwoButtonItem with
 * the site name, address, a status text and two buttons. setSites fills the filtered list that
 * getCount, getItem and getView index by position. Each button click is forwarded to the
 * SiteItemListener with the name the row displays.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.listitem.TwoButtonItem;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TwoFactorMode;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter2 extends BaseAdapter {
	final private static String TAG = "i";

	public interface SiteItemListener {
		void onRightButtonClick(String siteName, TwoButtonItem v);
		void onLeftButtonClick(String siteName, TwoButtonItem v);
	}

	private Context context;
	private List<SiteInfo> visibleSites = null;
	private SiteItemListener listener = null;

	public SiteListAdapter2(Context context, List<SiteInfo> sites, SiteItemListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		setSites(sites);
	}

	/**
	 * Builds a new list of only the sites whose isSupportTfa is true, so positions count over the
	 * filtered list; three sites with only the second supporting it give one row at position 0. A
	 * null list throws NullPointerException in the loop.
	 */
	public void setSites(List<SiteInfo> sites) {
		ArrayList<SiteInfo> list = new ArrayList<SiteInfo>();

		for(SiteInfo site: sites) {
			if(site.isSupportTfa()) {
				list.add(site);
			}
		}

		this.visibleSites = list;
	}

	@Override
	public int getCount() {
		return visibleSites.size();
	}

	@Override
	public Object getItem(int i) {
		return visibleSites.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		TwoButtonItem v2 = null;

		// Listeners are attached only when a row is first created. They find the row through the
		// clicked button's parent at click time, so a recycled row reports the name it currently
		// shows.
		if(convertView == null) {
			v = new TwoButtonItem(context);
			v2 = (TwoButtonItem) v;

			v2.getButtonRight().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TwoButtonItem parent = (TwoButtonItem) view.getParent();
					if(parent != null) {
						// The name passed to the listener is the displayed site name, which the
						// listener looks the site up by.
						listener.onRightButtonClick(parent.getText1().getText().toString(), parent);
					}
				}
			});

			v2.getButtonLeft().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TwoButtonItem parent = (TwoButtonItem) view.getParent();
					if(parent != null) {
						listener.onLeftButtonClick(parent.getText1().getText().toString(), parent);
					}
				}
			});

			v2.getButtonLeft().setText(context.getString(R.string.RS_RESET));
		} else {
			v = convertView;
			v2 = (TwoButtonItem) v;
		}

		// Every field is set on each bind because a recycled row still holds the previous site's
		// values.
		SiteInfo site = visibleSites.get(position);
		v2.getText1().setText(site.getName());
		v2.getText2().setText(site.getAddress());
		// The reset button is shown only when the site's status maps to Verify.
		v2.getButtonLeft().setVisibility(TwoFactorMode.fromValue(site.getTfaStatus()) == TwoFactorMode.Verify ? View.VISIBLE : View.GONE);
		v2.setTextRight(TwoFactorMode.fromValue(site.getTfaStatus()).toTranslationString(context));

		return v;
	}
}
