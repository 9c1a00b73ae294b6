package social;

import java.util.Locale;

import helpers.LanguageUtils;

/** App languages: SY follows the system locale, the others fix a language and country. */
public enum Language {

    /**
     * SY's empty language and country are never turned into a Locale; getLocale reads the device
     * locale instead.
     */
    SY("sy", "", "", "Follow system"),
    EN("en", "en", "US", "English"),
    ZH("zh", "zh", "CN", "简体中文"),
    /**
     * Shares language zh with ZH and differs only by country, TW instead of CN.
     */
    ZH_TW("zh_TW", "zh", "TW", "繁體中文"),
    JA("ja", "ja", "JP", "日本語"),
    KO("ko", "ko", "KR", "한국어"),
    ES("es", "es", "ES", "Español"),
    PT("pt", "pt", "BR", "Português"),
    RU("ru", "ru", "RU", "Русский");

    private final String code;

    private final String language;

    private final String country;

    /**
     * name and selected can change at run time on a shared enum constant, so every user of that
     * constant sees the change.
     */
    private String name;

    private boolean selected;

    Language(String code, String language, String country, String name) {
        this.code = code;
        this.language = language;
        this.country = country;
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The locale to apply. The SY entry has no fixed language or country: it takes the device
     * locale instead of the Locale built from its fields.
     */
    public Locale getLocale() {
        // Reads the device's first locale on each call, so SY follows later system changes.
        return this == SY ? LanguageUtils.getInstance().getSystemLocale(0) : new Locale(language, country);
    }

    /** The language saved under code; null, empty or unknown codes give SY. */
    public static Language fromCode(String code) {
        if (code != null) {
            for (Language language : values()) {
                // Codes match exactly and case-sensitively: "zh_TW" gives ZH_TW, while "zh-TW"
                // falls back to SY.
                if (language.code.equals(code)) {
                    return language;
                }
            }
        }
        return SY;
    }
}
