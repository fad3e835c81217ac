package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.log.MimbLog;
import MITI.mimb.message.Response;
import MITI.mimb.message.mimb.request.GetMimbExecutionStatusRequest;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;

import java.util.Collection;

/**
 * Represents a running remote M.I.M.B. process.
 *
 *
 */
public class AsyncMimbProcess extends RemoteMimbProcess {

	/**
	 * Creates the process.
	 *
	 * @param mimbClient     client that creates the process
	 * @param session        session calling the process
	 * @param files          local files required by the process
	 * @param log            log of the process
	 * @param oemToken       oem token (used for remote)
	 * @param requestOptions request options
	 */
	AsyncMimbProcess(MimbClient mimbClient, MimbSession session, Collection<MimbFile> files, MimbLog log, OemToken oemToken, RequestOptions requestOptions) {
		super(mimbClient, session, files, log, oemToken, requestOptions);
	}

	@Override
	public MimbStatus getStatus() throws DriverError {
		MimbStatus status = super.getStatus();
		// The server is asked only while the base class reports INVALID; any other status from the
		// base class is returned unchanged.
		if (status == MimbStatus.INVALID) {
			GetMimbExecutionStatusRequest request = new GetMimbExecutionStatusRequest();
			request.setSessionId(getSession().getSessionId());
			// Zero log lines: this call needs only the running and success flags, not log events.
			request.setMaxLogLines(0);

			Response response = call(request);
			if (response instanceof GetMimbExecutionStatusResponse) {
				GetMimbExecutionStatusResponse statusResponse = (GetMimbExecutionStatusResponse) response;

				//
				// Get the status of the process
				//

				if (!statusResponse.isRunning()) {
					// While the server still reports running, or the reply is of another type,
					// INVALID is returned.
					status = (statusResponse.isSuccessful() ? MimbStatus.SUCCESS : MimbStatus.ERROR);
				}
			}
		}
		return status;
	}

	/* (non-Javadoc)
     * @see MITI.mimb.driver.impl.MimbProcess#start()
	 */
	@Override
	public MimbSession start() {
		// Runs nothing here and returns the session at once; the blocking work happens in
		// waitFor().
		return super.getSession();
	}

	/* (non-Javadoc)
	 * @see MITI.mimb.driver.impl.MimbProcess#waitFor()
	 */
	@Override
	public void waitFor() throws DriverError {
		// run() is entered only while the base status is INVALID.
		if (super.getStatus() == MimbStatus.INVALID) {
			this.run();
		}
	}
}
