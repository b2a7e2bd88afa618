package com.solvonex.translator.api;

/**
 * Receives the outcome of one translation request. onStart and onFinish bracket the request; the
 * int is the number of the service that answered.
 */
public interface TranslateCallback {
    void onStart();

    void onFinish();

    void onTranslateSuccess(String result, int provider);

    void onTranslateFailure(String error, int provider);
}
