/*
 * Holds the parsed success answer of the paid Google translation API, read by walking data, then
 * translations, then each translatedText; Gson leaves any level null when the JSON lacks it.
 */
package com.solvonex.translator.api.google.bean;

import java.util.List;

/**
 * A successful answer of the paid Google translation API: data.translations[].translatedText.
 */
public class GoogleSuccessBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<TranslationsBean> translations;

        public List<TranslationsBean> getTranslations() {
            return translations;
        }

        public static class TranslationsBean {

            private String translatedText;

            public String getTranslatedText() {
                return translatedText;
            }
        }
    }
}
