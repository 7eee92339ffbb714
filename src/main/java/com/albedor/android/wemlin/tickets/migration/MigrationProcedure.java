package com.albedor.android.wemlin.tickets.migration;

/**
 * Super class for all data migration procedures.
 */
public abstract class MigrationProcedure {
	private static final String LOG_TAG = MigrationProcedure.class.getSimpleName();

	private MigrationException migrationException;
	private boolean isRunning = false;
	private boolean isComplete = false;
	private MigrationListener listener;

	/**
	 * Instance constructor.
	 * @param listener - listener associated with this procedure to be notified on important events
	 */
	public MigrationProcedure(MigrationListener listener) {
		this.listener = listener;
	}

	public final MigrationListener getListener() {
		return listener;
	}

	public final MigrationException getMigrationException() {
		return migrationException;
	}

	/**
	 * Runs the procedure; a call while it runs or after a successful run throws
	 * IllegalStateException. A failed run leaves the procedure incomplete.
	 */
	protected final void runInternal() throws MigrationException {
		if (isRunning || isComplete) {
			throw new IllegalStateException("Already running.");
		}
		isRunning = true;
		try {
			run();
			isComplete = true;
		} catch (Exception e) {
			// Every exception from run(), unchecked ones included, is wrapped so callers only need
			// to handle MigrationException.
			throw new MigrationException(e.getMessage(), e);
		} finally {
			isRunning = false;
		}
	}

	public final boolean isComplete() {
		return isComplete;
	}

	public abstract void run() throws Exception;

	public void notifyStatusChange(MigrationService.MigrationStatus migrationStatus, MigrationException e) {
		if (listener != null) {
			this.migrationException = e;
			listener.stateChanged(migrationStatus, this);
		}
	}
}
