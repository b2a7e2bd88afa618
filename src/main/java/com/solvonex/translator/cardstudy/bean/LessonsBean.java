package com.solvonex.translator.cardstudy.bean;

/**
 * One lesson of a deck: id, title, locked (1 locked, 0 open) and progress (0 to 100).
 */
public class LessonsBean {

    private int id;
    private String title;
    private int locked;
    private int progress;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLocked() {
        return locked;
    }

    public int getProgress() {
        return progress;
    }
}
