/*
 * Exercises RemoteMimbDriver and AsyncMimbDriver over HTTP against one StandInServer, which is
 * started once for the whole class with its own root folder, plus an HTTPS server built from a
 * keystore that keytool makes. The tests cover catalogue queries, test, run, browse and stop. They
 * also cover generic operations, whose result files are fetched one at a time with getFile, and
 * moving files to and from a server the client treats as non-local. The last group checks how
 * faults and HTTP errors become exceptions. onServer searches the server's root folder to tell
 * whether a file was left there.
 */
package MITI.mimb.driver.impl.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeParameter.OpenMode;
import MITI.mimb.driver.BridgeConfiguration;
import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.Fixture;
import MITI.mimb.driver.MimbError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.operation.GenericOperation;
import MITI.mimb.driver.operation.GenericOperationOption;
import MITI.mimb.log.MimbLogLevel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandInServer;

class RemoteMimbDriverTest {

	/**
	 * Static so the single server started in startServer can be rooted here; every test shares it.
	 */
	@TempDir
	static File serverRoot;
	private static StandInServer server;
	private static String url;

	@TempDir
	File tmp;
	private Fixture fixture;
	private RemoteMimbDriver driver;
	private final RequestOptions options = new RequestOptions();

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 is passed and the actual port is read back from getPort to build the URL; with no
		// keystore or password the server speaks plain HTTP.
		server = new StandInServer(0, serverRoot, null, null);
		url = "http://localhost:" + server.getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void setUp() throws Exception {
		fixture = new Fixture(tmp);
		driver = new RemoteMimbDriver(url, "token");
	}

	private static boolean onServer(String name) throws Exception {
		// The stream from Files.walk holds the directory open, hence the try-with-resources; it
		// matches the name at any depth below the root.
		try (Stream<Path> paths = Files.walk(serverRoot.toPath())) {
			return paths.anyMatch(path -> path.getFileName().toString().equals(name));
		}
	}

	@Test
	void getsBridgesInformationAndSpecification() throws Exception {
		assertEquals("FileExport", driver.getBridgeList(Direction.EXPORT, options).iterator().next().getBridgeId().getId());
		assertEquals(OpenMode.DEFAULT, driver.getBridge(Fixture.FILE_EXPORT, options).getBridgeParameter("File").getOpenMode());
		assertTrue(driver.getBridgeSpecification(Fixture.FILE_IMPORT, options).getSpecification().contains("Directory (DIRECTORY, mandatory)"));
	}

	@Test
	void testsRunsAndBrowses() throws Exception {
		assertTrue(driver.test(fixture.importConfig(fixture.models, ""), options, fixture.log));
		// A missing Directory fails the test remotely just as it does locally, and the ERROR event
		// still reaches the caller's log.
		assertFalse(driver.test(fixture.importConfig(new File(tmp, "missing"), ""), options, fixture.log));
		assertTrue(fixture.logged(MimbLogLevel.ERROR, "Parameter Directory"));

		File out = new File(tmp, "out.xml");
		assertTrue(driver.run(fixture.importConfig(fixture.models, "b.xml"), fixture.exportConfig(out), options, fixture.log));
		assertEquals("<b/>", Files.readString(out.toPath()));
		// three events of the run, fetched two a poll: the last one comes too
		assertTrue(fixture.logged(MimbLogLevel.INFO, "Exported the model"));

		File browse = new File(tmp, "browse.txt");
		assertTrue(driver.browse(fixture.importConfig(fixture.models, ""), "Model", browse, options, fixture.log));
		assertEquals(List.of("a.xml", "b.xml"), Files.readAllLines(browse.toPath()));
		// Delay cannot be browsed, so browse returns false.
		assertFalse(driver.browse(fixture.importConfig(fixture.models, ""), "Delay", browse, options, fixture.log));
	}

