/*
 * Builds the action strip of a list row: live, play, optional edit and a close arrow, each a
 * PushableView whose click goes to the Listener given at construction. initViews creates and adds
 * the buttons in that order and skips edit on edit-hidden OEMs. It then calls layoutButtons, which
 * spaces every child but the last evenly across the width and right-aligns the last. Because
 * getWidth() is 0 during construction, onLayout reruns layoutButtons whenever the bounds change.
 * setNonEditable and setNonSearchable later hide single buttons by id.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.theme.BitmapCache;
import com.zennenor.android.rasmobile.activity.widget.PushableView;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

// 리스트 아이템 확장 시 나타나는 버튼들과 배경
public class ControlView extends FrameLayout {
	/**
	 * Inset in dp on each side: 24 on standard and hdpro OEM families, 18 otherwise. layoutButtons
	 * uses it both as the left and right inset for the spaced buttons and as the width of the last
	 * button.
	 */
	static private final int sideMarginDp = (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem()) ? 24 : 18;
	/**
	 * Static, so every ControlView instance fetches its icon bitmaps through one shared
	 * BitmapCache.
	 */
	static private BitmapCache drawableProvider = new BitmapCache();
	/**
	 * May be null; every button's click handler checks it first, so a click with no listener does
	 * nothing.
	 */
	Listener listener = null;

	public ControlView(Context context, Listener listener) {
		super(context);
		initViews(context, listener);
	}

    /**
     * 컨트롤뷰를 초기화합니다.
     */
	private void initViews(Context context, Listener listener) {
        // Same OEM test as sideMarginDp; when true, each button gets releasedFilterColor set,
        // otherwise that field keeps its ViewParams default.
        boolean wideLayout = OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem();

		this.listener = listener;

		// 크기와 배경.
		LayoutParams controlParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setPadding(0, ScreenUtils.dpToPixels(4), 0, ScreenUtils.dpToPixels(4));
		setLayoutParams(controlParams);

		setBackgroundResource(R.drawable.list_cell_bg);

		// 컨트롤 뷰.
		setId(R.id.SITE_CONTROL_VIEW);

		// 버튼들을 추가합니다.

		// 라이브 버튼. 
        PushableView btnLive = new PushableView(context);
        PushableView.ViewParams paramsLive = new PushableView.ViewParams();
        paramsLive.iconMode = 1;
        if (wideLayout) {
            paramsLive.releasedFilterColor = (int) 0x80000000;
        }
        paramsLive.normalIcon = drawableProvider
        		.getBitmap(R.drawable.list_cell_btn_live);
        paramsLive.hasText = true;
        paramsLive.text = OemStrings.getLiveLabel();
        paramsLive.pressedTextColor = 0xffeeeeee;
        paramsLive.releasedTextColor = 0xaabbbbbb;
        btnLive.setPushableViewParams(paramsLive);
        
        btnLive.setId(R.id.SITE_CONTROL_VIEW_BTN_LIVE);
        btnLive.setBackgroundColor(Color.TRANSPARENT);
        btnLive.setClickable(true);
        btnLive.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ControlView.this.listener != null)
                	ControlView.this.listener.onLiveClick();
            }
        });
        
        // 곧장 추가.
        addView(btnLive, new LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 플레이 버튼. 
        PushableView btnPlay = new PushableView(context);
        PushableView.ViewParams paramsPlay = new PushableView.ViewParams();
        paramsPlay.iconMode = 1;
        if (wideLayout) {
            paramsPlay.releasedFilterColor = (int) 0x80000000;
        }
        paramsPlay.normalIcon = drawableProvider.getBitmap(R.drawable.list_cell_btn_play);
        paramsPlay.hasText = true;
        // The play button takes the search label from OemStrings, and its click reports
        // onPlayClick.
        paramsPlay.text = OemStrings.getSearchLabel();
        paramsPlay.pressedTextColor = 0xffeeeeee;
        paramsPlay.releasedTextColor = 0xaabbbbbb;
        btnPlay.setPushableViewParams(paramsPlay);
        
        btnPlay.setId(R.id.SITE_CONTROL_VIEW_BTN_PLAY);
        btnPlay.setBackgroundColor(Color.TRANSPARENT);
        btnPlay.setClickable(true);
        btnPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ControlView.this.listener != null)
                	ControlView.this.listener.onPlayClick();
            }
        });

        // 곧장 추가.
        addView(btnPlay, new LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 편집 버튼.
        PushableView btnEdit = new PushableView(context);
        PushableView.ViewParams paramsEdit = new PushableView.ViewParams();
        paramsEdit.iconMode = 1;
        if (wideLayout) {
            paramsEdit.releasedFilterColor = (int) 0x80000000;
        }
        paramsEdit.normalIcon = drawableProvider.getBitmap(R.drawable.list_cell_btn_edit);
        paramsEdit.hasText = true;
        paramsEdit.text = context.getString(R.string.RS_EDIT);
        paramsEdit.pressedTextColor = 0xffeeeeee;
        paramsEdit.releasedTextColor = 0xaabbbbbb;
        btnEdit.setPushableViewParams(paramsEdit);
        
        // setNonEditable finds this button by this id; on edit-hidden OEMs it is not added below,
        // so that lookup returns null and the call does nothing.
        btnEdit.setId(R.id.SITE_CONTROL_VIEW_BTN_EDIT);
        btnEdit.setBackgroundColor(Color.TRANSPARENT);
        btnEdit.setClickable(true);
        btnEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ControlView.this.listener != null)
                	ControlView.this.listener.onEditClick();
            }
        });

        // 일부 OEM은 편집 버튼이 없다.
        if (!OemFamilyChecks.isEditHiddenOem())
        addView(btnEdit, new LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 닫기 버튼.
        PushableView btnArrow = new PushableView(context);
        PushableView.ViewParams paramsArrow = new PushableView.ViewParams();
        paramsArrow.iconMode = 1;
        if (wideLayout) {
            paramsArrow.releasedFilterColor = (int) 0x80000000;
        }
        paramsArrow.normalIcon = drawableProvider.getBitmap(R.drawable.list_cell_arrow);
        btnArrow.setPushableViewParams(paramsArrow);
        btnArrow.setId(R.id.SITE_CONTROL_VIEW_BTN_ARROW);
        btnArrow.setBackgroundColor(Color.TRANSPARENT);
        btnArrow.setClickable(true);
        btnArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ControlView.this.listener != null)
                	ControlView.this.listener.onArrowClick();
            }
        });

        // 곧장 추가.
        addView(btnArrow, new LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// 공간에 배치.
		layoutButtons();
	}
	
	/**
	 * 버튼들의 proportion layouting.
	 */
	protected void layoutButtons() {
		final int buttonWidth = ScreenUtils.dpToPixels(80);
		final int sideMargin = ScreenUtils.dpToPixels(sideMarginDp);

		// 크기.
		final int w = getWidth();
		
		// Children are counted in add order, so the close arrow, added last, is the right-aligned
		// one; with edit omitted there are three children and two slots.
		final int numChildren = getChildCount();
		final int numInnerVacuums = numChildren - 1;
		// Each of the numChildren - 1 spaced buttons gets a slot of vacuumWidth pixels, with extra
		// on each side to centre it. Example at density 1 with w 362, sideMarginDp 24 and four
		// children: (362 - 48) / 3 = 104 and extra = (104 - 80) >> 1 = 12.
		int vacuumWidth = (w - (sideMargin << 1)) / numInnerVacuums;
		final int extra = (vacuumWidth - buttonWidth) >> 1;
		
		// This is the remainder of the integer division, added to the starting position. For w 362
		// it is 314 - 312 = 2, so the first left margin is 24 + 2 + 12 = 38, and the next two are
		// 142 and 246.
		int extraAccumulation = (w - (sideMargin << 1)) - (numInnerVacuums * vacuumWidth);
		int curPos = sideMargin + extraAccumulation + extra;

		for (int i = 0; i < numChildren; ++i) {
			View child = getChildAt(i);
			LayoutParams subParams = (LayoutParams)child.getLayoutParams();
			// Margins are reset first so values from an earlier pass don't carry into this one.
			subParams.setMargins(0, 0, 0, 0);
			
			// 마지막(닫기) 버튼은 오른쪽 정렬.
			if (i + 1 != numChildren) {
				subParams.leftMargin = curPos;
				subParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				subParams.width = ScreenUtils.dpToPixels(80);
				// Advances by one full slot, extra on both sides plus the button, which equals
				// vacuumWidth when vacuumWidth - buttonWidth is even.
				curPos += (extra << 1) + buttonWidth;
			}
			else {
				subParams.leftMargin = 0;
				subParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				// The last child is as wide as the side inset, so it fills the right-hand margin,
				// e.g. 24 px at density 1 on wide-layout OEMs.
				subParams.width = ScreenUtils.dpToPixels(sideMarginDp);
			}
			child.setLayoutParams(subParams);
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The params are changed in place before super.onLayout, so the FrameLayout reads the new
		// margins and gravity in this same pass.
		if (changed)
			layoutButtons();
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * INVISIBLE hides the edit button but leaves it a child, so layoutButtons keeps the same slot
	 * positions for the others.
	 */
	public void setNonEditable(boolean notEditable) {
		View btnEdit = findViewById(R.id.SITE_CONTROL_VIEW_BTN_EDIT);
		if (btnEdit != null)
			btnEdit.setVisibility(notEditable ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void setNonSearchable(boolean notSearchable) {
		View btnPlay = findViewById(R.id.SITE_CONTROL_VIEW_BTN_PLAY);
		if (btnPlay != null)
			btnPlay.setVisibility(notSearchable ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * One callback per button; SiteItemView turns onArrowClick into a collapse request and the
	 * other three into item actions.
	 */
	public interface Listener {
        void onLiveClick();
        void onPlayClick();
        void onEditClick();
		void onArrowClick();
	};
}
