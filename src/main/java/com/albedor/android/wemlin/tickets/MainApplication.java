/*
 * Application class that, after the base class has set up, listens for the refreshed-document
 * broadcast and supplies the migration procedures whose own checks call for them.
 */
package com.albedor.android.wemlin.tickets;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albedor.android.girders.addon.http.ConfigurableHttpClient;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure.AliasAndTicketsMigrationProcedure2;
import com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure.TileConfigMigrationProcedure;
import com.albedor.android.wemlin.tickets.ui.base.refresh.RefreshBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's application: the migrations from version 1.1 whose data is still there, and the
 * receiver of refreshed documents.
 */
public final class MainApplication extends TicketsApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered with the local broadcast manager, so only broadcasts sent within this process
        // with ConfigurableHttpClient.ACTION_REFRESHED reach RefreshBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(new RefreshBroadcastReceiver(),
                new IntentFilter(ConfigurableHttpClient.ACTION_REFRESHED));
    }

    @Override
    public List<MigrationProcedure> getMigrationProcedures() {
        // Built fresh on each call. Each procedure is added only when its own static check passes,
        // alias and tickets before tile config, so the list may be empty.
        List<MigrationProcedure> procedures = new ArrayList<MigrationProcedure>();
        if (AliasAndTicketsMigrationProcedure2.shouldPerformMigration()) {
            procedures.add(new AliasAndTicketsMigrationProcedure2());
        }
        if (TileConfigMigrationProcedure.shouldMigrate()) {
            procedures.add(new TileConfigMigrationProcedure());
        }
        return procedures;
    }
}
