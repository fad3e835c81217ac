package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.log.MimbLog;

import java.util.Collection;

/**
 * Implements an asynchronous driver to execute remote M.I.M.B. processes.
 *
 *
 */
public class AsyncMimbDriver extends RemoteMimbDriver {

	/**
	 * Creates the driver from a remote M.I.M.B. server URL.
	 *
	 * @param serverUrl
	 * @param oemToken
	 * @throws DriverError
	 */
	public AsyncMimbDriver(String serverUrl, String oemToken) throws DriverError {
		super(serverUrl, oemToken);
	}

	@Override
	protected RemoteMimbProcess createProcess(
									MimbClient         mimbClient,      // in - client that creates the process
									MimbSession        session,         // in - session calling the process
									Collection<MimbFile> files,         // in - local files required by the process
									MimbLog            log,             // in - log of the process
									OemToken           oemToken,        // in - oem token (used for remote)
									RequestOptions     requestOptions)  // in - request options
	{
		// Returns an AsyncMimbProcess, so start() hands back the session at once and the caller
		// then polls getStatus() or blocks in waitFor().
		return new AsyncMimbProcess(mimbClient, session, files, log, oemToken, requestOptions);
	}
}
