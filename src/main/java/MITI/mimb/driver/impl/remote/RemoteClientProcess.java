package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.impl.MimbProcess;
import MITI.mimb.log.MimbLog;
import MITI.mimb.message.Request;
import MITI.mimb.message.Response;
import MITI.mimb.message.file.request.DeleteTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.DeleteTemporaryFileRequest;
import MITI.mimb.message.mimb.request.StopMimbRequest;

import java.io.File;

/**
 * Base class for remote M.I.M.B. process.
 *
 *
 */
public abstract class RemoteClientProcess extends MimbProcess {

	/** client that creates the process */
	private MimbClient client;

	/** oem token */
	private OemToken token;

	/** request options */
	private RequestOptions options;

	/**
	 * Creates the process.
	 *
	 * @param client     client that creates the process
	 * @param session    session calling the process
	 * @param log        log of the process
	 * @param token       oem token (used for remote)
	 * @param options request options
	 */
	protected RemoteClientProcess(MimbClient client, MimbSession session, MimbLog log, OemToken token, RequestOptions options) {
		super(session, log);
		this.client = client;
		this.token = token;
		this.options = options;
	}

	@Override
	public void stop() throws DriverError {
		StopMimbRequest request = new StopMimbRequest();
		request.setSessionId(this.getSession().getSessionId());
		// The stop request is sent for the whole session of this process; its response is ignored.
		this.client.call(request, this.token, this.options);
	}

	/**
	 * Executes a request.
	 *
	 * @param request request
	 *
	 * @return response
	 *
	 * @throws DriverError
	 */
	protected Response call(Request request) throws DriverError {
		// Every request from the process carries the token and options given at construction.
		return this.client.call(request, this.token, this.options);
	}

	/**
	 * Deletes a temporary file or directory from the remote server.
	 *
	 * @param remoteFile to delete
	 *
	 * @throws DriverError
	 */
	protected void delete(RemoteFile remoteFile) throws DriverError {
		// A null handle is ignored, so callers can pass a file that was never created.
		if (remoteFile != null) {
			// Directories and files need different delete requests, chosen by the directory flag
			// of the handle.
			if (remoteFile.isDirectory()) {
				DeleteTemporaryDirectoryRequest request = new DeleteTemporaryDirectoryRequest();
				request.setSessionId(this.getSession().getSessionId());
				request.setFileHandle(remoteFile.getHandle());
				this.client.call(request, this.token, this.options);
			}
			else {
				DeleteTemporaryFileRequest request = new DeleteTemporaryFileRequest();
				request.setSessionId(this.getSession().getSessionId());
				request.setFileHandle(remoteFile.getHandle());
				this.client.call(request, this.token, this.options);
			}
		}
	}


	/**
	 * Downloads a remote temporary file to the local file system.
	 *
	 * @param localFile local file
	 * @param remoteFile remote file handle
	 *
	 * @throws DriverError
	 */
	protected void download(File localFile, RemoteFile remoteFile) throws DriverError {
		// Uses the session id of this process with its own token and options.
		this.client.downloadFile(localFile, remoteFile, this.getSession().getSessionId(), this.token, this.options);
	}
}
