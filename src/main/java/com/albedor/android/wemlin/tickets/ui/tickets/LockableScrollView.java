/*
 * A ScrollView that adds no behaviour of its own: both constructors only pass their arguments on
 * to the platform view, the second being the one layout inflation uses.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the tickets screen.
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
