package com.solvonex.translator.cardstudy.bean;

/**
 * One deck in a group of the deck list: id, cover picture, texts and progress (0 to 100).
 */
public class FlashListItemBean {

    private int id;
    private String title;
    private String desc_small;
    private String picture;
    private int progress;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc_small() {
        return desc_small;
    }

    public String getPicture() {
        return picture;
    }

    public int getProgress() {
        return progress;
    }
}