	@Test
	void stopsRunningSession() throws Exception {
		BridgeConfiguration importConfig = fixture.importConfig(fixture.models, "");
		// A 60 second Delay keeps the session RUNNING until stop, after which waitFor returns and
		// the status is ERROR.
		importConfig.getBridgeOptions().put("Delay", "60");
		MimbSession session = driver.startRun(importConfig, fixture.exportConfig(new File(tmp, "out.xml")), options, fixture.log);
		assertEquals(MimbStatus.RUNNING, driver.getStatus(session));
		driver.stop(session);
		driver.waitFor(session);
		assertEquals(MimbStatus.ERROR, driver.getStatus(session));
		assertTrue(fixture.logged(MimbLogLevel.ERROR, "Stopped"));
	}

	@Test
	void runsGenericOperation() throws Exception {
		File outDir = new File(tmp, "op");
		outDir.mkdirs();
		// outDir is the operation's output folder on the caller's side; the option Mode with k1=v1
		// must come back as the lines of Compare.options.
		GenericOperation operation = new GenericOperation("Compare", outDir);
		GenericOperationOption option = new GenericOperationOption("Mode");
		option.addValue("k1", "v1");
		operation.getOptions().add(option);
		MimbSession session = driver.startGenericOperation(fixture.importConfig(fixture.models, "a.xml"), operation, options, fixture.log);
		List<String> names = new ArrayList<>();
		// Each call to getFile hands back one result file and gives null once the operation has no
		// more, so the loop collects them all; sorting makes the comparison independent of their
		// order.
		for (File file = driver.getFile(session); file != null; file = driver.getFile(session)) {
			assertTrue(file.isFile());
			names.add(file.getName());
		}
		names.sort(null);
		assertEquals(List.of("Compare", "Compare.options"), names);
		assertEquals("<a/>", Files.readString(new File(outDir, "Compare").toPath()));
		assertEquals(List.of("Mode", "k1=v1"), Files.readAllLines(new File(outDir, "Compare.options").toPath()));
		driver.waitFor(session);
		assertEquals(MimbStatus.SUCCESS, driver.getStatus(session));
		// No folder named op may remain anywhere under the server root once the files have been
		// handed over.
		assertFalse(onServer("op"));

		// files that cannot be moved into a missing output folder fail the operation
		BridgeConfiguration delayed = fixture.importConfig(fixture.models, "a.xml");
		delayed.getBridgeOptions().put("Delay", "0.2");
		session = driver.startGenericOperation(delayed, new GenericOperation("Compare", new File(tmp, "none")), options, fixture.log);
		// getFile gives null rather than a file, and waitFor still ends with the session in ERROR.
		assertNull(driver.getFile(session));
		driver.waitFor(session);
		assertEquals(MimbStatus.ERROR, driver.getStatus(session));
	}

	@Test
	void asyncDriverRunsInWaitFor() throws Exception {
		AsyncMimbDriver async = new AsyncMimbDriver(url, "token");
		File out = new File(tmp, "out.xml");
		MimbSession session = async.startRun(fixture.importConfig(fixture.models, "a.xml"), fixture.exportConfig(out), options, fixture.log);
		// nothing runs here: the status comes from the server until waitFor
		MimbStatus status = async.getStatus(session);
		// Polls up to 100 times, 50 ms apart (about five seconds), until the server reports
		// SUCCESS.
		for (int i = 0; i < 100 && status != MimbStatus.SUCCESS; i++) {
			Thread.sleep(50);
			status = async.getStatus(session);
		}
		assertEquals(MimbStatus.SUCCESS, status);
		// The run has finished on the server, yet no event has reached the caller's log.
		assertTrue(fixture.events.isEmpty());
		async.waitFor(session);
		assertEquals(MimbStatus.SUCCESS, async.getStatus(session));
		// After waitFor, both the INFO event and the exported file are present.
		assertTrue(fixture.logged(MimbLogLevel.INFO, "Exported the model"));
		assertEquals("<a/>", Files.readString(out.toPath()));
	}

