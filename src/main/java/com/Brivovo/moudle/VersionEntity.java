/*
 * Holds three version strings, for fonts, country data and currency data, and stores them without
 * comparing or parsing them.
 */
package com.Brivovo.moudle;

public class VersionEntity {

    /**
     * All three fields are null until set.
     */
    private String fontsVersion;
    private String countryVersion;
    private String currencyVersion;

    public String getCurrencyVersion() {
        return currencyVersion;
    }

    public void setCurrencyVersion(String currencyVersion) {
        this.currencyVersion = currencyVersion;
    }

    public String getFontsVersion() {
        return fontsVersion;
    }

    public void setFontsVersion(String fontsVersion) {
        this.fontsVersion = fontsVersion;
    }

    public String getCountryVersion() {
        return countryVersion;
    }

    public void setCountryVersion(String countryVersion) {
        this.countryVersion = countryVersion;
    }
}
