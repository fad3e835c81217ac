/*
 * Runs bridge requests against a remote server through a MimbClient. Before a run starts, it gets
 * an OEM license token and asks the server for a session id. It then replaces file and directory
 * option values in the request with server handles, uploading inputs or creating empty entries for
 * outputs. It sends the rewritten start request and wraps the returned session in a process object
 * that polls the run and later downloads outputs. Bridges returned by getBridge are cached, so
 * processFiles can read their parameter metadata when mapping options.
 */
package MITI.mimb.driver.impl.remote;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeParameter;
import MITI.mimb.bridge.BridgeParameter.OpenMode;
import MITI.mimb.bridge.BridgeParameter.ParameterType;
import MITI.mimb.driver.BridgeConfiguration;
import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.impl.MimbDriverImpl;
import MITI.mimb.driver.impl.MimbProcess;
import MITI.mimb.driver.operation.GenericOperation;
import MITI.mimb.log.MimbLog;
import MITI.mimb.message.Response;
import MITI.mimb.message.mimb.request.BridgeConfig;
import MITI.mimb.message.mimb.request.BridgeOption;
import MITI.mimb.message.mimb.request.BrowseRequest;
import MITI.mimb.message.mimb.request.CreateProcessRequest;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.RunMimbExtendedRequest;
import MITI.mimb.message.mimb.request.RunMimbGenericOperationRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.request.TestRequest;
import MITI.mimb.message.mimb.response.CreateProcessResponse;
import MITI.mimb.message.mimb.response.MimbResponse;
import MITI.mimb.message.mimb.response.StartMimbResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * RemoteMimbDriver is a MimbDriverImpl that runs requests through a MimbClient and spawns RemoteMimbProcess
 * instances.
 */
public class RemoteMimbDriver extends MimbDriverImpl {

    /**
     * Root of each session's remote file tree: bridge directories and browse or operation-output
     * files are created directly under it.
     */
    private static final RemoteFile SESSION_DIR = new RemoteFile("mimb://", true);

    protected MimbClient client;
    protected String oemPartnerToken;
    /**
     * Bridge metadata keyed by id, filled by getBridge and read by processFiles to find
     * transferable file and directory parameters.
     */
    private HashMap<BridgeId, Bridge> bridges;

    public RemoteMimbDriver(String baseUri, String oemPartnerToken) throws DriverError {
	this(new RestClient(baseUri), oemPartnerToken);
    }

    public RemoteMimbDriver(MimbClient client, String oemPartnerToken) {
	this.client = client;
	this.oemPartnerToken = oemPartnerToken;

	this.bridges = new HashMap<>();
    }

    @Override
    public Bridge getBridge(BridgeId bridgeId, RequestOptions requestOptions) throws DriverError {
	// Null results are not cached, so a later lookup for the same id asks again.
	Bridge bridge = super.getBridge(bridgeId, requestOptions);

	if (bridge != null) {
	    bridges.put(bridgeId, bridge);
	}

	return bridge;
    }

    @Override
    protected MimbResponse run(MimbRequest request, RequestOptions requestOptions) throws DriverError {
	// A token is fetched for every call, and any response that is not a MimbResponse becomes null
	// rather than an error.
	Response response = client.call(request, client.getOemLicenseToken(oemPartnerToken, requestOptions),
		requestOptions);

	if (response instanceof MimbResponse) {
	    return (MimbResponse) response;
	}

	return null;
    }

