/*
 * Exercises LocalMimbDriver against the home folder stubs/mimb: listing, describing and specifying
 * bridges, then test, run, browse and a stopped run, each reporting through the fixture's log.
 * Every test builds a new Fixture in a fresh temporary folder and a new driver, so files one test
 * writes do not reach another. The last test reaches the private redirectStream of
 * LocalMimbProcess by reflection, to check that a copy thread ends when its reader fails.
 */
package MITI.mimb.driver.impl.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeParameter;
import MITI.mimb.bridge.BridgeParameter.OpenMode;
import MITI.mimb.bridge.BridgeParameter.ParameterType;
import MITI.mimb.driver.BridgeConfiguration;
import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.Fixture;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.MimbStatus;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.log.MimbLogLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalMimbDriverTest {

	@TempDir
	File tmp;

	private Fixture fixture;
	private LocalMimbDriver driver;
	private final RequestOptions options = new RequestOptions();

	@BeforeEach
	void setUp() throws Exception {
		fixture = new Fixture(tmp);
		driver = new LocalMimbDriver(new File("stubs/mimb"), "token");
	}

	private static List<String> ids(Direction direction, LocalMimbDriver driver) throws DriverError {
		// Reduces the listed bridges to their identifier strings, so a whole direction's list can
		// be compared with one assertEquals.
		return driver.getBridgeList(direction, new RequestOptions()).stream().map(b -> b.getBridgeId().getId()).collect(Collectors.toList());
	}

	@Test
	void listsBridgesByDirection() throws Exception {
		assertEquals(List.of("FileImport"), ids(Direction.IMPORT, driver));
		assertEquals(List.of("FileExport"), ids(Direction.EXPORT, driver));
		// A null RequestOptions is accepted and gives the same one-bridge list.
		assertEquals(1, driver.getBridgeList(Direction.IMPORT, null).size());
	}

	@Test
	void getsBridgeAndRefusesUnknownOne() throws Exception {
		Bridge bridge = driver.getBridge(Fixture.FILE_IMPORT, options);
		BridgeParameter directory = bridge.getBridgeParameter("Directory");
		assertEquals(ParameterType.DIRECTORY, directory.getType());
		assertEquals(OpenMode.READ, directory.getOpenMode());
		assertTrue(directory.isMandatory());
		assertEquals(ParameterType.STRING, bridge.getBridgeParameter("Model").getType());
		assertFalse(bridge.getBridgeParameter("Model").isMandatory());

		// An unknown bridge id is refused with a DriverError rather than giving back an empty
		// bridge.
		DriverError error = assertThrows(DriverError.class, () -> driver.getBridge(new BridgeId("Nope", Direction.IMPORT), options));
		assertTrue(error.getMessage().contains("Unknown bridge: Nope"), error.getMessage());
	}

	@Test
	void getsSpecification() throws Exception {
		String text = driver.getBridgeSpecification(Fixture.FILE_EXPORT, options).getSpecification();
		assertTrue(text.startsWith("File Export"), text);
		assertTrue(text.contains("File (FILE, mandatory)"), text);
	}

	@Test
	void testsDirectoryExists() throws Exception {
		assertTrue(driver.test(fixture.importConfig(fixture.models, ""), options, fixture.log));
		// A Directory that does not exist makes test return false instead of throwing, and the
		// reason reaches the log as an ERROR event that names the parameter.
		assertFalse(driver.test(fixture.importConfig(new File(tmp, "missing"), ""), options, fixture.log));
		assertTrue(fixture.logged(MimbLogLevel.ERROR, "Parameter Directory"));
		assertTrue(driver.test(fixture.importConfig(fixture.models, ""), null, fixture.log));
	}

	@Test
	void runsImportIntoExport() throws Exception {
		File out = new File(tmp, "out/model.xml");
		File backup = new File(tmp, "backup");
		BridgeConfiguration importConfig = fixture.importConfig(fixture.models, "b.xml");
		// Backup Directory is added so the run also copies the model folder, which is checked by
		// a.xml appearing there.
		importConfig.getBridgeOptions().put("Backup Directory", backup.getPath());
		assertTrue(driver.run(importConfig, fixture.exportConfig(out), options, fixture.log));
		assertEquals("<b/>", Files.readString(out.toPath()));
		assertTrue(new File(backup, "a.xml").isFile());
		assertTrue(fixture.logged(MimbLogLevel.INFO, "Exported the model"));

		// c.xml is not in the models folder, so the same run fails and returns false.
		assertFalse(driver.run(fixture.importConfig(fixture.models, "c.xml"), fixture.exportConfig(out), options, fixture.log));
	}

	@Test
	void browsesModels() throws Exception {
		File out = new File(tmp, "browse.txt");
		assertTrue(driver.browse(fixture.importConfig(fixture.models, ""), "Model", out, options, fixture.log));
		assertEquals(List.of("a.xml", "b.xml"), Files.readAllLines(out.toPath()));
		// The test expects browse to refuse Directory and return false rather than throw.
		assertFalse(driver.browse(fixture.importConfig(fixture.models, ""), "Directory", out, options, fixture.log));
	}

	@Test
	void stopsDelayedRun() throws Exception {
		BridgeConfiguration importConfig = fixture.importConfig(fixture.models, "");
		// A 60 second Delay keeps the run busy long enough for stop to be called while it is
		// RUNNING.
		importConfig.getBridgeOptions().put("Delay", "60");
		MimbSession session = driver.startRun(importConfig, fixture.exportConfig(new File(tmp, "out.xml")), options, fixture.log);
		assertEquals(MimbStatus.RUNNING, driver.getStatus(session));
		Thread.sleep(1000);
		long start = System.currentTimeMillis();
		driver.stop(session);
		driver.waitFor(session);
		// Finishing within five seconds, far below the 60 second delay, shows that stop cut the
		// run short.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(MimbStatus.ERROR, driver.getStatus(session));
		// the engine saw the shutdown file: it was not destroyed
		assertTrue(fixture.logged(MimbLogLevel.ERROR, "Stopped"));
		// A session id this driver never started reports INVALID instead of throwing.
		assertEquals(MimbStatus.INVALID, driver.getStatus(new MimbSession("MIMB-99")));
	}

	@Test
	void refusesHomeWithoutLauncherAndWritesTroubleshooting() throws Exception {
		// tmp holds no launcher, so the constructor refuses it as a home folder.
		assertThrows(DriverError.class, () -> new LocalMimbDriver(tmp, null));

		File ts = new File(tmp, "ts");
		ts.mkdirs();
		options.setTroubleShootingDirectory(ts);
		driver.getBridgeList(Direction.IMPORT, options);
		// With a troubleshooting folder set, the request that was sent is saved there as
		// request.xml, and its XML names the request type.
		assertTrue(Files.readString(new File(ts, "request.xml").toPath()).contains("GetBridgeListRequest"));
	}

	@Test
	void copyOfEngineStreamEndsOnFailedRead() throws Exception {
		// hands on one chunk, then fails as a broken pipe does
		Reader broken = new Reader() {
			private boolean read;

			@Override
			public int read(char[] buf, int off, int len) throws IOException {
				if (read) {
					throw new IOException("broken");
				}
				read = true;
				"abc".getChars(0, 3, buf, off);
				return 3;
			}

			@Override
			public void close() {
			}
		};
		ByteArrayOutputStream copied = new ByteArrayOutputStream();
		// redirectStream is private and static, so it is fetched by reflection and invoked with a
		// null target; it returns the thread that does the copy.
		Method redirect = LocalMimbProcess.class.getDeclaredMethod("redirectStream", Reader.class, PrintStream.class, boolean.class);
		redirect.setAccessible(true);
		Thread copy = (Thread)redirect.invoke(null, broken, new PrintStream(copied), false);
		// join waits at most two seconds, and the thread must have ended on its own by then; the
		// interrupt afterwards only keeps a stuck thread from lingering.
		copy.join(2000);
		boolean ended = !copy.isAlive();
		copy.interrupt();
		assertTrue(ended);
		// The chunk read before the failure was still written out.
		assertEquals("abc", copied.toString());
	}
}
