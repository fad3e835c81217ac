/*
 * Checks that requests and responses survive serialising with toXml and parsing back with fromXml,
 * by comparing fields before and after. The two roundTrip helpers also assert that the parsed
 * object is an instance of the original's class. The cases are the start requests with their
 * bridge configurations and options, and an error response carrying a chain of causes. They also
 * include a nested temporary file list, an execution status with escaped log text, and a bridge
 * list.
 */
package MITI.mimb.message;

import static org.junit.jupiter.api.Assertions.*;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.driver.MimbError;
import MITI.mimb.driver.ValidationLevel;
import MITI.mimb.driver.operation.GenericOperationOption;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse.FileItem;
import MITI.mimb.message.mimb.request.*;
import MITI.mimb.message.mimb.response.BridgeListResponse;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Messages through toXml and back through fromXml. */
class MessageTest {

	@SuppressWarnings("unchecked")
	private static <R extends Request> R roundTrip(R request) throws Exception {
		// The cast is unchecked because getClass only yields a class of some Request subtype;
		// assertInstanceOf has already checked the object against it.
		return (R)assertInstanceOf(request.getClass(), Request.fromXml(request.toXml()));
	}

	@SuppressWarnings("unchecked")
	private static <R extends Response> R roundTrip(R response) throws Exception {
		return (R)assertInstanceOf(response.getClass(), Response.fromXml(response.toXml()));
	}

	private static BridgeConfig bridge(String id, Direction direction) {
		BridgeConfig bridge = new BridgeConfig();
		bridge.setBridgeId(new BridgeId(id, direction));
		return bridge;
	}

	private static FileItem item(String name, boolean directory, FileItem... children) {
		FileItem item = new FileItem();
		item.name = name;
		// Handle and size are derived from the arguments: the name out gives the handle h-out.
		// Files get size 42 and null children, while folders get 0 and a children list.
		item.fileHandle = "h-" + name;
		item.isDirectory = directory;
		item.size = directory ? 0 : 42;
		item.children = directory ? new ArrayList<>(List.of(children)) : null;
		return item;
	}

	@Test
	void startRequests() throws Exception {
		RunMimbGenericOperationRequest run = new RunMimbGenericOperationRequest();
		run.setImportBridge(bridge("import.a", Direction.IMPORT));
		// The arguments are the identifier, the value and the client text, and the value and
		// client text are both checked after the trip.
		run.getImportBridge().addBridgeOption("File", "model.xml", "local.xml");
		run.setGenericOperatioName("Compare");
		GenericOperationOption option = new GenericOperationOption("Mode");
		option.addValue("k1", "v1");
		option.addValue("k2", "v2");
		// Two values on one option check that the value map keeps each key; k2 is read back.
		run.setGenericOperationOptions(List.of(option));
		run.setLogLevel(MimbLogLevel.ERROR);
		run = roundTrip(run);
		assertEquals("Compare", run.getGenericOperatioName());
		assertEquals(1, run.getGenericOperationOptions().size());
		assertEquals("Mode", run.getGenericOperationOptions().get(0).getName());
		assertEquals("v2", run.getGenericOperationOptions().get(0).getValues().get("k2"));
		assertEquals(new BridgeId("import.a", Direction.IMPORT), run.getImportBridge().getBridgeId());
		assertEquals("model.xml", run.getImportBridge().getBridgeOption("File").getValue());
		assertEquals("local.xml", run.getImportBridge().getBridgeOption("File").getClientText());
		assertEquals(MimbLogLevel.ERROR, run.getLogLevel());
		// No session id was set, so none may appear after parsing.
		assertNull(run.getSessionId());

		TestRequest test = new TestRequest();
		test.setBridge(bridge("import.b", Direction.IMPORT));
		// This option comes back under the id Multiple threads, so parsing maps Worker Threads to
		// another name while keeping its value 4.
		test.getBridge().addBridgeOption("Worker Threads", "4", "");
		test.setSessionId("s1");
		test.setValidationLevel(ValidationLevel.FULL);
		test = roundTrip(test);
		assertNull(test.getBridge().getBridgeOption("Worker Threads"));
		assertEquals("4", test.getBridge().getBridgeOption("Multiple threads").getValue());
		assertEquals("s1", test.getSessionId());
		assertEquals(ValidationLevel.FULL, test.getValidationLevel());

		BrowseRequest browse = new BrowseRequest();
		browse.setBridge(bridge("import.c", Direction.IMPORT));
		browse.setBrowseParameterIdentifier("Database");
		browse.setBrowseFile("browse.xml");
		browse = roundTrip(browse);
		assertEquals("import.c", browse.getBridge().getBridgeId().getId());
		assertEquals("Database", browse.getBrowseParameterIdentifier());
		assertEquals("browse.xml", browse.getBrowseFile());

		RunMimbExtendedRequest extended = new RunMimbExtendedRequest();
		extended.setImportBridge(bridge("import.d", Direction.IMPORT));
		extended.setExportBridge(bridge("export.e", Direction.EXPORT));
		extended.getExportBridge().addBridgeOption("File", "target.xml", "");
		extended = roundTrip(extended);
		assertEquals(new BridgeId("import.d", Direction.IMPORT), extended.getImportBridge().getBridgeId());
		assertEquals(new BridgeId("export.e", Direction.EXPORT), extended.getExportBridge().getBridgeId());
		assertEquals("target.xml", extended.getExportBridge().getBridgeOption("File").getValue());
	}

