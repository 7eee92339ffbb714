/*
 * Shows an error to the user as a dialog after logging it. A RuntimeException that has a cause is
 * unwrapped one level. Network and I/O failures get a fixed title and message, which depend on
 * whether the device is online. Any other error uses the caller's title and message, except that a
 * non-empty message from an InvalidResponseException takes the place of the caller's message.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.core.network.NetworkUtils;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.rest.response.error.InvalidResponseException;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.io.IOException;

public abstract class ErrorHandlingActivity extends ActivityUtils {
	
	public final void showError(String title, String message, Throwable cause) {
		Throwable errorToDisplay = cause;
		// Only one level is unwrapped. A RuntimeException wrapping an IOException is treated as
		// the IOException, but a checked exception that has a cause is kept as it is.
		if (errorToDisplay != null && errorToDisplay instanceof RuntimeException
				&& (cause.getCause() != null)) {
			errorToDisplay = cause.getCause(); 
		}
		String logMessage = new StringBuilder("Error occurred: ")
			.append(title != null ? (title + ": ") : "").append(message)
			.toString();
		Log.e("ErrorHandlingActivity", logMessage,
				errorToDisplay);

		// Network and communication errors get a generic title and message.
		boolean isHandled = false;
		if (errorToDisplay instanceof WrappedException
				|| errorToDisplay instanceof CauseException
				|| errorToDisplay instanceof HttpStatusException
				|| errorToDisplay instanceof IOException) {
			isHandled = true;
			if (!NetworkUtils.isOnline()) {
				DialogUtils.showMessage(
						this,
						getText(
								R.string.error_network_title)
								.toString(),
						getText(
								R.string.error_offline_message)
								.toString());
			} else {
				DialogUtils.showMessage(
						this,
						getText(
								R.string.sync_failed_title)
								.toString(),
						getText(
								R.string.error_communication_message)
								.toString());
			}
		}

		if (!isHandled) {
			String messageToDisplay = message;
			if (errorToDisplay instanceof InvalidResponseException) {
				String webServiceResponseErrorMessage = ((InvalidResponseException) errorToDisplay).getMessage();
				// The server's own message wins over the caller's, unless it is null or empty.
				if (!TextUtils.isEmpty(webServiceResponseErrorMessage)) {
					messageToDisplay = webServiceResponseErrorMessage;
				}
			}
			DialogUtils.showMessage(this, title, messageToDisplay);
		}
	}
}
