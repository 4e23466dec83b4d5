/*
 * Keeps the application's user settings in one shared AppSettings object and persists them as
 * settings.xml. loadSettings registers the singleton as listener on the SettingsXmlStore singleton
 * and asks XmlFileStore to parse the file. The store builds a fresh AppSettings, fills it tag by
 * tag in parseValue, and hands it to accept, which copies it into the singleton. When parsing
 * reports failure, OEM-dependent defaults are set and written straight back. saveSettings
 * serializes through buildXml under the same monitor that many getters and setters take, and
 * several setters call back a SettingsListener so the header is refreshed.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.password.PasswordFlow;
import com.zennenor.android.rasmobile.push.OemServerConfig;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.LocaleHelper;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Application settings declaration.
 * 
 * <pre>
 * <SETTINGS>
 *      <VERSION></VERSION>
 *      <DVRNS_ADDRESS></DVRNS_ADDRESS>
 *      <DVRNS_PORT></DVRNS_PORT>
 *      <DISCLAIMER></DISCLAIMER>
 *      <NETWORK_BAD_WARNNING></NETWORK_BAD_WARNNING>
 * </SETTINGS>
 * </pre>
 * 
 */
public class AppSettings implements XmlElementHandler.ElementListener<AppSettings> {

    /**
     * Class for handling settings xml file.
     */
    public final static class SettingsXmlStore extends XmlElementHandler {
        /**
         * Creates new instance of settings.
         * 
         * @return new instance of settings.
         */
        protected AppSettings newSettings() {
            // Each parse gets its own scratch instance through the private constructor; parseValue
            // fills it and accept later copies it into the singleton, so a half-read file never
            // touches the shared object directly.
            return new AppSettings();
        }

        protected void onStartElement(AppSettings t, String tag) {
        }

        protected void onEndElement(AppSettings t, String name) {
        }

