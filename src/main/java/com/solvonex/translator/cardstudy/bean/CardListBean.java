package com.solvonex.translator.cardstudy.bean;

import java.util.List;

/**
 * The cards of one lesson, and the study mode the scheduler starts in (examine_enabled).
 */
public class CardListBean {

    private int examine_enabled;
    private List<SwipeCardBean> cards;

    public int getExamine_enabled() {
        return examine_enabled;
    }

    public List<SwipeCardBean> getCards() {
        return cards;
    }
}
