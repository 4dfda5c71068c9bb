/*
 * Keeps and applies the app's display language. A stored choice is mapped to a Locale, which
 * becomes the JVM default and is written into the resource configuration of the activity and of
 * the application. The index and code readers read that default back, so they reflect the last
 * applied choice. switchLanguage saves the choice before applying it, so the saved and the applied
 * language stay the same.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * App language. The choice is kept in the "language" preference (SPUtils): "en" for English,
 * "zh-rCN" for Chinese, "follow_system" (or nothing saved) to follow the device language.
 * Index / code: 0 = English, 1 = Chinese (device pages take it as "langlist" / "languageIndex").
 */
public final class LanguageUtils {
    public static final String KEY_LANGUAGE = "language";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh-rCN";
    public static final String FOLLOW_SYSTEM = "follow_system";

    public static final int INDEX_EN = 0;
    public static final int INDEX_ZH = 1;

    private LanguageUtils() {
    }

    /**
     * Locale for a stored choice: "en" is English, "zh..." is simplified Chinese, anything else
     * (follow_system, empty) is the device locale.
     */
    static Locale toLocale(String language) {
        // Only the exact text "en" selects English; "en-US" falls through to the device locale.
        if (LANGUAGE_EN.equals(language)) {
            return Locale.ENGLISH;
        }
        // Any text starting with "zh" counts as Chinese, for example "zh-rCN" or "zh-rTW", and
        // both give simplified Chinese.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return getSystemLocale();
    }

    private static Locale getSystemLocale() {
        // Resources.getSystem reflects the device configuration, not the overrides applyLocale
        // writes into app resources, so following the system still works after a switch.
        Configuration config = Resources.getSystem().getConfiguration();
        if (config.getLocales() != null && !config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        return Locale.getDefault();
    }

    /**
     * Applies the stored choice {@code language} to the resources of {@code activity} (and of the
     * application) and makes it the default locale.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Activity activity, String language) {
        Locale locale = toLocale(language);
        // The default changes even when activity is null, so getLanguageIndex follows the choice
        // either way.
        Locale.setDefault(locale);
        if (activity == null) {
            return;
        }
        updateResources(activity, locale);
        Context app = activity.getApplicationContext();
        // The application context has its own resources, so it is updated too; it is skipped when
        // it is the activity itself, which was just updated.
        if (app != null && app != activity) {
            updateResources(app, locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        // Works on a copy and hands it back through updateConfiguration, which applies the new
        // locale to this Resources object.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }

    /**
     * Saves {@code language} as the app language and applies it to {@code activity}; screens
     * opened afterwards take it up when they are added to ActivitysPool.
     */
    public static void switchLanguage(Activity activity, String language) {
        SPUtils.init(activity);
        SPUtils.putString(KEY_LANGUAGE, language);
        applyLocale(activity, language);
    }

    /** Same as {@link #switchLanguage(Activity, String)}. */
    public static void changeLanguage(Activity activity, String language) {
        switchLanguage(activity, language);
    }

    /**
     * 1 when the app language is Chinese, otherwise 0.
     */
    public static int getLanguageIndex() {
        // Reads the default set by applyLocale: after "zh-rCN" the default is zh_CN with language
        // "zh", giving 1; following the system on a French device gives 0.
        return "zh".equals(Locale.getDefault().getLanguage()) ? INDEX_ZH : INDEX_EN;
    }

    public static boolean isChinese() {
        return getLanguageIndex() == INDEX_ZH;
    }

    /** Language code sent to the device web pages (same as the index). */
    public static int getLanguageCode() {
        return getLanguageIndex();
    }

    /**
     * The string {@code resId} in the given language / country, whatever the app language is.
     */
    public static String getStringForLocale(Context context, int resId, String language, String country) {
        // An empty country gives a language-only locale: ("zh", "") becomes zh, while ("zh", "CN")
        // becomes zh_CN.
        Locale locale = TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The configuration context is separate, so the app's own resources and default locale are
        // left as they were.
        return context.createConfigurationContext(config).getResources().getString(resId);
    }
}
