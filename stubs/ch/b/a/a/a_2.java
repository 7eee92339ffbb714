/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.a;

import android.content.Context;

import ch.b.a.b.b_2;

/** Where the payment dialogs would show. */
public class a_2 {
    public final b_2 texts;
    public final Context context;

    public a_2(b_2 texts, Context context) {
        this.texts = texts;
        this.context = context;
    }
}
