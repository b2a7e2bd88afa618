package com.solvonex.translator.model;

/**
 * Posted after the language pair of a page has been swapped; from and to are the new codes.
 */
public class SwitchLanguageEvent {
    private int page;
    private String from;
    private String to;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