        /**
         * Translates value parsed to proper fields.
         * 
         * @param t
         *            destination settings object.
         * @param name
         *            tag name of element.
         * @param value
         *            element value.
         */
        protected void parseValue(AppSettings t, String name, String value) {
            // Blank or whitespace-only values leave the field at its constructor default.
            // Non-blank values are not trimmed, so a numeric tag holding " 5" makes
            // Integer.valueOf throw NumberFormatException out of this method.
            if (value.trim().equals("")) {
                return;
            }

            // Tag names are matched case-insensitively, and any name not listed here is ignored
            // without error. The container tags DVRNS, LOCALE and PUSH that buildXml writes have
            // no branch of their own; only their leaf tags are read.
            if (name.equalsIgnoreCase("VERSION")) {
                t.version = Integer.valueOf(value);
            } else if (name.equalsIgnoreCase("DVRNS_ADDRESS")) {
                t.dvrnsAddress = value;
            } else if (name.equalsIgnoreCase("DVRNS_PORT")) {
                t.dvrnsPort = Integer.valueOf(value);
            } else if (name.equalsIgnoreCase("COUNTRY_CODE")) {
                // COUNTRY_CODE and LANGUAGE_CODE are read when present, but buildXml writes
                // neither, so they disappear from the file after the next save.
                t.countryCode = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("LANGUAGE_CODE")) {
                t.languageCode = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("CODEPAGE")) {
                t.codePage = Integer.valueOf(value);
            } else if (name.equalsIgnoreCase("DISCLAIMER")) {
                // Boolean tags count as false only for the exact text "0"; any other non-blank
                // text, such as "1" or "false", sets the flag to true.
                t.disclaimer = !"0".equals(value);
            } else if (name.equalsIgnoreCase("NETWORK_BAD_WARNNING")) {
                t.networkBadWarning = !"0".equals(value);
            } else if (name.equalsIgnoreCase("USE_PUSH_VIBRATE")) {
                t.usePushVibrate = !"0".equals(value);
            } else if (name.equalsIgnoreCase("USE_PUSH_SOUND")) {
                t.usePushSound = !"0".equals(value);
            } else if (name.equalsIgnoreCase("IS_WIFI_ONLY")) {
                // The IS_WIFI_ONLY tag feeds useCellularData as is, without inversion, and
                // buildXml writes the same field back under the same tag, so loading and saving
                // keep the value unchanged.
                t.useCellularData = !"0".equals(value);
            } else if (name.equalsIgnoreCase("USE_PTZ_REVERSE_GESTURE")) {
                t.usePtzReverseGesture = !"0".equals(value);
            } else if (name.equalsIgnoreCase("PUSH_ADDRESS")) {
                // Kept only on the scratch object; accept copies it into the singleton and then
                // passes it to setPushAddress, which forwards it to the push OEM info.
                t.pushAddress = value;
            } else if (name.equalsIgnoreCase("USE_PASSWORD_LOCK")) {
                t.usePasswordLock = !"0".equals(value);
            } else if (name.equalsIgnoreCase("PASSWORD")) {
                // The plain PASSWORD tag holds the legacy codec's cipher, PASSWORD_WITH_BASE64 the
                // current codec's. Whichever of the two comes later in the file wins.
                t.password = PasswordFlow.encryptPassword(value);
            } else if (name.equalsIgnoreCase("PASSWORD_WITH_BASE64")) {
                t.password = PasswordFlow.decryptPasswordLegacy(value);
            } else if (name.equalsIgnoreCase("USE_LOW_NETWORK")) {
                t.useLowNetwork = !"0".equals(value);
            } else if (name.equalsIgnoreCase("ENABLE_UEIP")) {
                t.enableUeip = !"0".equals(value);
            } else if (name.equalsIgnoreCase("LAST_UEIP_CONFIRMATION_TIME")) {
                // Long.parseLong throws NumberFormatException on non-numeric text, the same as the
                // integer tags.
                t.lastUeipConfirmationTime = Long.parseLong(value);
            } else if (name.equalsIgnoreCase("PHONE_NUMBER")) {
                t.phoneNumber = value;
            } else if (name.equalsIgnoreCase("DEVICE_NAME")) {
                t.deviceName = value.isEmpty() ? DeviceUtils.DeviceName.getDeviceName() : value;
            } else if (name.equalsIgnoreCase("NOTICE_DISABLED_TIME")) {
                t.noticeDisabledTime = Long.parseLong(value);
            } else if (name.equalsIgnoreCase("TIME_INTERVAL")) {
                t.timeInterval = Integer.valueOf(value);
            } else if (name.equalsIgnoreCase("USE_SECOND_STREAM")) {
                t.useSecondStream = Integer.valueOf(value);
            } else if (name.equalsIgnoreCase("ENABLE_2FA")) {
                t.enable2fa = !"0".equals(value);
            } else if (name.equalsIgnoreCase("ENABLE_DUAL_TRACK_RECORING")) {
                t.enableDualTrack = !"0".equals(value);
            }
        }

