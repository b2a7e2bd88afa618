/*
 * Receives CardHttpClient request events: start, success body, failure code and message, and
 * finish.
 */
package com.solvonex.translator.cardstudy.http;

public interface HttpCallback {
 void onFinish();
 void onFailure(int code, String message);
 void onSuccess(String response);
 void onStart();
}
