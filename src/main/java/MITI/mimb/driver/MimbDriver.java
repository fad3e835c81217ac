/*
 * Contract for talking to a bridge engine. Lookup calls return bridges, one bridge or its
 * specification by direction or id. Browse, test and run each come as a start method that returns
 * a session and as a blocking method that returns a success flag. getStatus, waitFor and stop act
 * on a session that a start method returned, and every method may throw DriverError.
 */
package MITI.mimb.driver;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeSpecification;
import MITI.mimb.log.MimbLog;

import java.io.File;
import java.util.Collection;

/**
 * Asks a bridge engine for its bridges, and has it test, browse and run them. The start methods
 * return at once with a session; the others block until the engine is done.
 */
public interface MimbDriver {

	Collection<Bridge> getBridgeList(Direction dir, RequestOptions options) throws DriverError;

	BridgeSpecification getBridgeSpecification(BridgeId id, RequestOptions options) throws DriverError;

	Bridge getBridge(BridgeId id, RequestOptions options) throws DriverError;

	/**
	 * Takes a session from startBrowse, startTest or startRun and reports its state without
	 * blocking.
	 */
	MimbStatus getStatus(MimbSession session) throws DriverError;

	void waitFor(MimbSession session) throws DriverError;

	void stop(MimbSession session) throws DriverError;

	MimbSession startBrowse(BridgeConfiguration configuration, String browseParameterIdentifier, File outputFile, RequestOptions options, MimbLog log) throws DriverError;

	boolean browse(BridgeConfiguration configuration, String browseParameterIdentifier, File outputFile, RequestOptions options, MimbLog log) throws DriverError;

	MimbSession startTest(BridgeConfiguration configuration, RequestOptions options, MimbLog log) throws DriverError;

	boolean test(BridgeConfiguration configuration, RequestOptions options, MimbLog log) throws DriverError;

	/**
	 * Takes the import side's configuration first and the export side's second, as MimbExample
	 * passes FileImport then FileExport.
	 */
	MimbSession startRun(BridgeConfiguration importConfiguration, BridgeConfiguration exportConfiguration, RequestOptions options, MimbLog log) throws DriverError;

	boolean run(BridgeConfiguration importConfiguration, BridgeConfiguration exportConfiguration, RequestOptions options, MimbLog log) throws DriverError;
}
