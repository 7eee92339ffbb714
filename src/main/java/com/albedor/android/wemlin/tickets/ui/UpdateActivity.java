/*
 * Splash screen variant whose migration hooks consult the application's MigrationService.
 * Procedures from the application are registered, and the service decides whether migration is
 * due. If it is, migrations run on the task executor behind a progress view, and MainActivity
 * opens whether they succeed or fail.
 */
package com.albedor.android.wemlin.tickets.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.MigrationService;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class UpdateActivity
        extends SplashActivity {

    private ViewGroup progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delayed check posted by super.onCreate runs after this method returns, so
        // progressView is set before startMigration reads it.
        progressView = (ViewGroup) findViewById(R.id.updateProgress);
    }

    @Override
    protected final boolean needsMigration() {
        List<MigrationProcedure> migrationProcedures = TicketsApplication.getInstance().getMigrationProcedures();
        final MigrationService migrationService = TicketsApplication.getInstance().getMigrationService();
        // A null or empty procedure list registers nothing; the service then answers from its
        // existing registrations.
        if (migrationProcedures != null && !migrationProcedures.isEmpty()) {
            for (MigrationProcedure migrationProcedure : migrationProcedures) {
                migrationService.registerMigrationProcedure(migrationProcedure);
            }
        }
        return migrationService.shouldPerformMigration();
    }

    @Override
    protected final void startMigration() {
        final MigrationService migrationService = TicketsApplication.getInstance().getMigrationService();
        progressView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().submit(new Callable<Object>() {
            public final Object call() throws Exception {
                migrationService.runRegisteredMigrations();
                return null;
            }
        }).addCallback(new LoggingCallback<Object>("UpdateActivity") {
            public final void onSuccess(final Object ignored) {
                progressView.setVisibility(View.GONE);
                openMainScreen();
            }

            // A failed migration is handled like a successful one, so the user still reaches the
            // main screen.
            @Override
            public final void onError(final Throwable ignored) {
                progressView.setVisibility(View.GONE);
                openMainScreen();
            }
        });
    }
}
