/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

import android.content.Context;
import android.webkit.WebView;

/** The web view of a payment page, loaded through a {@link PageLoadClient}. */
class SessionWebView extends WebView {
    final PageLoadClient client;

    SessionWebView(Context context) {
        super(context);
        client = new PageLoadClient(this, this, (byte) 0);
        PageLoadClient.applyDefaultTimeout(client);
        setWebViewClient(client);
    }
}
