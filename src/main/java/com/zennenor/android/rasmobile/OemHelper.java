/*
 * Answers per-OEM questions for the rest of the app by reading the current OemId from AppInfo on
 * each call, so results follow whatever id AppInfo holds at that moment. OemChecks and
 * OemFamilyChecks return feature and branding flags, and some of them also read FeatureFlags or
 * AppSettings. OemStrings turns the id into localized labels through StringUtils. SplashConfig
 * builds a fresh splash description per id, sizing the image from screen metrics for some ids
 * through the outer aspectPoint helper. Apart from that helper, the nested classes do not call one
 * another, and no call order is required beyond AppInfo being able to report an id.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.StringUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class OemHelper {

    private static final String TAG = "d";

    /**
     * Feature gates keyed on the current OEM. Each predicate rereads AppInfo.getOemId(), and a few
     * ignore the id and return fixed values.
     */
    public static class OemChecks {

        public static boolean isNotKtOem(){
            return OemId.OEM_ID_KT != AppInfo.getOemId();
        }

        /**
         * True only for OEM_ID_ATV with prodId below 107 and version strings that differ.
         * compareTo is non-zero exactly when the strings are unequal, so "1.2" against "1.2.0"
         * counts as a mismatch. Because of the && order, serVer is only touched once the OEM and
         * prodId tests pass.
         */
        public static boolean isAtvLegacyMismatch(int prodId, String curVer, String serVer) {
            return AppInfo.getOemId() == OemId.OEM_ID_ATV && prodId < 107 && serVer.compareTo(curVer) != 0;
        }

        /**
         * True when the id is one of the eleven listed and the platform is at least API level 8
         * (FROYO). getOemId() is called once per comparison until one of them matches.
         */
        public static boolean isSdk8PlusOemGroup() {
            if ((AppInfo.getOemId() == OemId.OEM_ID_REVO
                    || AppInfo.getOemId() == OemId.OEM_ID_SYSCOM
                    || AppInfo.getOemId() == OemId.OEM_ID_SECURIX
                    || AppInfo.getOemId() == OemId.OEM_ID_S1
                    || AppInfo.getOemId() == OemId.OEM_ID_IDIS
                    || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA
                    || AppInfo.getOemId() == OemId.OEM_ID_KT
                    || AppInfo.getOemId() == OemId.OEM_ID_PACOM
                    || AppInfo.getOemId() == OemId.OEM_ID_COSTAR
                    || AppInfo.getOemId() == OemId.OEM_ID_SCSKT
                    || AppInfo.getOemId() == OemId.OEM_ID_SKYREX)
                    && Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
                return true;
            }
            return false;
        }

        /**
         * OEM_ID_IDIS_KOREA is in the isSdk8PlusOemGroup list, so this reduces to that id running
         * on API level 8 or later.
         */
        public static boolean isIdisKoreaSdk8(){
            if (isSdk8PlusOemGroup() && AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA)
                return true;
            return false;
        }

        public static boolean isNotSiemensOrSkt() {
            return AppInfo.getOemId() != OemId.OEM_ID_SIEMENS && AppInfo.getOemId() != OemId.OEM_ID_SKT;
        }
        /**
         * Takes the SDK level from DeviceUtils.SdkVersion.sdkInt rather than
         * Build.VERSION.SDK_INT. It is true on Jelly Bean (API 16) or later for either IDIS id.
         */
        public static boolean isIdisSdk16(){
            return ( (DeviceUtils.SdkVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN)
                    &&( AppInfo.getOemId() == OemId.OEM_ID_IDIS
                    || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA));
        }
        public static boolean isInitOem() {
            return AppInfo.getOemId() == OemId.OEM_ID_INIT;
        }

        /**
         * True for KT regardless of the flag. For any other OEM it follows
         * FeatureFlags.multiChannelSearchEnabled as read at call time.
         */
        public static boolean isKtOrFlagF(){
            return (AppInfo.getOemId() == OemId.OEM_ID_KT || FeatureFlags.multiChannelSearchEnabled);
        }

        /**
         * Same shape as isKtOrFlagF, but the flag is FeatureFlags.multiCameraWatchEnabled.
         */
        public static boolean isKtOrFlagG() {
            return (AppInfo.getOemId() == OemId.OEM_ID_KT || FeatureFlags.multiCameraWatchEnabled);
        }

        /**
         * Ten ids count as IDIS-like here, including OEM_ID_TYPE1, TBEYE, APOLLO and JSS, which
         * are not in isSdk8PlusOemGroup. The two lists are independent and must be edited
         * separately.
         */
        public static boolean isIdisLikeOem() {
            return (AppInfo.getOemId() == OemId.OEM_ID_IDIS
                    || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA
                    || AppInfo.getOemId() == OemId.OEM_ID_TYPE1
                    || AppInfo.getOemId() == OemId.OEM_ID_PACOM
                    || AppInfo.getOemId() == OemId.OEM_ID_COSTAR
                    || AppInfo.getOemId() == OemId.OEM_ID_TBEYE
                    || AppInfo.getOemId() == OemId.OEM_ID_APOLLO
                    || AppInfo.getOemId() == OemId.OEM_ID_JSS
                    || AppInfo.getOemId() == OemId.OEM_ID_SCSKT
                    || AppInfo.getOemId() == OemId.OEM_ID_SKYREX
                    );
        }

        /**
         * Reports only the two-factor setting from the AppSettings singleton; the OEM id plays no
         * part.
         */
        public static boolean hasDataSession() {
            if (AppSettings.getInstance().isEnable2fa()) {
                return true;
            }
            return false;
        }

        public static boolean isPacomOem(){
            return (AppInfo.getOemId() == OemId.OEM_ID_PACOM);
        }

        /**
         * NSOK and TYPE1 qualify by id alone. For any other id the AppSettings dual-track setting
         * decides, and the settings are read only in that case.
         */
        public static boolean isLegacyOem() {
            if(AppInfo.getOemId() == OemId.OEM_ID_NSOK){
                return true;
            }else if(AppInfo.getOemId() == OemId.OEM_ID_TYPE1) {
                return true;
            }else if(AppSettings.getInstance().isEnableDualTrack()){
                return true;
            }else{
                return false;
            }
        }

        /**
         * False for every non-KT id without consulting DateUtils. For KT the result is
         * DateUtils.isBeforeToday for a fixed calendar date.
         */
        public static boolean isKtPolicyDate() {
            if(AppInfo.getOemId() != OemId.OEM_ID_KT){
                return false;
            }
            return DateUtils.isBeforeToday(1, 1, 2017);
        }

        public static String getServiceAppUrl() {
            return "https://www.service-portal.example/front/customer/serviceApp.jsp";
        }

        public static boolean isNsokOem() {
            return AppInfo.getOemId() == OemId.OEM_ID_NSOK;
        }

        public static boolean isNotNsokOem() {
                return AppInfo.getOemId() != OemId.OEM_ID_NSOK;
        }

        /**
         * Lower-case short name. OEM_ID_INIT and UNKNOWN have no case and fall through to the
         * default after the switch. Both IDIS ids share one value, and OEM_ID_SIEMENS gets a
         * mixed-case value that differs from getOemAppId.
         */
        public static String getOemShortName() {
            switch (AppInfo.getOemId()) {
                case OEM_ID_IDIS:
                    return "idis";
                case OEM_ID_IDIS_KOREA:
                    return "idis";
                case OEM_ID_KT:
                    return "kttelecop";
                case OEM_ID_ADT:
                    return "adt";
                case OEM_ID_TIS:
                    return "tis";
                case OEM_ID_REVO:
                    return "revo";
                case OEM_ID_SPECO:
                    return "speco";
                case OEM_ID_ATV:
                    return "atv";
                case OEM_ID_TYPE1:
                    return "ras";
                case OEM_ID_S1:
                    return "s1";
                case OEM_ID_SECURIX:
                    return "securix";
                case OEM_ID_PACOM:
                    return "pacom";
                case OEM_ID_SIEMENS:
                    return "Vectis";
                case OEM_ID_SYSCOM:
                    return "syscom";
                case OEM_ID_SKT:
                    return "skt";
                case OEM_ID_HDPRO:
                    return "hdpro";
                case OEM_ID_APOLLO:
                    return "apollo";
                case OEM_ID_COSTAR:
                    return "costar";
                case OEM_ID_TBEYE:
                    return "tbeye";
                case OEM_ID_NSOK:
                    return "nsok";
                case OEM_ID_SCSKT:
                    return "ktscs";
                case OEM_ID_SKYREX:
                    return "skyrex";
                case OEM_ID_JSS:
                    return "jss";
            }
            return "ras";
        }
        /**
         * Same mapping as getOemShortName except for OEM_ID_TYPE1 and OEM_ID_SIEMENS, which get
         * their own values here. Unlisted ids again reach the default, and getContentType builds
         * on this result.
         */
        public static String getOemAppId() {
            switch (AppInfo.getOemId()) {
                case OEM_ID_IDIS:
                    return "idis";
                case OEM_ID_IDIS_KOREA:
                    return "idis";
                case OEM_ID_KT:
                    return "kttelecop";
                case OEM_ID_ADT:
                    return "adt";
                case OEM_ID_TIS:
                    return "tis";
                case OEM_ID_REVO:
                    return "revo";
                case OEM_ID_SPECO:
                    return "speco";
                case OEM_ID_ATV:
                    return "atv";
                case OEM_ID_TYPE1:
                    return "rasmobile";
                case OEM_ID_S1:
                    return "s1";
                case OEM_ID_SECURIX:
                    return "securix";
                case OEM_ID_PACOM:
                    return "pacom";
                case OEM_ID_SIEMENS:
                    return "siemens";
                case OEM_ID_SYSCOM:
                    return "syscom";
                case OEM_ID_SKT:
                    return "skt";
                case OEM_ID_HDPRO:
                    return "hdpro";
                case OEM_ID_APOLLO:
                    return "apollo";
                case OEM_ID_COSTAR:
                    return "costar";
                case OEM_ID_TBEYE:
                    return "tbeye";
                case OEM_ID_NSOK:
                    return "nsok";
                case OEM_ID_SCSKT:
                    return "ktscs";
                case OEM_ID_SKYREX:
                    return "skyrex";
                case OEM_ID_JSS:
                    return "jss";
            }
            return "ras";
        }


        /**
         * Prefixes the app id with the MIME "application/" type. For example, OEM_ID_TYPE1 gives
         * application/rasmobile, and OEM_ID_INIT, which has no case, gives application/ras.
         */
        public static String getContentType() {
            return "application/"+getOemAppId();
        }

        /**
         * Upper-case names that mostly match getOemShortName in capitals. Unlike the two
         * lower-case switches, it gives the two IDIS ids distinct values, and OEM_ID_SIEMENS
         * follows getOemAppId rather than getOemShortName. INIT and UNKNOWN fall to the default.
         */
        public static String getOemUpperName() {
            switch (AppInfo.getOemId()) {
                case OEM_ID_IDIS:
                    return "IDISGLOBAL";
                case OEM_ID_IDIS_KOREA:
                    return "IDISKOR";
                case OEM_ID_KT:
                    return "KTTELECOP";
                case OEM_ID_ADT:
                    return "ADT";
                case OEM_ID_TIS:
                    return "TIS";
                case OEM_ID_REVO:
                    return "REVO";
                case OEM_ID_SPECO:
                    return "SPECO";
                case OEM_ID_ATV:
                    return "ATV";
                case OEM_ID_TYPE1:
                    return "RAS";
                case OEM_ID_S1:
                    return "S1";
                case OEM_ID_SECURIX:
                    return "SECURIX";
                case OEM_ID_PACOM:
                    return "PACOM";
                case OEM_ID_SIEMENS:
                    return "SIEMENS";
                case OEM_ID_SYSCOM:
                    return "SYSCOM";
                case OEM_ID_SKT:
                    return "SKT";
                case OEM_ID_HDPRO:
                    return "HDPRO";
                case OEM_ID_APOLLO:
                    return "APOLLO";
                case OEM_ID_COSTAR:
                    return "COSTAR";
                case OEM_ID_TBEYE:
                    return "TBEYE";
                case OEM_ID_NSOK:
                    return "NSOK";
                case OEM_ID_SCSKT:
                    return "KTSCS";
                case OEM_ID_SKYREX:
                    return "SKYREX";
                case OEM_ID_JSS:
                    return "JSS";
            }
            return "RAS";
        }


        /**
         * Same test as isNotNsokOem written as an if/else, as is isNotNsokForSettings below.
         */
        public static boolean isNotNsokForUsage() {
            if(AppInfo.getOemId() == OemId.OEM_ID_NSOK){
                return false;
            }else{
                return true;
            }
        }

        public static boolean isNotNsokForSettings() {
            if(AppInfo.getOemId() == OemId.OEM_ID_NSOK){
                return false;
            }else{
                return true;
            }
        }

        /**
         * Fixed false for every OEM; the id is not read.
         */
        public static boolean isFenSupport() {
            return false;
        }

        /**
         * This method and the three menu checks below return true for every OEM without reading
         * the id.
         */
        public static boolean isLayoutMenuEnabled() {
            return true;
        }

        public static boolean isEventMenuEnabled() {
            return true;
        }

        public static boolean isCameraMenuEnabled() {
            return true;
        }

        public static boolean isEPtzMenuEnabled() {
            return true;
        }
    }

    /**
     * A second set of per-OEM predicates plus the logo resource choice. Several methods here
     * repeat tests found elsewhere in this class under other names, so a change to an id group may
     * need the same edit in each copy.
     */
    public static class OemFamilyChecks {

        /**
         * True when the id is outside the IDIS pair, KT and HDPRO. For example, OEM_ID_SPECO,
         * OEM_ID_INIT and UNKNOWN all give true.
         */
        public static boolean isStandardOem() {
            return !isIdisOem() && !isKtOem() && !isHdproOem();
        }

        public static boolean isIdisOem() {
            return OemId.OEM_ID_IDIS == AppInfo.getOemId()
                    || OemId.OEM_ID_IDIS_KOREA == AppInfo.getOemId();
        }

        public static boolean isKtOem() {
            return OemId.OEM_ID_KT == AppInfo.getOemId();
        }

        public static boolean isHdproOem() {
            return OemId.OEM_ID_HDPRO == AppInfo.getOemId();
        }

        /**
         * Same test as isIdisOem and isIdisOemT.
         */
        public static boolean isIdisGroup() {
            return OemId.OEM_ID_IDIS == AppInfo.getOemId()
                    || OemId.OEM_ID_IDIS_KOREA == AppInfo.getOemId();
        }

        public static boolean isKtOrSpecoOem() {
            return OemId.OEM_ID_KT == AppInfo.getOemId()
                    || OemId.OEM_ID_SPECO == AppInfo.getOemId();
        }

        /**
         * Reads no flag: it is the same test as isKtOem, as is isKtOemFlagH.
         */
        public static boolean isKtOemFlagG() {
            return OemId.OEM_ID_KT == AppInfo.getOemId();
        }

        public static boolean isKtOemFlagH() {
            return OemId.OEM_ID_KT == AppInfo.getOemId();
        }

        public static boolean isSecurixOem() {
            return OemId.OEM_ID_SECURIX == AppInfo.getOemId();
        }

        /**
         * False for SIEMENS, SKT, KT and NSOK, and true for every other id, UNKNOWN included.
         */
        public static boolean isNotSiemensSktKtNsok() {
            if (AppInfo.getOemId() == OemId.OEM_ID_SIEMENS || AppInfo.getOemId() == OemId.OEM_ID_SKT
                    || AppInfo.getOemId() == OemId.OEM_ID_KT || AppInfo.getOemId() == OemId.OEM_ID_NSOK) {
                return false;
            } else{
                return true;
            }
        }

        public static boolean isSpecoOem() {
            return OemId.OEM_ID_SPECO == AppInfo.getOemId();
        }

        /**
         * Both this method and isNotKtForMenu are the negation of isKtOem.
         */
        public static boolean isNotKtForLayout() {
            return AppInfo.getOemId() != OemId.OEM_ID_KT;
        }

        public static boolean isNotKtForMenu() {
            return AppInfo.getOemId() != OemId.OEM_ID_KT;
        }

        /**
         * Constant false for every OEM.
         */
        public static boolean isNeverEnabled(){
            return false;
        }

        /**
         * isNotNsokOemUi and the Q, R and S variants perform the same test, and isNsokOemUi is its
         * negation.
         */
        public static boolean isNotNsokOemUi(){
             return AppInfo.getOemId() != OemId.OEM_ID_NSOK;
        }

        public static boolean isNsokOemUi(){
            return AppInfo.getOemId() == OemId.OEM_ID_NSOK;
        }

        public static boolean isNotNsokOemQ(){
            return AppInfo.getOemId() != OemId.OEM_ID_NSOK;
        }

        public static boolean isNotNsokOemR(){
            return AppInfo.getOemId() != OemId.OEM_ID_NSOK;
        }

        public static boolean isNotNsokOemS(){
            return AppInfo.getOemId() != OemId.OEM_ID_NSOK;
        }

        public static boolean isIdisOemT(){
            return (AppInfo.getOemId() == OemId.OEM_ID_IDIS
                    || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA);
        }

        /**
         * OEM_ID_SECURIX and OEM_ID_SIEMENS get the drawable company_logo. Every other id,
         * unmapped ones included, gets the icon from mipmap.
         */
        public static int  getLogoResId(){

            if (AppInfo.getOemId() == OemId.OEM_ID_SECURIX || AppInfo.getOemId() == OemId.OEM_ID_SIEMENS) {
                return R.drawable.company_logo;
            } else{
                return R.mipmap.icon;
            }
        }

        public static boolean isCostarOem() {
            return AppInfo.getOemId() == OemId.OEM_ID_COSTAR;
        }

        public static boolean isApolloOem(){
            return(AppInfo.getOemId() == OemId.OEM_ID_APOLLO);
        }

        /**
         * This method and the five below return fixed values and ignore the OEM id.
         */
        public static boolean isTranslucentThemeOem() {
            return true;
        }

        public static boolean addsDefaultSite() {
            return false;
        }

        public static boolean hasLogoButton() {
            return true;
        }

        public static boolean isSelectionHidingOem() {
            return false;
        }

        public static boolean isEditHiddenOem() {
            return false;
        }

        public static boolean isScreenMenuEnabled() {
            return true;
        }

    }

    /**
     * Builds a point with x = longSide and y = the short side for an aspectX:aspectY shape, in
     * integer arithmetic with truncation. At 16:9, 1920 gives 9*1920/16 = 1080, while 1000 gives
     * 9000/16 = 562. Multiplying before dividing keeps precision, and aspectX must be non-zero.
     */
    private static Point aspectPoint(int longSide, int aspectX, int aspectY){
        int shortSide = aspectY * longSide / aspectX;
        return new Point(longSide, shortSide);
    }

    /**
     * Shared, stateless instance of Appearance.
     */
    public static final Appearance appearance = new Appearance();

    public static class Appearance {
        /**
         * Fixed false for every OEM.
         */
        public boolean isSelectionHighlighted() {
            return false;
        }
    }

    /**
     * Localized text built from string resources through StringUtils. Most labels embed
     * getOemDisplayName, so they change with the current OEM id.
     */
    public static class OemStrings {

        /**
         * Maps the id to a string resource and resolves it once after the switch. Five ids share
         * FEN_OLD, and every id without its own case gets FEN_IDIS, including IDIS, TYPE1, INIT
         * and UNKNOWN.
         */
        public static String getOemDisplayName() {
            OemId oemId = AppInfo.getOemId();
            int resId;
            switch (oemId) {
                case OEM_ID_KT:
                    resId = R.string.FEN_KT;
                    break;
                case OEM_ID_HDPRO:
                    resId = R.string.FEN_HDPRO;
                    break;
                case OEM_ID_JSS:
                    resId = R.string.FEN_JSS;
                 break;
                case OEM_ID_S1:
                    resId = R.string.FEN_S1;
                    break;
                case OEM_ID_TIS:
                case OEM_ID_ADT:
                case OEM_ID_SPECO:
                case OEM_ID_REVO:
                case OEM_ID_ATV:
                    resId = R.string.FEN_OLD;
                    break;
                default:
                    resId = R.string.FEN_IDIS;
                    break;
            }
            return StringUtils.getString(resId);
        }

        /**
         * With enableContext, the RS_FEN_NAME template is filled with the display name; otherwise
         * the plain RS_IP_ADDRESS label is returned.
         */
        public static String getAddressLabelWithContext(Context context, boolean enableContext) {
            if (enableContext){
                return String.format(StringUtils.getString(R.string.RS_FEN_NAME), getOemDisplayName());
            } else {
                return StringUtils.getString(R.string.RS_IP_ADDRESS);
            }
        }

        /**
         * Identical to getAddressLabelWithContext except that the false branch returns RS_ADDRESS
         * instead of RS_IP_ADDRESS.
         */
        public static String getAddressLabel(boolean enableContext) {
            if (enableContext){
                return String.format(StringUtils.getString(R.string.RS_FEN_NAME), getOemDisplayName());
            } else {
                return StringUtils.getString(R.string.RS_ADDRESS);
            }
        }

        /**
         * This method and the two edit-text methods below format their resource template with the
         * display name. String.format ignores the extra argument if a template has no placeholder.
         */
        public static String getUseFenText() {
            return String.format(StringUtils.getString(R.string.RS_USE_FEN), getOemDisplayName());
        }

        public static String getEditFenAddressText() {
            return String.format(StringUtils.getString(R.string.RS_EDIT_FEN_ADDRESS), getOemDisplayName());
        }

        public static String getEditFenPortText() {
            return String.format(StringUtils.getString(R.string.RS_EDIT_FEN_PORT), getOemDisplayName());
        }

        public static String getDataUsageWarning() {
            return StringUtils.getString(R.string.RS_DATA_USAGE_WARNING_MSG);
        }

        /**
         * Returns R.string.RS_LIVE for every id.
         */
        public static int getLiveTitleResId() {
            OemId oemId = AppInfo.getOemId();
            if (OemId.OEM_ID_REVO == oemId) {
            }
            return R.string.RS_LIVE;
        }

        /**
         * KT gets the fixed, unlocalized text Live. Every other id gets the resolved resource from
         * getLiveTitleResId.
         */
        public static String getLiveLabel() {
            if (AppInfo.getOemId() != OemId.OEM_ID_KT) {
                return StringUtils.getString(getLiveTitleResId());
            } else {
                return "Live";
            }
        }

        /**
         * Returns R.string.RS_SEARCH for every id, and getSearchLabel resolves it.
         */
        public static int getSearchTitleResId() {
            OemId oemId = AppInfo.getOemId();
            if (OemId.OEM_ID_REVO == oemId) {
            }
            return R.string.RS_SEARCH;
        }

        public static String getSearchLabel() {
            return StringUtils.getString(getSearchTitleResId());
        }
    }


    /**
     * Mutable description of the splash screen: image resource and size, background and text
     * colors, text resource, orientation and full-screen flag. Because the constructor is private,
     * outside code can only obtain instances through forOem, whose factories overwrite the
     * defaults below.
     */
    public static final class SplashConfig {
        public boolean enabled = false;
        /**
         * Evaluated per instance at construction: large screens leave orientation unspecified and
         * others lock to portrait. Only createAdaptiveSplash overrides it.
         */
        public int orientation = DeviceUtils.isLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        public int imageResId = 0;
        /**
         * Holds either a pixel size (createAdaptiveSplash) or the negative
         * ViewGroup.LayoutParams.WRAP_CONTENT constant, as does imageWidth, so readers cannot
         * treat it as a plain dimension.
         */
        public int imageHeight = 0;
        public int imageWidth = 0;
        /**
         * A packed ARGB int, as is textColor; the default 0 is fully transparent.
         */
        public int backgroundColor = 0;

        public boolean fullScreen = false;

        public int textResId = 0;
        public int textColor = 0;

        private SplashConfig(){}

        /**
         * Picks one factory per id, testing the ids in order. Ids not listed, such as OEM_ID_SPECO
         * or UNKNOWN, get createBlackSplash. Each call builds a new config, and for KT and TYPE1
         * it rereads the screen size.
         */
        public static SplashConfig forOem() {
            if (OemId.OEM_ID_IDIS == AppInfo.getOemId()
                    || OemId.OEM_ID_IDIS_KOREA == AppInfo.getOemId()) {
                return createBrandSplash();
            } else if (OemId.OEM_ID_KT == AppInfo.getOemId()
                    || OemId.OEM_ID_TYPE1 == AppInfo.getOemId()) {

                return createAdaptiveSplash();
            }  else if (OemId.OEM_ID_NSOK == AppInfo.getOemId()) {
                return createCreamSplash();
            } else if (OemId.OEM_ID_JSS == AppInfo.getOemId()) {
                return createDarkBrownSplash();
            } else if (OemId.OEM_ID_SCSKT == AppInfo.getOemId()) {
                return createLightGraySplash();
            } else if (OemId.OEM_ID_SKYREX == AppInfo.getOemId()) {
                return createWhiteSplash();
            } else {
                return createBlackSplash();
            }
        }

        /**
         * Image at its natural WRAP_CONTENT size in full-screen mode, with the APP_SPLASH_URL text
         * resource and its own text and background colors.
         */
        private static SplashConfig  createBrandSplash() {
            SplashConfig config = new SplashConfig();

            config.enabled = true;

            config.imageResId = R.drawable.splash;
            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = 0xFF00BFD1;
            config.fullScreen = true;
            config.textColor = 0xFFCCF2F6;
            config.textResId = R.string.APP_SPLASH_URL;
            return config;
        }

        /**
         * Chooses among three splash images by comparing the screen's long/short ratio to 16:9,
         * 16:10 and 5:3. The sides are ordered first, so portrait and landscape give the same
         * result.
         */
        private static SplashConfig  createAdaptiveSplash() {
            SplashConfig config = new SplashConfig();

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            int longSide;
            int shortSide;
            if (screenWidth >= screenHeight) {
                longSide = screenWidth;
                shortSide = screenHeight;
            } else {
                longSide = screenHeight;
                shortSide = screenWidth;
            }
            // Float division. A zero short side makes the ratio infinite (NaN if both sides are
            // zero), so every comparison below fails, minError stays at MAX_VALUE and the default
            // branch is taken.
            float screenRatio = (float)longSide / shortSide;
            float[] ratios = {16f /9f, 16f / 10f, 5f / 3f};
            int[] imageIds = {R.drawable.splash, R.drawable.splash_16_10, R.drawable.splash_5_3};
            int splashResId = R.drawable.splash;
            float minError = Float.MAX_VALUE;
            float absoluteError = 0f;
            int minIndex = 0;

            // pick the image whose aspect ratio is closest to the screen's
            for (int i = 0; i < ratios.length; i++) {
                absoluteError = Math.abs(screenRatio - ratios[i]);
                // Strict < keeps the earlier ratio when two errors tie.
                if (absoluteError < minError) {
                    minError = absoluteError;
                    minIndex = i;
                }
            }
            int scaledHeight = shortSide;
            int scaledWidth = longSide;
            // A specific image is used only on an exact float match. 1920x1080 gives 1920f/1080
            // equal to 16f/9f, so splash at 1920x1080; 1280x800 matches 16f/10f, giving
            // splash_16_10. Otherwise the default splash is kept: for example, 2340x1080 (ratio
            // about 2.17) is sized by aspectPoint to 2340x1316. minIndex therefore matters only on
            // exact matches.
            if (minError == 0) {
                splashResId = imageIds[minIndex];
            } else {
                Point aspectSize = aspectPoint(longSide, 16, 9);
                scaledHeight = aspectSize.y;
                scaledWidth = aspectSize.x;
                // default image
            }

            config.enabled = true;
            // Overrides the field default: large screens use sensor portrait instead of
            // unspecified.
            config.orientation = DeviceUtils.isLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            config.imageResId = splashResId;
            config.imageHeight = scaledHeight;
            config.imageWidth = scaledWidth;
            config.backgroundColor = 0xFF394143;
            config.fullScreen = false;

            config.textColor = 0;
            config.textResId = 0;
            return config;
        }

        /**
         * Leaves imageResId at 0 and orientation at its field default; only the sizes, background,
         * full-screen flag and text fields are set.
         */
        private static SplashConfig  createCreamSplash() {
            SplashConfig config = new SplashConfig();

            config.enabled = true;

            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = Color.rgb(248, 246, 230);
            config.fullScreen = false;
            config.textColor = 0;
            config.textResId = 0;
            return config;
        }

        private static SplashConfig  createDarkBrownSplash() {
            SplashConfig config = new SplashConfig();

            double androidAspectRatio = ScreenUtils.getAspectRatio();
            config.enabled = true;
            // Threshold on ScreenUtils.getAspectRatio: 1.6 or more picks splash, and anything
            // below, for example 1.5, picks splash_5_3.
            config.imageResId = androidAspectRatio >= 1.6 ? R.drawable.splash : R.drawable.splash_5_3;
            config.fullScreen = false;
            config.textColor = 0;
            config.textResId = 0;
            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = Color.rgb(28, 19, 17);

            return config;
        }

        private static SplashConfig  createLightGraySplash() {
            SplashConfig config = new SplashConfig();

            config.enabled = true;
            config.imageResId = R.drawable.splash;
            config.fullScreen = false;
            config.textColor = 0;
            config.textResId = 0;
            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = Color.rgb(254, 254, 254);

            return config;
        }

        /**
         * Same settings as createLightGraySplash apart from the background color.
         */
        private static SplashConfig  createWhiteSplash() {
            SplashConfig config = new SplashConfig();

            config.enabled = true;
            config.imageResId = R.drawable.splash;
            config.fullScreen = false;
            config.textColor = 0;
            config.textResId = 0;
            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = Color.rgb(255, 255, 255);

            return config;
        }

        /**
         * Default for unlisted ids. It never sets enabled, so the config keeps false, and it sets
         * a non-zero text color while textResId stays 0.
         */
        private static SplashConfig  createBlackSplash() {
            SplashConfig config = new SplashConfig();

            config.imageResId = R.drawable.splash;
            config.imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            config.backgroundColor = 0xFF000000;
            config.fullScreen = false;
            config.textColor = 0xFFFFFFFF;
            config.textResId = 0;
            return config;
        }
    }

}
