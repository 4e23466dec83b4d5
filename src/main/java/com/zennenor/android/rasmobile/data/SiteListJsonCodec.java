/*
 * Converts a site list to and from the JSON backup format. The top level holds the DVRNS address,
 * the port and the format version, plus one object per site with its ports as decimal strings, its
 * flags, a product-info string and an encrypted password. parseSiteList refuses versions above
 * 4001, picks the legacy or current password codec by version, and splits sites into valid and
 * invalid lists. toJsonCurrent and toJsonGlobal write the same field layout and differ only in the
 * password codec. Each codec salts the password with the site name, so the name must be known
 * before a password can be decoded.
 */
package com.zennenor.android.rasmobile.data;

import android.annotation.SuppressLint;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.util.ByteUtils;
import com.zennenor.android.redx.util.REncryptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사이트 목록 JSON 코덱.
 */
public class SiteListJsonCodec {
    private static final String TAG = "com.zennenor.android.rasmobile.data.o";

    private static final String KEY_DvrnsPort = "KEY_DvrnsPort";
    private static final String KEY_DvrnsAddress = "KEY_DvrnsAddress";
    private static final String KEY_SiteList = "KEY_SiteList";
    private static final String KEY_SiteMemo = "KEY_SiteMemo";
    private static final String KEY_SiteSearchPort = "KEY_SiteSearchPort";
    private static final String KEY_SiteWatchPort = "KEY_SiteWatchPort";
    private static final String KEY_SiteAudioPort = "KEY_SiteAudioPort";
    private static final String KEY_SiteName = "KEY_SiteName";
    private static final String KEY_SiteUserId = "KEY_SiteUserId";
    private static final String KEY_SitePassword = "KEY_SitePassword";
    private static final String KEY_SiteCameraCount = "KEY_SiteCameraCount";
    private static final String KEY_SiteUseDvrns = "KEY_SiteUseDvrns";
    private static final String KEY_SiteUseUnityPort = "KEY_SiteUseUnityPort";
    private static final String KEY_SiteIsFavorite = "KEY_SiteIsFavorite";
    private static final String KEY_SiteProductInfo = "KEY_SiteProductInfo";
    private static final String KEY_SiteAdminPort = "KEY_SiteAdminPort";
    private static final String KEY_Version = "KEY_Version";
    private static final String KEY_SiteAddress = "KEY_SiteAddress";

    /**
     * Numeric device types, written out as product-info strings and read back; any other string
     * becomes DeviceType_Unknown.
     */
    private static final int DeviceType_Unknown = -1;
    private static final int DeviceType_HybridNVR = 7;
    private static final int DeviceType_HybridDVR = 6;
    private static final int DeviceType_IPCamera = 3;
    private static final int DeviceType_Int = 1;
    private static final int DeviceType_DVR = 0;

    private static final String SiteInfo_ProductInfo_DVR = "SiteInfo_ProductInfo_DVR";
    private static final String SiteInfo_ProductInfo_INT = "SiteInfo_ProductInfo_INT";
    private static final String SiteInfo_ProductInfo_NVR = "SiteInfo_ProductInfo_NVR";
    private static final String SiteInfo_ProductInfo_IPCAMERA = "SiteInfo_ProductInfo_IPCAMERA";
    private static final String SiteInfo_ProductInfo_HYBRID_DVR = "SiteInfo_ProductInfo_HYBRID_DVR";

    /**
     * Compared as a string against each file's version.
     */
    private static final String CURRENT_VERSION = "4001";

    /**
     * Thrown when a file's version is newer than this code reads.
     */
    public static class VersionMismatchException extends Exception {
    }

    /**
     * Each codec takes the site name as salt: encode puts it in front of the password, and decode
     * strips it when it is present.
     */
    public interface PasswordCodec {
        String encode(String salt, String plainText);

        String decode(String salt, String cypherText);
    }

