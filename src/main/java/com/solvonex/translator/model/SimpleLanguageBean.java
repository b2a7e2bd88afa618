package com.solvonex.translator.model;

/**
 * A language code (shorthand) with its display name. tag marks the first row of a letter group
 * in the language list. Sorts by full name, ignoring case.
 */
public class SimpleLanguageBean implements Comparable<SimpleLanguageBean> {
    private String shorthand;
    private String fullName;
    private boolean tag;

    public String getShorthand() {
        return shorthand;
    }

    public void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    @Override
    public int compareTo(SimpleLanguageBean other) {
        return fullName.compareToIgnoreCase(other.fullName);
    }
}
