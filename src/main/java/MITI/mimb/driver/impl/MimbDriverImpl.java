/*
 * Implements the driver operations on top of two abstract hooks: run executes a one-shot request
 * and returns its response, and createSession builds a MimbProcess for a long-running request.
 * Each query method builds a request, calls run, and then either unwraps the expected response
 * type or turns an error response into a DriverError. Start methods register the process in the
 * shared session map before starting it, and status, wait and stop look the session up there. The
 * blocking variants chain start, waitFor and getStatus.
 */
package MITI.mimb.driver.impl;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeSpecification;
import MITI.mimb.driver.BridgeConfiguration;
import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbDriver;
import MITI.mimb.driver.MimbError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.ValidationLevel;
import MITI.mimb.log.MimbLog;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.ErrorResponse;
import MITI.mimb.message.mimb.request.BridgeConfig;
import MITI.mimb.message.mimb.request.BrowseRequest;
import MITI.mimb.message.mimb.request.GetBridgeInformationRequest;
import MITI.mimb.message.mimb.request.GetBridgeListRequest;
import MITI.mimb.message.mimb.request.GetBridgeSpecsRequest;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.RunMimbExtendedRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.request.TestRequest;
import MITI.mimb.message.mimb.response.BridgeInformationResponse;
import MITI.mimb.message.mimb.response.BridgeListResponse;
import MITI.mimb.message.mimb.response.BridgeSpecsResponse;
import MITI.mimb.message.mimb.response.MimbErrorResponse;
import MITI.mimb.message.mimb.response.MimbResponse;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MimbDriverImpl implements MimbDriver {

	/**
	 * Keyed by the session each process reports. start adds entries and this class never removes
	 * them, so a finished session still reports its final status.
	 */
	protected ConcurrentHashMap<MimbSession, MimbProcess> mimbSessions;

	protected MimbDriverImpl() {
		mimbSessions = new ConcurrentHashMap<>();
	}

	@Override
	public Collection<Bridge> getBridgeList(Direction dir, RequestOptions options) throws DriverError {
		GetBridgeListRequest request = buildRequest(new GetBridgeListRequest(), options);
		// Only EXPORT maps to true; any other direction, including null, is sent as an import.
		request.setIsExport(dir == Direction.EXPORT);
		MimbResponse response = run(request, options);
		if (response instanceof BridgeListResponse) {
			return ((BridgeListResponse)response).getBridges();
		}
		else {
			// checkError throws for the two error response types; any other unexpected response
			// returns from it normally, and the method then returns null.
			checkError(response);
		}
		return null;
	}

	@Override
	public BridgeSpecification getBridgeSpecification(BridgeId id, RequestOptions options) throws DriverError {
		GetBridgeSpecsRequest request = buildRequest(new GetBridgeSpecsRequest(), options);
		// The id is split into its raw identifier and an export flag, whereas getBridge passes the
		// whole BridgeId.
		request.setBridgeId(id.getId());
		request.setExport(id.getDirection() == Direction.EXPORT);
		MimbResponse response = run(request, options);
		if (response instanceof BridgeSpecsResponse) {
			return ((BridgeSpecsResponse)response).getBridgeSpec(id);
		}
		else {
			checkError(response);
		}
		return null;
	}

	@Override
	public Bridge getBridge(BridgeId id, RequestOptions options) throws DriverError {
		GetBridgeInformationRequest request = buildRequest(new GetBridgeInformationRequest(), options);
		request.setBridgeId(id);
		MimbResponse response = run(request, options);
		if (response instanceof BridgeInformationResponse) {
			return ((BridgeInformationResponse)response).getBridge();
		}
		else {
			checkError(response);
		}
		return null;
	}

	/**
	 * An ErrorResponse throws the MimbError it carries, or a generic DriverError when it carries
	 * none. A MimbErrorResponse becomes a DriverError with its message. Any other response returns
	 * normally, which callers treat as having no result.
	 */
	protected void checkError(MimbResponse response) throws DriverError {
		if (response instanceof ErrorResponse) {
			MimbError error = ((ErrorResponse)response).getError();
			if (error != null) {
				throw error;
			}
			throw new DriverError("Failed with no error");
		}
		else if (response instanceof MimbErrorResponse) {
			throw new DriverError(((MimbErrorResponse)response).getErrorMessage());
		}
	}

	@Override
	public MimbStatus getStatus(MimbSession session) throws DriverError {
		// A session not in the map gives INVALID. A null session is rejected by ConcurrentHashMap
		// with a NullPointerException.
		MimbProcess thread = mimbSessions.get(session);
		if (thread != null) {
			return thread.getStatus();
		}
		return MimbStatus.INVALID;
	}

	@Override
	public void waitFor(MimbSession session) throws DriverError {
		// Unknown sessions return at once, so only getStatus tells them apart from finished ones.
		MimbProcess thread = mimbSessions.get(session);
		if (thread != null) {
			thread.waitFor();
		}
	}

	@Override
	public void stop(MimbSession session) throws DriverError {
		// Unknown sessions are ignored silently.
		MimbProcess thread = mimbSessions.get(session);
		if (thread != null) {
			thread.stop();
		}
	}

	@Override
	public MimbSession startBrowse(
			BridgeConfiguration configuration,
			String browseParameterIdentifier,
			File outputFile,
			RequestOptions options,
			MimbLog log)
			throws DriverError {
		// The log only supplies the request's log level here. outputFile must not be null because
		// its path is read directly.
		BrowseRequest request = buildRequest(new BrowseRequest(), options, log);
		request.setBridge(buildBridge(configuration));
		request.setBrowseParameterIdentifier(browseParameterIdentifier);
		request.setBrowseFile(outputFile.getPath());
		return start(request, options, log);
	}

	@Override
	public boolean browse(
			BridgeConfiguration configuration,
			String browseParameterIdentifier,
			File outputFile,
			RequestOptions options,
			MimbLog log)
			throws DriverError {
		// Blocks until the session ends and reports success only for SUCCESS; any other final
		// status, including INVALID, gives false.
		MimbSession session = startBrowse(configuration, browseParameterIdentifier, outputFile, options, log);
		waitFor(session);
		return getStatus(session) == MimbStatus.SUCCESS;
	}

	@Override
	public MimbSession startTest(BridgeConfiguration configuration, RequestOptions options, MimbLog log) throws DriverError {
		TestRequest request = buildRequest(new TestRequest(), options, log);
		request.setBridge(buildBridge(configuration));
		return start(request, options, log);
	}

	@Override
	public boolean test(BridgeConfiguration configuration, RequestOptions options, MimbLog log) throws DriverError {
		MimbSession session = startTest(configuration, options, log);
		waitFor(session);
		return getStatus(session) == MimbStatus.SUCCESS;
	}

	@Override
	public MimbSession startRun(
			BridgeConfiguration importConfiguration,
			BridgeConfiguration exportConfiguration,
			RequestOptions options,
			MimbLog log) throws DriverError {
		// Both configurations go into one request, so the import and export bridges are driven by
		// a single session.
		RunMimbExtendedRequest request = buildRequest(new RunMimbExtendedRequest(), options, log);
		request.setImportBridge(buildBridge(importConfiguration));
		request.setExportBridge(buildBridge(exportConfiguration));
		return start(request, options, log);
	}

	@Override
	public boolean run(
			BridgeConfiguration importConfiguration,
			BridgeConfiguration exportConfiguration,
			RequestOptions options,
			MimbLog log)
					throws DriverError {
		MimbSession session = startRun(importConfiguration, exportConfiguration, options, log);
		waitFor(session);
		return getStatus(session) == MimbStatus.SUCCESS;
	}

	/**
	 * Copies only the language. With null options this method leaves the language unset.
	 */
	protected <R extends MimbRequest> R buildRequest(R request, RequestOptions options) {
		if (options != null) {
			request.setLanguage(options.getLang());
		}
		return request;
	}

	/**
	 * For session requests, a missing validation level becomes BASIC and a missing log means INFO.
	 * With null options neither the language nor the validation level is set, but the log level
	 * always is.
	 */
	protected <R extends StartMimbRequest> R buildRequest(R request, RequestOptions options, MimbLog log) {
		if (options != null) {
			request.setLanguage(options.getLang());
			request.setValidationLevel(options.getValidationLevel() != null ? options.getValidationLevel() : ValidationLevel.BASIC);
		}
		request.setLogLevel(log != null ? log.getLevel() : MimbLogLevel.INFO);
		return request;
	}
		
	/**
	 * Each option value is passed as the value and again as a third argument when the
	 * configuration says files are local; otherwise the third argument is an empty string. For
	 * example, option ("path", "a.xml") gives ("path", "a.xml", "a.xml") for local files and
	 * ("path", "a.xml", "") otherwise.
	 */
	protected BridgeConfig buildBridge(BridgeConfiguration configuration) {
		BridgeConfig bridge = new BridgeConfig();
		bridge.setBridgeId(configuration.getBridgeId());
		bridge.setBridgeDisplayName(configuration.getBridgeDisplayName());
		for (Map.Entry<String, String> option : configuration.getBridgeOptions().entrySet()) {
			bridge.addBridgeOption(
					option.getKey(),
					option.getValue(),
					configuration.isAreFilesLocal() ? option.getValue() : "");
		}
		return bridge;
	}

	/**
	 * Must return the response once the request is done, because the query methods inspect it
	 * right after the call.
	 */
	protected abstract MimbResponse run(MimbRequest request, RequestOptions options) throws DriverError;

	/**
	 * The process is registered under its own session before it starts, so status calls made right
	 * after start already find it. A null process from createSession yields a null session.
	 */
	private MimbSession start(StartMimbRequest request, RequestOptions options, MimbLog log) throws DriverError {
		MimbProcess thread = createSession(request, options, log);
		if (thread != null) {
			mimbSessions.put(thread.getSession(), thread);
			return thread.start();
		}
		return null;
	}

	/**
	 * Builds the process without starting it; start registers it and then starts it.
	 */
	protected abstract MimbProcess createSession(StartMimbRequest request, RequestOptions options, MimbLog log) throws DriverError;

}