	@Test
	void fault() throws Exception {
		// Three errors linked by setCause, the top two with stack lines. This checks that the
		// whole chain and each level's lines are written and read back, ending with a null cause
		// below root.
		MimbError error = new MimbError("top");
		error.setFaultCode("Server");
		error.setFaultString("It failed");
		error.setStackTraceLines(List.of("at a", "at b"));
		MimbError middle = new MimbError("middle");
		middle.setStackTraceLines(List.of("at c"));
		middle.setCause(new MimbError("root"));
		error.setCause(middle);
		ErrorResponse response = new ErrorResponse();
		response.setError(error);

		MimbError back = roundTrip(response).getError();
		assertEquals("top", back.getMessage());
		assertEquals("Server", back.getFaultCode());
		assertEquals("It failed", back.getFaultString());
		assertEquals(List.of("at a", "at b"), back.getStackTraceLines());
		assertEquals("middle", back.getCause().getMessage());
		assertEquals(List.of("at c"), back.getCause().getStackTraceLines());
		assertEquals("root", back.getCause().getCause().getMessage());
		assertNull(back.getCause().getCause().getCause());

		// the detail element is optional
		MimbError bare = ((ErrorResponse)Response.fromXml("<Message><Fault><faultcode>Client</faultcode><faultstring>Bad</faultstring></Fault></Message>")).getError();
		// With no detail element there is no message to read, so the parsed error gets Unknown
		// error, while its fault string still comes from faultstring.
		assertEquals("Unknown error", bare.getMessage());
		assertEquals("Bad", bare.getFaultString());
	}

	@Test
	void responses() throws Exception {
		ListTemporaryFilesResponse list = new ListTemporaryFilesResponse();
		// Three levels deep: out holds sub, which holds deep.txt, beside a.txt; child order must
		// be kept, since sub is read at index 0.
		list.getFiles().add(item("out", true, item("sub", true, item("deep.txt", false)), item("a.txt", false)));
		list = roundTrip(list);
		FileItem out = list.getFiles().get(0);
		assertTrue(out.isDirectory);
		assertEquals(2, out.children.size());
		FileItem sub = out.children.get(0);
		assertEquals("sub", sub.name);
		FileItem deep = sub.children.get(0);
		assertEquals("deep.txt", deep.name);
		assertEquals(42, deep.size);

		GetMimbExecutionStatusResponse status = new GetMimbExecutionStatusResponse();
		status.setRunning(true);
		status.setHasMoreLines(true);
		status.getLogEvents().add(new MimbLogEvent(MimbLogLevel.INFO, "Started"));
		// The < and & in the message check that log text is escaped in the XML and restored on
		// parsing.
		status.getLogEvents().add(new MimbLogEvent(MimbLogLevel.ERROR, "Broken <tag> & more"));
		status = roundTrip(status);
		assertTrue(status.isRunning());
		// Successful was never set, so it parses as false.
		assertFalse(status.isSuccessful());
		assertTrue(status.isHasMoreLines());
		assertEquals(2, status.getLogEvents().size());
		assertEquals(MimbLogLevel.ERROR, status.getLogEvents().get(1).getLevel());
		assertEquals("Broken <tag> & more", status.getLogEvents().get(1).getMessage());

		Bridge bridge = new Bridge(new BridgeId("export.f", Direction.EXPORT));
		bridge.setDisplayName("Export F");
		BridgeListResponse bridges = new BridgeListResponse();
		bridges.setBridges(List.of(bridge));
		Bridge back = roundTrip(bridges).getBridges().iterator().next();
		assertEquals(new BridgeId("export.f", Direction.EXPORT), back.getBridgeId());
		assertEquals("Export F", back.getDisplayName());
		// No description was set, and it comes back null rather than empty.
		assertNull(back.getDescription());

		// An empty string parses to null rather than throwing.
		assertNull(Response.fromXml(""));
	}
}
