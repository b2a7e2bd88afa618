package com.solvonex.translator.model;

/**
 * One entry of a push message's all_sentence JSON list: a sentence and its language code.
 */
public class PushMessageSentenceBean {
    private String lang;
    private String sentence;

    public String getLang() {
        return lang;
    }

    public String getSentence() {
        return sentence;
    }
}
