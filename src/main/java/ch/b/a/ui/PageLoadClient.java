/*
 * Wraps a SessionWebView's page loading to add a load timeout and script injection, then forwards
 * each overridden callback to an optional delegate. A load starts timing when beginLoad or
 * onPageStarted records its URL and schedules a TimeoutTask on a fresh Timer. A matching
 * onPageFinished, a load error, an HTTP auth request or an SSL error cancels that timer. If
 * setScript stored a script, onPageFinished builds it with ScriptBuilder and runs it in the page.
 * Timer state is changed only inside synchronized methods.
 */
package ch.b.a.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

import web.js.script.ScriptBuilder;

final class PageLoadClient extends WebViewClient {
    private static final String jsPrefix = "".intern();
    /**
     * Receives each callback after this class's own handling; while it is null, both
     * shouldOverride methods return false.
     */
    private WebViewClient delegate;
    private Handler handler;
    /**
     * URL of the load being timed, cleared once onPageFinished reports that URL or a fragment of
     * it.
     */
    private String currentUrl;
    private Timer timer;
    final SessionWebView owner;
    private int scriptFlags;
    private String scriptSource;
    /**
     * Timeout in milliseconds. It starts at 0, which leaves loads untimed until
     * applyDefaultTimeout sets 40000.
     */
    private int timeoutMs;
    private WebView webView;

    private PageLoadClient(SessionWebView sessionWebView, WebView host) {
        owner = sessionWebView;
        webView = host;
        // new Handler() binds to the constructing thread's Looper, so this client must be built on
        // a thread that has one.
        handler = new Handler();
    }

    PageLoadClient(SessionWebView sessionWebView, WebView host, byte unused) {
        this(sessionWebView, host);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @Override
    public final synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start restarts the timeout for the new URL and replaces any timer left from an
        // earlier load.
        currentUrl = url;
        restartTimer();
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String url) {
        // An error ends the load, so the timer is cancelled and the host WebView stops loading
        // before the delegate is told.
        cancelTimer();
        webView.stopLoading();
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, url);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Auth prompts wait on the user, so the timeout is cancelled. It comes back only when a
        // new page starts or beginLoad is called.
        cancelTimer();
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        cancelTimer();
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return delegate != null ? delegate.shouldOverrideKeyEvent(view, event) : false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : false;
    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    private synchronized void resetTimeout() {
        timeoutMs = 40000;
    }

    /**
     * Cancelling first keeps at most one Timer alive. When timeoutMs is 0, no new timer is
     * scheduled.
     */
    private synchronized void restartTimer() {
        cancelTimer();
        if (timeoutMs > 0) {
            timer = new Timer();
            timer.schedule(new TimeoutTask(this), timeoutMs);
        }
    }

    /**
     * Timer.cancel also ends the Timer's background thread, and nulling the field makes repeat
     * calls do nothing.
     */
    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final synchronized void onPageFinished(WebView view, String url) {
        String currentUrl;
        boolean enabled = DialogState.enabled;
        currentUrl = this.currentUrl;
        // The tracked page (or a fragment of it) has finished, so its timeout is no longer needed.
        if (!(currentUrl == null || url == null || (!currentUrl.equals(url) && (!url.startsWith(currentUrl) || url.charAt(currentUrl.length()) != '#')))) {
            this.currentUrl = null;
            cancelTimer();
        }
        if (scriptSource != null) {
            // On versions before KITKAT, and on later ones when DialogState.enabled is set, the
            // width is given in density-independent pixels. For example, 1080 px at density 3.0
            // gives 360.
            float density = webView.getContext().getResources().getDisplayMetrics().density;
            float width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                width = scriptFlags;
                if (enabled) {
                    width = webView.getWidth() / density;
                }
            } else {
                width = webView.getWidth() / density;
            }
            // The local currentUrl is reused here to hold the built script; the field
            // this.currentUrl is untouched.
            currentUrl = ScriptBuilder.build(scriptFlags, width, scriptSource);
            // evaluateJavascript arrived in KITKAT, so older WebViews run the script through
            // loadUrl with jsPrefix prepended.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.loadUrl(jsPrefix + currentUrl);
                if (enabled) {
                    webView.evaluateJavascript(currentUrl, null);
                }
            } else {
                webView.evaluateJavascript(currentUrl, null);
            }
        }
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    static void stopTimer(PageLoadClient client) {
        client.cancelTimer();
    }

    /**
     * The script is not cleared after use, so it runs again on every later onPageFinished until
     * replaced. Passing null turns injection off.
     */
    static void setScript(PageLoadClient client, String source, int flags) {
        client.scriptSource = source;
        client.scriptFlags = flags;
    }

    /**
     * Records the URL and starts the timeout ahead of a load, just as onPageStarted does.
     */
    static void beginLoad(PageLoadClient client, String url) {
        client.currentUrl = url;
        client.restartTimer();
    }

    static String currentUrlOf(PageLoadClient client) {
        return client.currentUrl;
    }

    /**
     * Call this before a load starts, since timeoutMs is read only when a timer is restarted.
     */
    static void applyDefaultTimeout(PageLoadClient client) {
        client.resetTimeout();
    }

    static void setDelegate(PageLoadClient client, WebViewClient delegate) {
        client.delegate = delegate;
    }

    static Handler handlerOf(PageLoadClient client) {
        return client.handler;
    }

    static WebView webViewOf(PageLoadClient client) {
        return client.webView;
    }
}
