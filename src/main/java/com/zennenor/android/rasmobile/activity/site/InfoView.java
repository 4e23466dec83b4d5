/*
 * Builds the collapsed content of a list row for either a single site (DEVICE) or a layout group.
 * It holds a favorite button pinned right, a two-line title column to its left and a two-line
 * address column at the left edge, with widths taken from screen width and density. setHostInfo
 * records the entry's kind and name in hostType and siteKey, then fills the labels through
 * setSiteInfo or setSiteGroupInfo. The click handlers read those two fields to look the entry up
 * again. A plain click asks the Listener to expand, the favorite button flips the stored favorite
 * flag, and with the URI feature flag on, a long press copies a URL built from the site to the
 * clipboard.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.data.PushCheckCache;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteEntry.EntryKind;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class InfoView extends RelativeLayout {
	/**
	 * Overwritten on each setHostInfo; the click handlers read these fields, so they act on the
	 * entry most recently bound.
	 */
	private SiteEntry.EntryKind hostType = EntryKind.DEVICE;
	private String siteKey = "";

	private Listener listener = null;

	/**
	 * SiteItemView supplies this: onItemClick becomes an expand request and onFavoriteToggled an
	 * item action.
	 */
	interface Listener {
		void onItemClick();
		void onFavoriteToggled();
	};

	public InfoView(Context context, Listener listener) {
		super(context);
		initViews(context, listener);
	}

	private void initViews(Context context, Listener listener) {
		this.listener = listener;

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		// 크기와 배경.

		setId(R.id.SITE_INFO_VIEW);
        // On Costar-family OEMs the row is transparent; otherwise its color comes from
        // ColorResolver.
        if (OemFamilyChecks.isCostarOem())
        	setBackgroundColor(Color.TRANSPARENT);
        else
        	setBackgroundColor(ColorResolver.getColor(11211400));

		// 아이템 클릭. 확장하기.
		OnClickListener infoClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (InfoView.this.listener != null)
					InfoView.this.listener.onItemClick();
			}
		};
		setOnClickListener(infoClickListener);

        // URI 버전의 복사 기능.
        OnLongClickListener longClickListener = null;
        // With the flag off the row is not long-clickable and longClickListener stays null, so
        // setOnLongClickListener below clears any listener.
        if (!FeatureFlags.uriSchemeEnabled) {
            setLongClickable(false);
        } else {
            setLongClickable(true);
            longClickListener = new OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					SiteInfo site = null;
					// Only DEVICE entries are looked up; for a layout group site stays null and
					// the press is consumed without copying.
					if (hostType == EntryKind.DEVICE)
						site = SiteRegistry.getInstance().getSite(siteKey);
					// Returning true marks the long press handled, so the ordinary click listener
					// does not also fire for it.
					if (site == null)
						return true;
					
					// 클립보드에 URI 첨부.
					String buildUrl = TemporalSiteInfo.buildUrl(site);
					ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// The built URL is both the clip's label and its text, and is also shown in a
					// short toast.
					ClipData clip = ClipData.newPlainText(buildUrl, buildUrl);
					clipboard.setPrimaryClip(clip);
        		    Toast.makeText(getContext(), buildUrl, Toast.LENGTH_SHORT).show();

					return true;
				}
            };
        }
        setOnLongClickListener(longClickListener);

		// 크기를 계산해 둡니다.

		// ~ 즐겨찾기.		44 x 32 dp.
		// ~ 이름.			120 x auto dp.
		// ~ 주소.			screen_width - (44 + 120 + 28) dp, 왼쪽 여백 20dp.

		int FAVORITE_WIDTH	= (int) (metrics.density * 44);
		int NAME_WIDTH		= (int) (metrics.density * 120);
		// Example at density 2 on a 1080 px wide screen: 88 px favorite, 240 px name column, and
		// 1080 - 88 - 240 - 56 = 696 px for the address column.
		int ADDR_WIDTH		= ScreenUtils.getScreenWidth() - FAVORITE_WIDTH - NAME_WIDTH - (int) (metrics.density * 28);


		// 즐겨찾기 버튼.

		Button btnFavorite = new Button(context);
		btnFavorite.setId(R.id.SITE_INFO_VIEW_FAVORITE);
		btnFavorite.setBackgroundColor(Color.TRANSPARENT);
		btnFavorite.setFocusable(true);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                SiteEntry entry = null;
                // DEVICE keys are resolved in SiteRegistry, any other kind in SiteGroupRepository.
                if (hostType == EntryKind.DEVICE) {
                    entry = SiteRegistry.getInstance().getSite(siteKey);
                } else {
                    entry = SiteGroupRepository.getInstance().getGroup(siteKey);
                }
                // If the key no longer resolves, nothing is toggled but the listener is still
                // notified.
                if (entry != null) {
                    boolean asfavorite = !entry.isFavorite();
                    entry.setFavorite(asfavorite);
                    // The drawable is swapped at once, so the button shows the new state without a
                    // rebind.
                    v.setBackgroundResource(asfavorite ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
                }
                if (InfoView.this.listener != null)
                	InfoView.this.listener.onFavoriteToggled();
			}
		});
		LayoutParams btnFavoriteLayout = new LayoutParams(FAVORITE_WIDTH, (int) (metrics.density * 32));
		// The title column is placed LEFT_OF this button's id, so the favorite button anchors the
		// right side of the row.
		btnFavoriteLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnFavoriteLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(btnFavorite, btnFavoriteLayout);


		// 이름. 두 줄.

		LinearLayout titleView = new LinearLayout(context);
		titleView.setOrientation(LinearLayout.VERTICAL);
		titleView.setId(R.id.SITE_INFO_VIEW_TITLE);

		LayoutParams columnLayout0 = new LayoutParams(NAME_WIDTH,  LayoutParams.WRAP_CONTENT);
		columnLayout0.addRule(RelativeLayout.CENTER_VERTICAL);
		columnLayout0.addRule(RelativeLayout.LEFT_OF, R.id.SITE_INFO_VIEW_FAVORITE);
		addView(titleView, columnLayout0);

		TextView titleLabelName = new TextView(context);
		titleLabelName.setId(R.id.SITE_INFO_VIEW_TITLE_LABEL_NAME);
		// Each label takes its text size and color from FontUtil and ColorResolver using the same
		// style number.
		titleLabelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11211414));
		titleLabelName.setTextColor(ColorResolver.getColor(11211414));
		titleLabelName.setTypeface(FontUtil.getTypeface(0));
		titleLabelName.setSingleLine();
		titleLabelName.setEllipsize(TextUtils.TruncateAt.END);
		titleLabelName.setPadding(0, 0, 0, 0);

		titleView.addView(titleLabelName);

		TextView titleLabelPusl = new TextView(context);
		titleLabelPusl.setTypeface(FontUtil.getTypeface(0));
		titleLabelPusl.setId(R.id.SITE_INFO_VIEW_TITLE_LABEL_PUSL);
		titleLabelPusl.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11211413));
		titleLabelPusl.setTextColor(ColorResolver.getColor(11211413));
		titleLabelPusl.setTypeface(FontUtil.getTypeface(0));
		titleLabelPusl.setSingleLine();
		titleLabelPusl.setEllipsize(TextUtils.TruncateAt.END);
		titleLabelPusl.setPadding(0, 0, 0, 0);

		titleView.addView(titleLabelPusl);
		// Starts GONE; setSiteInfo shows it only for sites with push enabled, and setSiteGroupInfo
		// keeps it hidden.
		titleLabelPusl.setVisibility(View.GONE);


		// 주소. 두 줄.

		LinearLayout addrView = new LinearLayout(context);
		addrView.setOrientation(LinearLayout.VERTICAL);

		// The address column is ADDR_WIDTH wide and starts at the parent's left edge with a 20 dp
		// left margin.
		LayoutParams columnLayout1 = new LayoutParams(ADDR_WIDTH, LayoutParams.WRAP_CONTENT);
		columnLayout1.addRule(RelativeLayout.CENTER_VERTICAL);
		columnLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		columnLayout1.addRule(RelativeLayout.LEFT_OF, R.id.SITE_INFO_VIEW_TITLE_LABEL_PUSL);
		columnLayout1.setMargins((int) (metrics.density * 20), 0, 0, 0);
		addView(addrView, columnLayout1);

		TextView addrLabelName = new TextView(context);
		addrLabelName.setTypeface(FontUtil.getTypeface(0));
		addrLabelName.setId(R.id.SITE_INFO_VIEW_ADDR_LABEL_NAME);
		addrLabelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11211412));
		addrLabelName.setTextColor(ColorResolver.getColor(11211412));
		addrLabelName.setTypeface(FontUtil.getTypeface(0));
		addrLabelName.setSingleLine();
		addrLabelName.setEllipsize(TextUtils.TruncateAt.END);
		addrLabelName.setPadding(0, 0, 0, 0);


		addrView.addView(addrLabelName);

		TextView addrLabelPort = new TextView(context);
		addrLabelPort.setTypeface(FontUtil.getTypeface(0));
		addrLabelPort.setId(R.id.SITE_INFO_VIEW_ADDR_LABEL_PORT);
		addrLabelPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11211415));
		addrLabelPort.setTextColor(ColorResolver.getColor(11211415));
		addrLabelPort.setTypeface(FontUtil.getTypeface(0));
		addrLabelPort.setSingleLine();
		addrLabelPort.setEllipsize(TextUtils.TruncateAt.END);
		addrLabelPort.setPadding(0, 0, 0, 0);
		
		addrView.addView(addrLabelPort);
		// Starts GONE; setSiteInfo shows it only when PushCheckCache holds a label for the site's
		// address.
		addrLabelPort.setVisibility(View.GONE);

	}

    /**
     * SiteGroup 데이터로 채웁니다.
     */
    private void setSiteGroupInfo(SiteGroup group) {
        // For a group, the name goes into the ADDR_LABEL_NAME view, and the port and push lines
        // are emptied and hidden, because the same view may have shown a site in an earlier bind.
        View nameView = findViewById(R.id.SITE_INFO_VIEW_ADDR_LABEL_NAME);
        if (nameView != null) {
            ((TextView)nameView).setText(group.getName());
        }
        View portView = findViewById(R.id.SITE_INFO_VIEW_ADDR_LABEL_PORT);
        if (portView != null) {
        	((TextView)portView).setText("");
        	((TextView)portView).setVisibility(View.GONE);
        }
        View titleView = findViewById(R.id.SITE_INFO_VIEW_TITLE_LABEL_NAME);
        if (titleView != null) {
        	// lastSiteIndex 0, 1 and 2 select the 1x1, 2x2 and 3x3 layout strings; any other
        	// value, negatives included, falls to 4x4.
        	switch (group.lastSiteIndex()) {
        	case 0:
        		((TextView)titleView).setText(getContext().getResources().getString(R.string.RS_LAYOUT_1X1));
        		break;
            case 1:
            	((TextView)titleView).setText(getContext().getResources().getString(R.string.RS_LAYOUT_2X2));
            	break;
            case 2:
            	((TextView)titleView).setText(getContext().getResources().getString(R.string.RS_LAYOUT_3X3));
            	break;
            default:
            	((TextView)titleView).setText(getContext().getResources().getString(R.string.RS_LAYOUT_4X4));
            	break;
        	}
        }
        View pushView = findViewById(R.id.SITE_INFO_VIEW_TITLE_LABEL_PUSL);
        if (pushView != null) {
            ((TextView)pushView).setText("");
            ((TextView)pushView).setVisibility(View.GONE);
        }
		View favoriteView = findViewById(R.id.SITE_INFO_VIEW_FAVORITE);
		if (favoriteView != null) {
			// A group's favorite button is made VISIBLE unconditionally, undoing the INVISIBLE
			// that setSiteInfo can set for a selected site.
			favoriteView.setVisibility(View.VISIBLE);
			Button btnFavorite = ((Button)favoriteView);
			btnFavorite.setBackgroundResource(group.isFavorite() ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
		}
    }
    
    /**
     * SiteInfo 데이터로 채웁니다.
     */
    private void setSiteInfo(SiteInfo site) {
        View nameView = findViewById(R.id.SITE_INFO_VIEW_ADDR_LABEL_NAME);
        if (nameView != null) {
            ((TextView)nameView).setText(site.getName());
        }
        View portView = findViewById(R.id.SITE_INFO_VIEW_ADDR_LABEL_PORT);
        if (portView != null) {
        	// The second line shows the cached label only when the cache has the address and the
        	// site uses push. Otherwise it is emptied and hidden so a previous entry's label does
        	// not remain.
        	if (PushCheckCache.getInstance().hasKey(site.getAddress()) && site.isUsePushService()) {
				String label = PushCheckCache.getInstance().getLabel(site.getAddress());
				((TextView)portView).setText(label);
				((TextView)portView).setVisibility(View.VISIBLE);
        	}
        	else {
        		((TextView)portView).setText("");
        		((TextView)portView).setVisibility(View.GONE);
        	}
        }
        View titleView = findViewById(R.id.SITE_INFO_VIEW_TITLE_LABEL_NAME);
        if (titleView != null) {
            // A selected site on selection-hiding OEMs gets INVISIBLE rather than GONE, so the
            // title column keeps its space; the label itself shows the site's address.
            titleView.setVisibility(site.isSelected() && OemFamilyChecks.isSelectionHidingOem() ? View.INVISIBLE : View.VISIBLE);
            ((TextView)titleView).setText(site.getAddress());
        }
        View pushView = findViewById(R.id.SITE_INFO_VIEW_TITLE_LABEL_PUSL);
        if (pushView != null) {
        	// The push line shows the RS_PUSH_ON string when the site uses the push service;
        	// otherwise it is emptied and hidden.
        	if (site.isUsePushService()) {
        		((TextView)pushView).setText(getResources().getString(R.string.RS_PUSH_ON));
                ((TextView)pushView).setVisibility(View.VISIBLE);
        	}
        	else {
        		((TextView)pushView).setText("");
                ((TextView)pushView).setVisibility(View.GONE);
        	}
        }
        View favoriteView = findViewById(R.id.SITE_INFO_VIEW_FAVORITE);
        if (favoriteView != null) {
        	// Visibility changes only on selection-hiding OEMs, and elsewhere the button keeps its
        	// current visibility; its drawable always follows isFavorite().
        	if (OemFamilyChecks.isSelectionHidingOem())
        		favoriteView.setVisibility(site.isSelected() ? View.INVISIBLE : View.VISIBLE);
            Button btnFavorite = ((Button)favoriteView);
            btnFavorite.setBackgroundResource(site.isFavorite() ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
        }
    }
    
    /**
     * Returns the entry name recorded by setHostInfo; SiteItemView sends it with every
     * control-button action.
     */
    public String getKey() {
    	return siteKey;
    }
    
    public SiteEntry.EntryKind getType() {
    	return hostType;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

		// Only a view with the ADDR_LABEL_HOST id is resized; if none is found, the method returns
		// after the super call.
		View titleView = findViewById(R.id.SITE_INFO_VIEW_ADDR_LABEL_HOST);
		if (titleView == null)
			return;

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();    	

    	// 크기를 계산해 둡니다.

    	// ~ 즐겨찾기.		44 dp.
    	// ~ 이름.			120 dp.
    	// ~ 주소.			screen_width - (44 + 120 + 20) dp.

		int FAVORITE_WIDTH	= (int) (metrics.density * 44);
		int NAME_WIDTH		= (int) (metrics.density * 120);
		// This pass subtracts 20 dp rather than 28: at density 2 on a 1080 px screen, 1080 - 88 -
		// 240 - 40 = 712 px.
		int ADDR_WIDTH		= ScreenUtils.getScreenWidth() - FAVORITE_WIDTH - NAME_WIDTH - (int) (metrics.density * 20);

    	// The new width is written into the view's own params and set back, so the view is laid
    	// out again.
    	ViewGroup.LayoutParams params = titleView.getLayoutParams();
    	params.width = ADDR_WIDTH;
    	titleView.setLayoutParams(params);
    }
    
    /**
     * 사이트/레이아웃 정보로 텍스트 뷰를 업데이트합니다.
     */
    public void setHostInfo(SiteEntry entry) {
    	
    	// Kind and key are stored before the labels are filled, so from now on the click handlers
    	// resolve this entry.
    	hostType = entry.getKind();
    	siteKey = entry.getName();
    	
    	if (hostType == EntryKind.DEVICE) {
    		// Precondition: an entry of kind DEVICE must be a SiteInfo and any other kind a
    		// SiteGroup, or the cast throws ClassCastException.
    		setSiteInfo((SiteInfo)entry);
    	}
    	else {
    		setSiteGroupInfo((SiteGroup)entry);
    	}
    }
}
