package com.solvonex.translator.cardstudy.bean;

/**
 * The card and message backend's envelope: err_code 0 on success, and the payload in data.
 */
public class HttpResponseBean<T> {

    private int err_code;
    private T data;

    public int getErr_code() {
        return err_code;
    }

    public T getData() {
        return data;
    }
}
