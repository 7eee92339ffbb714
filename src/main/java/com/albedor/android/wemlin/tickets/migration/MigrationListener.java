/*
 * Callback that receives a procedure together with its new MigrationService.MigrationStatus on
 * each change.
 */
package com.albedor.android.wemlin.tickets.migration;

/** Told when a migration procedure changes its state. */
public interface MigrationListener {

    void stateChanged(MigrationService.MigrationStatus status, MigrationProcedure procedure);
}
