/*
 * Runs the main screen that lists registered sites and routes the user from it to the other
 * screens. onCreate loads the site and group registries, picks a one-shot pendingAction from the
 * launch extras, and builds the views. Later the base class's resume callbacks run that action,
 * open the notice screen when needed, and feed the startupTasks queue through showNextStartupTask.
 * Item and header callbacks start watch, search, site-info, settings and other activities for a
 * result. onActivityResult reloads both registries from storage and refreshes siteAdapter and
 * topBar, which buildContentView must have created first.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.command.Navigator;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.DownloadNoticeDialog;
import com.zennenor.android.rasmobile.activity.dialog.ImportSettingsDialog;
import com.zennenor.android.rasmobile.activity.dialog.NotifyDialog;
import com.zennenor.android.rasmobile.activity.dialog.PushDialog;
import com.zennenor.android.rasmobile.activity.site.SiteHeaderView;
import com.zennenor.android.rasmobile.activity.site.SiteListView;
import com.zennenor.android.rasmobile.activity.site.SiteTitleBar;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.MainScreenLayout;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.PushCheckCache;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListJsonCodec;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.data.SortedListSorter;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.zennenor.android.rasmobile.redx.LoginManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TwoFactorMode;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RNSOKDeviceInfo;
import com.zennenor.android.redx.core.RCore;
import com.matrixnetwork.android.matrixvideo.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class SiteListActivity extends MessageBaseActivity {

    /**
     * Tag for the log lines written by importSiteFile.
     */
    private static String TAG = "SiteListActivity";
    /**
     * Set to the running activity in onCreate, after the startup tasks are built, and reset to
     * null in onDestroy.
     */
    private static SiteListActivity instance;

    // Opens the notice image screen at most once while the activity is in the foreground
    private class NoticeGate {
        /**
         * Set true by the Navigator's hide() and false by its show(), both registered in onCreate;
         * while true, showNoticeIfNeeded declines to open the notice.
         */
        boolean resumed = false;
        /**
         * Latch that keeps the notice from opening twice. It is cleared by the ResumeTask's
         * onReady and, under isKtPolicyDate, by onActivityResult for any request code other than
         * the notice's.
         */
        boolean noticeShown = false;
        /**
         * Returns true only when it actually starts NoticeImageActivity. It returns false when the
         * setting says no notice, when the notice was already shown, or when resumed is true, so
         * the screen opens at most once per clearing of noticeShown.
         */
        public boolean showNoticeIfNeeded() {
            if (!AppSettings.getInstance().shouldShowNotice()) {
                return false;
            }
            if (!noticeShown) {
                if (resumed) {
                    return false;
                } else {
                    noticeShown = true;
                    Intent intent = new Intent(SiteListActivity.this, NoticeImageActivity.class);
                    // This request code comes back to onActivityResult, which under isKtPolicyDate
                    // keeps noticeShown true for it.
                    startActivityForResult(intent, 15880112);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Assigned in onCreate.
     */
    private Context context;

    /**
     * Created by createHeaderView and used for the push indicator and the two-factor button.
     * onStart and onResume use it without a null check.
     */
    private SiteTitleBar header = null;
    /**
     * topBar and siteAdapter are built in buildContentView. handleMessage, onActivityResult,
     * onStart, onResume and the import callback use them without null checks, so buildContentView
     * must run in onCreate before any of these.
     */
    private SiteHeaderView topBar = null;
    private SiteListView siteAdapter = null;
    /**
     * Passed as the last argument when siteAdapter is built and flipped by the header's sort
     * callback. Item action 11211416 and a mode change reset it to false.
     */
    private boolean sortByName = true;

    /**
     * A single action chosen in onCreate from the launch extras. The Navigator's refresh() runs it
     * and then nulls it.
     */
    private Runnable pendingAction = null;
    /**
     * Queue consumed front first by showNextStartupTask. The warning dialog's Continue and
     * Do-not-show buttons each advance it by one task.
     */
    private List<Runnable> startupTasks = null;  // a series of tasks to do on startup

    private NoticeGate noticeGate = new NoticeGate();
    
    /**
     * Holds the isGuest result from onCreate. When true, the user-level checks before watch and
     * search are skipped.
     */
    private boolean nsokConnected = false;

    /**
     * These three dialogs are created in buildContentView only when isPacomOem() is true.
     */
    PushDialog watchDialog;
    NotifyDialog notifyDialog;
    DownloadNoticeDialog loadingDialog;
    public RelativeLayout bannerLayout;

    /**
     * Title bar callbacks. Each one opens a screen for a result, and every request code used here
     * (7, 4, 3, 1) is outside 5 and 6, so onActivityResult forces a full list reload when these
     * screens return.
     */
    private SiteTitleBar.TitleListener menuListener = new SiteTitleBar.TitleListener() {
        @Override
        public void onEventClick() {
            Intent intent = new Intent(SiteListActivity.this, PushMessageActivity.class);
            startActivityForResult(intent, 7);
        }

        @Override
        public void onSetupClick() {
            Intent intent = new Intent(SiteListActivity.this, SettingsActivity.class);
            startActivityForResult(intent, 4);
        }

        @Override
        public void onMenuClick() {
            // DialogManager shows the dialog that createDialog builds.
            DialogManager.getInstance().show(new DialogManager.DialogProvider() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public Dialog createDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
                    builder.setTitle(getString(R.string.RS_MENU));
                    final String items[] = {getString(R.string.RS_ADD), getString(R.string.RS_DELETE)};
                    builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 0 is Add and goes to addSite; any other position is Delete
                            // and opens DeleteSiteActivity with request code 3. The dialog is
                            // dismissed after either choice.
                            Toast.makeText(SiteListActivity.this, items[which], Toast.LENGTH_SHORT).show();
                            if (which == 0) {
                                addSite();
                            } else {
                                Intent intent = new Intent(SiteListActivity.this, DeleteSiteActivity.class);
                                startActivityForResult(intent, 3);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // On API 17 and above a dismiss listener with an empty body is attached.
                    if (DeviceUtils.isAtLeastJellyBeanMr1()) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {}
                        });
                    }
                    return builder.create();
                }
            });
        }

        @Override
        public void onTfaClick() {
            Intent intent = new Intent(SiteListActivity.this, TwoFactorAuthenticationActivity.class);
            startActivityForResult(intent, 7);
        }

        @Override
        public void onLogoClick() {
            MainScreenLayout copyrightView = new MainScreenLayout(SiteListActivity.this);
            AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
            builder.setTitle(getString(R.string.RS_COPYRIGHT));
            builder.setView(copyrightView);
            builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    /**
     * Both header callbacks rebuild the list order through siteAdapter.reloadFiltered.
     */
    private SiteHeaderView.HeaderListener headerListener = new SiteHeaderView.HeaderListener() {
        @Override
        public void onModeChanged(boolean fewerThumbnails) {
            // Both header callbacks do nothing before siteAdapter exists. siteAdapter is created
            // in buildContentView() during onCreate.
            if (siteAdapter != null) {
                // A mode change always sorts by NAME and sets sortByName to false, so the next
                // sort toggle switches to FAVORITE.
                sortByName = false;
                siteAdapter.reloadFiltered(SortedListSorter.SortField.NAME, fewerThumbnails);
            }
        }

        // Alternates the sort field on each call. For example, with sortByName true the call sets
        // it false and reloads by NAME; the next call sets it true and reloads by FAVORITE. The
        // passed flag goes through as the second argument either way.
        @Override
        public void onSortChanged(boolean sortByViewCount) {
            if (siteAdapter != null) {
                if (!sortByName) {
                    sortByName = true;
                    siteAdapter.reloadFiltered(SortedListSorter.SortField.FAVORITE, sortByViewCount);
                } else {
                    sortByName = false;
                    siteAdapter.reloadFiltered(SortedListSorter.SortField.NAME, sortByViewCount);
                }
            }
        }
    };

    /**
     * Receives actions from list rows, keyed by what, with the site key and host type in data.
     */
    private SiteListView.ItemActionListener adapterListener = new SiteListView.ItemActionListener() {
        @Override
        public void onItemAction(int what, Bundle data) {
            switch (what) {
            // Writes both the site registry and the group repository to storage.
            case 11211416:
                SiteRegistry.getInstance().save(SiteListActivity.this);
                SiteGroupRepository.getInstance().save(SiteListActivity.this);
                sortByName = false;
                break;
            // Opens WatchActivity with request code 5, passing the row's site key and host type.
            case 11211511: {
            	// Under the NSOK UI, for a user who is not a guest, user level 3 gets a fixed-text
            	// alert, and the break leaves the case before WatchActivity is started.
            	if(OemFamilyChecks.isNsokOemUi())
                {
            		if(!nsokConnected)
            		{
            			if(LoginManager.getInstance().getTotalInfo().getUserLevel() ==3)
            			{
            				AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
            				builder.setTitle("감시 접속 실패");
            				builder.setMessage("해당 기능에 접근 불가한 유저입니다.");
            				builder.setPositiveButton(R.string.RS_OK, null);
            				builder.show();
            				break;
            			}
            		}
                }
                Bundle extras = new Bundle();
                extras.putString("SITE_INFO_SITEKEY", data.getString("SITE_INFO_SITEKEY"));
                extras.putString("HOST_INFO_TYPE", data.getString("HOST_INFO_TYPE"));
                Intent intent = new Intent(SiteListActivity.this, WatchActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, 5);
                break;
            }
            // Opens SearchActivity with request code 6. Under the NSOK UI a non-guest user must
            // have level 1 or 2; for example, level 3 gets an alert and the break skips the
            // launch.
            case 11211512: {
            	if(OemFamilyChecks.isNsokOemUi())
                {
            		if(!nsokConnected)
            		{
            			int connectingstate  = LoginManager.getInstance().getTotalInfo().getUserLevel();
            			if((connectingstate!=1)&&(connectingstate!=2))
            			{
            				AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
            				builder.setTitle("검색 접속 실패");
            				builder.setMessage("해당 기능에 접근 불가한 유저입니다.");
            				builder.setPositiveButton(R.string.RS_OK, null);
            				builder.show();
            				break;
            			}
            		}
                }
				Bundle extras = new Bundle();
				extras.putString("SITE_INFO_SITEKEY", data.getString("SITE_INFO_SITEKEY"));
				extras.putString("HOST_INFO_TYPE", data.getString("HOST_INFO_TYPE"));
				Intent intent = new Intent(SiteListActivity.this, SearchActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, 6);
                break;
            }
            // Opens the edit screen with SITE_INFO_TYPE 1. Adding a site uses 0 and registering
            // from a link uses 2.
            case 11211514: {
                Bundle extras = new Bundle();
                extras.putInt("SITE_INFO_TYPE", 1);
                extras.putString("SITE_INFO_SITEKEY", data.getString("SITE_INFO_SITEKEY"));
                Class<?> siteInfoType;
                // Under isKtOrFlagG, a host type equal to the DEVICE enum name, ignoring case,
                // opens the device screen and any other type opens the group screen. Without that
                // check the device screen is always used.
                if (OemChecks.isKtOrFlagG()) {
                    if (data.getString("HOST_INFO_TYPE").equalsIgnoreCase(SiteEntry.EntryKind.DEVICE.name()))
                        siteInfoType = SiteInfoActivity.class;
                    else
                        siteInfoType = SiteGroupInfoActivity.class;
                } else {
                    siteInfoType = SiteInfoActivity.class;
                }
                Intent intent = new Intent(SiteListActivity.this, siteInfoType);
                intent.putExtras(extras);
                startActivityForResult(intent, 2);
                break;
            }
            }

            if (what == 11211416) {
                sortByName = false;
            }
        }
    };

    /**
     * Shows a dialog that cannot be cancelled, with a message and three stacked buttons. Continue
     * advances the startup queue. Do not show again clears a setting and saves it before
     * advancing: the network-bad warning when showOnce is true, the disclaimer otherwise. Exit
     * calls onBackPressed. The only call in buildStartupTasks passes false.
     */
    private void showWarningDialog(String title, String msg, final boolean showOnce) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins: the text is indented 6dp, Continue gets 6dp above it, and Exit gets 12dp above
        // it.
        tvParams.setMargins(ScreenUtils.dpToPixels(6.0F), 0, 0, 0);

        LinearLayout linearlayout = new LinearLayout(this);
        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setLayoutParams(tvParams);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(0, ScreenUtils.dpToPixels(6.0F), 0, 0);
        Button continueButton = new Button(this);
        continueButton.setText(getString(R.string.RS_CONTINUE));
        continueButton.setLayoutParams(btnParams);

        LinearLayout.LayoutParams btnOkParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        Button dontShowButton = new Button(this);
        dontShowButton.setText(getString(R.string.RS_DO_NOT_SHOW_AGAIN));
        dontShowButton.setLayoutParams(btnOkParams);

        LinearLayout.LayoutParams btnExitParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        btnExitParams.setMargins(0, ScreenUtils.dpToPixels(12.0F), 0, 0);
        Button exitButton = new Button(this);
        exitButton.setText(getString(R.string.RS_EXIT));
        exitButton.setLayoutParams(btnExitParams);

        linearlayout.addView(tv);
        linearlayout.addView(continueButton);
        linearlayout.addView(dontShowButton);
        linearlayout.addView(exitButton);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        
        // The column is wrapped in a ScrollView so a long message and the buttons can still be
        // reached on a short screen.
        ScrollView sView = new ScrollView(this);
        sView.addView(linearlayout);
        sView.setHorizontalScrollBarEnabled(false);
        alert.setView(sView);
        // With both the back key and outside taps disabled, the dialog can only close through one
        // of the three buttons, and two of them continue the startup queue.
        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNextStartupTask();
            }
        });
        dontShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (showOnce) {
                    AppSettings.getInstance().setNetworkBadWarning(false);
                } else {
                    AppSettings.getInstance().setDisclaimer(false);
                }
                AppSettings.getInstance().saveSettings(SiteListActivity.this);
                showNextStartupTask();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, which maps to
     * false.
     */
    private boolean isPackageInstalled(String pkgName)
    {
        PackageManager pm = getPackageManager();
        try
        {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Builds the queue once and keeps it on later calls. The disclaimer warning comes first when
     * that setting is on and isIdisOem() is false. A hint toast follows when no sites are
     * registered. For example, a first run with the disclaimer on and zero sites queues two tasks:
     * the warning runs first, and its Continue button shows the toast.
     */
    private void buildStartupTasks() {
        if (startupTasks != null) {
            return;  // reuse the existing list
        }
        startupTasks = new ArrayList<Runnable>();
        if (AppSettings.getInstance().isDisclaimer() && !OemFamilyChecks.isIdisOem()) {
            startupTasks.add(new Runnable() {
                @Override
                public void run() {
                    showWarningDialog(getString(R.string.RS_DATA_USAGE_WARNING_TITLE), 
                        OemStrings.getDataUsageWarning(), false);
                }
            });
        }
        if (SiteRegistry.getInstance().size() == 0) {
            startupTasks.add(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SiteListActivity.this, getString(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Under isKtOrFlagG, when a type-three site exists, the user first picks device or layout.
     * Otherwise SiteInfoActivity opens directly. Either way SITE_INFO_TYPE is 0 and the request
     * code is 1.
     */
    private void addSite() {
        
        if (OemChecks.isKtOrFlagG() && SiteRegistry.getInstance().hasTypeThreeSite()) {
            DialogManager.getInstance().show(new DialogManager.DialogProvider() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public Dialog createDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
                    builder.setTitle(getString(R.string.RS_MENU));
                    final String items[] = {
                        getString(R.string.RS_DEVICE), getString(R.string.RS_LAYOUT)
                    };
                    builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(SiteListActivity.this,  items[which], Toast.LENGTH_SHORT).show();
                            Bundle extras = new Bundle();
                            extras.putInt("SITE_INFO_TYPE", 0);
                            Class<?> siteInfoType;
                            // Position 0 opens the device screen; any other position opens the
                            // group screen.
                            if (which == 0) {
                                siteInfoType = SiteInfoActivity.class;
                            } else {
                                siteInfoType = SiteGroupInfoActivity.class;
                            }
                            Intent intent = new Intent(SiteListActivity.this, siteInfoType);
                            intent.putExtras(extras);
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (DeviceUtils.isAtLeastJellyBeanMr1()) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {}
                        });
                    }
                    return builder.create();
                }
            });
        } else {
            Bundle extras = new Bundle();
            extras.putInt("SITE_INFO_TYPE", 0);
            Intent intent = new Intent(this, SiteInfoActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Message 908531225 is the one subscribed in initHeader. It turns the push indicator on and
     * reloads the list with force set.
     */
    @Override
    public void handleMessage(int what, Bundle data) {
        switch(what) {
        case 908531225:
            header.setPushOn(true);
            siteAdapter.reloadAll(true);
            break;
        }
    }

    /**
     * Reads a site list file from the app's private file storage by name, parses it, and lets the
     * user merge it into or replace the registry. An empty or unreadable file returns quietly
     * after a log line. A parse failure shows an alert and changes nothing.
     */
    public void importSiteFile(String filePath) {
        String loadedString = "";
        try {
            FileInputStream is = openFileInput(filePath);
            BufferedReader reader = new BufferedReader(new FileReader(is.getFD()));
            do {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Line breaks are dropped as the lines are joined into one string.
                loadedString += line;
            } while(true);
            reader.close();
            is.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (loadedString.length() == 0) {
            Log.d(TAG, "loadedString has 0 length");
            return;
        }

        SiteListJsonCodec.ParsedSiteList parsedSiteList = null;
        // Filled in by whichever catch fires. If parsing returns null without an exception, the
        // alert has an empty title and message.
        String errTitle = "";
        String errMessage = "";
        try {
            parsedSiteList = SiteListJsonCodec.parseSiteList(loadedString);
        } catch (IOException e) {
            e.printStackTrace();
            errTitle = "I/O Failure";
            errMessage = e.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errTitle = "Parsing failure";
            errMessage = e.toString();
        } catch (SiteListJsonCodec.VersionMismatchException e) {
            e.printStackTrace();
            errTitle = "Unknown version";
            errMessage = "The file cannot be imported";
        }

        // A missing validSites list is treated the same as a failed parse.
        if (parsedSiteList == null || parsedSiteList.validSites == null) {
            Log.d(TAG, "siteInfos is null or has 0 size");
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(errTitle);
            alertBuilder.setMessage(errMessage);
            alertBuilder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog errorDialog = alertBuilder.create();
            errorDialog.show();
            return;
        }

        // Damaged entries are logged and counted, and the import goes on with the valid ones. For
        // example, three damaged entries give the toast "3 of the sites can not be imported."
        if (parsedSiteList != null && !parsedSiteList.invalidSites.isEmpty()) {
            for (SiteInfo site : parsedSiteList.invalidSites) {
                Log.e(TAG, "[Damaged info] name = " + site.getName() + ", address = " + site.getAddress());
            }
            Toast.makeText(this, parsedSiteList.invalidSites.size() + " of the sites can not be imported.",
                Toast.LENGTH_SHORT).show();
        }

        // Copied into finals so the listener can read them after the dialog returns.
        final ArrayList<SiteInfo> validSites = parsedSiteList.validSites;
        final String dvrnsAddress = parsedSiteList.dvrnsAddress;
        final int dvrnsPort = parsedSiteList.dvrnsPort;

        ImportSettingsDialog.show(SiteListActivity.this, new ImportSettingsDialog.OnImportChoiceListener() {
            @Override
            public void onChoice(int choice) {
                // Choice 0 adds only sites the registry doesn't already hold; 1 replaces every
                // site. Any other value returns before anything is saved.
                switch (choice) {
                    case 0:
                        SiteRegistry.getInstance().addSitesUniquely(validSites);
                        break;
                    case 1:
                        SiteRegistry.getInstance().replaceAllSites(validSites);
                        break;
                    default:
                        return;
                }
                // Saves, then reloads the list and the registered-count text so the screen matches
                // storage.
                SiteRegistry.getInstance().save(SiteListActivity.this);
                siteAdapter.reloadAll(true);
                topBar.updateRegisteredText();

                // The DVRNS address and port from the file are stored only after a merge or
                // replace choice.
                AppSettings.getInstance().setDvrnsAddressAndPort(dvrnsAddress, dvrnsPort);
                AppSettings.getInstance().saveSettings(SiteListActivity.this);
            }
        });
    }

    /**
     * isStandardOem() picks the list title background; the other OEMs use the add/edit one.
     */
    @Override
    protected int getHeaderBackgroundRes() {	
        if (OemFamilyChecks.isStandardOem()) {
            return R.drawable.common_title_list;
        } else {
            return R.drawable.common_title_addedit;
        }
    }

    /**
     * Base-class hook that creates the title bar and keeps it in header for later push and
     * two-factor updates.
     */
    @Override
    protected ViewGroup createHeaderView() {
        header = new SiteTitleBar(this, menuListener);
        return header;
    }

    /**
     * Subscribes to the same message id that unsubscribeAll drops and handleMessage handles.
     */
    @Override
    public void initHeader() {
        subscribe(908531225);
    }

    @Override
    protected void unsubscribeAll() {
        unsubscribe(908531225);
    }

    /**
     * Every return from a child screen reloads both registries from storage and refreshes the list
     * and count. Only the settings path under the NSOK UI can leave early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean forceReload = false;

        // Under isKtPolicyDate, returning from the notice keeps noticeShown set, while returning
        // from any other screen clears it so the notice can open again.
        if (OemChecks.isKtPolicyDate()) {
            if (requestCode == 15880112) {
                noticeGate.noticeShown = true;
            } else {
                noticeGate.noticeShown = false;
            }
        }

        // Watch (5) and search (6) never force a reload. Result codes 11218126 and 11218127 each
        // show the same auto-logout message with an OK button that does nothing.
        if (5 == requestCode || 6 == requestCode) {
            if (resultCode == 11218126) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
                builder.setTitle(getString(R.string.RS_AUTOLOGOUT_DISCONNECTED_MESSAGE));
                builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            } else if (resultCode == 11218127) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
                builder.setTitle(getString(R.string.RS_AUTOLOGOUT_DISCONNECTED_MESSAGE));
                builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        } else {
        	// Returning OK from settings (request 4) under the NSOK UI while not authorized goes
        	// to the login screen and finishes this one before the reload below.
        	if(requestCode == 4)
        	{
        		if (OemFamilyChecks.isNsokOemUi()) {
        			if(!LoginManager.getInstance().isAuthorized())
        			{
                		if (resultCode == RESULT_OK) { 
                    		Intent intent = new Intent(SiteListActivity.this,NSOKLoginActivity.class);
                    		startActivity(intent);
                    		finish();
                    		return;
                    	}
        			}
        		}
        	}
            // Any request other than 5 and 6 reaches here and forces a full reload.
            forceReload = true;
        }

        // Reload from file on re-entry (edit may update it)
        SiteRegistry.getInstance().load(this);
        // The group repository is reloaded together with the site registry so that both are read
        // back from storage.
        SiteGroupRepository.getInstance().load(this);
        siteAdapter.reloadAll(forceReload);
        topBar.updateRegisteredText();
        // Any temporary site state from a web link is cleared once a child screen returns.
        if (TemporalSiteInfo.getInstance().getMode() != TemporalSiteInfo.Mode.EMPTY) {
            TemporalSiteInfo.getInstance().clear();
        }
    }

    /**
     * Order matters here: the registries load first, then the startup tasks are built, then the
     * views, then the launch extras choose pendingAction. The resume callbacks are registered
     * last, and they later run that action.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Under the NSOK UI an unauthorized user is sent to login and this activity finishes
        // before markRunning and the rest of setup. An authorized user keeps the screen on.
        if (OemFamilyChecks.isNsokOemUi()) {
        	if(!LoginManager.getInstance().isAuthorized()) {
	        	Intent intent = new Intent(SiteListActivity.this, NSOKLoginActivity.class);
	            startActivity(intent);
	            finish();
	            return;
	        } else {
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
        }
        markRunning();
        // Small screens are held in portrait.
        if (!DeviceUtils.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;

        SiteRegistry.getInstance().load(this);
        SiteGroupRepository.getInstance().load(this);
        
        // Under the NSOK UI the stored sites are dropped. For a non-guest user the registry is
        // rebuilt from each device in the login info list, and the result is saved. A guest ends
        // up with an empty, saved registry.
        if (OemFamilyChecks.isNsokOemUi()) {
        	SiteRegistry.getInstance().clear();

        	// The assignment stores isGuest in nsokConnected, and the block runs only when it is
        	// false.
        	if(!(nsokConnected = LoginManager.getInstance().isGuest())) {
        		RNSOKDeviceInfo [] totalinfo = LoginManager.getInstance().getTotalInfo().getInfoList();
        		for(int i=0;i<totalinfo.length;++i) {
        			SiteRegistry.getInstance().addSite(
        					SiteInfo.create(totalinfo[i]._name.toString(), totalinfo[i]._id.toString(), totalinfo[i]._password.toString(), totalinfo[i]._ipAddress.toString(), "", totalinfo[i]._isUseFEN,totalinfo[i]._watchPort,-1,-1,-1,false,totalinfo[i]._token.toString()));
        		} 
        	}
        	 
        	SiteRegistry.getInstance().save(this);
        	// The banner is created here because buildContentView's NSOK branch adds it to its
        	// bottom strip, so it must exist before buildContentView runs. Its click handler does
        	// nothing.
        	bannerLayout = new RelativeLayout(this);
        	bannerLayout.setBackgroundResource(R.drawable.banner);
        	RelativeLayout.LayoutParams nsokBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        	nsokBannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        	bannerLayout.setLayoutParams(nsokBannerParams);
        	
        	bannerLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 

					}
				});
        }
        
        // The queue must exist before the default launch branch below can schedule
        // showNextStartupTask.
        buildStartupTasks();

        instance = this;
        
        // Builds header-dependent views, siteAdapter and topBar, and for Pacom the dialogs used at
        // the end of this method.
        buildContentView();

        // The START_TYPE extra picks the deferred action; a missing key reads as 0 and falls to
        // default. With no extras at all no pendingAction is set, so nothing here starts the
        // startup queue.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            switch (extras.getInt("START_TYPE")) {
            // Type 1 imports the file named by EXPORT_SETUP_PATH on the next refresh; an empty
            // path schedules nothing.
            case 1:
                final String exportPath = extras.getString("EXPORT_SETUP_PATH");
                if (exportPath.length() > 0) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            importSiteFile(exportPath);
                        }
                    };
                }
                break;
            // Type 2 comes from a link held in TemporalSiteInfo. In REGISTER mode the site form
            // opens at once with SITE_INFO_TYPE 2, unless the link is already authenticated, which
            // shows an invalid-link toast instead.
            case 2:
                if (TemporalSiteInfo.getInstance().getMode() == TemporalSiteInfo.Mode.REGISTER) {
                    if (TemporalSiteInfo.getInstance().isAuthenticated()) {
                        Toast.makeText(this, R.string.RS_INVALID_WEB_LINK, Toast.LENGTH_SHORT).show();
                    } else {
                        final Bundle extras2 = new Bundle();
                        extras2.putInt("SITE_INFO_TYPE", 2);
                        final Intent intent = new Intent(this, SiteInfoActivity.class);
                        intent.putExtras(extras2);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // Other modes target the temporary site key with the temporal device type and
                    // the link's track as the first camera. WATCH also passes the scan index as
                    // the layout, SEARCH opens search, and any other mode schedules nothing.
                    final Bundle extras2 = new Bundle();
                    extras2.putString("SITE_INFO_SITEKEY", "##TEMPORARY##");
                    extras2.putString("HOST_INFO_TYPE", SiteEntry.EntryKind.TEMPORAL_DEVICE.name());
                    extras2.putInt("INITIAL_CAMERA", TemporalSiteInfo.getInstance().getTrackId());
                    if (TemporalSiteInfo.getInstance().getMode() == TemporalSiteInfo.Mode.WATCH) {
                        extras2.putInt("INITIAL_LAYOUT", TemporalSiteInfo.getInstance().getScanIndex());
                        final Intent watchIntent = new Intent(this, WatchActivity.class);
                        watchIntent.putExtras(extras2);
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(watchIntent, 5);
                            }
                        };
                    } else if (TemporalSiteInfo.getInstance().getMode() == TemporalSiteInfo.Mode.SEARCH) {
                        final Intent searchIntent = new Intent(this, SearchActivity.class);
                        searchIntent.putExtras(extras2);
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(searchIntent, 6);
                            }
                        };
                    }
                }
                break;
            default:
                // Default: when WATCH_SITENAME is present, the next refresh opens that site for
                // watching with layout 0 and the given camera and return destination. Otherwise
                // the refresh starts the startup queue.
                final String watchSiteName = extras.getString("WATCH_SITENAME");
                final int watchCamera = extras.getInt("WATCH_CAMERA");
                final int backwardActivityDestination = extras.getInt("BACKWARD_ACTIVITY_DESTINATION");
                if (watchSiteName != null) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            Bundle extras2 = new Bundle();
                            extras2.putString("SITE_INFO_SITEKEY", watchSiteName);
                            extras2.putInt("INITIAL_CAMERA", watchCamera);
                            extras2.putInt("INITIAL_LAYOUT", 0);
                            extras2.putString("HOST_INFO_TYPE", SiteEntry.EntryKind.DEVICE.name());
                            extras2.putInt("BACKWARD_ACTIVITY_DESTINATION", backwardActivityDestination);
                            Intent intent = new Intent(SiteListActivity.this, WatchActivity.class);
                            intent.putExtras(extras2);
                            startActivityForResult(intent, 5);
                        }
                    };
                } else {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            showNextStartupTask();
                        }
                    };
                }
                break;
            }
        }

        // The base class calls these on resume events: show and hide toggle noticeGate.resumed,
        // and refresh tries the notice and then runs pendingAction.
        super.setResumeCallbacks(new Navigator() {
            @Override
            public void show() {
                noticeGate.resumed = false;
            }

            @Override
            public void hide() {
                noticeGate.resumed = true;
            }

            @Override
            public void refresh() {
                noticeGate.showNoticeIfNeeded();
                if (pendingAction != null) {
                    // Nulling after the run means the deferred action fires at most once, even if
                    // refresh is called again.
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        });
        // onReady clears the notice latch so showNoticeIfNeeded may open it again.
        super.setResumeTask(new BaseActivity.ResumeTask() {
            @Override
            public void onReady() {
                noticeGate.noticeShown = false;
            }
        });

        final List<SiteInfo> allSites;
        // For Pacom, a missing companion package shows the loading dialog. Otherwise, the first
        // site found in Verify two-factor mode shows watchDialog and ends onCreate. If no site is
        // in that mode, notifyDialog is shown.
        if(OemChecks.isPacomOem()) {
            if(!isPackageInstalled("com.zennenor.android.idismobile")) {
                // loadingDialog, watchDialog and notifyDialog are only created in buildContentView()
                // when isPacomOem() is true, and buildContentView() runs earlier in onCreate, so this
                // branch only ever sees dialogs created under that same check.
                if(!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                allSites = SiteRegistry.getInstance().getAllSites();
                for(SiteInfo site : allSites) {
                    // The site's stored two-factor status is mapped to a mode, and only Verify
                    // stops the scan.
                    TwoFactorMode current2FAmode = TwoFactorMode.fromValue(site.getTfaStatus());
                    if(current2FAmode == TwoFactorMode.Verify) {
                        watchDialog.show();
                        return;
                    }
                }
                if(!notifyDialog.isShowing()) {
                    notifyDialog.show();
                }
            }

        }
    }

    /**
     * Disconnects the NSOK login, marks the activity stopped, clears the static instance and
     * writes both registries back to storage.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(OemFamilyChecks.isNsokOemUi()) { 
        	LoginManager.getInstance().disconnect();
        }
        markStopped();
        instance = null;
        SiteRegistry.getInstance().save(this);
        SiteGroupRepository.getInstance().save(this);
    }

    /**
     * Add goes through addSite; Delete opens DeleteSiteActivity with request code 3, so either
     * return forces a reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.add_option: {
            addSite();
            return true;
        }
        case R.id.del_option: {
            Intent intent = new Intent(SiteListActivity.this, DeleteSiteActivity.class);
            startActivityForResult(intent, 3);
            return true;
        }
        default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns false, showing no menu, when isNotNsokOem() is false. Otherwise the menu is rebuilt
     * on each call: Add always, and Delete only while hasUnpinnedSites() is true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!OemChecks.isNotNsokOem()) {
            return false;
        }
        menu.clear();
        menu.add(Menu.NONE, R.id.add_option, Menu.NONE,
                R.string.RS_NEW_SITE).setIcon(R.drawable.common_menu_newsite);
        if(SiteRegistry.getInstance().hasUnpinnedSites()) {
            MenuItem delOption = menu.add(Menu.NONE, R.id.del_option, Menu.NONE, R.string.RS_DELETE_SITE);
            delOption.setIcon(R.drawable.common_menu_deletesite);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The two-factor and dual-track flags only move from false to true: while false they take the
     * recorder's support value, and once true they are no longer queried. Settings are saved on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!AppSettings.getInstance().isEnable2fa()) {
            AppSettings.getInstance().setEnable2fa(RCore.getInstance().isNVRSupport2FA());
        }
        // For example, if 2FA becomes enabled and the title bar's button is hidden, the button is
        // shown; when it is already shown nothing changes.
        if(AppSettings.getInstance().isEnable2fa() && !header.isTfaButtonShown()) {
            header.showTfaButton();
        }
        if(!AppSettings.getInstance().isEnableDualTrack()) {
            AppSettings.getInstance().setEnableDualTrack(RCore.getInstance().isNVRSupportDualTrackRecording());
        }
        AppSettings.getInstance().saveSettings(this);
        // The push indicator is on whenever the push cache holds at least one entry.
        if(PushCheckCache.getInstance().getSize() > 0) {
            header.setPushOn(true);
        } else {
            header.setPushOn(false);
        }
        // A plain reload, without force, refreshes the list on each resume, and then the notice
        // gate is checked.
        siteAdapter.reloadAll(false);
        topBar.updateRegisteredText();
        noticeGate.showNoticeIfNeeded();
    }
    
    /**
     * Refreshes the push indicator, list and count before calling super.onStart. This relies on
     * buildContentView having run in onCreate.
     */
    @Override
    public void onStart() {
        if(PushCheckCache.getInstance().getSize() > 0) {
            header.setPushOn(true);
        } else {
            header.setPushOn(false);
        }
        siteAdapter.reloadAll(false);
        topBar.updateRegisteredText();
        super.onStart();
    }


    /**
     * Builds the content in one of two layouts and creates topBar and siteAdapter in both.
     * View.generateViewId is an API 17 call, and the method carries SuppressLint NewApi.
     */
    @SuppressLint("NewApi")
    protected void buildContentView() {
        LocaleHelper.setLocale(Locale.getDefault());
        // NSOK layout: a RelativeLayout with topBar at the top, a grey banner strip pinned to the
        // bottom, and the list placed between them through BELOW and ABOVE rules on the generated
        // ids.
        if(OemFamilyChecks.isNsokOemUi()) {
	            RelativeLayout mainLayout = new RelativeLayout(this);
	            mainLayout.setId(R.id.site_list_view_main);
	            mainLayout.setBackgroundColor(ColorResolver.getColor(11211300));
	            setContentView(mainLayout);
	
	            topBar = new SiteHeaderView(this, headerListener);
	            topBar.setId(View.generateViewId());
	            mainLayout.addView(topBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	            
	            RelativeLayout nsokBannerLayout = new RelativeLayout(this);
	            nsokBannerLayout.setBackgroundColor(Color.rgb(247, 247, 247));
	            nsokBannerLayout.setId(View.generateViewId());
	            RelativeLayout.LayoutParams nsokBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	            nsokBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            nsokBannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	            nsokBannerLayout.setLayoutParams(nsokBannerParams);
	        	// bannerLayout is the view created in onCreate under the same NSOK check.
	        	nsokBannerLayout.addView(bannerLayout); 
	            mainLayout.addView(nsokBannerLayout);
	            
	            // Starts sorted by FAVORITE with the current sortByName flag; the header callbacks
	            // re-sort it later.
	            siteAdapter = new SiteListView(this, adapterListener, SortedListSorter.SortField.FAVORITE, sortByName);
                ListView siteListView = new ListView(this); 
                siteListView.setAdapter(siteAdapter);
                siteListView.setDivider(this.getResources().getDrawable(R.drawable.mint_list_divider));
                siteListView.setDividerHeight(2);
                // Costar gives the list a zero, fully transparent background color; others use the
                // resolved theme color.
                if (OemFamilyChecks.isCostarOem()) {
                    siteListView.setBackgroundColor(0);
                } else {
                    siteListView.setBackgroundColor(ColorResolver.getColor(11211300));
                }
                RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relParam.addRule(RelativeLayout.BELOW, topBar.getId());
                relParam.addRule(RelativeLayout.ABOVE, nsokBannerLayout.getId());
                mainLayout.addView(siteListView, relParam); 

        } else {    
            // Other OEMs use a vertical LinearLayout holding topBar and the list. For Costar that
            // column sits transparent over a RelativeLayout with a centered logo, so the logo
            // shows behind the list.
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setId(R.id.site_list_view_main);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            if (OemFamilyChecks.isCostarOem()) {
                RelativeLayout relLayout = new RelativeLayout(this);
                relLayout.setBackgroundColor(ColorResolver.getColor(11211300));
                setContentView(relLayout);
    
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView splashLogo = new ImageView(this);
                splashLogo.setImageResource(R.drawable.company_logo);
                splashLogo.setLayoutParams(layoutParams2);
                relLayout.addView(splashLogo);
    
                RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                relParam.setMargins(0, 0, 0, 0);
                relParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                mainLayout.setBackgroundColor(Color.TRANSPARENT);
                mainLayout.setLayoutParams(relParam);
    
                relLayout.addView(mainLayout);
            } else {
                mainLayout.setBackgroundColor(ColorResolver.getColor(11211300));
                setContentView(mainLayout);
            }

            topBar = new SiteHeaderView(this, headerListener);
            topBar.setId(View.generateViewId());
            mainLayout.addView(topBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
                siteAdapter = new SiteListView(this, adapterListener, SortedListSorter.SortField.FAVORITE, sortByName);
                ListView siteListView = new ListView(this); 
                siteListView.setAdapter(siteAdapter);
                siteListView.setDivider(this.getResources().getDrawable(R.drawable.mint_list_divider));
                siteListView.setDividerHeight(2);
                if (OemFamilyChecks.isCostarOem()) {
                    siteListView.setBackgroundColor(0);
                } else {
                    siteListView.setBackgroundColor(ColorResolver.getColor(11211300));
                }
                mainLayout.addView(siteListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        }
        
        // For the SDK8-plus OEM group the push indicator is set here as well as in onStart and
        // onResume.
        if(OemChecks.isSdk8PlusOemGroup()) {
            if(PushCheckCache.getInstance().getSize() > 0) {
                header.setPushOn(true);
            } else {
                header.setPushOn(false);
            }
        }
        // The Pacom-only dialogs are created here and shown at the end of onCreate.
        if (OemChecks.isPacomOem()) {
            watchDialog = new PushDialog(this);
            notifyDialog = new NotifyDialog(this);
            loadingDialog = new DownloadNoticeDialog(this);
        }
    }

    /**
     * Removes the first queued task, runs it, and returns true; with the queue empty or missing it
     * returns false. For example, with two tasks queued the first call shows the warning, its
     * Continue button runs the toast, and a third call returns false.
     */
    public boolean showNextStartupTask() {
        if (startupTasks != null && !startupTasks.isEmpty()) {
            Runnable r = startupTasks.get(0);
            startupTasks.remove(0);
            r.run();
            return true;
        } else {
            return false;
        }
    }
}
