/*
 * Request to run a named generic operation using an import bridge. On top of the StartMimbRequest
 * data it writes an "Import" child holding the BridgeConfig and a "GenericOperation" child with
 * name, output path and options. Each option becomes an "Option" element with one "Value" child
 * per key and value pair, and deserialize rebuilds the options in document order. operationOptions
 * starts null and is filled only by deserialize or the setter.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.driver.operation.GenericOperationOption;
import MITI.mimb.message.MessageObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RunMimbGenericOperationRequest extends StartMimbRequest {

	private BridgeConfig importBridge = new BridgeConfig();
	private String operationName = "";
	private List<GenericOperationOption> operationOptions;
	private String operationOutputPath = "";

	public void setImportBridge(BridgeConfig bridgeConfig) {
		this.importBridge = bridgeConfig;
	}

	public BridgeConfig getImportBridge() {
		return importBridge;
	}

	public String getGenericOperatioName() {
		return operationName;
	}

	public void setGenericOperatioName(String name) {
		this.operationName = name;
	}

	public List<GenericOperationOption> getGenericOperationOptions() {
		return operationOptions;
	}

	public void setGenericOperationOptions(List<GenericOperationOption> options) {
		this.operationOptions = options;
	}

	public String getGenericOperationOutputPath() {
		return operationOutputPath;
	}

	public void setGenericOperationOutputPath(String outputPath) {
		this.operationOutputPath = outputPath;
	}

	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);

		// The existing importBridge is reused, so options read here are added to any it already
		// holds.
		importBridge.deserialize(messageObject.getFirstChild("Import"));

		MessageObject genericObject = messageObject.getFirstChild("GenericOperation");

		operationName = genericObject.getAttribute("name");
		operationOutputPath = genericObject.getAttribute("path");

		// A fresh list replaces any earlier one, so options are not merged across repeated
		// deserialize calls.
		operationOptions = new ArrayList<GenericOperationOption>();

		for (MessageObject optionObject : genericObject.list("Option")) {
			GenericOperationOption option = new GenericOperationOption(optionObject.getAttribute("name"));

			for (MessageObject valueObject : optionObject.list("Value")) {
				option.addValue(valueObject.getAttribute("key"), valueObject.getAttribute("value"));
			}

			operationOptions.add(option);
		}
	}

	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("RunMimbGenericOperationRequest");

		super.serialize(messageObject);

		importBridge.serialize(messageObject.addChild("Import"));

		MessageObject genericObject = messageObject.addChild("GenericOperation");
		genericObject.setAttribute("name", operationName);
		genericObject.setAttribute("path", operationOutputPath);

		// With null options no Option children are written, but GenericOperation still carries
		// name and path.
		if (operationOptions != null) {
			for (GenericOperationOption option : operationOptions) {
				MessageObject optionObject = genericObject.addChild("Option");
				optionObject.setAttribute("name", option.getName());
				// The order of Value children follows the iteration order of the map returned by
				// getValues.
				for (Map.Entry<String, String> entry : option.getValues().entrySet()) {
					MessageObject valueObject = optionObject.addChild("Value");
					valueObject.setAttribute("key", entry.getKey());
					valueObject.setAttribute("value", entry.getValue());
				}
			}
		}
	}
}
