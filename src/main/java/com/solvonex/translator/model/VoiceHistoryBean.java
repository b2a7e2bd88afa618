/*
 * Plain data holder for one voice translation with no logic: each setter stores its value and the
 * matching getter returns it unchanged.
 */
package com.solvonex.translator.model;

/**
 * One voice translation: source and result text, the two languages, and the side it was spoken
 * on (displayLocation 0 left, 1 right).
 */
public class VoiceHistoryBean {
    private String fromLanguage;
    private String toLanguage;
    private String source;
    private String result;
    /**
     * No range check is made, so any int is kept. A new bean starts at 0, the left side, until
     * setDisplayLocation is called.
     */
    private int displayLocation;

    public String getFromLanguage() {
        return fromLanguage;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getDisplayLocation() {
        return displayLocation;
    }

    public void setDisplayLocation(int displayLocation) {
        this.displayLocation = displayLocation;
    }
}
