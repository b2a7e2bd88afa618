/*
 * Holds one home-screen card as a plain mutable bean: an int id, picture and title strings, an int
 * progress with an int progress_visible beside it, and an int hot_flag with an int hot_visible
 * beside it. Each field is read and written only through its own getter and setter, which store
 * values as given with no range or null checks, and toString prints all seven fields.
 */
package com.solvonex.translator.cardstudy.bean;

public class HomeCardBean {

    private int id;
    private String picture;
    private String title;
    /**
     * The visibility and flag fields are plain ints, so nothing here limits them to 0 and 1 or to
     * any other range.
     */
    private int progress_visible;
    private int progress;
    private int hot_visible;
    private int hot_flag;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgress_visible() {
        return progress_visible;
    }

    public void setProgress_visible(int progress_visible) {
        this.progress_visible = progress_visible;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getHot_visible() {
        return hot_visible;
    }

    public void setHot_visible(int hot_visible) {
        this.hot_visible = hot_visible;
    }

    public int getHot_flag() {
        return hot_flag;
    }

    public void setHot_flag(int hot_flag) {
        this.hot_flag = hot_flag;
    }

    @Override
    public String toString() {
        // Both strings are printed inside quotes, so a null picture shows as picture='null' and
        // cannot be told apart from the literal text "null".
        return "HomeCardBean{" +
                "id=" + id +
                ", picture='" + picture + '\'' +
                ", title='" + title + '\'' +
                ", progress_visible=" + progress_visible +
                ", progress=" + progress +
                ", hot_visible=" + hot_visible +
                ", hot_flag=" + hot_flag +
                '}';
    }
}
