/*
 * Builds a title bar in code. A left container holds an optional logo button and an optional
 * app-name title. A right-aligned row of icon buttons is chained by view id: the menu at the right
 * edge when present, setup beside it, then the two-factor button and the event button to their
 * left. Which parts appear depends on OEM checks made once in buildLayout. Every click goes
 * through the titleListener field, read at click time, so setOnTitleListener can swap it later,
 * and the public methods find buttons by those fixed ids.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.theme.BitmapCache;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.PushableView;
import com.zennenor.android.rasmobile.activity.widget.PushableView.ViewParams;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ViewConstructor")
public class SiteTitleBar extends RelativeLayout {
	final static String TAG = "h";
	/**
	 * Caches bitmaps for the two-factor and event icons; setPushOn reuses it to swap the event
	 * icon after construction.
	 */
	private BitmapCache iconFactory = new BitmapCache();
    public interface TitleListener {
        void onLogoClick();
        void onMenuClick();
        void onSetupClick();
        void onEventClick();
        void onTfaClick();
    }
	/**
	 * Null is allowed; each click handler checks it before calling, so clicks made while it is
	 * null are ignored.
	 */
	TitleListener titleListener = null;

	public SiteTitleBar(Context context, TitleListener titleListener) {
		super(context);
		buildLayout(context, titleListener);
	}

	@SuppressWarnings("deprecation")
	private void buildLayout(Context context, TitleListener titleListener) {
		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Margins are in dp and multiplied by density below; density above 1.5 picks the larger
		// value, so density 2.0 gives a left margin of 14.5 * 2 = 29 px, while exactly 1.5 gives 8
		// * 1.5 = 12 px.
		float newLeftMargin = metrics.density > 1.5 ? 14.5f : 8;
		float newRightMargin_m = metrics.density > 1.5 ? 8 : 5;
		float newRightMargin_s = metrics.density > 1.5 ? 8 : 5;

		setId(11211100);
		setOnTitleListener(titleListener);

		setId(11211111);
		setBackgroundColor(0);

		LinearLayout logo_layout = new LinearLayout(context);
		logo_layout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams logo_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logo_params.setMargins((int) (newLeftMargin * metrics.density), 0, 0, 0);
		addView(logo_layout, logo_params);

        // Records whether a logo button was added, which decides below whether the title text also
        // takes logo clicks.
        boolean logo_added = false;

		if(OemFamilyChecks.hasLogoButton()) {
            logo_added = true;

			PushableView logo = new PushableView(context);
			ViewParams logoViewParams = new ViewParams();
			logoViewParams.iconMode = 1;
			logoViewParams.normalIcon = BitmapLoader.loadBitmap(OemFamilyChecks.isIdisGroup() ? R.drawable.list_btn_logo : R.mipmap.icon);
			logo.setPushableViewParams(logoViewParams);
			logo.setPadding(0, 0, 0, 0);
			logo.setId(11211114);
			logo.setBackgroundColor(0);
			logo.setClickable(true);
			logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SiteTitleBar.this.titleListener != null) {
						SiteTitleBar.this.titleListener.onLogoClick();
					}
				}
			});
			LinearLayout.LayoutParams logoParams;
			// For these two OEM ids the logo is 68 x 40 dp, otherwise 48 x 48 dp; at density 2.0
			// that is 136 x 80 px or 96 x 96 px.
			if(AppInfo.getOemId() == OemId.OEM_ID_IDIS || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA) {
				logoParams = new LinearLayout.LayoutParams((int) (68 * metrics.density), (int) (40 * metrics.density));
			} else {
				logoParams = new LinearLayout.LayoutParams((int) (48 * metrics.density), (int) (48 * metrics.density));
			}
			logoParams.gravity = Gravity.CENTER_VERTICAL;
            logo_layout.addView(logo, logoParams);
		}

		if(OemFamilyChecks.isStandardOem()) {
			// Shrinks the title text to three quarters when isKtOrSpecoOem holds, so a base size
			// of 16 becomes 12.
			float scale = OemFamilyChecks.isKtOrSpecoOem() ? 0.75f : 1.0f;

            TextView titleView = new TextView(context);
            titleView.setId(11211114);
            titleView.setTextColor(ColorResolver.getColor(11210112));
            titleView.setTextSize(FontUtil.getTextSize(11210112) * scale);
            titleView.setTypeface(FontUtil.getTypeface(0));
            titleView.setText(context.getString(R.string.APP_NAME));
			titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            titleView.setSingleLine();
            titleView.setBackgroundColor(0);
            titleView.setPadding(0, 0, 0, 0);

            // the title handles home clicks only when there is no logo button
            if (!logo_added) {
                titleView.setClickable(true);
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(SiteTitleBar.this.titleListener != null) {
                            SiteTitleBar.this.titleListener.onLogoClick();
                        }
                    }
                });
            }
			// The title's height is fixed at 41 dp while its width follows the text.
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (41*metrics.density));
			titleParams.gravity = Gravity.CENTER_VERTICAL;
			logo_layout.addView(titleView, titleParams);
		}

		// Stays 0 when no menu is added; the setup button checks it to choose its anchor.
		int menu_id = 0;
		if(OemChecks.isInitOem()) {
			menu_id = 11211115;
			TextView menu = new TextView(context);
			menu.setGravity(Gravity.CENTER);
			menu.setText(context.getString(R.string.RS_MENU));
			menu.setPadding(0, 0, 0, 0);
			menu.setId(11211115);
			menu.setBackgroundColor(0);
            menu.setClickable(true);
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SiteTitleBar.this.titleListener != null) {
                        SiteTitleBar.this.titleListener.onMenuClick();
                    }
                }
            });
			// The menu is a 40 x 40 dp text button pinned to the right edge and centred
			// vertically.
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams((int)(40*metrics.density), (int)(40*metrics.density));
			menuParams.setMargins(0, 0, (int)(metrics.density*newRightMargin_m), 0);
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(menu, menuParams);

		}

    	PushableView setupView = new PushableView(context);
    	ViewParams setupViewParams = new ViewParams();
    	setupViewParams.iconMode = 1;
    	setupViewParams.normalIcon = BitmapLoader.loadBitmap(R.drawable.list_btn_setup);
    	setupView.setPushableViewParams(setupViewParams);
    	setupView.setPadding(0, 0, 0, 0);
    	setupView.setId(11211113);
    	setupView.setBackgroundColor(0);
    	setupView.setClickable(true);
    	setupView.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
				if(SiteTitleBar.this.titleListener != null) {
					SiteTitleBar.this.titleListener.onSetupClick();
				}
    		}
    	});

        RelativeLayout.LayoutParams setupParams = new RelativeLayout.LayoutParams((int)(40*metrics.density), (int)(40*metrics.density));
        // Without a menu the setup button sits at the right edge; with one it is placed left of
        // the menu's id, with the same right margin in both cases.
        if(menu_id == 0) {
            setupParams.setMargins(0, 0, (int)(metrics.density*newRightMargin_s), 0);
            setupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            setupParams.setMargins(0, 0, (int)(metrics.density*newRightMargin_s), 0);
            setupParams.addRule(RelativeLayout.LEFT_OF, menu_id);
        }
        setupParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(setupView, setupParams);

		// The two-factor button is placed left of the setup button's id 11211113 and is itself the
		// anchor that the event button is placed beside.
		PushableView tfaView = new PushableView(context);
		ViewParams tfaViewParams = new ViewParams();
		tfaViewParams.iconMode = 1;
		tfaViewParams.normalIcon = iconFactory.getBitmap(R.drawable.common_btn_tfa);
		tfaView.setPushableViewParams(tfaViewParams);
		tfaView.setId(11211116);
		tfaView.setPadding(0, 0, 0, 0);
		tfaView.setBackgroundColor(0);
		tfaView.setClickable(true);
		tfaView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SiteTitleBar.this.titleListener != null) {
					SiteTitleBar.this.titleListener.onTfaClick();
				}
			}
		});

		RelativeLayout.LayoutParams tfaParams = new RelativeLayout.LayoutParams((int)(40*metrics.density), (int)(40*metrics.density));
		tfaParams.setMargins(0, 0, (int)(metrics.density*newRightMargin_s), 0);
		tfaParams.addRule(RelativeLayout.LEFT_OF, 11211113);
		tfaParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(tfaView, tfaParams);

		// Hidden with GONE unless hasDataSession holds; showTfaButton can make it visible later.
		if(!OemChecks.hasDataSession()) {
			tfaView.setVisibility(View.GONE);
		}

        PushableView eventView = new PushableView(context);
        ViewParams eventViewParams = new ViewParams();
        eventViewParams.iconMode = 1;
        eventViewParams.normalIcon = iconFactory.getBitmap(R.drawable.list_btn_event);
        eventView.setPushableViewParams(eventViewParams);
        eventView.setId(11211112);
        eventView.setPadding(0, 0, 0, 0);
        eventView.setBackgroundColor(0);
        eventView.setClickable(true);
        eventView.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
				if(SiteTitleBar.this.titleListener != null) {
					SiteTitleBar.this.titleListener.onEventClick();
				}
        	}
        });

        RelativeLayout.LayoutParams eventParams = new RelativeLayout.LayoutParams((int) (40 * metrics.density), (int) (40 * metrics.density));
        eventParams.setMargins(0, 0, (int) (metrics.density * newRightMargin_s), 0);
        eventParams.addRule(RelativeLayout.LEFT_OF, 11211116);
        eventParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(eventView, eventParams);

        // The event button stays hidden unless isSdk8PlusOemGroup holds.
        if(!OemChecks.isSdk8PlusOemGroup()) {
            eventView.setVisibility(View.GONE);
        }
	}

	/**
	 * Looks the two-factor button up by the id it was given in buildLayout and makes it visible,
	 * so it relies on that button having been added there.
	 */
	public void showTfaButton() {
		PushableView b = (PushableView) findViewById(11211116);
		b.setVisibility(View.VISIBLE);
	}

	/**
	 * isShown is true only when the button and every ancestor are VISIBLE and the view is attached
	 * to a window, so a visible button on a detached bar still reports false.
	 */
	public boolean isTfaButtonShown() {
		PushableView b = (PushableView) findViewById(11211116);
		return b.isShown();
	}

	public void setOnTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

    /**
     * Swaps the event button's icon between the new-event and normal bitmaps from the cache; when
     * no view has id 11211112 nothing changes. Only the on path requests a new layout.
     */
    public void setPushOn(boolean pushOn) {
        PushableView pv = (PushableView)findViewById(11211112);
        if (pv != null) {
			if (pushOn) {
				pv.setIconBitmap(iconFactory.getBitmap(R.drawable.list_btn_event_new));
				pv.requestLayout();
			}
			else {
				pv.setIconBitmap(iconFactory.getBitmap(R.drawable.list_btn_event));
			}
        }
    }
}
