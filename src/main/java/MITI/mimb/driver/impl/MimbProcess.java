package MITI.mimb.driver.impl;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;
import MITI.mimb.log.MimbLog;

/**
 * One engine process of a session, run on a thread of its own.
 */
public abstract class MimbProcess {

	private MimbSession session;
	private MimbLog log;
	private Thread thread;
	private volatile MimbStatus status = MimbStatus.INVALID;

	protected MimbProcess(MimbSession session, MimbLog log) {
		this.session = session;
		this.log = log;
	}

	public MimbSession getSession() {
		return session;
	}

	public MimbLog getLog() {
		return log;
	}

	/**
	 * Runs the process on a new thread and returns its session at once.
	 */
	public MimbSession start() {
		status = MimbStatus.RUNNING;
		thread = new Thread(this::run);
		thread.start();
		return session;
	}

	public void run() {
		status = MimbStatus.RUNNING;
		status = runInternal() ? MimbStatus.SUCCESS : MimbStatus.ERROR;
	}

	/**
	 * @return true when the process succeeded
	 */
	protected abstract boolean runInternal();

	/**
	 * INVALID before the process runs, RUNNING while it runs, then SUCCESS or ERROR.
	 */
	public MimbStatus getStatus() throws DriverError {
		return status;
	}

	public void waitFor() throws DriverError {
		if (thread != null) {
			try {
				thread.join();
			}
			catch (InterruptedException ex) {
				throw new DriverError(ex);
			}
		}
	}

	public void stop() throws DriverError {
		if (thread != null) {
			thread.interrupt();
		}
	}
}