	@Test
	void movesFilesToAndFromRemoteServer() throws Exception {
		// With isLocal overridden to false, the driver treats the server as another machine, so
		// configurations marked with setAreFilesLocal have their files moved there and back.
		RemoteMimbDriver remote = new RemoteMimbDriver(new RestClient(url) {
			@Override
			public boolean isLocal() {
				return false;
			}
		}, "token");
		// A nested sub folder checks that a directory parameter is copied with its subfolders:
		// nested.xml must show up on the server.
		File sub = new File(fixture.models, "sub");
		sub.mkdirs();
		Files.writeString(new File(sub, "nested.xml").toPath(), "<n/>");
		File backup = new File(tmp, "backup");
		File out = new File(tmp, "out.xml");
		BridgeConfiguration importConfig = fixture.importConfig(fixture.models, "b.xml");
		importConfig.getBridgeOptions().put("Backup Directory", backup.getPath());
		importConfig.setAreFilesLocal(true);
		BridgeConfiguration exportConfig = fixture.exportConfig(out);
		exportConfig.setAreFilesLocal(true);
		assertTrue(remote.run(importConfig, exportConfig, options, fixture.log));
		assertTrue(onServer("nested.xml"));
		assertEquals("<b/>", Files.readString(out.toPath()));
		// The backup folder, written on the server, is copied back to the caller's backup path.
		assertEquals("<a/>", Files.readString(new File(backup, "a.xml").toPath()));

		// an export file that cannot be handed back fails the run
		exportConfig.getBridgeOptions().put("File", new File(tmp, "none/out.xml").getPath());
		assertFalse(remote.run(importConfig, exportConfig, options, fixture.log));

		// a failed run still hands the backup folder back, and not the export file
		File failedBackup = new File(tmp, "failed-backup");
		File failedOut = new File(tmp, "failed.xml");
		// c.xml is not among the models, which is what fails this run.
		importConfig.getBridgeOptions().put("Model", "c.xml");
		importConfig.getBridgeOptions().put("Backup Directory", failedBackup.getPath());
		exportConfig.getBridgeOptions().put("File", failedOut.getPath());
		assertFalse(remote.run(importConfig, exportConfig, options, fixture.log));
		assertTrue(new File(failedBackup, "b.xml").isFile());
		assertFalse(failedOut.exists());

		File browse = new File(tmp, "browse.txt");
		BridgeConfiguration browseConfig = fixture.importConfig(fixture.models, "");
		browseConfig.setAreFilesLocal(true);
		assertTrue(remote.browse(browseConfig, "Model", browse, options, fixture.log));
		assertEquals(List.of("a.xml", "b.xml"), Files.readAllLines(browse.toPath()));
		// the server's copy is named after the caller's file
		assertTrue(onServer("browse.txt"));
	}

	@Test
	void reportsFaultsAndHttpErrors() throws Exception {
		// The server's fault becomes a MimbError with fault code Server; its cause carries the
		// server-side message and stack trace lines.
		MimbError error = assertThrows(MimbError.class, () -> driver.getBridge(new BridgeId("Nope", Direction.IMPORT), options));
		assertEquals("Server", error.getFaultCode());
		assertEquals(error.getMessage(), error.getFaultString());
		assertTrue(error.getCause().getMessage().contains("Unknown bridge: Nope"));
		assertFalse(error.getCause().getStackTraceLines().isEmpty());

		// A path the server does not serve gives an HTTP error, which is reported as a DriverError
		// with the status code in its message.
		DriverError httpError = assertThrows(DriverError.class, () -> new RemoteMimbDriver(url + "/nothing", null).getBridgeList(Direction.IMPORT, options));
		assertTrue(httpError.getMessage().contains("404"), httpError.getMessage());
	}

	@Test
	void servesHttps() throws Exception {
		File keystore = new File(tmp, "keystore.p12");
		// keytool from the running JDK makes a self-signed RSA key pair for CN=localhost in a
		// PKCS12 keystore, valid for two days.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		StandInServer https = new StandInServer(0, tmp, keystore, "secret");
		try {
			RemoteMimbDriver secure = new RemoteMimbDriver("https://localhost:" + https.getPort(), null);
			// A nonempty bridge list means the request went over HTTPS and the TLS handshake
			// completed.
			assertNotEquals(0, secure.getBridgeList(Direction.IMPORT, options).size());
		}
		finally {
			// Stopped in finally so a failed assertion does not leave the HTTPS server running.
			https.stop();
		}
	}
}
