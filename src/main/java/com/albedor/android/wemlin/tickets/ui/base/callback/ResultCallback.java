package com.albedor.android.wemlin.tickets.ui.base.callback;

import android.app.Activity;

/**
 * Future callback that forwards a result or an exception only while the
 * activity is still running.
 * 
 * @param <T>
 *            result type
 */
public abstract class ResultCallback<T> extends LoggingCallback<T> {

	public Activity activity;

	public ResultCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(T result) {
		if (isActive()) {
			onSuccess(result);
		}
	}

	@Override
	public final void onError(Throwable exception) {
		if (isActive()) {
			onFailure(exception);
		}
	}

	/**
	 * Results and errors that arrive with no activity, or while it is finishing, are dropped
	 * silently.
	 */
	private boolean isActive() {
		return (activity != null && !activity.isFinishing());
	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(Throwable exception);

}
