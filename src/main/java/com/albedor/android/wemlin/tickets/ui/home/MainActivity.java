/*
 * Main screen that, on a restart request, hands over to UpdateActivity and otherwise builds the
 * drawer and the initial fragment. It may open a prepared one-zone order when both stored tokens
 * resolve to stations. It then routes intent extras to drawer items and loads messages in the
 * background, showing them as a chain of dialogs. Menu selections and clicks are forwarded to the
 * hosted fragments. fragmentManager2 is assigned only on the non-restart path of onCreate, and
 * onBackPressed, onOptionsItemSelected and onClick all read it.
 */
package com.albedor.android.wemlin.tickets.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.messaging.MessageFilter;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesService;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;
import com.albedor.android.wemlin.tickets.service.station.StationFinder;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.ui.UpdateActivity;
import com.albedor.android.wemlin.tickets.ui.base.NavigationActivity;
import com.albedor.android.wemlin.tickets.ui.base.NavigationDrawerFragment;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.dialogs.MessageDialogFactory;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardFragment2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This is the central Activity that extends
 * {@link NavigationActivity} and hosts the navigation drawer
 * and the main fragments.
 */
public class MainActivity extends NavigationActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate from getSupportFragmentManager(); holds the container fragment and the
	 * back stack that onBackPressed checks.
	 */
	private FragmentManager fragmentManager2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.action_bar_logo);

        // With restart_app set, this instance finishes at once and starts UpdateActivity, skipping
        // all the setup below.
        if (getIntent().getBooleanExtra("restart_app", false)) {
            finish();
            Intent updateIntent = new Intent(this, UpdateActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts UpdateActivity as a new task, since this activity is
            // already finishing.
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(updateIntent);
        } else {
            // initialize the navigation drawer and the title
            setContentView(R.layout.activity_home);

            drawerFragment = (NavigationDrawerFragment) fragmentManager
                    .findFragmentById(R.id.navigation_drawer);
            title = getString(R.string.tab_buy);

            drawerFragment.setUpNavigationDrawer(R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));


            final TicketsApplication application = TicketsApplication.getInstance();
            List<Station2> stations = null;
            // A failed station download leaves stations null, so the whole token block below is
            // skipped.
            try {
                stations = application.getStationList().stations;
            } catch (final HttpFailureException e) {
                Log.e("MainActivity", "Failed to initialize stations");
            }
            // An empty station list is treated like a failed load: no token is resolved.
            if ((stations != null) && (stations.size() > 0)) {
                final String refresh = application.refreshToken;
                final StationFinder stationFinder = application
                        .getStationFinder();
                Station2 refreshStation = null;
                Station2 userStation = null;

                // The refresh token is looked up as a station id in the loaded list.
                if (!TextUtils.isEmpty(refresh)) {
                    refreshStation = stationFinder.findById(stations, refresh);
                    // If only refreshStation resolves, stationCache and stationPickedByHand = true stay
                    // set; they are reset below only when both stations resolve.
                    if (refreshStation != null) {
                        application.stationCache = refreshStation;
                        application.stationPickedByHand = true;
                    }
                }

                final String usertoken = application.accessToken;
                if (!TextUtils.isEmpty(usertoken)) {
                    userStation = stationFinder.findById(stations, usertoken);
                }

                // The order screen opens only when both tokens resolve. Example: refresh token
                // resolves to station A and access token to station B, giving a second-class,
                // full-price, one-zone ticket from A, with B passed as "shouldRequestRoutes".
                if (refreshStation != null && userStation != null) {

                    // prepare a one-zone ticket from the refresh station
                    // and pass the user station along
                    final ZoneTicket preparedTicket = new ZoneTicket(
                            TicketClass2.SECOND, PriceType.FULL, false,
                            refreshStation, new NumberOfZonesTicket(1));

                    final FullAndHalfPriceTickets preparedOrder = new FullAndHalfPriceTickets(
                            preparedTicket);

                    final Intent intent = new Intent(this,
                            OrderOverviewActivity.class);

                    intent.putExtra("ticket_order", preparedOrder);
                    intent.putExtra("shouldRequestRoutes",
                            userStation);
                    intent.putExtra("showEndStation", true);
                    intent.putExtra("showDayPassSwitch", true);
                    startActivity(intent);

                    // Clears the tokens and the hand-picked flag only after the overview has been
                    // started.
                    application.clearTokens();
                    application.stationPickedByHand = false;

                }
            }

            fragmentManager2 = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager2
                    .beginTransaction();
            // The startOnMfkScreen preference, default false, chooses the first fragment and its
            // back-stack tag.
            final boolean mfkCard = TicketsApplication.getInstance().preferences
                    .getBoolean("startOnMfkScreen", false);
            final int id = mfkCard ? 2 : 0;
            // Example: preference true gives tag "mbtFragment2" and MultiCardFragment2; false
            // gives "mbtFragment0" and SelectTicketFragment.
            final String string = "mbtFragment" + id;

            final Fragment mbtFragment = mfkCard ? MultiCardFragment2
                    .newInstance() : new SelectTicketFragment();
            transaction.replace(R.id.container, mbtFragment, string);
            // Adding the first fragment to the back stack means popping it empties the stack,
            // which onBackPressed treats as the cue to finish.
            transaction.addToBackStack(string);
            transaction.commit();

            // Runs after the initial fragment transaction is committed, so a drawer selection from
            // the extras takes effect afterwards.
            handleIntent(getIntent());

            // Sounds default to on; this only disables the player when the preference is false and
            // never re-enables it.
            if (!TicketsApplication.getInstance().preferences.getBoolean(
                    "soundsManagerPlaySounds", true)) {
                TicketsApplication.getInstance().getSoundPlayer().enabled = false;
            }

            // Messages are fetched unless the caller explicitly passes showMessages as false.
            final boolean showMessages = getIntent().getBooleanExtra(
                    "showMessages", true);

            if (showMessages) {
                TaskExecutor
                        .getInstance()
                        .submit(new Callable<List<MessageModel>>() {
                            @Override
                            public List<MessageModel> call() throws Exception {
                                final MessagesService messagesService = TicketsApplication
                                        .getInstance().getMessageList();
                                List<MessageModel> messages = null;
                                // A null messages container or null notifications both yield an
                                // empty list, so onResult never receives null from this task.
                                if (messagesService.messages != null) {
                                    messages = messagesService.messages.getNotifications();
                                }
                                if (messages == null) {
                                    return new ArrayList<MessageModel>(1);
                                }
                                return messages;
                            }
                        })
                        .addCallback(new ResultCallback<List<MessageModel>>(this) {
                            @Override
                            public void onResult(List<MessageModel> values) {
                                ensureMessagesAreShown(values);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Log.e("MainActivity",
                                        "Error displaying messages. ", t);
                            }
                        });
            }
        }
	}

	/**
	 * Lazily creates the message filter and dialog factory on the application object and reuses
	 * them later. It keeps only messages matching the app version and not yet shown as of now,
	 * then builds one dialog per message and chains their display.
	 */
	private void ensureMessagesAreShown(final List<MessageModel> messages) {
		if (messages == null) {
			return;
		}

		final List<AlertDialog> dialogs = new ArrayList<AlertDialog>();

		final TicketsApplication application = TicketsApplication.getInstance();
		// The filter is built once from the message history and cached on the application, so
		// later calls reuse it.
		if (application.messageFilter == null) {
			application.messageFilter = new MessageFilter(
					application.getMessageHistory());
		}

		final MessageFilter messageFilter = application.messageFilter;

		try {
			if (application.messageDialogFactory == null) {
				application.messageDialogFactory = new MessageDialogFactory(
						application.getTextLocalizer(),
						application.getMessageHistory());
			}
			MessageDialogFactory messageDialogFactory = application.messageDialogFactory;

			// Version filtering runs first; filterNotShown then checks the survivors against the
			// current time.
			final List<MessageModel> filteredMessages = messageFilter.filterNotShown(MessageFilter
							.filterByAppVersion(
									messages,
									TicketsApplication
											.getInstance().getAppVersion()),
					new Date());

			for (final MessageModel message : filteredMessages) {
				final AlertDialog alert = messageDialogFactory.createDialog(this, message);
				dialogs.add(alert);
			}

			AlertDialog prevDialog = null;

			// show the first dialog, each following one when its predecessor is dismissed
			for (int i = 0; i < dialogs.size(); i++) {
				final AlertDialog dialog = dialogs.get(i);
				// Example: for dialogs D0, D1 and D2, D0 shows immediately, dismissing D0 shows
				// D1, and dismissing D1 shows D2.
				if (prevDialog != null) {
					prevDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										final DialogInterface dialogInterface) {
									dialog.show();
								}
							});
				} else {
					dialog.show();
				}
				prevDialog = dialog;
			}
		} catch (final RuntimeException e) {
			// A runtime failure while building or showing dialogs is only logged; dialogs already
			// shown stay open.
			Log.e("MainActivity", "Error displaying messages. ", e);
		}
	}

	@Override
	public void onBackPressed() {
		// super pops the back stack first. Example: with only the initial fragment entry, back
		// pops it, the count becomes 0 and the activity finishes instead of leaving an empty
		// container.
		super.onBackPressed();
		if (fragmentManager2.getBackStackEntryCount() == 0) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Offers the item to each hosted fragment in order; the first that returns true consumes
		// it, otherwise the default handling runs.
		final List<Fragment> fragments = fragmentManager2.getFragments();
		if (fragments != null) {
			for (final Fragment fragment : fragments) {
				if (fragment != null && fragment.onOptionsItemSelected(item)) {
					return true;
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to an already running instance get the same extra handling as the
		// starting intent.
		handleIntent(intent);
	}

	@Override
	public void onClick(final View v) {
		// Unlike menu items, a click goes to every fragment that implements OnClickListener, not
		// just the first.
		final List<Fragment> fragments = fragmentManager2.getFragments();
		if (fragments != null) {
			for (final Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof View.OnClickListener) {
					final View.OnClickListener onClickListener = (View.OnClickListener) fragment;
					onClickListener.onClick(v);
				}
			}
		}
	}

	/**
	 * Precedence: a non-empty startTicketsActivity selects drawer item 1, else a non-empty
	 * startMfkActivity selects item 2. Failing both, startMfkActivityNoOrder true selects item 2
	 * without a pending order. pendingOrderId is set before the selection so the selected screen
	 * can read it.
	 */
	private void handleIntent(final Intent intent) {
		final String mbtExtra = intent.getStringExtra("startTicketsActivity");
		if (!TextUtils.isEmpty(mbtExtra)) {
            pendingOrderId = mbtExtra;
			onNavigationDrawerItemSelected(1);
		} else {
			final String mfkBtExtra = intent.getStringExtra("startMfkActivity");
			if (!TextUtils.isEmpty(mfkBtExtra)) {
                pendingOrderId = mfkBtExtra;
				onNavigationDrawerItemSelected(2);
			} else {
				final boolean startMfkActivityNoOrder = intent.getBooleanExtra(
                        "startMfkActivityNoOrder", false);
				if (startMfkActivityNoOrder) {
					onNavigationDrawerItemSelected(2);
				}
			}
		}
	}
}
