/*
 * Serves requests by launching the MIMB script under a home directory as a local child process for
 * each request. One-shot requests run synchronously in the calling thread through run. Session
 * requests get a LocalMimbProcess that the base class registers and starts, and each process takes
 * a fresh session name from a counter shared by the driver.
 */
package MITI.mimb.driver.impl.local;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.impl.MimbDriverImpl;
import MITI.mimb.log.MimbLog;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.response.MimbResponse;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalMimbDriver extends MimbDriverImpl {

	private File mimbHome;
	private String oemPartnerToken;
	private AtomicInteger pid;

	public LocalMimbDriver(File mimbHome, String oemPartnerToken) throws DriverError {
		super();
		this.mimbHome = mimbHome;
		this.oemPartnerToken = oemPartnerToken;
		this.pid = new AtomicInteger(0);
		// Fails fast when the platform script is not a regular file under mimbHome.
		File mimb = LocalMimbProcess.getFile(mimbHome);
		if (!mimb.isFile()) {
			throw new DriverError("Invalid MIMB home directory");
		}
	}

	@Override
	protected MimbResponse run(MimbRequest request, RequestOptions options) throws DriverError {
		// Runs in the calling thread with no log. Null options give no troubleshooting directory.
		LocalMimbProcess proc = new LocalMimbProcess(mimbHome, oemPartnerToken, request, createSession(), null, options != null ? options.getTroubleShootingDirectory() : null);
		proc.run();
		return proc.getResponse();
	}

	@Override
	protected LocalMimbProcess createSession(StartMimbRequest request, RequestOptions options, MimbLog log) throws DriverError {
		return new LocalMimbProcess(mimbHome, oemPartnerToken, request, createSession(), log, options != null ? options.getTroubleShootingDirectory() : null);
	}

	private MimbSession createSession() {
		// incrementAndGet keeps names unique across threads, giving MIMB-1, MIMB-2 and so on.
		return new MimbSession("MIMB-" + pid.incrementAndGet());
	}
}
