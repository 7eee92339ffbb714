/*
 * Turns a background description from the server into calls on the bubbles view: null stops its
 * animation, the bubbles type starts it with a count and colour read from the string parameters,
 * and any other type throws IllegalArgumentException.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.anim;

import android.content.Context;
import android.graphics.Color;

import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView;

/**
 * Applies the server's background of the day to the tickets background: the "bubbles" animation
 * with its "count" and "color" parameters. Without a background the animation stops.
 */
public final class BackgroundAnimator {

    private BackgroundAnimator() {
    }

    public static void apply(Context context, BubblesBackgroundView view, BackgroundDetailsResponse background) {
        if (background == null) {
            view.stopAnimation();
            return;
        }
        if (!"bubbles".equals(background.animationType)) {
            throw new IllegalArgumentException("Unknown animation " + background.animationType);
        }
        // Both parameters are optional strings; a count that is not a decimal integer makes
        // parseInt throw NumberFormatException.
        String count = background.parameters.get("count");
        String color = background.parameters.get("color");
        // The colour's own alpha is masked off and 0x40 is put in its place, so every bubble is
        // about a quarter opaque; e.g. #FF0000 becomes 0x40FF0000, and without a colour, white at
        // that alpha is used.
        view.startAnimation(count != null ? Integer.parseInt(count) : 10,
                color != null ? (Color.parseColor(color) & 0x00FFFFFF) | 0x40000000 : 0x40FFFFFF);
    }
}