        /**
         * Creates settings document in XML using specified settings.
         * 
         * @param settings
         *            user settings value.
         * @return settings document as XML text.
         */
        private static String buildXml(AppSettings settings) {
            // Locks the settings object itself, the same monitor the synchronized setters and
            // saveSettings take, so a save cannot interleave with those writes; saveSettings
            // already holds this lock and re-enters it here.
            synchronized (settings) {
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                appendOpenTag(sb, "SETTINGS");
                // The file is always stamped with version 112 whatever the loaded version field
                // holds; the ATV branch of loadSettings compares the version read from an older
                // file against this.
                appendElement(sb, "VERSION", 112);

                // Address and port are nested inside a DVRNS container, and the code page inside
                // LOCALE; parseValue matches only the leaf names.
                appendOpenTag(sb, "DVRNS");
                appendStringElement(sb, "DVRNS_ADDRESS", settings.dvrnsAddress);
                appendElement(sb, "DVRNS_PORT", settings.dvrnsPort);
                appendCloseTag(sb, "DVRNS");

                appendOpenTag(sb, "LOCALE");
                appendElement(sb, "CODEPAGE", settings.codePage);
                appendCloseTag(sb, "LOCALE");

                appendBooleanElement(sb, "DISCLAIMER", settings.disclaimer);
                appendBooleanElement(sb, "NETWORK_BAD_WARNNING",
                        settings.networkBadWarning);
                appendBooleanElement(sb, "USE_PUSH_VIBRATE",
                        settings.usePushVibrate);
                appendBooleanElement(sb, "USE_PUSH_SOUND",
                        settings.usePushSound);
                appendBooleanElement(sb, "IS_WIFI_ONLY",
                        settings.useCellularData);
                appendBooleanElement(sb, "USE_PTZ_REVERSE_GESTURE",
                        settings.usePtzReverseGesture);

                // The push section is written only for the Sdk8Plus OEM group, and its value comes
                // from PushManager's OEM info rather than the pushAddress field.
                if (OemHelper.OemChecks.isSdk8PlusOemGroup()) {
                    appendOpenTag(sb, "PUSH");
                    appendStringElement(sb, "PUSH_ADDRESS", PushManager
                            .getInstance()
                            .getOemInfo()
                            .getPushHost());
                    appendCloseTag(sb, "PUSH");
                }

                appendBooleanElement(sb, "USE_PASSWORD_LOCK",
                        settings.usePasswordLock);
                appendBooleanElement(sb, "USE_LOW_NETWORK",
                        settings.useLowNetwork);
                appendBooleanElement(sb, "ENABLE_UEIP", settings.enableUeip);
                // The deprecated UEIP fields are still written, so their values survive a load and
                // save round trip.
                appendElementLong(sb, "LAST_UEIP_CONFIRMATION_TIME",
                        settings.lastUeipConfirmationTime);
                appendStringElement(sb, "PHONE_NUMBER", settings.phoneNumber);
                appendStringElement(sb, "DEVICE_NAME", settings.deviceName);
                // NOTICE_DISABLED_TIME is persisted only under the KT policy date check, the same
                // condition shouldShowNotice requires before it looks at the time at all.
                if (OemHelper.OemChecks.isKtPolicyDate()) {
                    appendElementLong(sb, "NOTICE_DISABLED_TIME",
                            settings.noticeDisabledTime);
                }
                // The password is written under the BASE64 tag with the current codec, which is
                // how the next load reads it.
                appendStringElement(sb, "PASSWORD_WITH_BASE64",
                        PasswordFlow.decryptPassword(settings.password));
                appendElement(sb, "TIME_INTERVAL", settings.timeInterval);
                appendElement(sb, "USE_SECOND_STREAM", settings.useSecondStream);
                appendBooleanElement(sb, "ENABLE_2FA", settings.enable2fa);
                appendBooleanElement(sb, "ENABLE_DUAL_TRACK_RECORING", settings.enableDualTrack);

                appendCloseTag(sb, "SETTINGS");

                return sb.toString();
            }
        }

        /**
         * Returns unique instance of class.
         * 
         * @return unique instance of class.
         */
        public final static SettingsXmlStore getInstance() {
            // The holder class is initialized on the first call, so the JVM creates INSTANCE
            // exactly once, lazily, without explicit locking.
            return InstanceHolder.INSTANCE;
        }

        /**
         * Initialization-on-demand holder.
         */
        private final static class InstanceHolder {
            /**
             * Instance of class.
             */
            private final static SettingsXmlStore INSTANCE = new SettingsXmlStore();
        }

        /**
         * Bridges the untyped XmlElementHandler callbacks to the typed hooks; the casts hold
         * because createElement only ever returns an AppSettings.
         */
        @Override
        protected void onFieldStart(Object t, String name) {
            onStartElement((AppSettings) t, name);
        }

