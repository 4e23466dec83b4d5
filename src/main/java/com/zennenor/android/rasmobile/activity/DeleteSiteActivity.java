/*
 * Shows every group and site in a checkable list so the user can pick some and delete them. Groups
 * come first, then sites, each sorted by name ascending. The ListView itself holds which rows are
 * checked: the adapter reads that state back for drawing, and initHeader counts it to set the
 * delete button's label and enabled state. Views are found again by fixed ids (400 select-all, 500
 * list, 600 bar, 700 delete, 710 cancel), so those ids must stay unique. Delete asks for
 * confirmation first, then removes the entries, saves both stores and reloads the list; the screen
 * closes once both stores are empty.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.site.SiteListAdapter;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.activity.listitem.CheckableItem;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteSiteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	@SuppressWarnings("unused")
	private static final String TAG2 = "DeleteSiteActivity";

	/**
	 * Set once in onCreate; the methods below also fetch the same list by id 500, and the
	 * select-all listener and adapter use this field.
	 */
	private ListView listView = null;

	private SiteListAdapter adapter = null;

	/**
	 * Kept in step with row clicks in onItemClick so it shows as checked only while every row is
	 * checked.
	 */
	private CheckableItem selectAllBox = null;

	/**
	 * Builds the delete button label with the given count
	 */
	private String formatDeleteLabel(int total)
	{
		// With a count of 3 this gives the RS_DELETE text followed by " (3)"; the button shows
		// "(0)" whenever nothing is selected.
		StringBuilder sb = new StringBuilder(getString(R.string.RS_DELETE)).append(" ").append("(").append(total).append(")");
		final String result = sb.toString();

		return result;
	}

	/**
	 * Counts the checked list items
	 */
	private int initHeader()
	{
		// Each lookup returns 0 when the view is not found, so the count reads as zero until
		// onCreate has added the list and the delete button.
		final ListView listView = (ListView) findViewById(500);

		if (listView == null)
		{
			return 0;
		}

		// Unchecked rows can stay in this array with a false value, so its size alone is not the
		// count.
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

		if (checkedItems == null)
		{
			return 0;
		}

		final Button btnTheme = (Button) findViewById(700);

		if (btnTheme == null)
		{
			return 0;
		}

		int totalCount = 0;

		if (checkedItems.size() > 0)
		{
			// Count selected items
			int count = 0;
			for (int i = checkedItems.size() - 1; i >= 0; --i)
			{
				// Example: entries {0:true, 2:false, 5:true} have size 3 but give a count of 2.
				if (checkedItems.get(checkedItems.keyAt(i)))
				{
					count++;
				}
			}

			totalCount = count;
		}

		return totalCount;
	}


	/**
	 * Deletes every checked row, saves both stores, clears the selection and reloads the list.
	 */
	private void deleteCheckedItems()
	{
		ListView listView = (ListView) findViewById(500);

		if (listView == null)
		{
			return;
		}

		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

		if (checkedItems == null)
		{
			return;
		}

		// Checked positions are indices into the adapter's current list, so the list must not
		// change between checking rows and deleting them.
		List<SiteEntry> siteItems = adapter.getItems();

		List<String> selectedSites = new ArrayList<String>();
		// Collect names of selected items
		for (int i = checkedItems.size() - 1; i >= 0; --i)
		{
			if (checkedItems.get(checkedItems.keyAt(i)))
			{
				// Names are gathered before anything is removed, so the positions still match the
				// list while they are read.
				selectedSites.add(siteItems.get(checkedItems.keyAt(i)).getName());
			}
		}

		for (String siteName : selectedSites)
		{
			// A name found in the site registry is handled as a site and is also taken out of
			// every group; any other name is removed as a group, so a site wins over a group with
			// the same name.
			if (SiteRegistry.getInstance().getSite(siteName) != null)
			{
				SiteRegistry.getInstance().removeSite(siteName);
				SiteGroupRepository.getInstance().removeSiteFromAll(siteName);
			}
			else
			{
				SiteGroupRepository.getInstance().removeGroup(siteName);
			}
		}
		// Both stores are saved once, after all removals, because a site removal changes both of
		// them.
		SiteRegistry.getInstance().save(this);
		SiteGroupRepository.getInstance().save(this);

		// Clear the selection
		listView.clearChoices();

		// The selection has just been cleared, so the button goes back to "(0)" and is disabled,
		// as in onCreate.
		Button btnTheme = (Button) findViewById(700);
		if (btnTheme != null)
		{
			btnTheme.setText(formatDeleteLabel(0));
			btnTheme.setEnabled(false);
		}

		// Rebuilt in the same order as onCreate, groups before sites, so row positions match what
		// the user first saw.
		List<SiteEntry> sites = new ArrayList<SiteEntry>();
		sites.addAll(SiteGroupRepository.getInstance().listSorted(SortedListSorter.SortField.NAME, true));
		sites.addAll(SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true));
		if (adapter != null)
		{
			adapter.setItems(sites);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates the "Select All" check item
	 */
	protected CheckableItem createSelectAllBox(Context context)
	{
		// The listener checks or unchecks every row, redraws them, and recomputes the label from
		// the ListView rather than from the row total.
		CheckableItem aSelectAllBox = new CheckableItem(context, false, new CheckableItem.OnCheckChangeListener()
		{
			@Override
			public void onCheckChanged(boolean checked)
			{
				// The box is built in onCreate before the list and adapter exist, so this guards
				// against a callback arriving before they are set.
				if (listView == null || adapter == null)
				{
					return;
				}

				// Check or uncheck all checkboxes
				final int totalItems = adapter.getCount();
				for (int i = 0; i < totalItems; ++i)
				{
					listView.setItemChecked(i, checked);
				}
				// Invalidating makes the adapter redraw each row and ask isItemChecked again, so
				// the check marks follow the new state.
				adapter.notifyDataSetInvalidated();

				final int totalCount = initHeader();
				Button btnTheme = (Button) findViewById(700);
				if (btnTheme == null)
				{
					return;
				}

				btnTheme.setEnabled(totalCount > 0);
				btnTheme.setText(formatDeleteLabel(totalCount));
			}
		});
		aSelectAllBox.setText(getResources().getString(R.string.RS_ALL));
		aSelectAllBox.setTextColor(ColorResolver.getColor(0xAB1D20));
		aSelectAllBox.setTextMarginRight(ScreenUtils.dpToPixels(8.0f));
		aSelectAllBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		aSelectAllBox.setPadding(0, ScreenUtils.dpToPixels(8.0f), 0, ScreenUtils.dpToPixels(8.0f));
		return aSelectAllBox;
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
		titleLayout.setText(getString(R.string.RS_DELETE_SITE));

		return titleLayout;
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();

		switch (id)
		{
		// Delete button: the confirmation dialog is built by the provider, and nothing is removed
		// until OK is pressed.
		case 700:
		{
			DialogManager.getInstance().show(new DialogManager.DialogProvider()
			{
				@Override
				public Dialog createDialog()
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(DeleteSiteActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.RS_DELETE_SITE);
					// The count is taken when the dialog is built, so two or more checked rows get
					// the plural message and one gets the singular.
					if (initHeader() > 1)
					{
						builder.setMessage(getString(R.string.RS_REMOVE_SITES_CONFIRM));
					}
					else
					{
						builder.setMessage(getString(R.string.RS_REMOVE_SITE_CONFIRM));
					}
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							deleteCheckedItems();
							dialog.dismiss();

							// With no sites and no groups left, nothing remains to delete, so the
							// screen closes itself.
							if (SiteRegistry.getInstance().size() == 0 && SiteGroupRepository.getInstance().size() == 0)
							{
								finish();
							}
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					final AlertDialog result = builder.create();

					return result;
				}
			});
		}
			break;

		// Cancel button behaves like the back key.
		case 710:
		{
			onBackPressed();
		}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Small screens are locked to portrait; large screens may rotate.
		if (!DeviceUtils.isLargeScreen())
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(Color.BLACK);

		setContentView(root);

		// The select-all row is added first with id 400 so that the list can be placed below it.
		selectAllBox = createSelectAllBox(this);
		selectAllBox.setId(400);
		RelativeLayout.LayoutParams selectAllBoxLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(48.0f));
		selectAllBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		selectAllBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		selectAllBox.setLayoutParams(selectAllBoxLayoutParams);

		root.addView(selectAllBox);

		listView = new ListView(this);
		listView.setId(500);
		// Multiple choice mode lets the ListView hold the checked state that initHeader and
		// deleteCheckedItems read.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Rows take no focus, so a tap reaches the ListView's own click and check handling.
		listView.setItemsCanFocus(false);

		listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
		listView.setDividerHeight(2);
		listView.setBackgroundColor(ColorResolver.getColor(0xAB14E0));

		RelativeLayout.LayoutParams listViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(listViewLayoutParams);
		listViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The list sits below the select-all row; its bottom edge is tied to the button bar
		// further down.
		listViewLayoutParams.addRule(RelativeLayout.BELOW, 400);
		root.addView(listView);

		List<SiteEntry> sites = new ArrayList<SiteEntry>();
		sites.addAll(SiteGroupRepository.getInstance().listSorted(SortedListSorter.SortField.NAME, true));
		sites.addAll(SiteRegistry.getInstance().getSortedSites(SortedListSorter.SortField.NAME, true));

		// Row drawing takes its checked state from the ListView, and the null check covers calls
		// made before the field is set.
		adapter = new SiteListAdapter(this, sites)
		{
			@Override
			protected boolean isItemChecked(int position)
			{
				boolean result = false;

				if (listView != null)
				{
					result = listView.isItemChecked(position);
				}
				
				return result;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		final LinearLayout llBottomBar = new LinearLayout(this);
		// Id 600 is what the list's ABOVE rule refers to once the bar has been added.
		llBottomBar.setId(600);
		llBottomBar.setBackgroundResource(android.R.drawable.bottom_bar);
		llBottomBar.setPadding(ScreenUtils.dpToPixels(4.0f), ScreenUtils.dpToPixels(5.0f), ScreenUtils.dpToPixels(4.0f), ScreenUtils.dpToPixels(1.0f));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llBottomBar.setLayoutParams(layoutParams);

		final Button btnTheme = new Button(this);
		btnTheme.setOnClickListener(this);
		btnTheme.setId(700);
		// Both buttons use weight 1, so they split the bar's width evenly.
		LinearLayout.LayoutParams layoutParamsButtonTheme = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		btnTheme.setLayoutParams(layoutParamsButtonTheme);
		// Starts as "(0)" and disabled, because nothing is checked yet.
		btnTheme.setText(formatDeleteLabel(0));
		btnTheme.setEnabled(false);

		final Button btnCancel = new Button(this);
		btnCancel.setOnClickListener(this);
		btnCancel.setId(710);
		LinearLayout.LayoutParams layoutParamsButtonCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		btnCancel.setLayoutParams(layoutParamsButtonCancel);
		btnCancel.setText(getString(R.string.RS_CANCEL));

		llBottomBar.addView(btnTheme);
		llBottomBar.addView(btnCancel);

		root.addView(llBottomBar);

		// These params objects are the ones already set on the views, so rules added after addView
		// still reach the layout.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		listViewLayoutParams.addRule(RelativeLayout.ABOVE, llBottomBar.getId());

		setTitle(getString(R.string.RS_DELETE_SITE));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getId() == 500)
		{
			ListView listView = (ListView) parent;

			// In multiple-choice mode the ListView has already toggled this row before calling the
			// listener, and this line sets the row to that same state again.
			listView.setItemChecked(position, listView.isItemChecked(position));
		}

		// Redraws the rows so the adapter shows the new checked state.
		adapter.notifyDataSetInvalidated();

		final int totalCount = initHeader();
		final Button btnTheme = (Button) findViewById(700);
		if (btnTheme == null)
		{
			return;
		}

		if (totalCount > 0)
		{
			btnTheme.setEnabled(true);
		}
		else
		{
			btnTheme.setEnabled(false);
		}

		// Example: with 4 rows, checking the fourth sets select-all and unchecking any one clears
		// it; an empty list gives 0 == 0, so the box is set.
		if(totalCount == adapter.getCount())
		{
			if (!selectAllBox.getChecked())
			{
				selectAllBox.setChecked(true);
			}
		}
		else
		{
			if (selectAllBox.getChecked())
			{
				selectAllBox.setChecked(false);
			}
		}

		btnTheme.setText(formatDeleteLabel(totalCount));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
