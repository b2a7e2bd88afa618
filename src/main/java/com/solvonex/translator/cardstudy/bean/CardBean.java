package com.solvonex.translator.cardstudy.bean;

/**
 * One side of a study card as the card backend sends it: type "text" or "image", the text, whether
 * it has a sound (0 none), the image url and the language of the text.
 */
public class CardBean {

    private String type;
    private String text;
    private int sound;
    private String url;
    private String lang;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getSound() {
        return sound;
    }

    public String getUrl() {
        return url;
    }

    public String getLang() {
        return lang;
    }
}
