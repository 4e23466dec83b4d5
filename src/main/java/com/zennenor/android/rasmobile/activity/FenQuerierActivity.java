/*
 * Looks up a FEN name on a chosen server and shows what comes back. Three input rows take the
 * server address, port and name; the address and port start out from AppSettings. Query sets
 * RCore's server from those fields, runs RQuerier.query with the name, and fills six result rows.
 * Three of those rows are port rows with a Check button that calls RQuerier.check with the
 * external address shown at click time and that row's port. The query and each check run directly
 * inside their click handlers.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.activity.listitem.EditTextItem;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.redx.RQueryResult;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PingUtil;
import com.zennenor.android.redx.util.RQuerier;
import com.matrixnetwork.android.matrixvideo.R;

public class FenQuerierActivity extends BaseActivity
{
	/**
	 * Input rows; the query reads their text each time the button is tapped.
	 */
	private EditTextItem addressField = null;
	private EditTextItem portField = null;
	private EditTextItem nameField = null;
	private Button queryButton = null;
	
	/**
	 * Result rows, filled only after a query returns a result; externalAddressRow is also read by
	 * every Check button.
	 */
	private LabelValueRow internalAddressRow = null;
	private LabelValueRow externalAddressRow = null;
	private PortCheckRow watchPortRow = null;
	private PortCheckRow rtspPortRow = null;
	private PortCheckRow webViewerPortRow = null;
	private LabelValueRow natTypeRow = null;
	
	/**
	 * A 40dp row made of two equal halves: the label is right-aligned in the left half and the
	 * value is left-aligned in the right half.
	 */
	private class LabelValueRow extends RelativeLayout
	{
		private TextView labelView = null;
		private TextView valueView = null;
		
		public LabelValueRow(Context context, String label)
		{
			super(context);
			
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			setBackgroundColor(ColorResolver.getColor(0xAB160C));
			
			final LinearLayout contentsView = new LinearLayout(context);
			// Heights are dp scaled by screen density; at density 2.0 this row is 80 pixels.
			contentsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
			addView(contentsView);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			
			labelView = new TextView(context);
			labelView.setText(label);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(0xAB1616));
			labelView.setTextColor(ColorResolver.getColor(0xAB1616));
			labelView.setTypeface(FontUtil.getTypeface(0));
			labelView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			labelView.setLayoutParams(params);
			contentsView.addView(labelView);
			
			params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			params.leftMargin = (int) (4 * metrics.density);
			
			valueView = new TextView(context);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(0xAB1616));
			valueView.setTextColor(ColorResolver.getColor(0xAB1616));
			valueView.setTypeface(FontUtil.getTypeface(0));
			valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			valueView.setLayoutParams(params);
			valueView.setFocusable(true);
			contentsView.addView(valueView);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * metrics.density));
			// The 1-pixel bottom margin leaves a thin gap between stacked rows.
			layoutParams.setMargins(0, 0, 0, 1);
			setLayoutParams(layoutParams);
		}
		
		public String getValue()
		{
			return valueView.getText().toString();
		}
		
		public void setValue(String newValue)
		{
			valueView.setText(newValue);
		}
	}
	
	/**
	 * Adds a right-aligned Check button to a value row; checkState holds the port that the button
	 * tests.
	 */
	private class PortCheckRow extends LabelValueRow
	{
		private int checkState = 0;
		private Button checkButton = null;
		
		public PortCheckRow(Context context, String label)
		{
			super(context, label);
			
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, (int) (4 * metrics.density), 0);
			layoutParams.addRule(ALIGN_PARENT_RIGHT);
			layoutParams.addRule(CENTER_VERTICAL);
			
			checkButton = new Button(context);
			checkButton.setTypeface(FontUtil.getTypeface(0));
			checkButton.setBackgroundResource(R.drawable.mint_default_btn);
			checkButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
			checkButton.setText("Check");
			// INVISIBLE still takes up space; the button stays that way until updateCheckState
			// makes it visible or removes it.
			checkButton.setVisibility(INVISIBLE);
			checkButton.setLayoutParams(layoutParams);
			checkButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RString server = new RString();
					// Uses the external address shown at the moment of the click, together with
					// the port stored by updateCheckState.
					server.setString(externalAddressRow.getValue());
					
					if (RQuerier.check(server, checkState))
					{
						checkButton.setText("OK");
					}
					else
					{
						checkButton.setText("Failed");
					}
				}
			});
			
			addView(checkButton);
		}
		
		/**
		 * Stores the port for later Check clicks, resets the button label to "Check", and shows
		 * the button only for a nonzero port; port 0 hides it with GONE.
		 */
		public void updateCheckState(String address, int port)
		{
			checkState = port;
			checkButton.setText("Check");
			checkButton.setVisibility(checkState != 0 ? VISIBLE : GONE);
		}
	}
	
	/**
	 * Builds an 79dp input row with a label and hint; the flags switch the field to number input
	 * or crypto input.
	 */
	private static EditTextItem createInputRow(Context context, String label, String hint, boolean useNumberInput, boolean useCryptoInput)
	{
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		EditTextItem inputItem = new EditTextItem(context);
		inputItem.setText(label);
		inputItem.setEditTextHint(hint);
		
		if (useNumberInput)
		{
			inputItem.setEditTextAsNumber(true);
		}
		
		if (useCryptoInput)
		{
			inputItem.setEditTextAsCrypto(true);
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (79 * metrics.density));
		layoutParams.setMargins(0, 0, 0, 1);
		inputItem.setLayoutParams(layoutParams);
		
		return inputItem;
	}
	
	/**
	 * A dialog that cannot be cancelled and has only an OK button that dismisses it.
	 */
	private void showConnectionError(String msg)
	{
        android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(R.string.RS_CONNECTION_FAILED);
        alert.setMessage(msg);
        alert.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener()
        {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which)
	    	{
    			dialog.dismiss();
	    	}
        });
        alert.show();
	}

	@Override protected int getHeaderBackgroundRes() { return R.drawable.common_title_addedit; }
	
	@Override
	protected ViewGroup createHeaderView()
	{
		TitleLabelLayout headerView = new TitleLabelLayout(this);
		headerView.setId(11210100);
		headerView.setText("FEN Querier");
		
		return headerView;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Hides the soft keyboard using the name field's window token, when that field has been
		// created.
		if(nameField != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ColorResolver.getColor(0xAB15A8));
		setContentView(rootLayout);
		
		// The inputs and results sit in a scroll view so every row can still be reached on short
		// screens.
		final ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		rootLayout.addView(scrollView);
		
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(ColorResolver.getColor(0xAB15A8));
		scrollView.addView(contentView);
		
		addressField = createInputRow(this, "FEN Server Address :", "Address", false, false);
		portField = createInputRow(this, "FEN Server Port :", "Port", true, false);
		nameField = createInputRow(this, "FEN Name :", "Name", false, false);
		
		queryButton = new Button(this);
		queryButton.setText(getString(R.string.RS_QUERY));
		queryButton.setTypeface(FontUtil.getTypeface(0));
		queryButton.setBackgroundResource(R.drawable.mint_default_btn);
		queryButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		queryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty name ends the tap with no message.
				String fenName = nameField.getEditText();
				
				if (fenName.isEmpty())
				{
					return;
				}
				
				RString fen = new RString();
				fen.setString(fenName);
				
				// The tap also ends silently when PingUtil reports that the device is offline.
				if(!PingUtil.isOnline())
				{
					return;
				}
				
				// An empty or non-numeric port field does nothing. The server is changed before
				// the query runs.
				int port;
				try
				{
					port = Integer.parseInt(portField.getEditText());
				}
				catch (NumberFormatException e)
				{
					return;
				}
				RCore.getInstance().setDvrnsServer(addressField.getEditText(), port);
				
				// A null result leaves all result rows and their Check buttons as they were.
				RQueryResult result = RQuerier.query(fen);
				
				if (result != null)
				{
					internalAddressRow.setValue(result.getIpAddress());
					externalAddressRow.setValue(result.getSecondIpAddress());
					watchPortRow.setValue(Integer.toString(result.getSecondPort()));
					// Each port row gets its port here; a returned port of 0 hides that row's
					// Check button.
					watchPortRow.updateCheckState(result.getSecondIpAddress(), result.getSecondPort());
					rtspPortRow.setValue(Integer.toString(result.getSixthPort()));
					rtspPortRow.updateCheckState(result.getSecondIpAddress(), result.getSixthPort());
					webViewerPortRow.setValue(Integer.toString(result.getFourthPort()));
					webViewerPortRow.updateCheckState(result.getSecondIpAddress(), result.getFourthPort());
					natTypeRow.setValue(result.getNatType());
					
					// Rows are filled even when the query did not succeed; the dialog then shows
					// the result code's enum name.
					if (result.getResult() != RQueryResult.ResultCode.SUCCESS)
					{
						showConnectionError(result.getResult().name());
					}
				}
			}
		});
		
		internalAddressRow = new LabelValueRow(this, "Internal Address :");
		externalAddressRow = new LabelValueRow(this, "External Address :");
		watchPortRow = new PortCheckRow(this, "Watch Port :");
		rtspPortRow = new PortCheckRow(this, "RTSP Port :");
		webViewerPortRow = new PortCheckRow(this, "Web Viewer Port :");
		natTypeRow = new LabelValueRow(this, "NAT Type :");
		
		// The order of addView calls sets the order on screen: inputs, Query button, then results.
		contentView.addView(addressField);
		contentView.addView(portField);
		contentView.addView(nameField);
		contentView.addView(queryButton);
		contentView.addView(internalAddressRow);
		contentView.addView(externalAddressRow);
		contentView.addView(watchPortRow);
		contentView.addView(rtspPortRow);
		contentView.addView(webViewerPortRow);
		contentView.addView(natTypeRow);
		
		// Prefills the address and port from AppSettings; the name field starts empty.
		addressField.setEditText(AppSettings.getInstance().getDvrnsAddress());
		portField.setEditText(Integer.toString(AppSettings.getInstance().getDvrnsPort()));
	}
}
