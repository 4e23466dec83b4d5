package com.zennenor.android.rasmobile.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class MainScreenLayout extends RelativeLayout {
    private static final String TAG = "d";

    /**
     * Static, so all instances share it; only the tenth tap acts, and later taps do nothing until
     * a new layout resets the count.
     */
    private static int clickCount = 0; 

    /**
     * Values are in dp and are converted to pixels where they are applied.
     */
    private int paddingLeft = 15;
    private int paddingTop = 15;
    private int paddingRight = 15;
    private int paddingBottom = 15;

    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    /**
     * Only the bottom margin is non-zero, which spaces out the stacked children.
     */
    private int marginBottom = 15;

    /**
     * Kept as a field so the logo's click listener can write to it after construction.
     */
    private TextView statusText = null;

    /**
     * Evaluated once, when the class loads.
     */
    private static final String siteListFile = Environment.getExternalStorageDirectory().getPath() + "/_siteList.txt";

    @SuppressLint("SdCardPath")
    public MainScreenLayout(final Context context) {
        super(context);
        clickCount = 0;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFFFFFFFF);
        setPadding(ScreenUtils.dpToPixels(paddingLeft), ScreenUtils.dpToPixels(paddingTop), ScreenUtils.dpToPixels(paddingRight), ScreenUtils.dpToPixels(paddingBottom));

        {
                ScrollView scrollLayout = new ScrollView(context);
                scrollLayout.setId(1234);

                LayoutParams scrollLayoutLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollLayout.setLayoutParams(scrollLayoutLP);
                addView(scrollLayout);

            // Content Layout
            {
                RelativeLayout contentLayout = new RelativeLayout(context);
                contentLayout.setId(2200);

                // FrameLayout parameters because the direct parent is a ScrollView, which extends
                // FrameLayout.
                FrameLayout.LayoutParams contentLayoutLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(contentLayoutLP);
                scrollLayout.addView(contentLayout);

                // Logo; tapping it ten times imports sites from a list file
                ImageView logo = new ImageView(context);
                // Fixed ids let the RelativeLayout BELOW rules refer to each view.
                logo.setId(3000);
                logo.setBackgroundColor(0xFFFFFFFF);
                logo.setImageResource(OemFamilyChecks.getLogoResId());
                logo.setFocusable(false);
                logo.setFocusableInTouchMode(false);
                logo.setClickable(true);
                logo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickCount++;
                        if (clickCount == 10) {
                            statusText.setText(AppInfo.getVersionString(true));
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader(siteListFile));
                                String line;
                                while((line = reader.readLine()) != null){
                                    // Each line is split on a comma followed by a space and needs
                                    // at least seven fields: fields 0 to 3 are strings, field 4 is
                                    // true only when it is exactly "1", and fields 5 and 6 are
                                    // parsed as ints, so "a, b, c, d, 1, 80, 2" gives true, 80 and
                                    // 2.
                                    String[] infoStr = line.split(", ");
                                    // The remaining arguments are fixed: an empty string, 8116,
                                    // false and another empty string.
                                    SiteInfo info = SiteInfo.create(infoStr[0], infoStr[1], infoStr[2], infoStr[3],
                                            "", infoStr[4].equals("1"), Integer.parseInt(infoStr[5]), Integer.parseInt(infoStr[6]),
                                            8116, false, "");
                                    SiteRegistry.getInstance().addSite(info);
                                    // Saving after every line keeps the entries read before a bad
                                    // line, which would otherwise be lost when the import stops.
                                    SiteRegistry.getInstance().save(context);
                                }
                                reader.close();
                                // The toast appears only after the whole file has been read.
                                Toast.makeText(
                                        context, "Press Home key, then restart the App.",
                                        Toast.LENGTH_SHORT).show();
                            } catch(Exception ex) {
                                Log.w(TAG, ex.toString());
                            }
                        }
                    }
                });
                // Lets the view's bounds follow the image's aspect ratio.
                logo.setAdjustViewBounds(true);
                
                LayoutParams logoLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logo.setLayoutParams(logoLP);
                // Rules added after setLayoutParams still apply because the view holds this same
                // params object.
                logoLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                logoLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

                logoLP.setMargins(
                        ScreenUtils.dpToPixels(marginLeft), ScreenUtils.dpToPixels(marginTop),
                        ScreenUtils.dpToPixels(marginRight), ScreenUtils.dpToPixels(marginBottom));

                contentLayout.addView(logo);

                // App name
                {
                    // textAppearanceMedium is passed as the default style attribute.
                    TextView appNameText = new TextView(context, null, android.R.attr.textAppearanceMedium);
                    appNameText.setId(3010);
                    appNameText.setText(AppInfo.getAppName());
                    appNameText.setTextColor(Color.BLACK);
                    appNameText.setTypeface(null, Typeface.BOLD);
                    appNameText.setGravity(Gravity.CENTER_HORIZONTAL);

                    LayoutParams textLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    appNameText.setLayoutParams(textLP);
                    textLP.addRule(RelativeLayout.BELOW, logo.getId());

                    textLP.setMargins(
                            ScreenUtils.dpToPixels(marginLeft), ScreenUtils.dpToPixels(marginTop),
                            ScreenUtils.dpToPixels(marginRight), ScreenUtils.dpToPixels(marginBottom));

                    contentLayout.addView(appNameText);

                    // Status text
                    {
                        statusText = new TextView(context);
                        statusText.setId(3020);
                        statusText.setText(AppInfo.getVersionString(true));
                        statusText.setTextColor(Color.BLACK);
                        statusText.setGravity(Gravity.CENTER_HORIZONTAL);

                        LayoutParams statusLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        statusText.setLayoutParams(statusLP);
                        statusLP.addRule(RelativeLayout.BELOW, appNameText.getId());

                        statusLP.setMargins(
                                ScreenUtils.dpToPixels(marginLeft), ScreenUtils.dpToPixels(marginTop),
                                ScreenUtils.dpToPixels(marginRight), ScreenUtils.dpToPixels(marginBottom));

                        contentLayout.addView(statusText);
                    }

                    // Copyright info
                    {
                        TextView ciText = new TextView(context);
                        ciText.setId(3030);
                        ciText.setText(AppInfo.getCopyrightInfo());
                        ciText.setTextColor(Color.BLACK);
                        ciText.setGravity(Gravity.CENTER_HORIZONTAL);

                        LayoutParams ciLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ciText.setLayoutParams(ciLP);
                        ciLP.addRule(RelativeLayout.BELOW, statusText.getId());

                        contentLayout.addView(ciText);
                    }
                }
            }
        }
    }
}