    @Override
    protected RemoteMimbProcess createSession(StartMimbRequest startMimbRequest, RequestOptions requestOptions,
	    MimbLog log) throws DriverError {

	// One token is reused for session creation, file mapping and the start call, so all three
	// steps act under the same license.
	OemToken token = client.getOemLicenseToken(oemPartnerToken, requestOptions);

	// This must come before getRemoteFiles: it stores the server session id in the request, and
	// every upload or create below reads that id.
	createSession(startMimbRequest, token, requestOptions);

	Collection<MimbFile> remoteFiles = getRemoteFiles(startMimbRequest, token, requestOptions);

	// The request sent here already carries remote handles in place of the local paths that were
	// mapped.
	Response response = client.call(startMimbRequest, token, requestOptions);

	if (response instanceof StartMimbResponse) {
	    MimbSession mimbSession = new MimbSession(((StartMimbResponse) response).getSessionId());

	    return createProcess(client, mimbSession, remoteFiles, log, token, requestOptions);
	}

	// Any other response type produces no process for the caller.
	return null;
    }

    private void createSession(StartMimbRequest startMimbRequest, OemToken oemAuthToken,
	    RequestOptions requestOptions) throws DriverError {
	// Asks for a session of the same request type; if the reply is not a CreateProcessResponse,
	// the request keeps whatever session id it already had.
	CreateProcessRequest request = new CreateProcessRequest();
	request.setRequestType(startMimbRequest.getRequestType());

	Response response = client.call(request, oemAuthToken, requestOptions);

	if (response instanceof CreateProcessResponse) {
	    startMimbRequest.setSessionId(((CreateProcessResponse) response).getSessionId());
	}
    }

    protected ArrayList<MimbFile> getRemoteFiles(StartMimbRequest startMimbRequest, OemToken oemAuthToken,
	    RequestOptions requestOptions) throws DriverError {
	String sessionId = startMimbRequest.getSessionId();
	ArrayList<MimbFile> remoteFiles = new ArrayList<MimbFile>();

	// With a local client, bridge options keep their local paths, but the generic operation output
	// path below is still mapped.
	if (!client.isLocal()) {

	    if (startMimbRequest instanceof BrowseRequest) {
		remoteFiles.addAll(processFiles(((BrowseRequest) startMimbRequest).getBridge(), sessionId, oemAuthToken,
			requestOptions));

		// An empty browse path makes processMimbFile return null, so the request's browse file is
		// left as it was.
		MimbFile browseFile = processMimbFile(MimbFile.BROWSE,
			((BrowseRequest) startMimbRequest).getBrowseFile(), sessionId, oemAuthToken, requestOptions);
		if (browseFile != null) {
		    ((BrowseRequest) startMimbRequest).setBrowseFile(browseFile.getRemoteFile().getHandle());
		    remoteFiles.add(browseFile);
		}
	    } else if (startMimbRequest instanceof RunMimbExtendedRequest) {
		remoteFiles.addAll(processFiles(((RunMimbExtendedRequest) startMimbRequest).getImportBridge(), sessionId,
			oemAuthToken, requestOptions));
		remoteFiles.addAll(processFiles(((RunMimbExtendedRequest) startMimbRequest).getExportBridge(), sessionId,
			oemAuthToken, requestOptions));
	    } else if (startMimbRequest instanceof RunMimbGenericOperationRequest) {
		remoteFiles.addAll(processFiles(((RunMimbGenericOperationRequest) startMimbRequest).getImportBridge(),
			sessionId, oemAuthToken, requestOptions));
	    } else if (startMimbRequest instanceof TestRequest) {
		remoteFiles.addAll(processFiles(((TestRequest) startMimbRequest).getBridge(), sessionId, oemAuthToken,
			requestOptions));
	    }
	}

	// This step sits outside the isLocal check, so the operation output path is mapped whether or
	// not the client is local.
	if (startMimbRequest instanceof RunMimbGenericOperationRequest) {
	    MimbFile outputDir = processMimbFile(MimbFile.OPERATION,
		    ((RunMimbGenericOperationRequest) startMimbRequest).getGenericOperationOutputPath(), sessionId,
		    oemAuthToken, requestOptions);

	    if (outputDir != null) {
		((RunMimbGenericOperationRequest) startMimbRequest)
			.setGenericOperationOutputPath(outputDir.getRemoteFile().getHandle());
		remoteFiles.add(outputDir);
	    }
	}

	return remoteFiles;
    }

