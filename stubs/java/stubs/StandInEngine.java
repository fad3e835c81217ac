// Stand-in for the bridge engine (a host program that cannot be had here); see the class comment.
package stubs;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeId.Direction;
import MITI.mimb.bridge.BridgeParameter;
import MITI.mimb.bridge.BridgeParameter.OpenMode;
import MITI.mimb.bridge.BridgeParameter.ParameterType;
import MITI.mimb.bridge.BridgeSpecification;
import MITI.mimb.driver.impl.remote.MimbFile;
import MITI.mimb.driver.operation.GenericOperationOption;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.mimb.request.BridgeConfig;
import MITI.mimb.message.mimb.request.BridgeOption;
import MITI.mimb.message.mimb.request.BrowseRequest;
import MITI.mimb.message.mimb.request.GetBridgeInformationRequest;
import MITI.mimb.message.mimb.request.GetBridgeListRequest;
import MITI.mimb.message.mimb.request.GetBridgeSpecsRequest;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.RunMimbExtendedRequest;
import MITI.mimb.message.mimb.request.RunMimbGenericOperationRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.request.TestRequest;
import MITI.mimb.message.mimb.response.BridgeInformationResponse;
import MITI.mimb.message.mimb.response.BridgeListResponse;
import MITI.mimb.message.mimb.response.BridgeSpecsResponse;
import MITI.mimb.message.mimb.response.MimbResponse;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * STAND-IN for the bridge engine, an outside program that cannot be had here. It is not the engine:
 * it knows two bridges, FileImport (a model file taken from a folder) and FileExport (the model
 * written to a file), and does the work of test, browse, run and generic operation on real files,
 * reporting through log events. The stand-in launcher (stubs/mimb/bin/MIMB.sh) and the stand-in
 * server both run on it.
 */
public class StandInEngine {

	public static final BridgeId FILE_IMPORT = new BridgeId("FileImport", Direction.IMPORT);
	public static final BridgeId FILE_EXPORT = new BridgeId("FileExport", Direction.EXPORT);

	private final Consumer<MimbLogEvent> log;
	private final BooleanSupplier stopped;

	/**
	 * @param log     receives the log events
	 * @param stopped tells when the caller asked the run to stop
	 */
	public StandInEngine(Consumer<MimbLogEvent> log, BooleanSupplier stopped) {
		this.log = log;
		this.stopped = stopped;
	}

	private static BridgeParameter parameter(String id, ParameterType type, OpenMode openMode, boolean mandatory, String description) {
		BridgeParameter parameter = new BridgeParameter();
		parameter.setBridgeParameterIdentifier(id);
		parameter.setDisplayName(id);
		parameter.setType(type);
		parameter.setOpenMode(openMode);
		parameter.setMandatory(mandatory);
		parameter.setTransferable(type != ParameterType.STRING);
		parameter.setDescription(description);
		return parameter;
	}

	/**
	 * The catalogue's bridge, or an error for an unknown one.
	 */
	public static Bridge getBridge(BridgeId id) {
		Bridge bridge = new Bridge(id);
		if (FILE_IMPORT.equals(id)) {
			bridge.setDisplayName("File Import");
			bridge.setDescription("Imports a model file from a folder of model files.");
			bridge.setBridgeParameters(Arrays.asList(
					parameter("Directory", ParameterType.DIRECTORY, OpenMode.READ, true, "Folder of model files."),
					parameter("Model", ParameterType.STRING, null, false, "File in Directory to import; empty takes the first by name."),
					parameter("Delay", ParameterType.STRING, null, false, "Seconds to wait before importing."),
					parameter(MimbFile.BACKUP.getParameterId(), ParameterType.DIRECTORY, OpenMode.WRITE, false, "Folder that receives a copy of the Directory files.")));
		}
		else if (FILE_EXPORT.equals(id)) {
			bridge.setDisplayName("File Export");
			bridge.setDescription("Writes the model into a file.");
			bridge.setBridgeParameters(Arrays.asList(
					parameter("File", ParameterType.FILE, OpenMode.DEFAULT, true, "File the model is written to.")));
		}
		else {
			throw new IllegalArgumentException("Unknown bridge: " + id);
		}
		return bridge;
	}

