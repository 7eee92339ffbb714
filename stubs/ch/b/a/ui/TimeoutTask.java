/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

import java.util.TimerTask;

/** Stops a page that took too long to load. */
final class TimeoutTask extends TimerTask {
    private final PageLoadClient client;

    TimeoutTask(PageLoadClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        PageLoadClient.handlerOf(client).post(new Runnable() {
            @Override
            public void run() {
                PageLoadClient.webViewOf(client).stopLoading();
            }
        });
    }
}
