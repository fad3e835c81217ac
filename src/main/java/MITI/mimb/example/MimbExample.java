package MITI.mimb.example;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.driver.BridgeConfiguration;
import MITI.mimb.driver.MimbDriver;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.driver.impl.local.LocalMimbDriver;
import MITI.mimb.driver.impl.remote.RemoteMimbDriver;
import MITI.mimb.log.MimbLog;

import java.io.File;

/**
 * Example: lists the import bridges of an engine, then runs FileImport on a folder and model into
 * FileExport on an output file, printing the log and the result.
 */
public class MimbExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: MimbExample <engine home folder | server URL> <model folder> <model file name> <output file>");
			System.exit(2);
		}
		MimbDriver driver = args[0].startsWith("http://") || args[0].startsWith("https://")
				? new RemoteMimbDriver(args[0], null)
				: new LocalMimbDriver(new File(args[0]), null);
		RequestOptions options = new RequestOptions();

		System.out.println("Import bridges:");
		for (Bridge bridge : driver.getBridgeList(Direction.IMPORT, options)) {
			System.out.println("  " + bridge.getBridgeId().getId() + ": " + bridge.getDisplayName());
		}

		BridgeConfiguration importConfig = new BridgeConfiguration(new BridgeId("FileImport", Direction.IMPORT));
		importConfig.getBridgeOptions().put("Directory", new File(args[1]).getAbsolutePath());
		importConfig.getBridgeOptions().put("Model", args[2]);
		// the files are on this machine: a server elsewhere gets them moved to and fro
		importConfig.setAreFilesLocal(true);
		BridgeConfiguration exportConfig = new BridgeConfiguration(new BridgeId("FileExport", Direction.EXPORT));
		exportConfig.getBridgeOptions().put("File", new File(args[3]).getAbsolutePath());
		exportConfig.setAreFilesLocal(true);

		System.out.println("Log:");
		boolean success = driver.run(importConfig, exportConfig, options, new MimbLog(System.out));
		System.out.println("Run " + (success ? "succeeded" : "failed"));
		System.exit(success ? 0 : 1);
	}
}