	public static String getSpecification(Bridge bridge) {
		StringBuilder text = new StringBuilder(bridge.getDisplayName() + " (" + bridge.getBridgeId() + "): " + bridge.getDescription() + "\n");
		for (BridgeParameter parameter : bridge.getBridgeParameters()) {
			text.append(parameter.getBridgeParameterIdentifier()).append(" (").append(parameter.getType())
					.append(parameter.isMandatory() ? ", mandatory" : "").append("): ").append(parameter.getDescription()).append("\n");
		}
		return text.toString();
	}

	/**
	 * Answers a request about the catalogue.
	 */
	public MimbResponse answer(MimbRequest request) {
		if (request instanceof GetBridgeListRequest) {
			List<Bridge> bridges = new ArrayList<>();
			bridges.add(getBridge(((GetBridgeListRequest)request).isExport() ? FILE_EXPORT : FILE_IMPORT));
			BridgeListResponse response = new BridgeListResponse();
			response.setBridges(bridges);
			return response;
		}
		if (request instanceof GetBridgeInformationRequest) {
			BridgeInformationResponse response = new BridgeInformationResponse();
			response.setBridge(getBridge(((GetBridgeInformationRequest)request).getBridgeId()));
			return response;
		}
		if (request instanceof GetBridgeSpecsRequest) {
			GetBridgeSpecsRequest specsRequest = (GetBridgeSpecsRequest)request;
			BridgeId id = new BridgeId(specsRequest.getBridgeId(), specsRequest.isExport() ? Direction.EXPORT : Direction.IMPORT);
			BridgeSpecsResponse response = new BridgeSpecsResponse();
			response.setBridgeSpec(new BridgeSpecification(id, getSpecification(getBridge(id))));
			return response;
		}
		throw new IllegalArgumentException("Unsupported request: " + request.getClass().getSimpleName());
	}

	/**
	 * Runs a test, browse, run or generic operation request.
	 *
	 * @return true on success
	 */
	public boolean start(StartMimbRequest request) throws IOException, InterruptedException {
		if (request instanceof TestRequest) {
			return test(((TestRequest)request).getBridge());
		}
		if (request instanceof BrowseRequest) {
			return browse((BrowseRequest)request);
		}
		if (request instanceof RunMimbExtendedRequest) {
			File model = importModel(((RunMimbExtendedRequest)request).getImportBridge());
			if (model == null) {
				return false;
			}
			BridgeConfig export = ((RunMimbExtendedRequest)request).getExportBridge();
			getBridge(export.getBridgeId());
			File file = new File(value(export, "File"));
			copy(model, file);
			info("Exported the model to " + file);
			return true;
		}
		if (request instanceof RunMimbGenericOperationRequest) {
			return operation((RunMimbGenericOperationRequest)request);
		}
		throw new IllegalArgumentException("Unsupported request: " + request.getClass().getSimpleName());
	}

	private void info(String message) {
		log.accept(new MimbLogEvent(MimbLogLevel.INFO, message));
	}

	private boolean error(String message) {
		log.accept(new MimbLogEvent(MimbLogLevel.ERROR, message));
		return false;
	}

	private static String value(BridgeConfig config, String id) {
		BridgeOption option = config.getBridgeOption(id);
		return option != null && option.getValue() != null ? option.getValue() : "";
	}

