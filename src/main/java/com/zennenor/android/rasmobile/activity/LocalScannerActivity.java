/*
 * Runs a LAN device scan and lists each device found, so the user can pick one, save it as a site
 * and open it in WatchActivity. Scanner callbacks build a SiteInfo per device, store it in
 * siteInfos under its address, and broadcast that key through the MessageBaseActivity registry.
 * handleMessage then receives the key on the activity's Handler and appends it to the list
 * adapter, which reads the row text back out of siteInfos. The Scan button builds a fresh RScanner
 * on each press. The Cancel button, the back key, backgrounding and destruction all stop a running
 * scan.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.dialog.ServerDialog;
import com.zennenor.android.rasmobile.activity.listitem.TwoLineItem;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.rasmobile.util.NetworkUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalScannerActivity extends MessageBaseActivity implements
        AdapterView.OnItemClickListener, RScannerListener {
    private static final String TAG = "LocalScannerActivity";

    /**
     * The ordinals 0 to 3 double as message ids in the static registry, and handleMessage maps an
     * id back with values()[id]. Reordering the constants changes the ids, and any other
     * subscriber to those numbers also gets these broadcasts.
     */
    private static enum ScanEvent {
        onDeviceScanned, onScanProgress, onScanFinished, onDeviceAuthenticated
    }

    /**
     * Holds only site keys, in arrival order, and looks up the row text in siteInfos when a row is
     * drawn, so every key added must already be in that map.
     */
    private class DeviceListAdapter extends BaseAdapter {
        /**
         * Every access locks the list, so code on different threads cannot see it half-changed.
         */
        private ArrayList<String> siteKeys = new ArrayList<String>();

        public void clear() {
            synchronized (siteKeys) {
                siteKeys.clear();
            }
            // The observers are notified outside the lock, so no list code runs while the lock is
            // held.
            notifyDataSetChanged();
        }

        public void add(String siteKey) {
            synchronized (siteKeys) {
                siteKeys.add(siteKey);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (siteKeys) {
                return siteKeys.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (siteKeys) {
                return siteKeys.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id names a different site after clear() and a rescan.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its two text lines are set below.
            if (convertView == null) {
                TwoLineItem twoLine = new TwoLineItem(LocalScannerActivity.this);
                twoLine.setBackgroundColor(ColorResolver.getColor(11212000));
                convertView = twoLine;
            }
            final String siteKey;
            synchronized (siteKeys) {
                siteKey = siteKeys.get(position);
            }

            // The two locks are taken one after the other and never nested.
            SiteInfo siteInfo;
            synchronized (siteInfos) {
                siteInfo = siteInfos.get(siteKey);
            }

            TwoLineItem twoLine = (TwoLineItem) convertView;
            twoLine.getText1().setText(siteInfo.getAddress());
            twoLine.getText2().setText(siteInfo.getProductName());

            return convertView;
        }

    }

    private RScanner scanner = null;
    private DeviceListAdapter adapter = new DeviceListAdapter();
    private ListView listView = null;

    /**
     * Maps a site key, which is the device address, to the SiteInfo built from the scan. It is
     * filled by onDeviceScanned and cleared on each Scan press.
     */
    private HashMap<String, SiteInfo> siteInfos = new HashMap<String, SiteInfo>();

    private Button scanButton = null;
    private Button cancelButton = null;

    @Override
    public void handleMessage(int messageHostId, Bundle data) {
        // Only ids this activity subscribed to arrive here, so the index stays in 0 to 3;
        // onDeviceAuthenticated has no case and is ignored.
        switch (ScanEvent.values()[messageHostId]) {
            case onDeviceScanned:
                String uniqueKey = data.getString("SITE_INFO_SITEKEY");

                boolean known;
                synchronized (siteInfos) {
                    known = siteInfos.containsKey(uniqueKey);
                }
                // The key is listed only if it is still in the map, because getView reads its
                // SiteInfo. A Scan press between the broadcast and its delivery clears the map,
                // and then the stale key is dropped here.
                if (known) {
                    adapter.add(uniqueKey);
                }

                break;
            case onScanProgress:
                break;
            case onScanFinished:
                // Both buttons return to their idle state, ready for another Scan.
                scanButton.setEnabled(true);
                cancelButton.setEnabled(false);
                break;
        }

    }

    @Override
    protected void onAppBackground() {
        // On backgrounding, the scanner is stopped, detached from this listener, released and
        // dropped, in that order.
        if (scanner != null) {
            if (scanner.isScanning() && scanner.isCancelled() == false) {
                scanner.cancel();
            }
            scanner.setListener(null);
            scanner.release();
            scanner = null;
        }
        super.onAppBackground();
    }

    @Override
    protected void onAppForeground() {
        if (scanner != null) {
            scanner = new RScanner();
            scanner.setListener(this);
        }
        super.onAppForeground();
    }

    @Override
    protected int getHeaderBackgroundRes() {
        return R.drawable.common_title_addedit;
    }

    @Override
    protected ViewGroup createHeaderView() {
        TitleLabelLayout titleLayout = new TitleLabelLayout(this);
        titleLayout.setId(R.id.RC_MAIN_TITLE);
        titleLayout.setText("LAN Scanner");
        return titleLayout;
    }

    @Override
    public void initHeader() {
        // MessageBaseActivity.onCreate calls this after registering the activity, so all four
        // subscriptions exist before a scan can start.
        subscribe(ScanEvent.onDeviceScanned.ordinal());
        subscribe(ScanEvent.onScanProgress.ordinal());
        subscribe(ScanEvent.onScanFinished.ordinal());
        subscribe(ScanEvent.onDeviceAuthenticated.ordinal());
    }

    @Override
    protected void unsubscribeAll() {
        // A running scan is cancelled before its events are unsubscribed; the base onDestroy calls
        // this.
        if (scanner != null && scanner.isScanning() && scanner.isCancelled() == false) {
            scanner.cancel();
        }

        unsubscribe(ScanEvent.onDeviceScanned.ordinal());
        unsubscribe(ScanEvent.onScanProgress.ordinal());
        unsubscribe(ScanEvent.onScanFinished.ordinal());
        unsubscribe(ScanEvent.onDeviceAuthenticated.ordinal());
    }

    @Override
    public void onBackPressed() {
        // With a scan running, the first back press only cancels it. A second press, once
        // isCancelled() is true, leaves the activity.
        if (scanner != null) {
            if (scanner.isScanning() && scanner.isCancelled() == false) {
                scanner.cancel();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(0);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);

        LinearLayout layoutButtons = new LinearLayout(this);
        // The button row is 48 dp tall and spans the full width.
        layoutButtons.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(48.0f)));
        layoutButtons.setBackgroundColor(0);
        container.addView(layoutButtons);

        LinearLayout.LayoutParams cancelButtonLayout = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Both buttons have width 0 and weight 1, so each takes half of the row.
        cancelButtonLayout.weight = 1;
        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setLayoutParams(cancelButtonLayout);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only when a live scan is really cancelled; onScanFinished
                // enables Scan again.
                if (scanner != null && scanner.isScanning()
                        && scanner.isCancelled() == false) {
                    cancelButton.setEnabled(false);
                    scanner.cancel();
                }
            }
        });
        // Cancel starts disabled because no scan runs until Scan is pressed.
        cancelButton.setEnabled(false);
        layoutButtons.addView(cancelButton);

        LinearLayout.LayoutParams scanButtonLayout = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        scanButtonLayout.weight = 1;
        scanButton = new Button(this);
        scanButton.setText("Scan");
        scanButton.setLayoutParams(scanButtonLayout);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning starts only on a Wi-Fi or Ethernet link; otherwise the dialog below
                // closes the activity.
                if (NetworkUtils.isWifiConnected() || NetworkUtils.isEthernetConnected()) {
                    cancelButton.setEnabled(true);
                    scanButton.setEnabled(false);
                    // The list and the map are emptied before the new scan, so no keys from the
                    // last scan show up.
                    adapter.clear();
                    synchronized (siteInfos) {
                        siteInfos.clear();
                    }
                    // An earlier scanner is cancelled and detached, so its late callbacks no
                    // longer reach this activity.
                    if (scanner != null) {
                        scanner.cancel();
                        scanner.setListener(null);
                    }
                    RScanInfo scanInfo = new RScanInfo();
                    scanInfo.setScanInfo(2, "", 0);
                    // A new RScanner is made for every scan and becomes the one the lifecycle
                    // methods stop.
                    scanner = new RScanner();
                    scanner.setListener(LocalScannerActivity.this);
                    scanner.scan(scanInfo);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LocalScannerActivity.this);
                    // The dialog cannot be dismissed without pressing OK, and OK finishes the
                    // activity.
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.RS_CONNECTION_NOT_PERMITTED);
                    builder.setMessage("Configure local network");
                    builder.setPositiveButton(getString(R.string.RS_OK),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }

                            });

                    builder.show();
                }
            }
        });
        layoutButtons.addView(scanButton);

        listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(LocalScannerActivity.this);
        container.addView(listView);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs unsubscribeAll, which cancels an active scan, and removes the
        // activity from the registry; then the scanner is detached and released.
        super.onDestroy();
        if (scanner != null) {
            if (scanner.isScanning() && scanner.isCancelled() == false) {
                scanner.cancel();
            }
            scanner.setListener(null);
            scanner.release();
            scanner = null;
        }

    }

    @Override
    public void onDeviceAuthenticated(boolean arg0, RDeviceInfo arg1) {
    }

    @Override
    public void onDeviceScanned(int arg0, RDeviceInfo deviceInfo) {
        String key;
        // Builds the site from the device, then sets the MAC bytes and the address string from the
        // same device info.
        SiteInfo siteInfo = SiteInfo.fromDeviceInfo(deviceInfo);
        siteInfo.setMacBytes(deviceInfo.getMacAddress());
        siteInfo.setAddress(deviceInfo.getAddress().toString());
        // Scanned devices carry no name; the address keys them and names the site they become.
        siteInfo.setName(siteInfo.getAddress());

        Bundle data = new Bundle();
        // The key is the address. A second report of the same address replaces the map entry, and
        // handleMessage appends the key again.
        key = siteInfo.getName();
        data.putString("SITE_INFO_SITEKEY", key);
        synchronized (siteInfos) {
            siteInfos.put(key, siteInfo);
        }
        // The key goes to the list through the registry, which posts it to this activity's Handler
        // rather than calling handleMessage directly.
        broadcast(ScanEvent.onDeviceScanned.ordinal(), data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String siteKey = (String) adapter.getItem(position);
        SiteInfo siteInfo = null;
        if (siteKey != null) {
            synchronized (siteInfos) {
                siteInfo = siteInfos.get(siteKey);
            }
        }
        // If addSite returns false, the stored site under the same name, which is the address, is
        // overwritten with the freshly scanned one.
        if (SiteRegistry.getInstance().addSite(siteInfo) == false) {
            SiteRegistry.getInstance().replaceSite(siteInfo.getName(), siteInfo);
        }

        if (siteInfo != null) {
            final SiteInfo si = siteInfo;
            // The dialog is prefilled from the scanned site. On confirm, only the user id and
            // password are copied back before the registry is saved.
            ServerDialog.show(LocalScannerActivity.this, 2, "Connect",
                    siteInfo.getAddress(), siteInfo.getPort(),
                    siteInfo.getUserId(), siteInfo.getPassword(),
                    new ServerDialog.Callback() {

                        @Override
                        public void onConfirm(String address, int port,
                                boolean connectable, boolean ssl,
                                String userId, String password) {

                            si.setUserId(userId);
                            si.setPassword(password);
                            SiteRegistry.getInstance().replaceSite(si.getName(), si);
                            SiteRegistry.getInstance().save(LocalScannerActivity.this);

                            Bundle data = new Bundle();
                            data.putString("SITE_INFO_SITEKEY", si.getName());
                            data.putInt("INITIAL_CAMERA", 0);
                            data.putInt("INITIAL_LAYOUT", 0);
                            // These extras tell WatchActivity to open the site as a device entry,
                            // starting at camera 0 with layout 0.
                            data.putString("HOST_INFO_TYPE",
                                    SiteEntry.EntryKind.DEVICE.name());

                            Intent i = new Intent(LocalScannerActivity.this, WatchActivity.class);
                            i.putExtras(data);
                            // Launched with request code 5.
                            startActivityForResult(i, 5);

                        }
                    });

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScanFinished(int arg0, int deviceCount) {
        // The scanner is ended before the count is broadcast; handleMessage uses the broadcast
        // only to reset the buttons and ignores the count.
        scanner.endScan();
        Bundle data = new Bundle();
        data.putInt("INT", deviceCount);
        broadcast(ScanEvent.onScanFinished.ordinal(), data);
    }

    @Override
    public void onScanProgress(int arg0, int arg1) {
    }

}
