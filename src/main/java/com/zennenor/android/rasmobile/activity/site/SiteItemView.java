/*
 * Builds one list row of fixed 56 dp height that stacks an InfoView and a ControlView in a
 * FrameLayout and shows one of them at a time. A click on the info asks the ToggleListener to
 * expand this row, and the close arrow asks it to collapse. The row does not switch views itself;
 * only bind and setControlViewVisibleImmediately do. The live, play and edit buttons and favorite
 * toggles go to the SiteListView.ItemActionListener as numeric action codes.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteEntry.EntryKind;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.matrixnetwork.android.matrixvideo.R;

/**
 * 단일 리스트 아이템.
 * 사이트/레이아웃을 표현합니다.
 */
@SuppressLint("ViewConstructor")
public class SiteItemView extends FrameLayout {
	static final String TAG = "g";

	private ControlView controlView = null;
	private InfoView infoView = null;
	private ToggleListener toggleListener = null;
	SiteListView.ItemActionListener hostListener = null;

	public interface ToggleListener {
		void onExpandRequest(SiteItemView view);
		void onCollapseRequest(SiteItemView view);
	};

	/**
	 * Field initializers run before the constructor body, so this listener and infoListener
	 * already exist when initViews hands them to the child views.
	 */
	ControlView.Listener controlListener = new ControlView.Listener() {

		@Override
		public void onArrowClick() {
			if (SiteItemView.this.toggleListener != null)
				SiteItemView.this.toggleListener.onCollapseRequest(SiteItemView.this);
		}

		@Override
		public void onLiveClick() {
			if (SiteItemView.this.hostListener != null) {
				Bundle extra = new Bundle();
				// The extras carry the entry name from InfoView and its kind as the enum name;
				// only the action code differs between the three buttons.
				extra.putString("SITE_INFO_SITEKEY", infoView.getKey());
				extra.putString("HOST_INFO_TYPE", infoView.getType().name());
				SiteItemView.this.hostListener.onItemAction(11211511, extra);
			}
		}

		@Override
        public void onPlayClick() {
        	if (SiteItemView.this.hostListener != null) {
        		Bundle extra = new Bundle();
        		extra.putString("SITE_INFO_SITEKEY", infoView.getKey());
        		extra.putString("HOST_INFO_TYPE", infoView.getType().name());
        		SiteItemView.this.hostListener.onItemAction(11211512, extra);
        	}
        }

		@Override
		public void onEditClick() {
			if (SiteItemView.this.hostListener != null) {
        		Bundle extra = new Bundle();
        		extra.putString("SITE_INFO_SITEKEY", infoView.getKey());
        		extra.putString("HOST_INFO_TYPE", infoView.getType().name());
				SiteItemView.this.hostListener.onItemAction(11211514, extra);
			}
		}

	};

	InfoView.Listener infoListener = new InfoView.Listener() {

		@Override
		public void onItemClick() {
			if (SiteItemView.this.toggleListener != null)
				SiteItemView.this.toggleListener.onExpandRequest(SiteItemView.this);
		}

		@Override
		public void onFavoriteToggled() {
			// Forwarded with no extras, unlike the button actions.
			SiteItemView.this.hostListener.onItemAction(11211416, null);
		}

	};

	public SiteItemView(Context context, SiteListView.ItemActionListener listener) {
		super(context);
		initViews(context, listener);
	}

    /**
     * 리스트를 초기화합니다.
     */
	private void initViews(Context context, SiteListView.ItemActionListener listener) {
		this.hostListener = listener;

		Resources res = getResources();
		setId(11211300);

		// ControlView is added first, so InfoView is drawn above it; only one of them is visible
		// at a time anyway.
		controlView = new ControlView(context, controlListener);
		addView(controlView);

		infoView = new InfoView(context, infoListener);
		addView(infoView);

		// 화면 밀도.
		DisplayMetrics metrics = res.getDisplayMetrics();

		// The row is 56 dp high, e.g. 112 px at density 2, whether expanded or not.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (56 * metrics.density)));
        // The background color is resolved from the id set above, except on Costar-family OEMs.
        setBackgroundColor(OemFamilyChecks.isCostarOem() ? Color.TRANSPARENT : ColorResolver.getColor(getId()));

	}

	/**
	 * 호스트 엔트리로 바인딩합니다.
	 */
	public void bind(SiteEntry hhe, boolean expanded) {
		// 확장 여부.
		setControlViewVisibleImmediately(expanded);
		// 정보 표시.
		infoView.setHostInfo(hhe);
		// Edit option.
		controlView.setNonEditable(hhe.isExpanded());
		// For LAYOUT entries the play button becomes INVISIBLE; other kinds show it.
		controlView.setNonSearchable(hhe.getKind() == EntryKind.LAYOUT);
	}

	public ControlView getControlView() {
		return controlView;
	}
	
	public InfoView getInfoView() {
		return infoView;
	}

    /**
     * 컨트롤 뷰와 인포 뷰의 가시성을 설정합니다.
     */
	protected void setControlViewVisibleImmediately(boolean visible) {
		// Exactly one of the two children is VISIBLE; the other is GONE.
		controlView.setVisibility(visible ? View.VISIBLE : View.GONE);
		infoView.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Without a toggle listener, info clicks and the close arrow have no effect.
	 */
	public void setOnListItemToggleListener(ToggleListener l) {
		toggleListener = l;
	}
}
