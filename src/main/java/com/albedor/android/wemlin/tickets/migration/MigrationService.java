/*
 * Collects migration procedures and runs them one after another in the order they were registered.
 * Each outcome is reported first to the procedure's own listener and then to every global
 * listener. Both lists are created on the first add, so with nothing registered
 * runRegisteredMigrations does nothing. The first procedure that throws stops the loop: later
 * procedures are not run, and the failure is rethrown wrapped in a new MigrationException.
 */
package com.albedor.android.wemlin.tickets.migration;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Service used for running migration procedures.
 */
public class MigrationService {
	private static final String LOG_TAG = MigrationService.class.getSimpleName();
	public static enum MigrationStatus {
		COMPLETE,
		COMPLETE_WITH_ERROR,
		FAILED
	}
	
	private List<MigrationProcedure> migrationProcedures;
	private List<MigrationListener> globalListeners;
	private boolean isRunningMigrations = false;
	private Logger log;
	
	public MigrationService(Logger log) {
		this.log = log;
	}
	
	/**
	 * Register new migration procedure.
	 */
	public void registerMigrationProcedure(final MigrationProcedure migrationProcedure) {
		Preconditions.checkNotNull(migrationProcedure);
		// Created on the first registration, so a null list means no procedure was ever
		// registered.
		if (migrationProcedures == null) {
			migrationProcedures = new ArrayList<MigrationProcedure>();
		}
		migrationProcedures.add(migrationProcedure);
	}
	
	public void runRegisteredMigrations() throws MigrationException {
		if (migrationProcedures != null) {
			// Checked only when procedures exist, so with none registered the call returns without
			// setting the running flag.
			if (isRunningMigrations) {
				throw new IllegalStateException("Already running migrations.");
			}
			isRunningMigrations = true;
			runMigrationsInternal();
		}
	}
	
	private void runMigrationsInternal() throws MigrationException {
		// A procedure's listener is notified before the global listeners, for success and for
		// failure alike.
		for (MigrationProcedure p : migrationProcedures) {
			try {
				p.runInternal();
				p.notifyStatusChange(MigrationStatus.COMPLETE, null);
				notifyListeners(p, MigrationStatus.COMPLETE, null);
			} catch (MigrationException e) {
				// runInternal marks the procedure complete only when its run succeeded, so
				// isComplete() decides which status is reported here.
				p.notifyStatusChange(p.isComplete() ? MigrationStatus.COMPLETE_WITH_ERROR : MigrationStatus.FAILED, e);
				notifyListeners(p, p.isComplete() ? MigrationStatus.COMPLETE_WITH_ERROR : MigrationStatus.FAILED, e);
				// Rethrowing here leaves every procedure after the failing one unrun.
				throw new MigrationException(e.getLocalizedMessage(), e);
			}
		}
	}

	private void notifyListeners(MigrationProcedure p, MigrationStatus status, Exception e) {
		if (globalListeners != null) {
			for (MigrationListener l : globalListeners) {
				l.stateChanged(status, p);
			}
		}
	}

	/**
	 * True only when at least one procedure was registered; false while the list is still null.
	 */
	public boolean shouldPerformMigration() {
		return migrationProcedures != null && migrationProcedures.size() > 0;
	}

	public void addGlobalMigrationListener(MigrationListener listener) {
		if (globalListeners == null) {
			globalListeners = new ArrayList<MigrationListener>();
		}
		// No duplicate check, so a listener added twice is notified twice per status change.
		globalListeners.add(listener);
	}
}
