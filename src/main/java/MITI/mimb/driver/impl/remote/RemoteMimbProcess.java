/*
 * Follows one remote run to its end. It repeatedly sends status requests, relays the returned log
 * events into the local log, and stops once the run has ended and no log lines are pending. It
 * then downloads the files the run wrote back to their local paths. The return value reports
 * whether the run and those downloads succeeded.
 */
package MITI.mimb.driver.impl.remote;

import MITI.mimb.bridge.BridgeParameter;
import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.log.MimbLog;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.message.Response;
import MITI.mimb.message.mimb.request.GetMimbExecutionStatusRequest;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;

import java.util.Collection;

/**
 * RemoteMimbProcess extends RemoteClientProcess to poll GetMimbExecutionStatusRequest until the run ends and then
 * download the written files.
 */
public class RemoteMimbProcess extends RemoteClientProcess {

    /**
     * Files mapped for this session; only WRITE and READWRITE entries are downloaded after the
     * run.
     */
    private Collection<MimbFile> remoteFiles;

    RemoteMimbProcess(MimbClient client, MimbSession session, Collection<MimbFile> remoteFiles, MimbLog log,
	    OemToken oemToken, RequestOptions requestOptions) {
	super(client, session, log, oemToken, requestOptions);

	this.remoteFiles = remoteFiles;
    }

    @Override
    protected boolean runInternal() {

	GetMimbExecutionStatusRequest statusRequest = new GetMimbExecutionStatusRequest();
	statusRequest.setSessionId(getSession().getSessionId());
	// The log's line count sets the maximum lines per poll; without a log, zero is sent.
	statusRequest.setMaxLogLines(getLog() != null ? getLog().getLineCount() : 0);

	boolean success = false;

	boolean processing = true;
	while (processing) {
	    try {
		Response response = call(statusRequest);

		if (response instanceof GetMimbExecutionStatusResponse) {
		    GetMimbExecutionStatusResponse statusResponse = (GetMimbExecutionStatusResponse) response;

		    if (!statusResponse.isRunning()) {
			success = statusResponse.isSuccessful();

			// After the run ends, polling continues only to drain remaining log lines, and only if
			// a log exists.
			processing = getLog() != null && statusResponse.isHasMoreLines();
		    }

		    if (getLog() != null) {
			for (MimbLogEvent logEvent : statusResponse.getLogEvents()) {
			    getLog().printEvent(logEvent);
			}
		    }

		    try {
			// The 500 ms pause happens only after an empty batch, so a backlog of log events is
			// fetched without delay.
			if (processing && statusResponse.getLogEvents().isEmpty()) {
			    Thread.sleep(500);
			}
			continue;
		    } catch (InterruptedException e) {
		    }
		}

	    } catch (DriverError e) {
		// A failed poll ends the loop, and success keeps whatever value an earlier poll recorded.
		e.printStackTrace();
	    }
	    // unexpected response, error or interruption ends the polling
	    break;
	}

	// Written files (WRITE or READWRITE) are downloaded only on success, except BACKUP, which is
	// fetched whatever the outcome. A download error is printed and fails the run.
	for (MimbFile remoteFile : remoteFiles) {
	    if ((success || MimbFile.BACKUP.getParameterId().equals(remoteFile.getParameterId()))
		    && (remoteFile.getOpenMode() == BridgeParameter.OpenMode.READWRITE
			    || remoteFile.getOpenMode() == BridgeParameter.OpenMode.WRITE)) {
		try {
		    download(remoteFile.getLocalFile().getFile(), remoteFile.getRemoteFile());
		} catch (DriverError e) {
		    e.printStackTrace();
		    success = false;
		}
	    }
	}

	return success;
    }
}
