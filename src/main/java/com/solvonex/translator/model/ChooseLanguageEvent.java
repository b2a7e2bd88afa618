package com.solvonex.translator.model;

/**
 * Posted when a language is picked in ChooseLanguageFragment. page is the translation page (0 text,
 * 1 voice), position the column (0 origin, 1 target).
 */
public class ChooseLanguageEvent {
    private int page;
    private int position;
    private SimpleLanguageBean bean;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SimpleLanguageBean getBean() {
        return bean;
    }

    public void setBean(SimpleLanguageBean bean) {
        this.bean = bean;
    }
}
