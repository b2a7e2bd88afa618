package com.solvonex.translator.cardstudy.bean;

import java.util.List;

/**
 * One deck as the deck-by-id request returns it: its texts, cover picture and lessons.
 */
public class CardGroupBean {

    private String title;
    private String desc_small;
    private String picture;
    private List<LessonsBean> lessons;

    public String getTitle() {
        return title;
    }

    public String getDesc_small() {
        return desc_small;
    }

    public String getPicture() {
        return picture;
    }

    public List<LessonsBean> getLessons() {
        return lessons;
    }
}
