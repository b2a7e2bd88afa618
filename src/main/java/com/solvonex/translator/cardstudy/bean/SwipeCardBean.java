/*
 * Tracks one swipe card's learning state: an int progress, a status that update() derives from it,
 * and a list of CardBean sides. The constructor, setRate and gotoStatus each change progress and
 * then call update, so status is recomputed after every change. update maps only the progress
 * values -1, 0, 25 and 100; any other value, such as 50, leaves the previous status as it was.
 */
package com.solvonex.translator.cardstudy.bean;

import java.util.List;

/**
 * 滑动的单词卡bean
 */

public class SwipeCardBean {

    private int progress = -1; // -1 未学习 0~100 正在学习 100学习完成
    private int id = -1;
    private int status = -1;

    /** 卡片的侧面 */
    private List<CardBean> sides;
    public static final int STATUS_CARD_NEEDS_VISIT = 1;
    public static final int STATUS_CARD_NEEDS_TEST = 2;
    public static final int STATUS_CARD_NEEDS_REVIEW = 3;
    public static final int STATUS_CARD_PASSED = 4;


    /**
     * Only code in the same package can call this constructor; a rate of 50 passed here leaves
     * status at its starting value of -1.
     */
    SwipeCardBean(int card_id, int rate) {
        this.id = card_id;
        this.progress = rate;

        update();
    }

    public void update() {
        switch (progress) {
            case -1:
                status = STATUS_CARD_NEEDS_VISIT;
                break;
            case 0:
                status = STATUS_CARD_NEEDS_REVIEW;
                break;
            case 25:
                status = STATUS_CARD_NEEDS_TEST;
                break;
            case 100:
                status = STATUS_CARD_PASSED;
                break;
        }
    }

    public int getRate() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public void setRate(int rate) {
        this.progress = rate;
        update();
    }


    /**
     * Maps REVIEW to 0, TEST to 25 and PASSED to 100; NEEDS_VISIT or an unknown status leaves
     * progress unchanged, and update then recomputes status from that old progress.
     */
    public void gotoStatus(int status) {
        switch (status) {
            case STATUS_CARD_NEEDS_REVIEW:
                progress = 0;
                break;
            case STATUS_CARD_NEEDS_TEST:
                progress = 25;
                break;
            case STATUS_CARD_PASSED:
                progress = 100;
                break;
        }
        update();
    }

    public List<CardBean> getSides() {
        return sides;
    }

    public void setSides(List<CardBean> sides) {
        this.sides = sides;
    }

    @Override
    public String toString() {
        return "SwipeCardBean{" +
                "progress=" + progress +
                ", id=" + id +
                ", status=" + status +
                ", sides=" + sides +
                '}';
    }
}
