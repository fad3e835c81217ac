/*
 * Sets up a models folder with two small files and builds import and export configurations that
 * point at given paths, for driver tests. Its log records each printed event in a synchronized
 * list instead of printing it, and logged searches that list by level and message text.
 */
package MITI.mimb.driver;

import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.log.MimbLog;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folders, configurations and a log that keeps its events, for the driver tests.
 */
public class Fixture {

	public static final BridgeId FILE_IMPORT = new BridgeId("FileImport", Direction.IMPORT);
	public static final BridgeId FILE_EXPORT = new BridgeId("FileExport", Direction.EXPORT);

	/**
	 * Wrapped by Collections.synchronizedList so each add is synchronized; iteration still needs
	 * the lock taken in logged.
	 */
	public final List<MimbLogEvent> events = Collections.synchronizedList(new ArrayList<>());
	public final MimbLog log = new MimbLog(System.out, MimbLogLevel.INFO, 2) {
		@Override
		public void printEvent(MimbLogEvent event) {
			events.add(event);
		}
	};
	public final File models;

	/**
	 * Makes a folder of two models, a.xml and b.xml, under the given folder.
	 */
	public Fixture(File dir) throws IOException {
		models = new File(dir, "models");
		models.mkdirs();
		// Files.writeString replaces a.xml and b.xml if they already exist, so a reused folder
		// gets the same content.
		Files.writeString(new File(models, "a.xml").toPath(), "<a/>");
		Files.writeString(new File(models, "b.xml").toPath(), "<b/>");
	}

	public BridgeConfiguration importConfig(File directory, String model) {
		BridgeConfiguration config = new BridgeConfiguration(FILE_IMPORT);
		config.getBridgeOptions().put("Directory", directory.getPath());
		config.getBridgeOptions().put("Model", model);
		return config;
	}

	public BridgeConfiguration exportConfig(File file) {
		BridgeConfiguration config = new BridgeConfiguration(FILE_EXPORT);
		config.getBridgeOptions().put("File", file.getPath());
		return config;
	}

	public boolean logged(MimbLogLevel level, String text) {
		synchronized (events) {
			// The stream iterates the list, so the lock on it must be held, as synchronizedList
			// requires.
			return events.stream().anyMatch(e -> e.getLevel() == level && e.getMessage().contains(text));
		}
	}
}
