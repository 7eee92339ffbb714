/*
 * Startup screen that resets application state, forces the production environment when no
 * environment preference is stored, and keeps the ticket-purchase extras of a fresh launch. Eight
 * hundred milliseconds later a checksum is verified on the main thread. On failure a dialog is
 * shown; otherwise the needsMigration and startMigration hooks, which do nothing here, choose
 * between migrating and opening MainActivity. Meanwhile the station list, online config and
 * message list load on the task executor.
 */
package com.albedor.android.wemlin.tickets.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.environment.Environment;
import com.albedor.android.girders.core.environment.EnvironmentManager;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.checksum.SecureChecksum;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketException;
import com.albedor.android.wemlin.tickets.ui.base.ActivityUtils;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.RedirectingActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityUtils.initialize();
        setContentView(R.layout.activity_splash);

        final TicketsApplication app = TicketsApplication.getInstance();
        app.clearCaches();
        app.stationPickedByHand = false;
        List<String> items = app.getConfig().getStringList("environments");
        // The environment is forced only when no environment preference is stored, and caches are
        // cleared again after onEnvironmentChanged.
        boolean switchToPreferredEnvironment = new Preferences().getString("environment", null) == null;
        if (switchToPreferredEnvironment) {
            String preferredEnvironment = items.get(0);
            EnvironmentManager.setEnvironment(Environment.PRODUCTION);
            EnvironmentManager.applyEnvironment();
            app.onEnvironmentChanged();
            app.clearCaches();
        }

        final Intent intent = getIntent();
        // Relaunching from recents redelivers the original intent with its extras, so this flag
        // check stops an old purchase request from being replayed.
        final boolean launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        final TicketsApplication ticketsApplication = TicketsApplication.getInstance();
        ticketsApplication.clearTokens();
        // Any other action, or a launch from history, leaves both fields as clearTokens left them.
        if ("com.transport.network.BUY_TICKETS".equals(intent.getAction()) && !launchedFromHistory) {
            final String departureDidokNumber = intent.getStringExtra("departureDidokNumber");
            final String destinationDidokNumber = intent.getStringExtra("destinationDidokNumber");
            ticketsApplication.refreshToken = departureDidokNumber;
            ticketsApplication.accessToken = destinationDidokNumber;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final SecureChecksum checksum = new SecureChecksum("UF3s8RtW");
                // The verified status is computed only when the checksum object does not hold one
                // yet.
                if (checksum.status == null) {
                    checksum.status = checksum.verifyChecksum();
                }
                final String status = checksum.status;

                // On "NOK" neither migration nor the main screen is reached; the dialog's button
                // throws TicketException.
                if ("NOK".equals(status)) {
                    DialogInterface.OnClickListener listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    throw new TicketException("Internal inconsistency (1)");
                                }
                            };

                    DialogUtils.showCancelableMessage(SplashActivity.this, null,
                            "Internal inconsistency", listener, false);
                } else {
                    // Skips navigation if the activity already began finishing during the delay,
                    // for example after the user pressed back.
                    if (!isFinishing()) {
                        if (needsMigration()) {
                            startMigration();
                        } else {
                            openMainScreen();
                        }
                    }
                }
            }
        }, 800);

        // Runs in parallel with the delay to fill application caches; the result is discarded on
        // success and a failure is only logged, so navigation never waits for it.
        TaskExecutor.getInstance().submit(new Callable<List<Station2>>() {
            @Override
            public List<Station2> call() throws Exception {
                List<Station2> stations = app.getStationList().stations;

                TicketsApplication.getInstance().getOnlineConfig();
                TicketsApplication.getInstance().getMessageList();

                return stations;
            }
        }).addCallback(new FutureCallback<List<Station2>>() {
            public void onSuccess(List<Station2> stations) {
            }

            public void onFailure(Throwable t) {
                Log.e("SplashScreenActivity", "Error loading stations list", t);
            }
        });
    }

    /**
     * Hook for subclasses; the base splash never migrates.
     */
    protected boolean needsMigration() {
        return false;
    }

    protected void startMigration() {
    }

    /**
     * Finishes the splash before starting MainActivity, so the splash does not stay on the back
     * stack; with CLEAR_TOP, activities above an existing MainActivity in the task are closed.
     */
    protected final void openMainScreen() {
        finish();

        Intent intent = new Intent(this, MainActivity.class);

        RedirectingActivity.redirectIntent(this, intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation, so leaving the splash has no transition.
        overridePendingTransition(0, 0);
    }
}
