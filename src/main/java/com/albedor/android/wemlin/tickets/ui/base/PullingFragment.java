/*
 * Loads a user's purchased tickets into a screen in one of three ways, picked in onResume. With an
 * order id, it polls the ticket service up to 60 times, about a second apart, behind a loading
 * dialog. Without an order id or a purchase, it reads stored purchases and listens for a local
 * broadcast with fresh results, or, when shouldPollTickets is false, it makes a single request.
 * With a purchase argument, it shows just that purchase. Subclasses receive the data through
 * onPurchasesReceived. The flags retriesExhausted, failureShown and polling are shared by the poll
 * loop, the callbacks and the menu, and they decide which of the progress, dialog, empty view and
 * try-again item are shown.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.Lists;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class PullingFragment extends RedirectingFragment {

	private View progressView;
	private MenuItem progressMenuItem;
	private MenuItem tryAgainMenuItem;
	String orderId;
	public Purchase2 purchase;
	private AlertDialog loadingDialog;
	private NoTicketsView noTicketsView;
	/**
	 * Set once polling has ended, by success or by running out of attempts; while it is set,
	 * pollTickets only rereads storage and the loading dialog stays hidden.
	 */
	private boolean retriesExhausted = false;
	/** prevents the fail message from showing with the progress bar */
	private boolean failureShown = false;
	/**
	 * True when this screen waits on a specific order; only then does running out of attempts show
	 * the failure message and the try-again item.
	 */
	private boolean polling = false;


	/**
	 * Stores the order id and purchase as arguments, which onCreate reads back, and returns the
	 * same fragment instance so the call can be chained.
	 */
	public static <T extends PullingFragment> T newInstance(String orderId, Purchase2 purchase, T fragment) {
		Bundle args = new Bundle();
		args.putString("orderId", orderId);
		args.putSerializable("purchase", purchase);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
		if (arguments != null) {
			orderId = arguments.getString("orderId");
			purchase = (Purchase2) arguments.getSerializable("purchase");
		}
		polling = orderId != null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (orderId != null) {
			polling = true;
			pollTickets(60);
		} else if (purchase == null) {
			if (shouldPollTickets()) {
				LocalBroadcastManager.getInstance(TicketsApplication.getInstance().getApplicationContext())
						.registerReceiver(ticketsReceiver, new IntentFilter("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED"));
				loadStoredPurchases();
			} else {
				polling = false;
				pollTickets(1);
			}
		} else {
			// Lists.asList with an empty rest array gives a one-element list holding just the
			// passed purchase.
			onPurchasesReceived(Lists.asList(purchase, new Purchase2[0]));
		}
	}

	@Override
	public void onPause() {
		// Queued retries are dropped; onResume polls again.
		handler.removeCallbacksAndMessages(null);
		if (ticketsReceiver != null) {
			LocalBroadcastManager.getInstance(TicketsApplication.getInstance().getApplicationContext()).unregisterReceiver(ticketsReceiver);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The loading dialog goes with the screen that showed it.
		showLoadingDialog(false);
		super.onDestroy();
	}

	/**
	 * Each message's what field holds the number of attempts left, so a delayed message resumes
	 * the poll loop with that count.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(final Message msg) {
			int remainingCount = msg.what;
			pollTickets(remainingCount);
			return true;
		}
	});

	/**
	 * Reads the stored purchases.
	 */
	private void loadStoredPurchases() {
		TaskExecutor.getInstance()
				.submit(new Callable<List<Purchase2>>() {
					@Override
					public List<Purchase2> call() throws Exception {
						return TicketsApplication.getInstance().getPurchaseStorage().loadPurchases();
					}})
				.addCallback(new ResultCallback<List<Purchase2>>(getActivity()) {
					@Override
					public void onResult(final List<Purchase2> purchases) {
						// An empty result shows the empty view only when shouldPollTickets is
						// false; otherwise tickets may still arrive through the broadcast.
						boolean pollNeeded = shouldPollTickets();
						if (purchases != null && purchases.size() > 0) {
							onPurchasesReceived(purchases);
						} else if (!pollNeeded) {
							setEmptyState(true);
						}

						// The progress is only updated while no failure is shown.
						if (!failureShown) {
							setProgressVisible(pollNeeded);
							TicketsApplication.getInstance().onStoredTicketsLoaded();
						}
					}

					@Override
					public void onError(Throwable cause) {
						if (!shouldPollTickets()) {
							setEmptyState(true);
						}

						if (!failureShown) {
							setProgressVisible(shouldPollTickets());
							TicketsApplication.getInstance().onStoredTicketsLoaded();
						}
					}
				});
	}

	private void pollTickets(final int remainingCount) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Once polling has ended, any later call only shows stored purchases.
		if (retriesExhausted) {
			loadStoredPurchases();
		} else {
			setContentVisible(true);
			showLoadingDialog(polling);
			if (remainingCount > 0) {
				TaskExecutor.getInstance()
						.submit(new Callable<List<Purchase2>>() {
							@Override
							public List<Purchase2> call() throws Exception {
								// Non-empty results are stored before they are returned, so later
								// reads from storage include them.
								PurchasesResponse purchasesResponse = TicketsApplication.getInstance().getTicketService().listTickets(orderId);
								List<Purchase2> purchases = purchasesResponse.purchases;
								if (purchases != null && purchases.size() > 0) {
									TicketsApplication.getInstance().getPurchaseStorage().storePurchases(purchases);
								}
								return purchases;
							}
						})
						.addCallback(new ResultCallback<List<Purchase2>>(getActivity()) {
							@Override
							public void onResult(final List<Purchase2> purchases) {
								if (purchases != null && purchases.size() > 0) {
									TicketsApplication.getInstance().ticketsDirty = false;
									onPurchasesReceived(purchases);
									setProgressVisible(false);
									// Success ends polling: later pollTickets calls read storage,
									// and showLoadingDialog no longer shows the dialog.
									retriesExhausted = true;
									failureShown = false;
									if (tryAgainMenuItem != null) {
										tryAgainMenuItem.setVisible(false);
									}
									activity.setTitle(R.string.ticket_purchased_successfully);
								} else {
									// An empty answer schedules the next attempt one second later
									// with one fewer left; if the handler refuses the message, the
									// attempt runs at once instead. Starting from 60, the count
									// reaches 0 after 60 requests, roughly a minute plus request
									// time.
									if (!handler.sendEmptyMessageDelayed(remainingCount - 1, 1000L)) {
										pollTickets(remainingCount - 1);
									}
								}
							}

							@Override
							public void onError(Throwable e) {
								// Errors count as an attempt too, so a failing request retries on
								// the same schedule as an empty one.
								if (!handler.sendEmptyMessageDelayed(remainingCount - 1, 1000L)) {
									pollTickets(remainingCount - 1);
								}
							}
						});
			} else {
				// Reached when the count hits 0; stored purchases are shown as a fallback.
				Log.e("PullingFragment", "Failed to get tickets from server.");
				retriesExhausted = true;
				setProgressVisible(false);
				showLoadingDialog(false);
				loadStoredPurchases();
				if (polling) {
					// only if polling from server fails
					failureShown = true;
					if (tryAgainMenuItem != null) {
						tryAgainMenuItem.setVisible(true);
					}
					DialogUtils.showMessage(getActivity(), null,
							getString(R.string.error_getting_tickets_after_purchase));
					getActivity().setTitle(
							R.string.ticket_purchase_failed);
				}
			}
		}
	}

	public final void showLoadingDialog(boolean show) {
		// The dialog is only for a specific order that is still being polled, and every other call
		// dismisses it. It is built once and reshown later, and cancelling it backs out of the
		// screen.
		if (show && orderId != null && !retriesExhausted) {
			if (loadingDialog == null) {
				String message = getString(R.string.retrieving_ticket)
						+ "\n"
						+ getString(R.string.please_wait);
				loadingDialog = DialogUtils.showProgressDialog(getActivity(), message);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().onBackPressed();
					}
				});
			} else {
				loadingDialog.show();
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	private BroadcastReceiver ticketsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The broadcast carries a serialized PurchasesResponse; a missing extra only hides the
			// progress.
			PurchasesResponse response = (PurchasesResponse) intent.getSerializableExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT");
			setProgressVisible(false);
			if (response != null) {
				List<Purchase2> purchases = response.purchases;
				onPurchasesReceived(purchases);
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The progress item shows an inflated progress bar as its action view. Both items start
		// hidden and are later shown by setProgressVisible and the poll loop.
		inflater.inflate(R.menu.progress_in_action_bar, menu);
		progressMenuItem = menu.findItem(R.id.progress_pending);
		View progressBar = getActivity().getLayoutInflater().inflate(
				R.layout.partial_action_bar_progress, null);
		MenuItemCompat.setActionView(progressMenuItem, progressBar);
		progressMenuItem.setVisible(false);
		tryAgainMenuItem = menu.findItem(R.id.try_again);
		tryAgainMenuItem.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With an order id, the try-again item restarts a full 60-attempt poll.
		if (item.getItemId() == R.id.try_again && orderId != null) {
			setProgressVisible(true);
			// Clearing retriesExhausted is needed, or pollTickets would go straight to storage.
			retriesExhausted = false;
			polling = true;
			tryAgainMenuItem.setVisible(false);
			showLoadingDialog(true);
			pollTickets(60);
			return true;
		}
		return false;
	}

	@Override
	public final void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View rootView = getView();
		// With an order id, the fullSizeBlank view is used in place of fullSizeProgress; the
		// chosen view starts visible, and setContentVisible toggles it.
		if (orderId == null) {
			progressView = rootView.findViewById(R.id.fullSizeProgress);
		} else {
			progressView = rootView.findViewById(R.id.fullSizeBlank);
		}
		progressView.setVisibility(View.VISIBLE);
		noTicketsView = (NoTicketsView) rootView.findViewById(R.id.no_tickets);
		showEmptyMessage(R.string.no_tickets_available);
	}

	protected final void setProgressVisible(boolean visible) {
		if (progressMenuItem != null) {
			// The action-bar spinner only appears when the full-size view is hidden and try-again
			// is not offered; otherwise it is forced off, whatever visible says.
			if (progressView != null && progressView.getVisibility() != View.VISIBLE
					&& !tryAgainMenuItem.isVisible()) {
				progressMenuItem.setVisible(visible);
			} else {
				progressMenuItem.setVisible(false);
			}
		}
	}

	public void showEmptyMessage(int noTicketsStringRes) {
		noTicketsView.setText(TicketsApplication.getInstance().getResources().getString(noTicketsStringRes));
	}

	public final void setContentVisible(boolean visible) {
		if (progressView != null) {
			progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}


	public void setEmptyState(final boolean emptyState) {
		// Going empty also hides the full-size view and the loading dialog; leaving the empty
		// state only hides the empty view.
		if (emptyState) {
			progressView.setVisibility(View.GONE);
			showLoadingDialog(false);
		}
		noTicketsView.setVisibility(emptyState ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hook for subclasses; it does nothing here. From the broadcast path it may get a null list
	 * when the response holds no purchases.
	 */
	public void onPurchasesReceived(final List<Purchase2> purchases) {
	}

	/**
	 * Subclasses return false to skip the stored-data and broadcast path and make a single request
	 * instead.
	 */
	public boolean shouldPollTickets() {
		return true;
	}
}