	private static void copy(File from, File to) throws IOException {
		if (to.getAbsoluteFile().getParentFile() != null) {
			to.getAbsoluteFile().getParentFile().mkdirs();
		}
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The files of a folder, by name; empty when it is no folder.
	 */
	private static File[] files(File dir) {
		File[] files = dir.listFiles(File::isFile);
		files = files != null ? files : new File[0];
		Arrays.sort(files);
		return files;
	}

	private boolean test(BridgeConfig config) {
		Bridge bridge = getBridge(config.getBridgeId());
		info("Testing " + bridge.getDisplayName());
		boolean success = true;
		for (BridgeParameter parameter : bridge.getBridgeParameters()) {
			String value = value(config, parameter.getBridgeParameterIdentifier());
			if (parameter.isMandatory() && value.isEmpty()) {
				success = error("Parameter " + parameter.getBridgeParameterIdentifier() + " has no value");
			}
			else if (parameter.getOpenMode() == OpenMode.READ && !value.isEmpty() && !new File(value).exists()) {
				success = error("Parameter " + parameter.getBridgeParameterIdentifier() + ": " + value + " does not exist");
			}
		}
		if (success) {
			info("Test succeeded");
		}
		return success;
	}

	private boolean browse(BrowseRequest request) throws IOException {
		getBridge(request.getBridge().getBridgeId());
		if (!"Model".equals(request.getBrowseParameterIdentifier())) {
			return error("Parameter " + request.getBrowseParameterIdentifier() + " cannot be browsed");
		}
		File browseFile = new File(request.getBrowseFile());
		try (PrintWriter out = new PrintWriter(browseFile, StandardCharsets.UTF_8)) {
			for (File file : files(new File(value(request.getBridge(), "Directory")))) {
				out.println(file.getName());
			}
		}
		info("Listed the models into " + browseFile);
		return true;
	}

	/**
	 * Waits the delay, backs up the Directory files and looks the model up.
	 *
	 * @return the model, or null on failure
	 */
	private File importModel(BridgeConfig config) throws IOException, InterruptedException {
		getBridge(config.getBridgeId());
		info("Importing with " + config.getBridgeId().getId());
		String delay = value(config, "Delay");
		long end = System.currentTimeMillis() + (delay.isEmpty() ? 0 : (long)(Double.parseDouble(delay) * 1000));
		while (System.currentTimeMillis() < end && !stopped.getAsBoolean()) {
			Thread.sleep(50);
		}
		if (stopped.getAsBoolean()) {
			error("Stopped");
			return null;
		}
		File dir = new File(value(config, "Directory"));
		File[] files = files(dir);
		String backup = value(config, MimbFile.BACKUP.getParameterId());
		if (!backup.isEmpty()) {
			for (File file : files) {
				copy(file, new File(backup, file.getName()));
			}
			info("Backed up " + files.length + " files into " + backup);
		}
		String model = value(config, "Model");
		File file = model.isEmpty() ? (files.length > 0 ? files[0] : null) : new File(dir, model);
		if (file == null || !file.isFile()) {
			error("Model " + model + " not found in " + dir);
			return null;
		}
		info("Imported " + file.getName());
		return file;
	}

	private boolean operation(RunMimbGenericOperationRequest request) throws IOException, InterruptedException {
		File model = importModel(request.getImportBridge());
		if (model == null) {
			return false;
		}
		File dir = new File(request.getGenericOperationOutputPath());
		dir.mkdirs();
		String name = request.getGenericOperatioName();
		StringBuilder options = new StringBuilder();
		if (request.getGenericOperationOptions() != null) {
			for (GenericOperationOption option : request.getGenericOperationOptions()) {
				options.append(option.getName()).append("\n");
				option.getValues().forEach((key, value) -> options.append(key).append("=").append(value).append("\n"));
			}
		}
		File tmp = new File(dir, name + ".tmp");
		copy(model, tmp);
		Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		tmp = new File(dir, name + ".options.tmp");
		Files.write(tmp.toPath(), options.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(dir, name + ".options").toPath(), StandardCopyOption.REPLACE_EXISTING);
		info("Operation " + name + " wrote its files into " + dir);
		return true;
	}
}
