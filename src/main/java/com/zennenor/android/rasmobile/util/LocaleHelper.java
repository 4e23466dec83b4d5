/*
 * Maps between languages, code pages and their display names. getCodePageForLocale picks a
 * CodePage from a language code, plus a country code for Chinese. getCodePageName and
 * getCodePageNames turn CodePage constants into localized labels, and getCurrentCodePage converts
 * the stored setting from AppSettings. A separate Locale can be kept with setLocale and read back
 * with getLocale, apart from the device default that getLanguageCode and getCountryCode report.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.redx.CodePage;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Locale;

public class LocaleHelper {
    private static final String TAG = "i";

    private static  Locale 	locale;

	/**
	 * Language matching ignores case, and any language not listed falls back to Western; for
	 * example, "EN" and "es" both give Western. language must be non-null, and country is read
	 * only when language is zh. No language here yields Greek or Hebrew.
	 */
	public static CodePage getCodePageForLocale(String language, String country) {
		CodePage codePageId = CodePage.Western;

		if(language.equalsIgnoreCase("en") || 
			language.equalsIgnoreCase("fr") ||
			language.equalsIgnoreCase("de") ||  
			language.equalsIgnoreCase("it") ) {
			codePageId = CodePage.Western;
			
		} else if(language.equalsIgnoreCase("zh")) {
			codePageId = CodePage.ChineseTraditional;
			
			// Only CN switches Chinese to Simplified. zh/CN gives ChineseSimplified, while zh/TW
			// or zh with an empty country gives ChineseTraditional.
			if(country.equalsIgnoreCase("CN")) {
				codePageId = CodePage.ChineseSimplified;
			}
			
		} else if(language.equalsIgnoreCase("ja")) {
			codePageId = CodePage.Japanese;
			
		} else if(language.equalsIgnoreCase("ko")) {
			codePageId = CodePage.Korean;
			
		} else if(language.equalsIgnoreCase("cs") ||		//Czech
				  language.equalsIgnoreCase("hu") ||		//Hungarian
				  language.equalsIgnoreCase("pl") ||		//Polish
				  language.equalsIgnoreCase("ro") ||		//Romanian
				  language.equalsIgnoreCase("hr") ||		//Croatian
				  language.equalsIgnoreCase("sk") ||		//Slovak
				  language.equalsIgnoreCase("sq") ||		//Albanian
				  language.equalsIgnoreCase("sl") ||        //Slovenian
				  language.equalsIgnoreCase("az") ||
				  language.equalsIgnoreCase("uz") ||
				  language.equalsIgnoreCase("sr")) {      //Serbian
			codePageId = CodePage.CentralEuropean;
			
		} else if(language.equalsIgnoreCase("et") ||		//Estonian
				  language.equalsIgnoreCase("lv") ||		//Latvian
				  language.equalsIgnoreCase("lt")) {		//Lithuanian
			codePageId = CodePage.Baltic;
			
		} else if(language.equalsIgnoreCase("bg") ||		//Bulgarian
				  language.equalsIgnoreCase("ru") ||		//Russian
				  language.equalsIgnoreCase("uk") ||		//Ukrainian
				  language.equalsIgnoreCase("be") ||		//Belarusian
				  language.equalsIgnoreCase("mk") ||		//Macedonian
				  language.equalsIgnoreCase("tt")) {		//Tatar
			codePageId = CodePage.Cyrillic;
			
		} else if(language.equalsIgnoreCase("ar")) {
			codePageId = CodePage.Arabic;
			
		} else if(language.equalsIgnoreCase("vi")) {
			codePageId = CodePage.Vietnamese;
			
		} else if(language.equalsIgnoreCase("tr")) {
			codePageId = CodePage.Turkish;
	
		} else if(language.equalsIgnoreCase("th")) {
			codePageId = CodePage.Thai;
		}

		return codePageId;
	}

	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}


	/**
	 * A CodePage with no case here leaves the switch and is labelled Western.
	 */
	public static String getCodePageName(CodePage codePage) {
		switch(codePage)	{
			case Western:		return StringUtils.getString(R.string.WESTERN);
			case CentralEuropean:    return StringUtils.getString(R.string.CENTRAL_EUROPEAN);
			case ChineseTraditional:       return StringUtils.getString(R.string.TRADITIONAL_CHINESE);
			case ChineseSimplified:        return StringUtils.getString(R.string.SIMPLIFIED_CHINESE);
			case Japanese:           return StringUtils.getString(R.string.JAPANESE);
			case Korean:             return StringUtils.getString(R.string.KOREAN);
			case Vietnamese:         return StringUtils.getString(R.string.VIETNAMESE);
			case Baltic:             return StringUtils.getString(R.string.BALTIC);
			case Cyrillic:           return StringUtils.getString(R.string.CYRILLIC);
			case Greek:             return StringUtils.getString(R.string.GREEK);
			case Arabic:             return StringUtils.getString(R.string.ARABIC);
			case Hebrew:             return StringUtils.getString(R.string.HEBREW);
			case Turkish:            return StringUtils.getString(R.string.TURKISH);
			case Thai:               return StringUtils.getString(R.string.THAI);
		}
		return StringUtils.getString(R.string.WESTERN);
	}


	/**
	 * The value lives only in this static field and does not change Locale.getDefault(); getLocale
	 * returns null until this is called.
	 */
	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public static Locale getLocale() {
		return locale;
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static CodePage getCurrentCodePage() {
		return CodePage.fromCodePage(AppSettings.getInstance().getCodePage());
	}

	/**
	 * Labels come out in CodePage.values() order, so index i of the array matches the constant
	 * with ordinal i, and a selected index can be mapped back through values().
	 */
	public static String[] getCodePageNames() {
		String[]	items;
		CodePage[] codePages = CodePage.values();
		items = new String[codePages.length];

		for(int index = 0; index < codePages.length; ++index)
			items[index] = getCodePageName(codePages[index]);
		return items;
	}

}
