/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

/** Holds the payment page and its dialog state. */
class WebHost {
    private final DialogState state;
    private SessionWebView webView;
    boolean confirmed;
    boolean cancelled;

    WebHost(DialogState state) {
        this.state = state;
    }

    static DialogState getState(WebHost host) {
        return host.state;
    }

    static SessionWebView getWebView(WebHost host) {
        return host.webView;
    }

    static void setWebView(WebHost host, SessionWebView webView) {
        host.webView = webView;
    }

    static SessionWebView createWebView(WebHost host) {
        return new SessionWebView(host.state.context);
    }

    static void confirm(WebHost host) {
        host.confirmed = true;
    }

    void cancel() {
        cancelled = true;
    }
}
