package com.albedor.android.wemlin.tickets.ui.base.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.albedor.android.wemlin.tickets.service.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

/**
 * Future callback that shows the response message in a dialog when the
 * response is a success with a warning that the subclass did not handle.
 */
public abstract class DialogResultCallback<T extends BaseResponse> extends ResultCallback<T> {

	private DialogInterface.OnClickListener clickListener;

	@Override
	public final void onResult(T result) {
		// result must be non-null. The subclass handler always runs first.
		boolean hasWarning = BaseResponse.ResponseStatus.SUCCESS_WITH_WARNING.equals(result.status);
		boolean handled = handleServiceResult(result, hasWarning);
		// A dialog appears only for an unhandled SUCCESS_WITH_WARNING. Other statuses depend
		// solely on handleServiceResult.
		if (!handled && hasWarning) {
			// The dialog has no title and shows result.message. It appears only while the activity
			// is active.
			DialogUtils.showMessageWithListener(activity, null, result.message, clickListener);
		}
	}

	public DialogResultCallback(Activity activity, DialogInterface.OnClickListener clickListener) {
		super(activity);
		this.clickListener = clickListener;
	}

	/**
	 * Handles the service result.
	 * 
	 * @param result
	 *            service result
	 * @param hasWarning
	 *            flag that indicates a warning
	 * @return <code>true</code> if the service result is handled,
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean handleServiceResult(T result, boolean hasWarning);

}
