/*
 * Adapter for the main site list: it loads group entries from SiteGroupRepository when the OEM
 * check passes, appends sites from SiteRegistry, and renders each entry as a SiteItemView. At most
 * one row is expanded at a time. selectedKey holds the key of that row, and viewsByKey maps each
 * entry name to the row view last bound to it, so the toggle listener can find the open row and
 * collapse it before expanding another. Each reload rebuilds the list and clears the view map.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiteListView extends BaseAdapter {
	private Context context = null;

	private List<SiteEntry> items = new ArrayList<SiteEntry>();

	/**
	 * List 아이템에서 발생한 이벤트를 받기 위한 리스너입니다
	 */
	public interface ItemActionListener {
		void onItemAction(int entryKey, Bundle data);
	}

	/**
	 * Keyed by entry name, so two entries with the same name share one slot and the later bind
	 * wins.
	 */
	private HashMap<String, View> viewsByKey=new HashMap<String, View>();
	/**
	 * An empty string means no row is expanded.
	 */
	private String selectedKey ="";
	private ItemActionListener actionListener=null;

	public SiteListView(Context context, ItemActionListener listener, SortedListSorter.SortField field, boolean increase) {
		this.context = context;

		setActionListener(listener);

		items.clear();

		if(OemHelper.OemChecks.isKtOrFlagG()) {
			items.addAll(SiteGroupRepository.getInstance().listSorted(
					field, increase));
		}
		items.addAll( SiteRegistry.getInstance().getSortedSites(field, increase));
	}

	void setActionListener(ItemActionListener listener) {
		this.actionListener=listener;

	}

	/**
	 * Sorted reload by the given field and direction. Unlike reloadAll it keeps selectedKey, so
	 * rows bound afterwards under the same name are still passed as selected.
	 */
	public void reloadFiltered(SortedListSorter.SortField field, boolean increase) {
		viewsByKey.clear();
		items.clear();
		if(OemHelper.OemChecks.isKtOrFlagG())
			items.addAll( SiteGroupRepository.getInstance().listSorted(field, increase));
		items.addAll( SiteRegistry.getInstance().getSortedSites
				(field, increase));
		notifyDataSetChanged();
	}
	/**
	 * Unsorted reload from listAll and getAllSites; passing true also forgets the selected row.
	 */
	public void reloadAll( boolean hideControlPane ) {
		if(hideControlPane) {
			selectedKey="";
		}
		viewsByKey.clear();
		items.clear();
		if(OemHelper.OemChecks.isKtOrFlagG())
			items.addAll( SiteGroupRepository.getInstance().listAll());
		items.addAll( SiteRegistry.getInstance().getAllSites());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteEntry siteItem = items.get(position);

		SiteItemView siteItemView;
		if (convertView == null) {
			siteItemView = new SiteItemView(context, actionListener);
			convertView = siteItemView;
			((SiteItemView) convertView).setOnListItemToggleListener(toggleListener);
		} else {
			siteItemView = (SiteItemView) convertView;
			siteItem = items.get(position);

		  }
		String _key = siteItem.getName();
		// Records this view as the current one for the entry's name, then binds it with the
		// selected flag set only when the name equals selectedKey.
		viewsByKey.put(_key, convertView);
		
		siteItemView.bind(siteItem, (selectedKey.compareTo(_key)==0));

		return convertView;
	}

	private SiteItemView.ToggleListener toggleListener = new SiteItemView.ToggleListener() {

		@Override
		public void onExpandRequest(SiteItemView item) {	// site item 을 클릭 했을때, 설정 화면 보여줌		
			// Collapses the row that is open now; the lookup gives null when none is open, which
			// onCollapseRequest accepts.
			this.onCollapseRequest((SiteItemView) viewsByKey.get(selectedKey));
			item.getControlView().setVisibility(View.VISIBLE);

			// Slides the info view to the right by its own width over 500 ms, e.g. 360 px for a
			// 360 px wide view, before hiding it.
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(500);

			View v = item.getInfoView();
			v.buildDrawingCache();
			v.startAnimation(anim);
			v.setVisibility(View.GONE);
			if(OemHelper.appearance.isSelectionHighlighted())
				v.setBackgroundColor(ColorResolver.getColor(11211400));
			
			
			// selectedKey is set last, because onCollapseRequest above resets it to "".
			selectedKey = item.getInfoView().getKey();		
		}

		@Override
		public void onCollapseRequest(SiteItemView item) {				//site item 설정 화면을 닫을 때
			if (item != null) {
				// 	animation before closing the view
				final View infoView = item.getInfoView();
				final View controlView = item.getControlView();

				// The animated path runs only when the row is actually expanded, with the info
				// view hidden and the control view showing; otherwise the visibilities are reset
				// without animation.
				if (infoView.getVisibility() != View.VISIBLE && controlView.getVisibility() != View.GONE ) {
					TranslateAnimation anim = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(500);
					
					// The control view is hidden and the highlight cleared only when the slide
					// back finishes, so the controls stay visible during the 500 ms animation.
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(controlView!=null)
								controlView.setVisibility(View.GONE);
							if(OemHelper.appearance.isSelectionHighlighted()&&infoView!=null)
								infoView.setBackgroundColor(Color.TRANSPARENT);
						}
					});
				
					if (infoView != null) {
						infoView.startAnimation(anim);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (controlView != null) {
						controlView.setVisibility(View.GONE);
					}
				}
			}
			// Runs even for a null item, so every collapse request clears the selection.
			selectedKey = "";
		}
	};
}