        @Override
        protected void onFieldValue(Object t, String name, String value) {
            parseValue((AppSettings) t, name, value);
        }

        @Override
        protected void onField(Object t, String name) {
            onEndElement((AppSettings) t, name);
        }

        @Override
        protected String getElementName() {
            // Root element name the base handler looks for; it matches the root tag buildXml
            // writes.
            return "SETTINGS";
        }

        @Override
        protected Object createElement() {
            return newSettings();
        }
    }

    /**
     * Implementation of this listener will update GUI information.
     */
    public interface SettingsListener {
        /**
         * Invoked when application header must be updated.
         */
        void initHeader();
    }

    /**
     * Initialization-on-demand holder.
     */
    private final static class InstanceHolder {
        /**
         * Instance of class.
         */
        private final static AppSettings INSTANCE = new AppSettings();
    }

    /**
     * Returns application settings object.
     * 
     * @return application settings instance.
     */
    public final static AppSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Whether data has been loaded from storage. */
    private boolean loaded = false;

    /** settings version. */
    private int version;

    /** stores dvrns address of account. */
    private String dvrnsAddress = "";

    /** Stores dvrns port of account. */
    private int dvrnsPort = 0;

    /** stores country code of account. */
    @Deprecated
    private int countryCode = 0;

    /** stores language code of account. */
    @Deprecated
    private int languageCode = 0;

    /** stores code page value. */
    private int codePage = 0;

    /** stores disclaimer visibility. */
    private boolean disclaimer = true;

    /** stores network bad warnning visibility. */
    private boolean networkBadWarning = true;

    /** stores push vibrate visibility. */
    private boolean usePushVibrate = true;

    /** stores push sound state. */
    private boolean usePushSound = true;

    /** use recording interval. */
    private int timeInterval = OemHelper.OemFamilyChecks.isApolloOem() ? 5 : 0;

    /** Use second stream. */
    private int useSecondStream = 0;

    /** Enalble 2FA. */
    private boolean enable2fa = false;

    /** Enalble dual tracking recording. */
    private boolean enableDualTrack = false;

    /**
     * Filled by parseValue and copied by assignFrom, but buildXml writes the push host from
     * PushManager instead of this field.
     */
    private String pushAddress = "";

    /**
     * Stored and loaded under the IS_WIFI_ONLY tag.
     */
    private boolean useCellularData = true;

    private boolean useLowNetwork = false;

    private boolean usePtzReverseGesture = false;

    private boolean usePasswordLock = false;

    private String password = "";

    @Deprecated
    private boolean enableUeip = false;

    @Deprecated
    private long lastUeipConfirmationTime = 0l;

    private String phoneNumber = "";

    /**
     * Defaults to the name reported by DeviceUtils when the instance is constructed; parseValue
     * keeps this default when DEVICE_NAME is absent or blank.
     */
    private String deviceName = DeviceUtils.DeviceName.getDeviceName();
    
    private long noticeDisabledTime = 0;

    /**
     * Receives initHeader calls from setters invoked with notification on; null until setListener
     * is called.
     */
    private SettingsListener listener;

    /**
     * Hide constructor.
     */
    private AppSettings() {
    }

