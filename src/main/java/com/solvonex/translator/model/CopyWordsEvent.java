package com.solvonex.translator.model;

/**
 * Sticky event that puts copied words into the text page as both input and result.
 */
public class CopyWordsEvent {
    private String words;

    public CopyWordsEvent(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
