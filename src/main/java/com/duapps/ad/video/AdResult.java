package com.duapps.ad.video;

/**
 * How a played video ad ended: watched in full, and whether the user clicked through.
 */
public class AdResult {
    public final boolean shown;
    public final boolean clicked;

    public AdResult(boolean shown, boolean clicked) {
        this.shown = shown;
        this.clicked = clicked;
    }

    @Override
    public String toString() {
        return "AdResult{shown=" + shown + ", clicked=" + clicked + "}";
    }
}
