/*
 * Shows a query button that reads the current NAT type code from RCore and displays its label in a
 * large centred text view below it. The header is a TitleLabelLayout, and the body is a vertical
 * layout inside a ScrollView. The click listener is attached before resultView is created, which
 * works because resultView is read only when the button is clicked.
 */
package com.zennenor.android.rasmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.core.RCore;
import com.matrixnetwork.android.matrixvideo.R;

public class NatDiscoveryActivity extends BaseActivity {

	private Button queryButton = null;
	private TextView resultView = null;
	
	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createHeaderView() {
		
		TitleLabelLayout layout = new TitleLabelLayout(this);
		layout.setId(11210100);
		layout.setText("NAT Discovery");
		return layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ColorResolver.getColor(11212200));
		
		setContentView(rootLayout);
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout centerLayout = new LinearLayout(this);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.setBackgroundColor(ColorResolver.getColor(11212200));

		rootLayout.addView(scrollView);
		scrollView.addView(centerLayout);

		queryButton = new Button(this);		
		queryButton.setText(getString(R.string.RS_QUERY));
		queryButton.setTypeface(FontUtil.getTypeface(0));
		queryButton.setBackgroundResource(R.drawable.mint_default_btn);
		queryButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		queryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Codes 0 to 9 each map to a label, so 5 shows "Symmetric"; any other value leaves
				// the text empty.
				int natType = RCore.getInstance().getNatType();
				String natStr = "";
				switch (natType) {
				case 0:		natStr = "UNKNOWN";	break;
				case 1:		natStr = "Open internet";	break;
				case 2:		natStr = "Full cone";	break;
				case 3:		natStr = "Restricted cone";	break;
				case 4:		natStr = "Port restricted cone";	break;
				case 5:		natStr = "Symmetric";	break;
				case 6:		natStr = "Symmetric UDP firewall";	break;
				case 7:		natStr = "UDP Blocked";	break;
				case 8:		natStr = "Discoverty Failed";	break;
				case 9:		natStr = "Mobile";	break;
				default:
					break;
				}

				resultView.setText(natStr);
			}
		});
		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.topMargin = ScreenUtils.dpToPixels(80);

		resultView = new TextView(this);
		resultView.setLayoutParams(layoutParam);
		resultView.setBackgroundColor(Color.WHITE);
		// The size is converted from dp to pixels and passed as pixels, so the text is 30 dp on
		// any screen density.
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPixels(30));
		resultView.setTextColor(Color.BLACK);
		resultView.setGravity(Gravity.CENTER);		
		resultView.setTypeface(FontUtil.getTypeface(0));
		
		centerLayout.addView(queryButton);
		centerLayout.addView(resultView);
	}
}
