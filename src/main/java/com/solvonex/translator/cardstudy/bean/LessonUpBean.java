/*
 * Pairs a card id with an int rate; the constructor sets both at once, the setters can change
 * either later, and no range is checked on either value.
 */
package com.solvonex.translator.cardstudy.bean;

/**
 * 单词卡bean
 */

public class LessonUpBean {

    private int card_id;
    private int rate;

    public LessonUpBean(int card_id, int rate) {
        this.card_id = card_id;
        this.rate = rate;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
