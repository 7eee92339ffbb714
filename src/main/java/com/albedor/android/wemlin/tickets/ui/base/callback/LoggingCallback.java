package com.albedor.android.wemlin.tickets.ui.base.callback;

import com.a.a.d.a.d;

/**
 * Forwards failures of d to onError so subclasses handle them under that name.
 */
public abstract class LoggingCallback<T> implements d<T> {

	private String tag = null;

	public LoggingCallback() {
		tag = "LoggingFutureCallback";
	}

	/**
	 * The tag "Buy" becomes "LoggingFutureCallback|Buy".
	 */
	public LoggingCallback(String tag) {
		this.tag = "LoggingFutureCallback|" + tag;
	}

	@Override
	public final void a(Throwable exception) {
		onError(exception);
	}

	public abstract void onError(Throwable exception);

}
