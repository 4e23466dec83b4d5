/*
 * Holds one saved device entry (credentials, address, four service ports, MAC bytes and capability
 * flags) and moves it between a live object, an Android Parcel and an XML-style export string. The
 * private constructor builds every instance and sets default ports. create(), copy(),
 * fromDeviceInfo() and parcel reading then fill the fields, and copyDeviceInfo keeps a default
 * port whenever the device reports zero. writeToParcel and CREATOR pass all fields in one fixed
 * order. SiteInfoSerializer writes and reads a SITEINFO element keyed by SiteInfoField names.
 * Exported passwords go through PasswordCipher, with LegacyPasswordDecoder for the older PASSWORD
 * field; both mix in the site name, so the name must be applied before the password.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.AesHexCrypto;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.util.HexUtil;
import com.zennenor.android.redx.util.REncryptor;

import java.util.Arrays;

/**
 * Kept as a DEVICE kind of SiteEntry; name, favorite, selected and expanded live in the base class
 * and are reached here only through its accessors.
 */
@JNIimplement
public final class SiteInfo
        extends SiteEntry
        implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later read onto the wrong value.
     */
    @JNIimplement
    public static final Creator<SiteInfo> CREATOR = new Creator() {
        @JNIimplement
        public SiteInfo readSiteInfo(Parcel in) {
            // Starts from the constructor defaults, but every field is then overwritten from the
            // parcel, so the OEM port override has no lasting effect here.
            SiteInfo site = new SiteInfo();
            site.setName(in.readString());
            site.setFavorite(in.readByte() > 0);
            site.setSelected(in.readByte() > 0);
            site.setExpanded(in.readByte() > 0);
            site.name2 = in.readString();
            site.setPassword(in.readString());
            site.address = in.readString();
            site.adminPort = in.readInt();
            site.port = in.readInt();
            site.searchPort = in.readInt();
            site.audioPort = in.readInt();
            // readByteArray fills the existing six-byte array and throws if the parcelled array
            // has a different length; writeToParcel always writes this same six-byte field.
            in.readByteArray(site.macBytes);
            site.addressType = in.readInt();
            site.gateway = in.readInt();
            site.subnetMask = in.readInt();
            site.cameraCount = in.readInt();
            site.reserved = in.readInt();
            site.supportPush = in.readByte() > 0;
            site.usedVrns = in.readByte() > 0;
            site.usePushService = in.readByte() > 0;
            site.unity = in.readByte() > 0;
            site.passwordEncrypted = in.readByte() > 0;
            site.model = in.readString();
            site.productName = in.readString();
            site.deviceType = in.readInt();
            site.supportTfa = in.readByte() > 0;
            site.tfaStatus = in.readInt();
            site.supportSearch = in.readByte() > 0;
            site.connectToken = in.readString();
            return site;
        }

        @JNIimplement
        public SiteInfo[] newSiteInfoArray(int size) {
            return new SiteInfo[size];
        }

        @Override
        @JNIimplement
        public Object createFromParcel(Parcel in) {
            return readSiteInfo(in);
        }

        @Override
        @JNIimplement
        public Object[] newArray(int size) {
            return newSiteInfoArray(size);
        }
    };
    private static final String TAG = "SiteInfo";
    /**
     * name2 carries the user id; setUserId and getUserId are its only accessors.
     */
    private String name2 = "";
    private String password = "";
    private String address = "";
    /**
     * Default ports for a new entry; the constructor replaces port, searchPort and audioPort for
     * one OEM id but leaves adminPort at 8200.
     */
    private int adminPort = 8200;
    private int port = 8016;
    private int searchPort = 10019;
    private int audioPort = 8116;
    /**
     * Stays six bytes long: the array is never reassigned, and every write copies exactly six
     * bytes into it.
     */
    private byte[] macBytes = new byte[6];
    private int addressType;
    private int gateway;
    private int subnetMask;
    private int cameraCount;
    private int reserved = 0;
    private boolean supportPush = false;
    private boolean usedVrns = false;
    private boolean usePushService = false;
    private boolean unity = false;
    private boolean passwordEncrypted = false;
    private String model = "";
    private String productName = "";
    private int deviceType = -1;
    private boolean supportTfa = false;
    /**
     * New entries start in Register mode, and setMacBytes returns an entry to it when an already
     * known MAC changes.
     */
    private int tfaStatus = TwoFactorAuthenticator.TwoFactorMode.Register.value();
    private boolean supportSearch = true;
    private String connectToken = "";

    private SiteInfo() {
        // For the OEM_ID_SPECO build the three ports become 8201, 8202 and 8203; any later setter
        // or pickNonZero merge can still replace them.
        super(EntryKind.DEVICE);

        if (OemId.OEM_ID_SPECO == AppInfo.getOemId()) {
            port = 8201;
            searchPort = 8202;
            audioPort = 8203;
        }
    }

    public static SiteInfo empty() {
        return new SiteInfo();
    }

    /**
     * Treats zero as not reported: (8016, 0) keeps 8016, while (8016, 9000) takes 9000.
     */
    private static int pickNonZero(int current, int incoming) {
        return incoming != 0 ? incoming : current;
    }

    /**
     * The new entry gets its own MAC array filled by arraycopy, so later MAC edits on either side
     * do not affect the other.
     */
    public static SiteInfo copy(SiteInfo rhs) {
        SiteInfo lhs = SiteInfo.empty();
        lhs.copyFrom(rhs);
        return lhs;
    }

    /**
     * Starts from defaults, so ports the device reports as zero keep the constructor values.
     */
    public static SiteInfo fromDeviceInfo(RDeviceInfo rDeviceInfo) {
        SiteInfo site = SiteInfo.empty();
        SiteInfo.copyDeviceInfo(site, rDeviceInfo);
        return site;
    }

    public static SiteInfo create(String name, String userId, String password, String address,
                                  String macAddress, boolean subscriptionUsed, int port, int searchPort, int audioPort,
                                  boolean usePushService, String connectToken) {
        return create(name, userId, password, address, macAddress, subscriptionUsed, port,
                searchPort, audioPort, 8200, usePushService, connectToken);
    }

    /**
     * unity is derived rather than passed: port 8016 with searchPort 8016 gives true, while 8016
     * with 10019 gives false. deviceType is forced to -1, and setMacAddress does not touch
     * tfaStatus, so it keeps its Register default.
     */
    public static SiteInfo create(String name, String userId, String password, String address,
                                  String macAddress, boolean subscriptionUsed, int port, int searchPort, int audioPort,
                                  int adminPort, boolean usePushService, String connectToken) {
        SiteInfo site = SiteInfo.empty();
        site.setName(name);
        site.setUserId(userId);
        site.setPassword(password);
        site.setAddress(address);
        site.setMacAddress(macAddress);
        site.setUsedVrns(subscriptionUsed);
        site.setPort(port);
        site.setSearchPort(searchPort);
        site.setAudioPort(audioPort);
        site.setAdminPort(adminPort);
        site.setUsePushService(usePushService);
        site.setDeviceType(-1);
        site.setUnity(port == searchPort);
        site.setConnectToken(connectToken);
        return site;
    }

    /**
     * Merges a device report into an existing entry: the four ports change only when the report is
     * non-zero, and the other listed fields are overwritten unconditionally. setMacBytes runs
     * before the TFA fields, so a changed MAC resets tfaStatus. The reported MAC array must hold
     * at least six bytes for the copy.
     */
    public static void copyDeviceInfo(SiteInfo site, RDeviceInfo rDeviceInfo) {
        site.setAdminPort(pickNonZero(site.getAdminPort(), rDeviceInfo.getAdminPort()));
        site.setPort(pickNonZero(site.getPort(), rDeviceInfo.getWatchPort()));
        site.setSearchPort(pickNonZero(site.getSearchPort(), rDeviceInfo.getSearchPort()));
        site.setAudioPort(pickNonZero(site.getAudioPort(), rDeviceInfo.getAudioPort()));
        site.setMacBytes(rDeviceInfo.getMacAddress());
        site.setAddressType(rDeviceInfo.getAddressType());
        site.setGateway(rDeviceInfo.getGateway());
        site.setSubnetMask(rDeviceInfo.getSubnetMask());
        site.setCameraCount(rDeviceInfo.getCameraCount());
        site.setSupportPush(rDeviceInfo.isPushSupport());
        site.setUnity(rDeviceInfo.isUnity());
        site.setProductName(rDeviceInfo.getProductName().toString());
        site.setDeviceType(rDeviceInfo.getDeviceType());
        site.setSupportTfa(rDeviceInfo.is2FASupported());
        site.setUsedVrns(rDeviceInfo.isFenUsed());
        site.setSupportSearch(rDeviceInfo.isSearchSupported());
    }

    // "AA-BB-CC-DD-EE-FF" 또는 "AABBCCDDEEFF" 형식을 6바이트로 변환한다. 형식이 맞지 않으면 0으로 채운다.
    private void setMacAddress(String macAddress) {
        if (macAddress.contains("-")) {
            macAddress = macAddress.replaceAll("-", "");
        }
        if (macAddress.length() != 12) {
            macAddress = "000000000000";
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            int offset = i * 2;
            // Builds each byte from two hex digits, high nibble first: "001A2B3C4D5E" gives 0x00,
            // 0x1A, 0x2B, 0x3C, 0x4D, 0x5E.
            bytes[i] = (byte) ((HexUtil.hexDigitValue(macAddress.charAt(offset)) << 4)
                    + HexUtil.hexDigitValue(macAddress.charAt(offset + 1)));
        }
        // Uses copyMacBytes rather than setMacBytes, so parsing a MAC from create() or an import
        // never resets tfaStatus.
        copyMacBytes(bytes);
    }

    /**
     * The returned factory's create() always yields null, so callers using it must handle a null
     * entry.
     */
    public static SiteInfoFactory nullFactory() {
        return new NullSiteInfoFactory();
    }

    /**
     * Must name every field; a field added to the class but left out here keeps its default in
     * copies. Apart from the base-class flags and the password, fields are assigned directly,
     * which also bypasses the TFA reset in setMacBytes.
     */
    private void copyFrom(SiteInfo rhs) {
        this.setName(rhs.getName());
        this.setFavorite(rhs.isFavorite());
        this.setSelected(rhs.isSelected());
        this.setExpanded(rhs.isExpanded());
        this.name2 = rhs.name2;
        this.setPassword(rhs.password);
        this.address = rhs.address;
        this.adminPort = rhs.adminPort;
        this.port = rhs.port;
        this.searchPort = rhs.searchPort;
        this.audioPort = rhs.audioPort;
        System.arraycopy(rhs.macBytes, 0, this.macBytes, 0, 6);
        this.addressType = rhs.addressType;
        this.gateway = rhs.gateway;
        this.subnetMask = rhs.subnetMask;
        this.cameraCount = rhs.cameraCount;
        this.reserved = rhs.reserved;
        this.supportPush = rhs.supportPush;
        this.usedVrns = rhs.usedVrns;
        this.usePushService = rhs.usePushService;
        this.unity = rhs.unity;
        this.passwordEncrypted = rhs.passwordEncrypted;
        this.model = rhs.model;
        this.productName = rhs.productName;
        this.deviceType = rhs.deviceType;
        this.supportTfa = rhs.supportTfa;
        this.tfaStatus = rhs.tfaStatus;
        this.supportSearch = rhs.supportSearch;
        this.connectToken = rhs.connectToken;
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    public String getModel() {
        return model;
    }

    public String getProductName() {
        return productName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isSupportTfa() {
        return supportTfa;
    }

    public int getTfaStatus() {
        return tfaStatus;
    }

    public boolean isSupportSearch() {
        return supportSearch;
    }

    /**
     * Produces one SITEINFO element; the context is needed only for password encryption.
     */
    public String toExportString(Context context) {
        return SiteInfoSerializer.serialize(context, this);
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    /**
     * Only the first six bytes of the argument are copied. On an entry whose MAC is still all
     * zero, the first assignment keeps tfaStatus as it is.
     */
    public void setMacBytes(byte[] macAddress) {
        // MAC 주소가 바뀌면 2단계 인증 상태를 초기 값으로 되돌린다.
        if (hasMacAddress() && !Arrays.equals(macAddress, this.macBytes)) {
            setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register.value());
        }

        copyMacBytes(macAddress);
    }

    private void copyMacBytes(byte[] macBytes) {
        System.arraycopy(macBytes, 0, this.macBytes, 0, 6);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserId(String userId) {
        this.name2 = userId;
    }

    public void setSearchPort(int searchPort) {
        this.searchPort = searchPort;
    }

    public void setPassword(String password) {
        this.password = password.toString();
    }

    /**
     * Appends HexUtil.toHexString of each byte in order; with withSeparator set, a dash follows
     * every byte but the sixth, so six parts are joined by five dashes.
     */
    public String formatMac(boolean withSeparator) {
        String temp = "";

        for (int i = 0; i < 6; ++i) {
            temp += (HexUtil.toHexString(macBytes[i]));
            if (withSeparator && 5 != i) {
                temp += ("-");
            }
        }
        return temp;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setConnectToken(String token) {
        this.connectToken = token;
    }

    public void setSupportPush(boolean supportPush) {
        this.supportPush = supportPush;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUsedVrns(boolean usedVrns) {
        this.usedVrns = usedVrns;
    }

    @Override
    public int getSortWeight() {
        return 1;
    }

    public void setSubnetMask(int subnetMask) {
        this.subnetMask = subnetMask;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUsePushService(boolean usePushService) {
        this.usePushService = usePushService;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public void setUnity(boolean unity) {
        this.unity = unity;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    public String getUserId() {
        return name2;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSupportTfa(boolean supportTfa) {
        this.supportTfa = supportTfa;
    }

    public String getPassword() {
        return password;
    }

    public void setTfaStatus(int tfaStatus) {
        this.tfaStatus = tfaStatus;
    }

    public void setSupportSearch(boolean supportSearch) {
        this.supportSearch = supportSearch;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Unseparated form; serialize exports this string, and applyField parses it back through
     * setMacAddress.
     */
    public String getMacAddress() {
        return this.formatMac(false);
    }

    /**
     * Returns the internal array itself, so writing into it changes this entry and skips the TFA
     * reset in setMacBytes.
     */
    public byte[] getMacBytes() {
        return macBytes;
    }

    /**
     * An all-zero MAC counts as absent; this is also what setMacAddress stores for input that is
     * not twelve characters after dash removal.
     */
    public boolean hasMacAddress() {
        if (null != macBytes && 6 == macBytes.length) {
            for (int i = 0; i < 6; ++i) {
                if (0 != macBytes[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getConnectToken() {
        return connectToken;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public int getPort() {
        return port;
    }

    public int getSearchPort() {
        return searchPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public int getAddressType() {
        return addressType;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public boolean isSupportPush() {
        return supportPush;
    }

    /**
     * This order is the wire format that CREATOR reads back. Booleans travel as one byte, 1 or 0,
     * and are read back as true for any positive byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeByte((byte) (isFavorite() ? 1 : 0));
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeByte((byte) (isExpanded() ? 1 : 0));
        dest.writeString(name2);
        dest.writeString(password);
        dest.writeString(address);
        dest.writeInt(adminPort);
        dest.writeInt(port);
        dest.writeInt(searchPort);
        dest.writeInt(audioPort);
        dest.writeByteArray(macBytes);
        dest.writeInt(addressType);
        dest.writeInt(gateway);
        dest.writeInt(subnetMask);
        dest.writeInt(cameraCount);
        dest.writeInt(reserved);
        dest.writeByte((byte) (supportPush ? 1 : 0));
        dest.writeByte((byte) (usedVrns ? 1 : 0));
        dest.writeByte((byte) (usePushService ? 1 : 0));
        dest.writeByte((byte) (unity ? 1 : 0));
        dest.writeByte((byte) (passwordEncrypted ? 1 : 0));
        dest.writeString(model);
        dest.writeString(productName);
        dest.writeInt(deviceType);
        dest.writeByte((byte) (supportTfa ? 1 : 0));
        dest.writeInt(tfaStatus);
        dest.writeByte((byte) (supportSearch ? 1 : 0));
        dest.writeString(connectToken);
    }

    public boolean isUsedVrns() {
        return usedVrns;
    }

    public boolean isUsePushService() {
        return usePushService;
    }

    public boolean isUnity() {
        return unity;
    }

    /**
     * Used only as a holder of element names shared by serialize and applyField; renaming a value
     * breaks the import of strings exported earlier.
     */
    @interface SiteInfoField {
        String ADDRESS = "ADDRESS";
        String ADDRESS_WITH_BASE64 = "ADDRESS_WITH_BASE64";
        String MAC_ADDRESS = "MAC_ADDRESS";
        String PASSWORD = "PASSWORD";
        String PASSWORD_WITH_BASE64 = "PASSWORD_WITH_BASE64";
        String ADMIN_PORT = "ADMIN_PORT";
        String PORT = "PORT";
        String SEARCH_PORT = "SEARCH_PORT";
        String AUDIO_PORT = "AUDIO_PORT";
        String USEDVRNS = "USEDVRNS";
        String IS_USE_PUSH_SERVICE = "IS_USE_PUSH_SERVICE";
        /**
         * IS_TOP_MOST carries the selected flag and IS_NON_EDITABLE the expanded flag, in both
         * directions.
         */
        String IS_TOP_MOST = "IS_TOP_MOST";
        String IS_NON_EDITABLE = "IS_NON_EDITABLE";
        String IS_UNITY = "IS_UNITY";
        String IS_FAVORITE = "IS_FAVORITE";

        String NAME = "NAME";
        String NAME_WITH_BASE64 = "NAME_WITH_BASE64";
        String USERID = "USERID";

        String ADDRESS_TYPE = "ADDRESS_TYPE";
        String GATEWAY = "GATEWAY";
        String SUBNETMASK = "SUBNETMASK";
        String CAMERA_COUNT = "CAMERA_COUNT";
        String PRODUCT_NAME = "PRODUCT_NAME";
        String SUPPORT_PUSH = "SUPPORT_PUSH";
        String DEVICE_TYPE = "DEVICE_TYPE";
        String SUPPORT_TFA = "SUPPORT_TFA";
        String STATUS_TFA = "STATUS_TFA";
        String PASSWORD_ENCRYPTED = "PASSWORD_ENCRYPTED";
        String SUPPORT_SEARCH = "SUPPORT_SEARCH";
        String CONNECT_TOKEN = "CONNECT_TOKEN";
    }

    public interface SiteInfoFactory {
        SiteInfo create();
    }

    private static class NullSiteInfoFactory implements SiteInfoFactory {
        @Override
        public SiteInfo create() {
            return null;
        }
    }

    /**
     * Writes entries with the static serialize and reads them back through the element and field
     * hooks of XmlElementHandler, one SiteInfo per SITEINFO element.
     */
    public static final class SiteInfoSerializer extends XmlElementHandler {
        private static final String SITE_INFO_ELEMENT = "SITEINFO";

        /**
         * Writes only the base64 forms of name, address and password; the plain NAME, ADDRESS and
         * PASSWORD keys are understood on import only.
         */
        private static String serialize(Context context, SiteInfo s) {
            // @formatter:off
            StringBuffer sb = new StringBuffer();
            appendOpenTag(sb, SITE_INFO_ELEMENT);
            {
                // Name comes first because import decrypts the password with the name already on
                // the entry, so NAME_WITH_BASE64 must precede PASSWORD_WITH_BASE64.
                appendStringElement(sb, SiteInfoField.NAME_WITH_BASE64, REncryptor.encodeBase64(s.getName()));
                appendStringElement(sb, SiteInfoField.ADDRESS_WITH_BASE64, REncryptor.encodeBase64(s.address));
                appendStringElement(sb, SiteInfoField.MAC_ADDRESS, s.getMacAddress());
                appendStringElement(sb, SiteInfoField.USERID, s.name2);
                // If encryption throws, this element is empty; applyField skips empty values, so
                // the imported entry keeps an empty password.
                appendStringElement(sb, SiteInfoField.PASSWORD_WITH_BASE64, PasswordCipher.encrypt(context, s.getName(), s.getPassword()));
                appendBooleanElement(sb, SiteInfoField.USEDVRNS, s.usedVrns);
                appendElement(sb, SiteInfoField.PORT, s.port);
                appendElement(sb, SiteInfoField.SEARCH_PORT, s.searchPort);
                appendElement(sb, SiteInfoField.AUDIO_PORT, s.audioPort);
                appendBooleanElement(sb, SiteInfoField.IS_USE_PUSH_SERVICE, s.usePushService);
                appendBooleanElement(sb, SiteInfoField.IS_TOP_MOST, s.isSelected());
                appendBooleanElement(sb, SiteInfoField.IS_NON_EDITABLE, s.isExpanded());
                appendBooleanElement(sb, SiteInfoField.IS_UNITY, s.unity);
                appendBooleanElement(sb, SiteInfoField.IS_FAVORITE, s.isFavorite());

                appendElement(sb, SiteInfoField.ADDRESS_TYPE, s.addressType);
                appendElement(sb, SiteInfoField.GATEWAY, s.gateway);
                appendElement(sb, SiteInfoField.SUBNETMASK, s.subnetMask);
                appendElement(sb, SiteInfoField.CAMERA_COUNT, s.cameraCount);
                appendStringElement(sb, SiteInfoField.PRODUCT_NAME, s.productName);
                appendBooleanElement(sb, SiteInfoField.SUPPORT_PUSH, s.supportPush);
                appendElement(sb, SiteInfoField.DEVICE_TYPE, s.deviceType);
                appendBooleanElement(sb, SiteInfoField.SUPPORT_TFA, s.supportTfa);
                appendElement(sb, SiteInfoField.STATUS_TFA, s.tfaStatus);
                appendBooleanElement(sb, SiteInfoField.PASSWORD_ENCRYPTED, s.passwordEncrypted);
                appendElement(sb, SiteInfoField.ADMIN_PORT, s.adminPort);
                appendBooleanElement(sb, SiteInfoField.SUPPORT_SEARCH, s.supportSearch);
                appendStringElement(sb, SiteInfoField.CONNECT_TOKEN, s.connectToken);
            }
            appendCloseTag(sb, SITE_INFO_ELEMENT);
            // @formatter:on

            return sb.toString();
        }

        /**
         * The holder class is initialized on the first call, which creates the single shared
         * instance lazily and once.
         */
        public static SiteInfoSerializer getInstance() {
            return InstanceHolder.INSTANCE;
        }

        protected void beginSection(SiteInfo s, String s1) {

        }

        /**
         * Applies one named field to the entry being built; the order of calls matters only for
         * passwords, which use the name set so far.
         */
        protected void applyField(SiteInfo s, String field, String value) {
            // Blank or whitespace-only values are ignored, so the field keeps what the entry
            // already has, usually its constructor default.
            if (value.trim().equals("")) {
                return;
            }

            // Field names match ignoring case; a name that fits no branch is silently dropped.
            if (field.equalsIgnoreCase(SiteInfoField.NAME))
                s.setName(value);
            else if (field.equalsIgnoreCase(SiteInfoField.NAME_WITH_BASE64))
                s.setName(REncryptor.decodeBase64(value));
            else if (field.equalsIgnoreCase(SiteInfoField.USERID))
                s.setUserId(value);
            else if (field.equalsIgnoreCase(SiteInfoField.PASSWORD)) {
                // Older field: decrypted with the legacy scheme against the current site name.
                String password = LegacyPasswordDecoder.decrypt(getContext(), s.getName(), value);
                // LegacyPasswordDecoder returns its input on an exception, so a case-insensitive
                // match with the input is read as failure, and the password is left unchanged.
                if (password.equalsIgnoreCase(value)) {
                    Log.e(TAG, "Decryption failed to " + s.getName());
                } else {
                    s.setPassword(password);
                }
            } else if (field.equalsIgnoreCase(SiteInfoField.PASSWORD_WITH_BASE64)) {
                // The result is stored as is; on an exception, PasswordCipher.decrypt hands back
                // value unchanged.
                String password = PasswordCipher.decrypt(getContext(), s.getName(), value);
                s.setPassword(password);
            } else if (field.equalsIgnoreCase(SiteInfoField.ADDRESS))
                s.setAddress(value);
            else if (field.equalsIgnoreCase(SiteInfoField.ADDRESS_WITH_BASE64))
                s.setAddress(REncryptor.decodeBase64(value));
            else if (field.equalsIgnoreCase(SiteInfoField.MAC_ADDRESS))
                s.setMacAddress(value);
            else if (field.equalsIgnoreCase(SiteInfoField.USEDVRNS))
                s.setUsedVrns(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.PORT))
                s.setPort(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.SEARCH_PORT))
                s.setSearchPort(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.AUDIO_PORT))
                s.setAudioPort(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.IS_USE_PUSH_SERVICE))
                s.setUsePushService(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.IS_TOP_MOST))
                s.setSelected(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.IS_NON_EDITABLE))
                s.setExpanded(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.IS_UNITY))
                s.setUnity(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.IS_FAVORITE))
                s.setFavorite(!value.contentEquals("0"));
            else if (field.equalsIgnoreCase(SiteInfoField.ADDRESS_TYPE))
                s.setAddressType(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.GATEWAY))
                s.setGateway(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.SUBNETMASK))
                s.setSubnetMask(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.CAMERA_COUNT))
                s.setCameraCount(Integer.valueOf(value));
            else if (field.equalsIgnoreCase(SiteInfoField.PRODUCT_NAME)) {
                s.setProductName(value);
            } else if (field.equalsIgnoreCase(SiteInfoField.SUPPORT_PUSH)) {
                // As in every boolean branch, only the exact text "0" gives false; "1", "true" and
                // even "false" all give true.
                s.setSupportPush(!value.contentEquals("0"));
            } else if (field.equalsIgnoreCase(SiteInfoField.DEVICE_TYPE)) {
                // Integer.valueOf throws NumberFormatException on non-numeric text, as in every
                // numeric branch, and nothing in this method catches it.
                s.setDeviceType(Integer.valueOf(value));
            } else if (field.equalsIgnoreCase(SiteInfoField.SUPPORT_TFA)) {
                s.setSupportTfa(!value.contentEquals("0"));
            } else if (field.equalsIgnoreCase(SiteInfoField.STATUS_TFA)) {
                s.setTfaStatus(Integer.valueOf(value));
            } else if (field.equalsIgnoreCase(SiteInfoField.PASSWORD_ENCRYPTED)) {
                s.setPasswordEncrypted(!value.contentEquals("0"));
            } else if (field.equalsIgnoreCase(SiteInfoField.ADMIN_PORT)) {
                s.setAdminPort(Integer.valueOf(value));
            } else if (field.equalsIgnoreCase(SiteInfoField.CONNECT_TOKEN)) {
                s.setConnectToken(value);
            } else if (field.equalsIgnoreCase(SiteInfoField.SUPPORT_SEARCH)) {
                s.setSupportSearch(!value.contentEquals("0"));
            }
        }

        @Override
        protected void onField(Object element, String name) {
            // The cast relies on element being the SiteInfo that createElement returned.
            final SiteInfo siteInfo = (SiteInfo) element;

            endSection(siteInfo, name);
        }

        @Override
        protected void onFieldValue(Object element, String name, String value) {
            // Each field value ends up in applyField on the same entry.
            final SiteInfo siteInfo = (SiteInfo) element;

            applyField(siteInfo, name, value);
        }

        protected SiteInfo newSiteInfo() {
            return SiteInfo.empty();
        }

        protected void endSection(SiteInfo s, String s1) {

        }

        @Override
        protected void onFieldStart(Object element, String name) {
            final SiteInfo siteInfo = (SiteInfo) element;

            beginSection(siteInfo, name);
        }

        @Override
        protected String getElementName() {
            return SITE_INFO_ELEMENT;
        }

        @Override
        protected Object createElement() {
            return newSiteInfo();
        }

        private static final class InstanceHolder {
            static final SiteInfoSerializer INSTANCE = new SiteInfoSerializer();
        }
    }

    /**
     * Current export scheme for passwords: the site name is prefixed to the text, then base64 and
     * AES hex encryption are applied.
     */
    private static final class PasswordCipher {
        private static String encrypt(Context context, String siteName, String plainText) {
            // Prefixing ties the ciphertext to the site name. For example, name "Lobby" with
            // password "pw" encrypts "Lobbypw", and decrypt strips "Lobby" only when it is given
            // the same name.
            String nameSeparatedText = siteName + plainText;

            try {
                String packageName = AppInfo.getPackageName();

                // The key argument and the plaintext are both base64-encoded before AesHexCrypto
                // sees them, so decrypt must remove a base64 layer after the AES step.
                return AesHexCrypto.encrypt(
                        context
                        , REncryptor.encodeBase64(packageName)
                        , REncryptor.encodeBase64(nameSeparatedText)
                );

            } catch (Exception e) {
                // An empty result stands for failure, and the import side then skips it.
                Log.e(TAG, "Oops, exception occurred during encryption");
                return "";
            }
        }

        /**
         * Reverses encrypt: AES decryption with the same base64 package-name key, base64 decoding,
         * then removal of the site-name prefix. If the decoded text does not start with the name,
         * the AES output is returned without base64 decoding; on any exception the input comes
         * back unchanged.
         */
        private static String decrypt(Context context, String siteName, String plainText) {
            try {
                String packageName = AppInfo.getPackageName();

                String temp = AesHexCrypto.decrypt(
                        context
                        , REncryptor.encodeBase64(packageName)
                        , plainText
                );

                String decodedTemp = REncryptor.decodeBase64(temp);
                if (decodedTemp.startsWith(siteName)) {
                    decodedTemp = decodedTemp.substring(siteName.length());
                    return decodedTemp;
                }

                return temp;

            } catch (Exception e) {
                Log.e(TAG, "Oops, exception occurred during decryption");
                e.printStackTrace();
                return plainText;
            }
        }
    }

    /**
     * 하위 호환성을 위해, 이 메소드가 유지되어야 한다.
     */
    private static final class LegacyPasswordDecoder {
        /**
         * Older scheme: the raw package name, not its base64 form, is the key argument, and there
         * is no base64 layer. A leading site name is removed when present. On any exception the
         * input is returned, which applyField treats as failure.
         */
        private static String decrypt(Context context, String siteName, String plainText) {
            try {
                String packageName = AppInfo.getPackageName();

                String temp = AesHexCrypto.decrypt(context, packageName, plainText);

                if (temp.startsWith(siteName)) {
                    temp = temp.substring(siteName.length());
                    return temp;
                }

                return temp;

            } catch (Exception e) {
                Log.e(TAG, "Oops, exception occurred during decryption");
                e.printStackTrace();
                return plainText;
            }
        }
    }
}