    /**
     * Copies stored values from specified settings.
     * 
     * @param settings
     *            source settings.
     * @param inForm
     *            flag of informing information for changing.
     */
    private void assignFrom(AppSettings settings, boolean inForm) {
        // Copies every persisted field but not loaded or listener, so the singleton keeps its own
        // listener and load flag. String fields are shared by reference, which is harmless because
        // String is immutable.
        synchronized (this) {
            codePage = settings.codePage;
            countryCode = settings.countryCode;
            deviceName = settings.deviceName;
            dvrnsAddress = settings.dvrnsAddress;
            dvrnsPort = settings.dvrnsPort;
            enableUeip = settings.enableUeip;
            languageCode = settings.languageCode;
            lastUeipConfirmationTime = settings.lastUeipConfirmationTime;
            password = settings.password;
            phoneNumber = settings.phoneNumber;
            pushAddress = settings.pushAddress;
            networkBadWarning = settings.networkBadWarning;
            disclaimer = settings.disclaimer;
            useCellularData = settings.useCellularData;
            useLowNetwork = settings.useLowNetwork;
            usePtzReverseGesture = settings.usePtzReverseGesture;
            usePasswordLock = settings.usePasswordLock;
            usePushSound = settings.usePushSound;
            usePushVibrate = settings.usePushVibrate;
            version = settings.version;
            noticeDisabledTime = settings.noticeDisabledTime;
            timeInterval = settings.timeInterval;
            useSecondStream = settings.useSecondStream;
            enable2fa = settings.enable2fa;
            enableDualTrack = settings.enableDualTrack;
        }
        // The header callback runs after the lock is released.
        if (inForm && listener != null) {
            listener.initHeader();
        }
    }

    public void setDvrnsPort(int dvrnsPort) {
        // The one-argument form always notifies the listener.
        this.setDvrnsPort(dvrnsPort, true);
    }

    public void setDvrnsPort(int dvrnsPort, boolean infromSettingsScreen) {
        synchronized (this) {
            this.dvrnsPort = dvrnsPort;
        }
        if (infromSettingsScreen && listener != null) {
            listener.initHeader();
        }
    }