    /**
     * 4001 미만 버전용 암호 함수.
     */
    public static PasswordCodec legacyCodec = new PasswordCodec() {
        @Override
        public String encode(String salt, String plainText) {
            // Keys the cipher with the OEM name from OemHelper.
            String key = OemHelper.OemChecks.getOemUpperName();

            String result = salt + plainText;
            String encodePW;

            try {
                // Rebuilds the salted string from its bytes read as UTF-8, keeping the plain
                // concatenation if that charset is refused.
                encodePW = new String(result.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodePW = result;
            }

            try {
                // If encryption throws, the returned text still has the salt in front.
                result = encryptLegacy(key, encodePW);
            } catch (Exception e) {
                // 실패하면 암호화하지 않은 값을 반환한다.
            }

            return result;
        }

        @Override
        public String decode(String salt, String cypherText) {
            String key = OemHelper.OemChecks.getOemUpperName();
            String decodePW = cypherText;
            try {
                decodePW = decryptLegacy(key, decodePW);
            } catch (Exception e) {
                // 실패하면 입력값을 그대로 쓴다.
            }

            String deSalt = salt;
            try {
                // The salt is rebuilt from its bytes as UTF-8 the same way encode did, so the
                // prefix check compares like with like.
                deSalt = new String(deSalt.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The salt is stripped only when present, so if decryption failed, the Base64 input
            // comes back as the password unchanged.
            return decodePW.startsWith(deSalt) ? decodePW.substring(deSalt.length()) : decodePW;
        }
    };

    /**
     * 4001 버전용 암호 함수.
     */
    public static PasswordCodec currentCodec = new PasswordCodec() {
        @Override
        public String encode(String salt, String plainText) {
            String key = OemHelper.OemChecks.getOemUpperName();

            // The salted password is Base64 encoded, then AES-256 encrypted by REncryptor with the
            // OEM name as key.
            final String input = salt + plainText;
            final String inputBase64 = REncryptor.encodeBase64(input);

            return REncryptor.encryptAES256(inputBase64, key);
        }

        @Override
        public String decode(String salt, String cypherText) {
            // Reverses encode: decrypt with the OEM name, Base64 decode, then drop the name prefix
            // if it is there.
            final String decodeBase64 = REncryptor.decryptAES256(cypherText, OemHelper.OemChecks.getOemUpperName());
            final String plainText = REncryptor.decodeBase64(decodeBase64);

            return plainText.startsWith(salt) ? plainText.substring(salt.length()) : plainText;
        }
    };

    /**
     * Used by toJsonGlobal; it salts and Base64-encodes like currentCodec before the AES-256 step.
     */
    public static PasswordCodec globalCodec = new PasswordCodec() {
        @Override
        public String encode(String salt, String plainText) {
            final String input = salt + plainText;
            final String inputBase64 = REncryptor.encodeBase64(input);

            return REncryptor.encryptAES256(inputBase64, "BACKUP_KEY_PLACEHOLDER");
        }

        @Override
        public String decode(String salt, String cypherText) {
            final String plainTextBase64 = REncryptor.decryptAES256(cypherText, OemHelper.OemChecks.getOemUpperName());
            final String plainText = REncryptor.decodeBase64(plainTextBase64);

            return plainText.startsWith(salt) ? plainText.substring(salt.length()) : plainText;
        }
    };

    /**
     * Parse result: sites that fail a validity check are collected in invalidSites rather than
     * dropped.
     */
    public static class ParsedSiteList {
        public String dvrnsAddress = "";
        public int dvrnsPort = 0;
        public ArrayList<SiteInfo> validSites = new ArrayList<>();
        public ArrayList<SiteInfo> invalidSites = new ArrayList<>();
    }

    /**
     * 사이트 목록 파싱.
     *
     * @param content 파일 내용
     */
    public static ParsedSiteList parseSiteList(String content) throws VersionMismatchException, JSONException, IOException {
        // A missing top-level key or a port string that is not a number throws JSONException or
        // NumberFormatException and aborts the parse.
        JSONObject json = new JSONObject(content);
        int dvrnsPort = Integer.parseInt(json.getString(KEY_DvrnsPort));
        String dvrnsAddress = json.getString(KEY_DvrnsAddress);
        String version = json.getString(KEY_Version);

        // 지원하는 버전보다 높으면 파싱하지 않는다.
        if (CURRENT_VERSION.compareTo(version) < 0) {
            // The comparison is by string order: "4002" lands here, while "3999" goes on with
            // legacyCodec and "4001" with currentCodec.
            throw new VersionMismatchException();
        }

        // 버전에 따라 코덱을 달리한다.
        final PasswordCodec codec = version.compareTo("4001") < 0 ? legacyCodec : currentCodec;

        ParsedSiteList result = new ParsedSiteList();
        JSONArray siteList = json.getJSONArray(KEY_SiteList);
        for (int i = 0; i < siteList.length(); i++) {
            // Every site key read with a get call, except the camera count, is required; a missing
            // one throws and aborts the whole parse, not just this site.
            JSONObject siteJson = siteList.getJSONObject(i);
            SiteInfo site = SiteInfo.empty();
            site.setUsedVrns(siteJson.getBoolean(KEY_SiteUseDvrns));
            site.setModel(siteJson.getString(KEY_SiteMemo));
            site.setSearchPort(Integer.parseInt(siteJson.getString(KEY_SiteSearchPort)));
            site.setPort(Integer.parseInt(siteJson.getString(KEY_SiteWatchPort)));
            site.setAudioPort(Integer.parseInt(siteJson.getString(KEY_SiteAudioPort)));
            // The name is set before the password because codec.decode uses it as the salt.
            site.setName(siteJson.getString(KEY_SiteName));
            site.setUserId(siteJson.getString(KEY_SiteUserId));

            // 유효하지 않은 사이트임을 표시하는 플래그
            boolean invalidSite = site.getUserId().isEmpty();

            // 카메라 수 항목이 없는 경우가 있음.
            String cameraCount = null;
            try {
                cameraCount = siteJson.getString(KEY_SiteCameraCount);
            } catch (Exception e) {
                // 항목이 없으면 0으로 둔다.
            }

            // A missing or empty count becomes 0; a count that is not a number still throws.
            site.setCameraCount((cameraCount == null || cameraCount.isEmpty()) ?
                    0 : Integer.parseInt(cameraCount));

            final String pwd64 = siteJson.getString(KEY_SitePassword);

            // Accepts only padded Base64 whose length is a multiple of four; an empty password
            // fails the check, so the site is marked invalid and its password stays unset.
            if (pwd64.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {
                final String decodedPwd = codec.decode(site.getName(), pwd64);
                site.setPassword(decodedPwd);
            } else {
                // Base64 형식의 암호만 유효함.
                invalidSite = true;
            }

            site.setAdminPort(Integer.parseInt(siteJson.getString(KEY_SiteAdminPort)));

            // Product strings that match none of the five, including the empty one the writers
            // produce for an unknown type, map to DeviceType_Unknown.
            String productInfo = siteJson.getString(KEY_SiteProductInfo);
            int deviceType = DeviceType_Unknown;
            if (productInfo.equals(SiteInfo_ProductInfo_DVR)) {
                deviceType = DeviceType_DVR;
            } else if (productInfo.equals(SiteInfo_ProductInfo_INT)) {
                deviceType = DeviceType_Int;
            } else if (productInfo.equals(SiteInfo_ProductInfo_HYBRID_DVR)) {
                deviceType = DeviceType_HybridDVR;
            } else if (productInfo.equals(SiteInfo_ProductInfo_IPCAMERA)) {
                deviceType = DeviceType_IPCamera;
            } else if (productInfo.equals(SiteInfo_ProductInfo_NVR)) {
                // The NVR product string maps to DeviceType_HybridNVR, the same pairing the
                // writers use.
                deviceType = DeviceType_HybridNVR;
            }

            site.setDeviceType(deviceType);
            site.setUnity(siteJson.getBoolean(KEY_SiteUseUnityPort));
            site.setFavorite(siteJson.getBoolean(KEY_SiteIsFavorite));
            site.setAdminPort(Integer.parseInt(siteJson.getString(KEY_SiteAdminPort)));
            site.setAddress(siteJson.getString(KEY_SiteAddress));

            // A site is valid only when it has a user ID, a Base64 password and an address.
            if (site.getAddress().isEmpty())
                invalidSite = true;

            if (invalidSite) {
                result.invalidSites.add(site);
            } else {
                result.validSites.add(site);
            }
        }

        result.dvrnsAddress = dvrnsAddress;
        result.dvrnsPort = dvrnsPort;
        return result;
    }

    /**
     * 버전에 따른 백업파일 내용 생성
     *
     * @param siteList 사이트 목록
     * @return json 기반 백업파일 내용
     */
    public static String toJsonCurrent(List<SiteInfo> siteList) throws JSONException, IOException {
        // version equals CURRENT_VERSION, so the comparison below gives 0 and currentCodec is
        // chosen.
        String version = CURRENT_VERSION;
        // 버전이 낮으면 이전 코덱을 사용한다.
        final PasswordCodec codec = version.compareTo(CURRENT_VERSION) < 0 ? legacyCodec : currentCodec;

        JSONObject json = new JSONObject();

        // Ports are written as decimal strings because the parser reads them with getString and
        // parseInt.
        json.put(KEY_DvrnsPort, String.format("%d", AppSettings.getInstance().getDvrnsPort()));
        json.put(KEY_DvrnsAddress, AppSettings.getInstance().getDvrnsAddress());
        json.put(KEY_Version, version);

        JSONArray siteListJson = new JSONArray();

        int idx = 0;
        for (SiteInfo siteInfo : siteList) {
            // Expanded entries are left out of the backup.
            if (siteInfo.isExpanded())
                continue;

            final String siteName = siteInfo.getName();
            // Salted with the same site name written under KEY_SiteName, so the parser can strip
            // the salt.
            final String pw64 = codec.encode(siteName, siteInfo.getPassword());

            String productInfo = "";
            // A device type outside the five known constants leaves productInfo empty, which reads
            // back as DeviceType_Unknown.
            switch (siteInfo.getDeviceType()) {
                case DeviceType_DVR:
                    productInfo = SiteInfo_ProductInfo_DVR;
                    break;
                case DeviceType_Int:
                    productInfo = SiteInfo_ProductInfo_INT;
                    break;
                case DeviceType_HybridNVR:
                    productInfo = SiteInfo_ProductInfo_NVR;
                    break;
                case DeviceType_HybridDVR:
                    productInfo = SiteInfo_ProductInfo_HYBRID_DVR;
                    break;
                case DeviceType_IPCamera:
                    productInfo = SiteInfo_ProductInfo_IPCAMERA;
                    break;
                default:
            }

            JSONObject siteJson = new JSONObject();
            siteJson.put(KEY_SiteUseDvrns, siteInfo.isUsedVrns());
            siteJson.put(KEY_SiteMemo, siteInfo.getModel());
            siteJson.put(KEY_SiteSearchPort, String.format("%d", siteInfo.getSearchPort()));
            siteJson.put(KEY_SiteWatchPort, String.format("%d", siteInfo.getPort()));
            siteJson.put(KEY_SiteAudioPort, String.format("%d", siteInfo.getAudioPort()));
            siteJson.put(KEY_SiteName, siteName);
            siteJson.put(KEY_SiteUserId, siteInfo.getUserId());
            siteJson.put(KEY_SitePassword, pw64);
            siteJson.put(KEY_SiteProductInfo, productInfo);
            // Written as a number, unlike the ports.
            siteJson.put(KEY_SiteCameraCount, siteInfo.getCameraCount());
            siteJson.put(KEY_SiteUseUnityPort, siteInfo.isUnity());
            siteJson.put(KEY_SiteIsFavorite, siteInfo.isFavorite());
            siteJson.put(KEY_SiteAdminPort, String.format("%d", siteInfo.getAdminPort()));
            siteJson.put(KEY_SiteAddress, siteInfo.getAddress());

            // Counts only the sites actually written, so skipped expanded entries leave no gaps in
            // the array.
            siteListJson.put(idx++, siteJson);
        }

        json.put(KEY_SiteList, siteListJson);

        return json.toString();
    }

    /**
     * 고정 키 코덱으로 백업파일 내용 생성
     *
     * @param siteList 사이트 목록
     * @return json 기반 백업파일 내용
     */
    public static String toJsonGlobal(List<SiteInfo> siteList) throws JSONException, IOException {
        String version = CURRENT_VERSION;
        // Same layout as toJsonCurrent, but passwords go through globalCodec and the version is
        // CURRENT_VERSION in every case.
        final PasswordCodec codec = globalCodec;

        JSONObject json = new JSONObject();

        json.put(KEY_DvrnsPort, String.format("%d", AppSettings.getInstance().getDvrnsPort()));
        json.put(KEY_DvrnsAddress, AppSettings.getInstance().getDvrnsAddress());
        json.put(KEY_Version, version);

        JSONArray siteListJson = new JSONArray();

        int idx = 0;
        for (SiteInfo siteInfo : siteList) {
            if (siteInfo.isExpanded())
                continue;

            final String siteName = siteInfo.getName();
            final String pw64 = codec.encode(siteName, siteInfo.getPassword());

            String productInfo = "";
            switch (siteInfo.getDeviceType()) {
                case DeviceType_DVR:
                    productInfo = SiteInfo_ProductInfo_DVR;
                    break;
                case DeviceType_Int:
                    productInfo = SiteInfo_ProductInfo_INT;
                    break;
                case DeviceType_HybridNVR:
                    productInfo = SiteInfo_ProductInfo_NVR;
                    break;
                case DeviceType_HybridDVR:
                    productInfo = SiteInfo_ProductInfo_HYBRID_DVR;
                    break;
                case DeviceType_IPCamera:
                    productInfo = SiteInfo_ProductInfo_IPCAMERA;
                    break;
                default:
            }

            JSONObject siteJson = new JSONObject();
            siteJson.put(KEY_SiteUseDvrns, siteInfo.isUsedVrns());
            siteJson.put(KEY_SiteMemo, siteInfo.getModel());
            siteJson.put(KEY_SiteSearchPort, String.format("%d", siteInfo.getSearchPort()));
            siteJson.put(KEY_SiteWatchPort, String.format("%d", siteInfo.getPort()));
            siteJson.put(KEY_SiteAudioPort, String.format("%d", siteInfo.getAudioPort()));
            siteJson.put(KEY_SiteName, siteName);
            siteJson.put(KEY_SiteUserId, siteInfo.getUserId());
            siteJson.put(KEY_SitePassword, pw64);
            siteJson.put(KEY_SiteProductInfo, productInfo);
            siteJson.put(KEY_SiteCameraCount, siteInfo.getCameraCount());
            siteJson.put(KEY_SiteUseUnityPort, siteInfo.isUnity());
            siteJson.put(KEY_SiteIsFavorite, siteInfo.isFavorite());
            siteJson.put(KEY_SiteAdminPort, String.format("%d", siteInfo.getAdminPort()));
            siteJson.put(KEY_SiteAddress, siteInfo.getAddress());

            siteListJson.put(idx++, siteJson);
        }

        json.put(KEY_SiteList, siteListJson);

        return json.toString();
    }

    /**
     * 이전 버전 호환용 AES 암호화 함수.
     *
     * @param key   암호 키
     * @param plain 평문
     */
    private static String encryptLegacy(String key, String plain) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Pads the key to 32 bytes for AES-256; a key longer than 32 bytes makes arraycopy throw,
        // and legacyCodec's catch turns that into the unencrypted fallback.
        byte[] paddedKey = padKey(key.getBytes());
        byte[] cypherText = aesEncrypt(paddedKey, plain.getBytes());

        // The Base64 text goes into a fixed 256-byte buffer, and the string is built from the
        // length ByteUtils reports.
        byte[] cypherBase64 = new byte[256];
        final int base64Len = ByteUtils.encodeBase64(cypherBase64, cypherText);

        return new String(cypherBase64, 0, base64Len);
    }

    /**
     * 이전 버전 호환용 AES 복호 함수.
     *
     * @param key        암호 키
     * @param cypherText 암호문
     */
    private static String decryptLegacy(String key, String cypherText) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] paddedKey = key.getBytes();
        // Sized to the length of the Base64 text, which is enough because decoding only shrinks
        // data, then trimmed to the decoded byte count.
        byte[] cypherBytes = new byte[cypherText.length()];
        final int validBytes = ByteUtils.decodeBase64(cypherBytes, cypherText.getBytes());
        cypherBytes = Arrays.copyOfRange(cypherBytes, 0, validBytes);

        // Padded the same way as in encryptLegacy, so both directions use the same 32-byte key.
        paddedKey = padKey(paddedKey);
        byte[] plain = aesDecrypt(paddedKey, cypherBytes);

        return new String(plain);
    }

    /**
     * Zero-fills a 32-byte array and copies the key to its start; a shorter key leaves zeros at
     * the end.
     */
    private static byte[] padKey(byte[] key) {
        final int KeyLength = 32;

        byte[] paddedKey = new byte[KeyLength];
        for (int i = 0; i < paddedKey.length; ++i) {
            paddedKey[i] = 0;
        }

        System.arraycopy(key, 0, paddedKey, 0, key.length);

        return paddedKey;
    }

    @SuppressLint("TrulyRandom")
    private static byte[] aesEncrypt(byte[] key, byte[] plainText)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Plain "AES" leaves the mode and padding to the provider's default, so aesDecrypt must
        // use the same transformation string to read the result back.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(plainText);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] cypherText)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Uses the same key spec and transformation as aesEncrypt.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(cypherText);
    }
}
