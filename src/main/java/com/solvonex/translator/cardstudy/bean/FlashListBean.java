package com.solvonex.translator.cardstudy.bean;

import java.util.List;

/**
 * One group of decks on the deck list page: a title and its decks.
 */
public class FlashListBean {

    private String title;
    private List<FlashListItemBean> decks;

    public String getTitle() {
        return title;
    }

    public List<FlashListItemBean> getDecks() {
        return decks;
    }
}