    protected RemoteMimbProcess createProcess(MimbClient client, MimbSession session,
	    Collection<MimbFile> remoteFiles, MimbLog log, OemToken oemToken, RequestOptions requestOptions) {
	return new RemoteMimbProcess(client, session, remoteFiles, log, oemToken, requestOptions);
    }

    private Collection<MimbFile> processFiles(BridgeConfig bridgeConfig, String sessionId, OemToken oemAuthToken,
	    RequestOptions requestOptions) throws DriverError {
	ArrayList<MimbFile> remoteFiles = new ArrayList<MimbFile>();

	boolean fileParameter = false;

	// A bridge gets a remote directory only if at least one of its options has non-empty client
	// text; otherwise an empty list is returned.
	for (BridgeOption bridgeOption : bridgeConfig.getBridgeOptions()) {
	    if (!bridgeOption.getClientText().isEmpty()) {
		fileParameter = true;
		break;
	    }
	}

	if (fileParameter) {
	    Bridge bridge = bridges.get(bridgeConfig.getBridgeId());

	    if (bridge == null) {
		// This goes through the overriding getBridge, so a successful lookup is cached for later
		// requests.
		bridge = getBridge(bridgeConfig.getBridgeId(), null);
	    }

	    if (bridge != null) {
		RemoteFile bridgeDir = client.createFile(
			new LocalFile(bridgeConfig.getBridgeId().getDirection().name().toLowerCase(), true), SESSION_DIR,
			sessionId, oemAuthToken, requestOptions);

		for (BridgeParameter bridgeParameter : bridge.getBridgeParameters()) {
		    if (bridgeParameter.isTransferable() && (bridgeParameter.getType() == ParameterType.FILE
			    || bridgeParameter.getType() == ParameterType.DIRECTORY)) {
			BridgeOption bridgeOption = bridgeConfig
				.getBridgeOption(bridgeParameter.getBridgeParameterIdentifier());

			// Options that are absent or have an empty value are skipped, so no parameter
			// directory is created for them.
			if (bridgeOption != null && bridgeOption.getValue() != null && !bridgeOption.getValue().isEmpty()) {

			    RemoteFile parameterDir = client.createFile(
				    new LocalFile(bridgeParameter.getBridgeParameterIdentifier(), true), bridgeDir,
				    sessionId, oemAuthToken, requestOptions);

			    OpenMode openMode = bridgeParameter.getOpenMode();

			    // A DEFAULT mode is resolved by bridge direction: an export bridge writes its file
			    // (WRITE), and any other direction reads it (READ).
			    if (openMode == OpenMode.DEFAULT) {
				openMode = bridgeConfig.getBridgeId().getDirection() == Direction.EXPORT ? OpenMode.WRITE
					: OpenMode.READ;
			    }
			    MimbFile mimbFile = new MimbFile(bridgeParameter.getBridgeParameterIdentifier(),
				    new LocalFile(bridgeOption.getValue(),
					    bridgeParameter.getType() == ParameterType.DIRECTORY),
				    openMode);

			    RemoteFile remoteFile = processFile(mimbFile, parameterDir, sessionId, oemAuthToken,
				    requestOptions);

			    // When no remote file results, the option keeps its local value, but the entry is
			    // still listed without a remote file.
			    if (remoteFile != null) {
				mimbFile.setRemoteFile(remoteFile);

				bridgeOption.setValue(remoteFile.getHandle());
			    }

			    remoteFiles.add(mimbFile);
			}
		    }
		}
	    }
	}

	return remoteFiles;
    }

