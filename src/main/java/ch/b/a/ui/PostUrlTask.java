/*
 * Posts form data to a URL in the host's SessionWebView, creating the view on first use. The
 * script and its id are stored on the view's PageLoadClient before the post, so they run when the
 * resulting page finishes.
 */
package ch.b.a.ui;

final class PostUrlTask implements Runnable {
    final WebHost owner;
    final String script;
    final int scriptId;
    final String postUrl;
    final byte[] postData;

    @Override
    public final void run() {
        boolean enabled = DialogState.enabled;
        // The view is created only once. If the state has a dialog, the view becomes the dialog's
        // content and the dialog is shown, titled with labels[2]; otherwise the view is added to
        // the container.
        if (WebHost.getWebView(owner) == null) {
            WebHost.setWebView(owner, WebHost.createWebView(owner));
            DialogState state = WebHost.getState(owner);
            SessionWebView webView = WebHost.getWebView(owner);
            if (state.dialog != null) {
                state.dialog.setTitle(DialogState.labels[2]);
                state.dialog.setContentView(webView);
                state.dialog.show();
                if (enabled) {
                    state.container.addView(webView);
                }
            } else {
                state.container.addView(webView);
            }
        }
        SessionWebView current = WebHost.getWebView(owner);
        // This must happen before postUrl, so that onPageFinished for the posted page already sees
        // the new script.
        PageLoadClient.setScript(current.client, script, scriptId);
        WebHost.getWebView(owner).postUrl(postUrl, postData);
    }

    PostUrlTask(WebHost assistant, String script, int scriptId, String postUrl, byte[] postData) {
        super();
        owner = assistant;
        this.script = script;
        this.scriptId = scriptId;
        this.postUrl = postUrl;
        this.postData = postData;
    }
}
