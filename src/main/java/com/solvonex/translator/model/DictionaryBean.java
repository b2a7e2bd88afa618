package com.solvonex.translator.model;

/**
 * One page of a Wiktionary "prop=extracts" query answer, read by Gson. extract is the HTML text.
 */
public class DictionaryBean {
    private String extract;

    public String getExtract() {
        return extract;
    }
}
