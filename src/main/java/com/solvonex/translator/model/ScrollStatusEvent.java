package com.solvonex.translator.model;

/**
 * Locks (false) or unlocks (true) swiping of the main pager, e.g. while a voice button is held.
 */
public class ScrollStatusEvent {
    private boolean scroll;

    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
