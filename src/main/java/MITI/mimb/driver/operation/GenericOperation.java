package MITI.mimb.driver.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A named operation run on an imported model, writing its files into an output folder.
 */
public class GenericOperation {

	private final String name;
	private final List<GenericOperationOption> options = new ArrayList<>();
	private final File outputDir;

	/**
	 * @param name      operation name
	 * @param outputDir folder that receives the files, or null
	 */
	public GenericOperation(String name, File outputDir) {
		this.name = name;
		this.outputDir = outputDir;
	}

	public String getName() {
		return name;
	}

	/**
	 * The options to fill.
	 */
	public List<GenericOperationOption> getOptions() {
		return options;
	}

	public File getOutputDir() {
		return outputDir;
	}
}
