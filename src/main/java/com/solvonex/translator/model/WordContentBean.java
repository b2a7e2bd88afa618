package com.solvonex.translator.model;

/**
 * One entry of assets/word.json, read by Gson: the word or phrase and its phonetic spelling.
 */
public class WordContentBean {
    private String phase;
    private String phonogram;

    public String getPhase() {
        return phase;
    }

    public String getPhonogram() {
        return phonogram;
    }
}
