/*
 * Checks the status a MimbProcess reports over its run. The subclass's runInternal blocks on a
 * latch until the test counts it down or the thread is interrupted, then returns a fixed result.
 * One test releases the latch and expects SUCCESS; the other calls stop and expects both the
 * interruption and ERROR.
 */
package MITI.mimb.driver.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class MimbProcessTest {

	/**
	 * Waits until released or interrupted, then ends with the given result.
	 */
	private static class Waiting extends MimbProcess {
		final CountDownLatch release = new CountDownLatch(1);
		final boolean result;
		volatile boolean interrupted;

		Waiting(boolean result) {
			super(new MimbSession("P"), null);
			this.result = result;
		}

		@Override
		protected boolean runInternal() {
			try {
				release.await();
			}
			catch (InterruptedException ex) {
				// Set before returning so that, after waitFor, the test can see that stop reached
				// this thread.
				interrupted = true;
			}
			return result;
		}
	}

	@Test
	void reportsStatusThroughItsRun() throws Exception {
		Waiting process = new Waiting(true);
		assertEquals(MimbStatus.INVALID, process.getStatus());
		assertEquals("P", process.start().getSessionId());
		assertEquals(MimbStatus.RUNNING, process.getStatus());
		process.release.countDown();
		process.waitFor();
		assertEquals(MimbStatus.SUCCESS, process.getStatus());
	}

	@Test
	void stopInterruptsItsThread() throws Exception {
		Waiting process = new Waiting(false);
		process.start();
		process.stop();
		process.waitFor();
		assertTrue(process.interrupted);
		assertEquals(MimbStatus.ERROR, process.getStatus());
	}
}
