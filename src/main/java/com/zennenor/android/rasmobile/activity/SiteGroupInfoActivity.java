/*
 * An activity screen, built entirely in code, for creating or editing a named group of up to four
 * cameras. onCreate builds the layout through initHeader, reads the mode and group key from the
 * intent extras, and then applySiteMode loads the stored group in edit mode and binds it into the
 * name field, the checked list of all cameras and the numbered selection summary. Toggling a row
 * in the full list goes through selectionListener, which keeps SelectedCameraView in step and
 * re-checks whether Save is enabled; typing in the name field re-checks it through
 * SiteNameWatcher. Save copies the form into the shared siteGroup, replaces the repository entry
 * under the original key, persists it and leaves through onBackPressed.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.activity.listitem.CheckBoxItem;
import com.zennenor.android.rasmobile.activity.listitem.EditTextItem;
import com.zennenor.android.rasmobile.activity.site.SiteItemFactory;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroup.CameraEntry;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SiteGroupInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SiteGroupInfoActivity";

	/**
	 * Mode 0 creates a new group and mode 1 edits the group stored under siteKey; any other value
	 * shows the edit header but loads nothing.
	 */
	private int siteMode = 0;
	/**
	 * Original name of the group being edited, set only in mode 1; it is the key replaced on save
	 * and is exempt from the duplicate-name check.
	 */
	private String siteKey = "";
	/**
	 * One object serves as the loaded group and as the save result; fillSiteGroupFromForm clears
	 * and refills it in place.
	 */
	private SiteGroup siteGroup = SiteGroup.create("");
	private SiteNameWatcher nameWatcher = new SiteNameWatcher();
	private TitleLabelLayout headerView2 = null;
	private Button saveButton = null;
	private SelectedCameraView selectedView = null;
	private CameraListView allCamerasView = null;

	private interface OnCameraSelectListener {
		/**
		 * The return value says whether the row's checkbox may change; false leaves the row in its
		 * old state.
		 */
		boolean onCameraToggled(boolean checked, CameraEntry cam);
	}
	
	private OnCameraSelectListener selectionListener = new OnCameraSelectListener() {
		@Override
		public boolean onCameraToggled(boolean checked, CameraEntry cam) {
			if(selectedView == null) return false;
			if(checked) {
				// With four cameras already chosen, a new check is refused with a toast, and
				// returning false keeps the list row unchecked.
				if(selectedView.isFull()) {
					Toast.makeText(SiteGroupInfoActivity.this, getString(R.string.RS_NUMBER_OF_CAMERAS_EXCEEDED), Toast.LENGTH_SHORT).show();
					return false;
				}
				selectedView.addItem(cam);
			} else {
				selectedView.removeItem(cam);
			}
			// canSave runs validateName, so a toggle made while the name duplicates another site
			// or group also shows the duplicate toast.
			saveButton.setEnabled( canSave() );
			return true;
		}
	};

	/**
	 * Shows the selection in order as "1. name" labels in a fixed grid of two per row, with rows
	 * given ids 100 plus the row number so refreshLabels can find them; maxCount 4 gives rows 100
	 * and 101 and label slots 0 to 3. With an odd maxCount the last slot gets no TextView and
	 * stays null, which refreshLabels tolerates.
	 */
	private class SelectedCameraView extends LinearLayout {
		private int maxCount = 16;
		private List<CameraEntry> selectedCameras = new ArrayList<SiteGroup.CameraEntry>();
		/**
		 * Used by addItem and removeItem for membership checks and to find an entry's position in
		 * selectedCameras.
		 */
		private Map<CameraEntry, Integer> indexMap = new TreeMap<CameraEntry, Integer>();
		private TextView [] labels = null;

		public SelectedCameraView(Context context, int maxCount) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			this.maxCount = maxCount;
			labels = new TextView[this.maxCount];
			for(int row=0; row < (this.maxCount >> 1); ++row) {
				LayoutParams matchwrap = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(26));
				matchwrap.gravity = Gravity.CENTER;
				matchwrap.leftMargin = ScreenUtils.dpToPixels(21);
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setId(100 + row);
				rowLayout.setOrientation(HORIZONTAL);
				rowLayout.setLayoutParams(matchwrap);
				rowLayout.setVisibility(View.GONE);
				addView(rowLayout);

				for(int i = 0; i < 2; ++i) {
					LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
					params.weight = 1.0f;
					params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					params.setMargins(ScreenUtils.dpToPixels(2), ScreenUtils.dpToPixels(2), 0, 0);
					
					TextView tv = new TextView(context);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					tv.setTypeface(FontUtil.getTypeface(0));
					tv.setLayoutParams(params);
					tv.setVisibility(View.INVISIBLE);
					tv.setTextColor(Color.rgb(1, 1, 1));
					tv.setText("");
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.END);
					rowLayout.addView(tv);
					labels[row*2+i] = tv;
				}
			}
		}

		private void refreshLabels() {
			final int size = selectedCameras.size();
			for(int i=0; i < maxCount; ++i) {
				TextView v = labels[i];
				if(v != null) {
					if(i < size) {
						v.setText(String.format("%d. %s", i+1, selectedCameras.get(i)));
						v.setVisibility(View.VISIBLE);
					} else {
						v.setText("");
						v.setVisibility(View.INVISIBLE);
					}
				}
				// Each row's visibility is set twice, and the second slot's pass decides it, so
				// row r ends up shown when size is at least 2r+1; with size 3, rows 0 and 1 show
				// and slot 3 stays invisible.
				LinearLayout rowView = (LinearLayout) findViewById(100 + (i>>1));
				if(rowView != null) {
					if(i > size) rowView.setVisibility(View.GONE);
					else rowView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Adding an entry that is already present moves it to the end; otherwise a full view
		 * returns -1 and nothing changes. The result is the new position.
		 */
		public int addItem(CameraEntry selected) {
			if(indexMap.containsKey(selected)) removeItem(selected);
			else if(indexMap.size() >= maxCount) return -1;

			int index = selectedCameras.size();
			indexMap.put(selected, index);
			selectedCameras.add(selected);
			refreshLabels();
			return index;
		}

		public void clearItems() {
			indexMap.clear();
			selectedCameras.clear();
			refreshLabels();
		}

		/**
		 * Because addItem returns -1 when full, a list longer than maxCount keeps only its first
		 * maxCount distinct entries, and a repeated entry ends at the place of its last
		 * occurrence.
		 */
		public void setItems(List<CameraEntry> sites) {
			clearItems();
			if(sites == null) return;

			for(CameraEntry cam : sites) {
				addItem(cam);
			}
		}
		
		public List<CameraEntry> getItems() {
			// A copy is returned, so changes by the caller do not alter the shown selection.
			return new ArrayList<CameraEntry>(selectedCameras);
		}

		public void removeItem(CameraEntry selected) {
			if(!indexMap.containsKey(selected)) {
				return;
			}

			// indexMap is rebuilt after every removal, so each stored value always equals the
			// entry's position in selectedCameras. The TreeMap needs CameraEntry to be Comparable,
			// and keys are matched by that ordering rather than by equals.
			final int index = indexMap.get(selected);
			// index is a primitive int, so this call picks List.remove(int) and removes by
			// position, not by object.
			selectedCameras.remove(index);
			indexMap.remove(selected);

			// Update index map
			int count = 0;
			for(CameraEntry cam : selectedCameras) {
				indexMap.put(cam, count++);
			}
			refreshLabels();
		}

		public boolean isFull() {
			// addItem guards with >= instead, so both checks agree as long as the size never
			// passes maxCount.
			return selectedCameras.size() == maxCount;
		}

		public boolean isEmpty() {
			return selectedCameras.isEmpty();
		}
	}	// End of class SelectedCameraView

	/**
	 * Wraps a ListView of every camera with one checked flag per row; each click asks the listener
	 * first, and the listener can veto the change.
	 */
	private class CameraListView extends LinearLayout implements AdapterView.OnItemClickListener {
		private ListView listView = null;
		private CameraListAdapter adapter = null;
		private OnCameraSelectListener listener = null;
		
		public CameraListView(Context context, OnCameraSelectListener listener) {
			super(context);

			this.listener = listener;
			this.adapter = new CameraListAdapter();
			
			listView = new ListView(context);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setItemsCanFocus(false);
			listView.setOnItemClickListener(this);
			addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		/**
		 * Only sets flags to true and never clears any, and cameras not found in the adapter are
		 * skipped; the listener is not called here.
		 */
		public void setSelectedItems(List<CameraEntry> cams) {
			if(cams == null) return;
			
			for(CameraEntry cam : cams) {
				int index = adapter.indexOfCamera(cam);
				if(index != -1) adapter.setChecked(index, true);
			}
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The new state is worked out first and offered to the listener; the flag changes only
			// when it is approved, and with no listener every toggle is allowed.
			final boolean newValue = !adapter.isChecked(position);

			boolean allowed = true;
			if(listener != null) {
				allowed = listener.onCameraToggled(newValue, (CameraEntry)adapter.getItem(position));
			}

			if(allowed == true) {
				adapter.setChecked(position, newValue);
			}
			// Rows are redrawn even after a veto, so the checkbox shows the unchanged flag again.
			adapter.notifyDataSetInvalidated();
		}

		/**
		 * The camera list is built once, when the adapter is constructed, from the registry;
		 * checkedFlags is a parallel array of the same length.
		 */
		private class CameraListAdapter extends BaseAdapter {
			private List<CameraEntry> cameras = new ArrayList<CameraEntry>();
			private boolean [] checkedFlags = null;

			public CameraListAdapter() {
				
				// In single-device mode each site returned for type 3 gives one entry on channel
				// 0; otherwise each site gives one entry per channel, and a site reporting zero
				// cameras still gets a channel 0 entry, so a site with 3 cameras gives channels 0,
				// 1 and 2.
				if(FeatureFlags.singleDeviceMode) {
					List<SiteInfo> rasdevs = SiteRegistry.getInstance().getSitesByType(3);
					for(SiteInfo info : rasdevs) {
						cameras.add(CameraEntry.create(info.getName(), 0));
					}
				} else {
					List<SiteInfo> sites = SiteRegistry.getInstance().getAllSites();
					for(final SiteInfo site : sites) {
						final int camCount = site.getCameraCount();
						if(camCount == 0) {
							cameras.add(CameraEntry.create(site.getName(), 0));
						} else {
							for(int ch = 0; ch < camCount; ++ch) {
								cameras.add(CameraEntry.create(site.getName(), ch));
							}
						}
					}
				}

				// Initialize all elements to false
				checkedFlags = new boolean[cameras.size()];
				Arrays.fill(checkedFlags, false);
			}

			/**
			 * Linear search by equals; returns -1 when the camera is not in the list.
			 */
			public int indexOfCamera(CameraEntry cam) {
				int index = 0;
				for(CameraEntry entry : cameras) {
					if(entry.equals(cam))
						return index;
					++index;
				}
				return -1;
			}
			
			public void setChecked(int index, boolean checked) {
				// Indexes at or past the end of the array are ignored.
				if(index >= checkedFlags.length) return;
				checkedFlags[index] = checked;
			}

			public boolean isChecked(int index) {
				if(index >= checkedFlags.length) return false;
				return checkedFlags[index];
			}

			@Override
			public int getCount() {
				return cameras.size();
			}

			@Override
			public Object getItem(int position) {
				return cameras.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final CameraEntry camera = cameras.get(position);
				// The address comes from a registry lookup by name made on every bind. Each entry
				// in the list was built from a site's getName, so this relies on that name
				// resolving back to the same site.
				final SiteInfo site = SiteRegistry.getInstance().getSite(camera.getName());
				
				CheckBoxItem item = null;
				if(convertView != null) {
					// Recycled rows are cast straight to CheckBoxItem, which holds because this
					// adapter creates every row view it returns.
					item = (CheckBoxItem)convertView;
				} else {
					item = new CheckBoxItem( SiteGroupInfoActivity.this );
				}
				item.getText1().setText( camera.toString() );
				item.getText2().setText( site.getAddress() );
				// The row and its checkbox are made non-clickable so a tap reaches onItemClick,
				// where the listener can veto it and checkedFlags stays the only source of the
				// checked state.
				item.setClickable(false);
				item.getCheckBox().setClickable(false);
				item.setChecked( isChecked(position) );
				return item;
			}
		}	// End of class CameraListAdapter
	}

	private CameraListView createCameraListView(Context context, OnCameraSelectListener listener) {
		CameraListView cameraView = new CameraListView(context, listener);
		cameraView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) );
		return cameraView;
	}
	
	private SelectedCameraView createSelectedView(Context context) {
		// The 4 caps a group at four cameras and gives the summary two label rows.
		SelectedCameraView selectedView = new SelectedCameraView(context, 4);
		selectedView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		return selectedView;
	}
	
	/**
	 * Re-checks whether Save may be enabled on every change to the name text; it uses saveButton,
	 * which initHeader sets before any text is bound.
	 */
	private class SiteNameWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) {
			saveButton.setEnabled( canSave() );
		}

	}	// End of inner class

	/**
	 * The same entry list feeds both views: the full list only checks the matching rows, while the
	 * summary keeps their order. Neither path calls selectionListener.
	 */
	private void bindSiteGroup(SiteGroup site) {
		if(site == null) return;

		View item = (View) findViewById(NAME_ID);
		if(item != null) {
			((EditTextItem)item).setEditText(site.getName());
		}

		List<CameraEntry> sel = site.getEntries();
		allCamerasView.setSelectedItems(sel);
		selectedView.setItems(sel);
	}

	/**
	 * An empty name is invalid with no message. A name that matches an existing site or group
	 * counts as a duplicate and shows a toast, unless it equals siteKey ignoring case, so editing
	 * group "Lobby" and typing "lobby" passes.
	 */
	private boolean validateName() {
		View nameView = findViewById(NAME_ID);
		EditText nameEdit = (EditText) nameView.findViewById(NAME_EDIT_ID);
		if(nameEdit == null) return false;

		if(nameEdit.getText() == null) return false;
		if(nameEdit.length() <= 0) return false;

		final String name = nameEdit.getText().toString();
		boolean duplicate =
				(!siteKey.equalsIgnoreCase(name) &&
				(SiteRegistry.getInstance().getSite(name) != null || SiteGroupRepository.getInstance().getGroup(name) != null));

		if(duplicate) {
			// Error message
			Toast toast = Toast.makeText(this, getString(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
			toast.show();
		}

		// All valid conditions
		return (!duplicate);
	}
	
	/**
	 * Saving needs a valid, non-duplicate name and at least one selected camera.
	 */
	private boolean canSave() {
		// Validity check
		if(!validateName()) return false;
		if(selectedView.isEmpty()) return false;
		return true;
	}
	
	/**
	 * The name comes from the edit item and the entries are added in the order shown in the
	 * summary, so camera order is kept.
	 */
	private SiteGroup fillSiteGroupFromForm() {
		SiteGroup site = siteGroup;
		site.clear();

		View nameView = findViewById(NAME_ID);
		if(nameView != null) {
			String name = ((EditTextItem)nameView).getEditText();
			site.setName(name);
		}

		List<CameraEntry> sel = selectedView.getItems();
		for(CameraEntry entry : sel) {
			site.addEntry(entry.getName(), entry.getCameraIndex());
		}
		
		return site;
	}

	/**
	 * Mode 1 loads the group stored under siteKey into siteGroup before binding; mode 0 binds the
	 * fresh group created with the field.
	 */
	public void applySiteMode(int siteMode) {
		this.siteMode = siteMode;

		String headerName = getString((this.siteMode == 0) ? R.string.RS_NEW_LAYOUT : R.string.RS_EDIT);
		headerView2.setText(headerName);

		// Extract site information
		if(this.siteMode == 1) {
			siteGroup.copyFrom( SiteGroupRepository.getInstance().getGroup(siteKey) );
		}

		// Update UI
		bindSiteGroup(siteGroup);
	}
	
	/**
	 * View ids for the layout built in code, found again with findViewById; NAME_EDIT_ID is
	 * searched for inside the name item's view tree.
	 */
	private static final int BODY_ID = 11212051;
	private static final int GENERAL_ID = 11212060;
	private static final int NAME_ID = 11212070;
	private static final int SELECTED_ID = 11212071;
	private static final int ALL_ID = 11212072;
	private static final int BUTTON_BAR_ID = 11212090;
	private static final int SAVE_ID = 11212091;
	private static final int CANCEL_ID = 11212092;
	private static final int NAME_EDIT_ID = 11212311;

	@Override
	protected ViewGroup createHeaderView() {
		headerView2 = new TitleLabelLayout(this);
		return headerView2;
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}
	
	@SuppressLint({"ShowToast", "NewApi"})
	protected void initHeader() {
		// Force for phones and small screens
		if(!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Top-level
		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(ColorResolver.getColor(11212000));
		topLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(topLayout);

		// Center layout
		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setId(BODY_ID);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setBackgroundColor(ColorResolver.getColor(innerLayout.getId()));
		RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		nameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The body fills the space from the top down to the button bar, which is pinned to the
		// bottom, so the camera list takes what remains.
		nameParam.addRule(RelativeLayout.ABOVE, BUTTON_BAR_ID);
		topLayout.addView(innerLayout, nameParam);

		{
			Context context = this;

			View generalTv = SiteItemFactory.createTextItem(context, GENERAL_ID, getString(R.string.RS_GENERAL));
			innerLayout.addView(generalTv);

			View nameTv = SiteItemFactory.createEditItem(context, NAME_ID, getString(R.string.RS_NAME), getString(R.string.RS_DESCRIPTION_HINT), nameWatcher);
			innerLayout.addView(nameTv);

			View selectedTv = SiteItemFactory.createTextItem(context, SELECTED_ID, getString(R.string.RS_SELECTED_CAMERAS));
			innerLayout.addView(selectedTv);

			// selectedView and allCamerasView must exist before applySiteMode runs, since
			// bindSiteGroup and canSave use them without null checks.
			selectedView = createSelectedView(context);
			innerLayout.addView(selectedView);

			View availableTv = SiteItemFactory.createTextItem(context, ALL_ID, getString(R.string.RS_ALL_CAMERAS));
			innerLayout.addView(availableTv);

			allCamerasView = createCameraListView(context, selectionListener);
			innerLayout.addView(allCamerasView);
		}

		// Buttons for SAVE/CANCEL
		final LinearLayout l2 = new LinearLayout(this);
		l2.setId(BUTTON_BAR_ID);
		l2.setBackgroundResource(android.R.drawable.bottom_bar);
		l2.setPadding(
				ScreenUtils.dpToPixels(4), 
				ScreenUtils.dpToPixels(5), 
				ScreenUtils.dpToPixels(4), 
				ScreenUtils.dpToPixels(1));
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topLayout.addView(l2, param);

		// Save and cancel buttons
		{
			Button saveBtn = new Button(this);
			saveBtn.setOnClickListener(this);
			saveBtn.setId(SAVE_ID);
			saveBtn.setText( getString(R.string.RS_SAVE) );
			l2.addView(saveBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			// Kept in a field because the text watcher and selection listener change its enabled
			// state without a null check.
			saveButton = saveBtn;

			Button cancelBtn = new Button(this);
			cancelBtn.setOnClickListener(this);
			cancelBtn.setId(CANCEL_ID);
			cancelBtn.setText( getString(R.string.RS_CANCEL) );
			l2.addView(cancelBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	@Override
	public void onBackPressed() {
		View view = findViewById(NAME_ID);
		if(view == null) {
			super.onBackPressed();
		}
		
		// Hides the soft keyboard for the name field before the screen closes.
		EditText name = (EditText) view.findViewById(NAME_EDIT_ID);
		if(name != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Save writes and persists the group and then closes the screen like Cancel does; clicks
		// from any other view are ignored. The handler does not call canSave itself and relies on
		// the button's enabled state.
		if(v.getId() == SAVE_ID) {
			// Save into the list
			SiteGroup site = fillSiteGroupFromForm();
			// Keyed by the original name, so renaming an edited group replaces its old entry and
			// does not add a second one.
			SiteGroupRepository.getInstance().replaceGroup(siteKey, site);
			// Don't forget to save the change
			SiteGroupRepository.getInstance().save(this);
		} else if (v.getId() != CANCEL_ID) {
			return;
		}

		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The UI must be built before applySiteMode, which writes to headerView2 and binds the
		// views.
		initHeader();

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			// Bundle.getInt returns 0 when the key is missing, which selects new-group mode; the
			// group key is read only in edit mode.
			siteMode = bundle.getInt("SITE_INFO_TYPE");
			if(siteMode == 1) siteKey = bundle.getString("SITE_INFO_SITEKEY");
		} else {
			siteMode = 0;
		}

		applySiteMode(siteMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