    /**
     * Load settings data.
     * 
     * @param context
     *            application context.
     */
    public void loadSettings(Context context) {
        synchronized (this) {
            // Makes this instance the receiver of the parsed object, so a successful parseFile
            // ends in accept and then assignFrom on the singleton.
            SettingsXmlStore.getInstance().setListener(this);
            if (!XmlFileStore.parseFile(context, SettingsXmlStore.getInstance(), "settings.xml")) {
                // Defaults branch: the Siemens OEM keeps the empty address and port 0, and every
                // other OEM takes them from string resources. Integer.valueOf throws if the port
                // resource is not numeric.
                if (AppInfo.getOemId() != OemId.OEM_ID_SIEMENS) {
                    this.setDvrnsAddress(context.getString(R.string.APP_DVRNS_ADDRESS));
                    this.setDvrnsPort(Integer.valueOf(context.getString(R.string.APP_DVRNS_PORT)));
                }
                // The disclaimer starts enabled for every OEM except Securix.
                if (AppInfo.getOemId() != OemId.OEM_ID_SECURIX) {
                    this.setDisclaimer(true);
                } else {
                    this.setDisclaimer(false);
                }
                this.setCodePage(LocaleHelper.getCodePageForLocale(LocaleHelper.getLanguageCode(),
                        LocaleHelper.getCountryCode())
                        .toCodePage());
                // Writes the defaults at once, so the next start parses a file instead of taking
                // this branch again.
                this.saveSettings(context);
            } else {
                // check oemId
                if (AppInfo.getOemId() == OemId.OEM_ID_ATV) {
                    // oem id is ATV
                    // check versionCode
                    int oldVersion = AppSettings.getInstance().getVersion();
                    // The singleton already holds the parsed values here, because accept ran
                    // during parseFile.
                    String oldDvrns = AppSettings.getInstance().getDvrnsAddress();
                    String newDvrns = context.getString(R.string.APP_DVRNS_ADDRESS);
                    boolean isMismatchedVersion = OemHelper.OemChecks
                            .isAtvLegacyMismatch(oldVersion, oldDvrns, newDvrns);
                    // When the ATV legacy check reports a mismatch, the stored address is replaced
                    // with the resource default and a short toast reports the change.
                    if (isMismatchedVersion) {
                        Log.i(TAG, "oldVersion = " + oldVersion);
                        Log.i(TAG, "newVersion = 112");
                        Log.i(TAG, "oldDvrns = " + oldDvrns);
                        Log.i(TAG, "defaultDvrns = " + newDvrns);
                        AppSettings.getInstance().setDvrnsAddress(newDvrns);

                        Toast.makeText(
                                context,
                                String.format(
                                        "Default DVRNS server address has been changed from %s to %s",
                                        oldDvrns, newDvrns), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
            // Set on both branches, after defaults or migration; isLoaded reads it without taking
            // the lock.
            loaded = true;
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(AppSettings t) {
        // Overwrites whatever CODEPAGE the file held with the code page for the current locale. t
        // has no listener, so this call notifies nobody.
        t.setCodePage(LocaleHelper.getCodePageForLocale(LocaleHelper.getLanguageCode(),
                LocaleHelper.getCountryCode())
                .toCodePage());
        // Copies into the singleton with notification, which triggers initHeader once.
        getInstance().assignFrom(t, true);
        // Reads this.pushAddress, which on the singleton already holds the freshly parsed value
        // because assignFrom ran first; swapping these two lines would forward the previous
        // address.
        setPushAddress(pushAddress);
    }

    /**
     * Set dvrns address.
     * 
     * @param dvrnsAddress
     *            dvrns server address.
     */
    public void setDvrnsAddress(String dvrnsAddress) {
        this.setDvrnsAddress(dvrnsAddress, true);
    }

    /**
     * Set dvrns address and port.
     * 
     * @param address
     *            dvrns server address
     * @param port
     *            dvrns server port
     */
    public void setDvrnsAddressAndPort(String address, int port) {
        // Both values are set without notification and the listener is called once afterwards, so
        // initHeader sees the new address and port together rather than running twice.
        this.setDvrnsAddress(address, false);
        this.setDvrnsPort(port, false);
        if (listener != null) {
            listener.initHeader();
        }
    }

    /**
     * Set dvrns address.
     * 
     * @param dvrnsAddress
     *            dvrns server address.
     * @param inForm
     *            flag of informing information for changing.
     */
    public void setDvrnsAddress(String dvrnsAddress, boolean inForm) {
        synchronized (this) {
            this.dvrnsAddress = dvrnsAddress;
            // A null argument is stored as an empty string.
            if (null == this.dvrnsAddress)
                this.dvrnsAddress = "";
        }

        if (inForm && listener != null) {
            listener.initHeader();
        }
    }

    /**
     * Set disclaimer visibility.
     * 
     * @param disclaimer
     *            disclaimer visibility.
     */
    public void setDisclaimer(boolean disclaimer) {
        synchronized (this) {
            this.disclaimer = disclaimer;
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Get version of this file.
     * 
     * @return version
     */
    public int getVersion() {
        synchronized (this) {
            return version;
        }
    }

    /**
     * Set currently stored code page.
     * 
     * @param codePage
     *            codepage to store.
     */
    public void setCodePage(int codePage) {
        setCodePage(codePage, true);
    }

    /**
     * Set currently stored code page.
     * 
     * @param codePage
     *            codepage to store.
     */
    public void setCodePage(int codePage, boolean inForm) {
        synchronized (this) {
            // Zero means unset and is replaced by the locale's code page. For example,
            // setCodePage(0) stores the value for the current language and country, while
            // setCodePage(949) stores 949. Unlike other setters, the listener here is called while
            // the lock is held.
            this.codePage = codePage == 0 ? LocaleHelper
                    .getCodePageForLocale(LocaleHelper.getLanguageCode(),
                            LocaleHelper.getCountryCode())
                    .toCodePage() : codePage;
            if (inForm && listener != null) {
                listener.initHeader();
            }
        }
    }

    /**
     * Save settings data.
     * 
     * @param context
     *            application context.
     */
    public void saveSettings(Context context) {
        synchronized (this) {
            // Builds the XML under this object's monitor, so the snapshot is consistent with the
            // synchronized setters, and hands the text to XmlFileStore as settings.xml.
            XmlFileStore.writeFile(context, SettingsXmlStore.buildXml(this),
                    "settings.xml");
        }
    }

    /**
     * Set push info.
     * 
     * @param pushAddress
     *            push address to save.
     */
    public void setPushAddress(String pushAddress) {
        setPushAddress(pushAddress, true);
    }

    public void setPushAddress(String pushAddress, boolean inForm) {
        // Outside the Sdk8Plus OEM group this does nothing and does not notify. Inside it, the
        // address goes only to the push OEM info's custom name, not to the pushAddress field, and
        // a null OEM info is skipped.
        if (OemHelper.OemChecks.isSdk8PlusOemGroup()) {
            OemServerConfig.CustomOemInfo info = (OemServerConfig.CustomOemInfo) PushManager.getInstance()
                    .getOemInfo();
            synchronized (this) {
                if (info != null) {
                    info.setCustomName(pushAddress);
                }
            }
            if (inForm && listener != null) {
                listener.initHeader();
            }
        }
    }

    /**
     * Set networkBadWarning visibility.
     * 
     * @param networkBadWarning
     *            networkBad Warning visibility.
     */
    public void setNetworkBadWarning(boolean networkBadWarning) {
        synchronized (this) {
            this.networkBadWarning = networkBadWarning;
        }
    }

    /**
     * Get dvrnsAddress.
     * 
     * @return dvrnsAddress
     */
    public String getDvrnsAddress() {
        synchronized (this) {
            return dvrnsAddress;
        }
    }

    /**
     * Set time interval.
     * 
     * @param timeInterval
     */
    public void setTimeInterval(int timeInterval) {
        synchronized (this) {
            this.timeInterval = timeInterval;
            // Requires a listener to have been set, since initHeader is called without a null
            // check; otherwise the call throws NullPointerException.
            listener.initHeader();
        }
    }

    /**
     * Set password.
     * 
     * @param password
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /**
     * Set usePushVibrate.
     * 
     * @param usePushVibrate
     */
    public void setUsePushVibrate(boolean usePushVibrate) {
        synchronized (this) {
            this.usePushVibrate = usePushVibrate;
        }
    }

    /**
     * Get dvrnsPort.
     * 
     * @return dvrnsPort
     */
    public int getDvrnsPort() {
        synchronized (this) {
            return dvrnsPort;
        }
    }

    /**
     * Set use second stream.
     * 
     * @param useSecondStream
     *            to use second stream.
     */
    public void setUseSecondStream(int useSecondStream) {
        synchronized (this) {
            this.useSecondStream = useSecondStream;
            // The same listener precondition applies as in setTimeInterval.
            listener.initHeader();
        }
    }

    /**
     * Set enable 2fa.
     * 
     * @param enable2fa
     *            to enable 2fa.
     */
    public void setEnable2fa(boolean enable2fa) {
        this.enable2fa = enable2fa;
    }

    /**
     * Set enable dual-track recording.
     * 
     * @param enableDualTrack
     *            to enable dual-track recording.
     */
    public void setEnableDualTrack(boolean enableDualTrack) {
        this.enableDualTrack = enableDualTrack;
    }

    /**
     * Set phone number.
     * 
     * @param phoneNumber
     *            phone number to store.
     */
    public void setPhoneNumber(String phoneNumber) {
        // Notifies the listener when one is set.
        this.phoneNumber = phoneNumber;
        if (listener != null) {
            listener.initHeader();
        }
    }

    /** Set usePushSound. */
    public void setUsePushSound(boolean usePushSound) {
        synchronized (this) {
            this.usePushSound = usePushSound;
        }
    }

    /**
     * Get codePage.
     * 
     * @return codePage
     */
    public int getCodePage() {
        synchronized (this) {
            return codePage;
        }
    }

    public void setDeviceName(String deviceName) {
        // An empty name falls back to the platform device name. The argument must be non-null
        // because isEmpty is called on it.
        this.deviceName = deviceName.isEmpty() ? DeviceUtils.DeviceName.getDeviceName() : deviceName;
        if (listener != null) {
            listener.initHeader();
        }
    }

    public void setUseCellularData(boolean useCellularData) {
        synchronized (this) {
            this.useCellularData = useCellularData;
        }
    }

    public void setUseLowNetwork(boolean useLowNetwork) {
        synchronized (this) {
            this.useLowNetwork = useLowNetwork;
        }
    }

    public boolean isDisclaimer() {
        synchronized (this) {
            return disclaimer;
        }
    }

    public void setUsePtzReverseGesture(boolean usePtzReverseGesture) {
        synchronized (this) {
            this.usePtzReverseGesture = usePtzReverseGesture;
        }
    }

    public boolean isUsePushVibrate() {
        synchronized (this) {
            return usePushVibrate;
        }
    }

    public void setUsePasswordLock(boolean usePasswordLock) {
        synchronized (this) {
            this.usePasswordLock = usePasswordLock;
        }
    }

    public boolean isUsePushSound() {
        synchronized (this) {
            return usePushSound;
        }
    }

    public boolean isUseCellularData() {
        synchronized (this) {
            return useCellularData;
        }
    }

    /**
     * Set noticeDisabledTime.
     * 
     * @param noticeShown
     * */
    public void updateNoticeTime(boolean noticeShown) {
        // Records the current time in milliseconds only when the notice was not shown, which
        // suppresses it for the rest of that day. The value reaches settings.xml only on the next
        // saveSettings.
        if (!noticeShown)
            noticeDisabledTime = Calendar.getInstance().getTimeInMillis();
    }

    public boolean isUsePtzReverseGesture() {
        synchronized (this) {
            return usePtzReverseGesture;
        }
    }

    /**
     * @return the usePasswordLock
     */
    public boolean isUsePasswordLock() {
        // For OEMs that fail this check, the lock always reads as disabled, although the stored
        // flag is still loaded and saved unchanged.
        if (OemHelper.OemFamilyChecks.isNotNsokOemQ()) {
            synchronized (this) {
                return usePasswordLock;
            }
        } else {
            return false;
        }
    }

    public String getPassword() {
        synchronized (this) {
            return password;
        }
    }

    public int getTimeInterval() {
        synchronized (this) {
            return timeInterval;
        }
    }

    public int getUseSecondStream() {
        synchronized (this) {
            return useSecondStream;
        }
    }

    public boolean isEnable2fa() {
        return enable2fa;
    }

    public boolean isEnableDualTrack() {
        return enableDualTrack;
    }

    public boolean isUseLowNetwork() {
        synchronized (this) {
            return useLowNetwork;
        }
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns whether to show the notice dialog.
     * */
    public boolean shouldShowNotice() {
        // Without the KT policy date the notice is never shown, and a time of 0, meaning never
        // disabled, always shows it.
        if (!OemHelper.OemChecks.isKtPolicyDate())
            return false;

        if (noticeDisabledTime == 0)
            return true;

        Date noticeDisabledDate = new Date();
        noticeDisabledDate.setTime(noticeDisabledTime);

        Log.v(TAG, noticeDisabledDate.toString());

        // Date.getYear counts from 1900, so 1900 is added to get the full year; the month is
        // passed zero-based as Date returns it, and the fields follow the default time zone.
        // Example: disabled earlier today gives isToday true, so the notice stays hidden; disabled
        // yesterday gives false, so it shows again.
        boolean isNoticeDisabledToday = DateUtils.isToday(
                noticeDisabledDate.getDate(),
                noticeDisabledDate.getMonth(),
                noticeDisabledDate.getYear() + 1900);

        return !isNoticeDisabledToday;
    }

    /** application TAG for logcat. */
    private static final String TAG = "l";
}
