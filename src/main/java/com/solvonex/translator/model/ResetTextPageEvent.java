package com.solvonex.translator.model;

/**
 * Asks the text page to clear its input and go back to the history view when reset is true.
 */
public class ResetTextPageEvent {
    private boolean reset;

    public ResetTextPageEvent(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }
}
