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
	public final void onSuccess(T result) {
		if (isActive()) {
			onResult(result);
		}
	}

	@Override
	public final void onFailure(Throwable exception) {
		if (isActive()) {
			onError(exception);
		}
	}

	/**
	 * Results and errors that arrive with no activity, or while it is finishing, are dropped
	 * silently.
	 */
	private boolean isActive() {
		return (activity != null && !activity.isFinishing());
	}

	public abstract void onResult(T result);

}