    protected MimbFile processMimbFile(MimbFile mimbFile, String value, String sessionId, OemToken oemAuthToken,
	    RequestOptions requestOptions) throws DriverError {
	if (!value.isEmpty()) {
	    // A new MimbFile is built from the template's parameter id, directory flag and open mode,
	    // so the shared template object is not modified.
	    MimbFile valueFile = new MimbFile(mimbFile.getParameterId(), new LocalFile(value, mimbFile.getLocalFile().isDirectory()), mimbFile.getOpenMode());

	    RemoteFile remoteFile = processFile(valueFile, SESSION_DIR, sessionId, oemAuthToken, requestOptions);

	    if (remoteFile != null) {
		valueFile.setRemoteFile(remoteFile);
		return valueFile;
	    }
	}

	return null;
    }

    private RemoteFile processFile(MimbFile mimbFile, RemoteFile parentFile, String sessionId, OemToken oemAuthToken,
	    RequestOptions requestOptions) throws DriverError {
	// READ always uploads, and READWRITE uploads only if the local file exists. Otherwise
	// READWRITE, like WRITE, creates an empty remote entry for the server to fill; any other mode
	// returns null.
	if (mimbFile.getOpenMode() == OpenMode.READ
		|| (mimbFile.getOpenMode() == OpenMode.READWRITE && mimbFile.getLocalFile().exists())) {

	    return client.uploadFile(mimbFile.getLocalFile().getFile(), parentFile, sessionId, oemAuthToken,
		    requestOptions);
	} else if (mimbFile.getOpenMode() == OpenMode.WRITE || mimbFile.getOpenMode() == OpenMode.READWRITE) {
	    return client.createFile(mimbFile.getLocalFile(), parentFile, sessionId, oemAuthToken, requestOptions);
	}

	return null;
    }

    public MimbSession startGenericOperation(BridgeConfiguration importBridgeConfig, GenericOperation operation,
	    RequestOptions requestOptions, MimbLog log) throws DriverError {

	// This follows the same token, session, file-mapping and start order as createSession, but
	// also keeps the output directory entry and registers the process.
	RunMimbGenericOperationRequest startMimbRequest = buildRequest(new RunMimbGenericOperationRequest(),
		requestOptions, log);
	startMimbRequest.setImportBridge(buildBridge(importBridgeConfig));
	startMimbRequest.setGenericOperatioName(operation.getName());
	startMimbRequest.setGenericOperationOptions(operation.getOptions());

	if (operation.getOutputDir() != null) {
	    startMimbRequest.setGenericOperationOutputPath(operation.getOutputDir().getPath());
	}

	OemToken oemAuthToken = client.getOemLicenseToken(oemPartnerToken, requestOptions);

	createSession(startMimbRequest, oemAuthToken, requestOptions);

	Collection<MimbFile> remoteFiles = getRemoteFiles(startMimbRequest, oemAuthToken, requestOptions);

	MimbFile outputDir = null;

	// This picks the output entry added by getRemoteFiles; outputDir stays null when no output
	// path was set or it could not be mapped.
	for (MimbFile remoteFile : remoteFiles) {
	    if (MimbFile.OPERATION.getParameterId().equals(remoteFile.getParameterId())) {
		outputDir = remoteFile;
	    }
	}

	Response response = client.call(startMimbRequest, oemAuthToken, requestOptions);

	if (response instanceof StartMimbResponse) {
	    MimbSession mimbSession = new MimbSession(((StartMimbResponse) response).getSessionId());

	    GenericOperationProcess genericOperationProcess = new GenericOperationProcess(client, mimbSession, outputDir,
		    log, oemAuthToken, requestOptions);

	    // Registering the process lets getFile find it later by session.
	    mimbSessions.put(genericOperationProcess.getSession(), genericOperationProcess);

	    return genericOperationProcess.start();
	}

	return null;
    }

    public File getFile(MimbSession mimbSession) {
	File file = null;

	// Returns null for an unknown session or for a process not created by startGenericOperation.
	MimbProcess process = mimbSessions.get(mimbSession);
	if (process != null && process instanceof GenericOperationProcess) {
	    file = ((GenericOperationProcess) process).getFile();
	}

	return file;
    }
}
