package com.albedor.android.wemlin.tickets.ui.base.callback;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Forwards failures of the task to onError so subclasses handle them under that name.
 */
public abstract class LoggingCallback<T> implements FutureCallback<T> {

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
	public void onFailure(Throwable exception) {
		onError(exception);
	}

	public abstract void onError(Throwable exception);

}
