package com.solvonex.translator.api.google.bean;

/**
 * An error answer of the paid Google translation API: error.message.
 */
public class GoogleFailureBean {

    private ErrorBean error;

    public ErrorBean getError() {
        return error;
    }

    public static class ErrorBean {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
