/*
 * Describes one bridge in full and converts it to and from a "GetBridgeInformationResponse"
 * element. The description covers identity, display name, description, an optional specification
 * block and the parameter list. deserialize builds a new Bridge from attributes and nested
 * children, and serialize walks the Bridge getters and writes the same names back. Optional parts
 * (Specification, PossibleValue, FileExtension, DefaultValue) are written only when present. When
 * they are absent on reading, the matching setter is simply not called.
 */
package MITI.mimb.message.mimb.response;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeInfo;
import MITI.mimb.bridge.BridgeParameter;
import MITI.mimb.bridge.BridgeParameterValue;
import MITI.mimb.message.MessageObject;

import java.util.ArrayList;

public class BridgeInformationResponse extends MimbResponse {

	private Bridge bridge;

	public BridgeInformationResponse() {
	}

	public Bridge getBridge() {
		return bridge;
	}

	public void setBridge(Bridge bridge) {
		this.bridge = bridge;
	}

	protected void deserialize(MessageObject messageObject) {

		// Each call replaces the bridge outright, and Direction.valueOf throws
		// IllegalArgumentException on a direction text that names no constant.
		bridge = new Bridge(new BridgeId(
			messageObject.getAttribute("bridgeIdentifier"),
			BridgeId.Direction.valueOf(messageObject.getAttribute("direction"))
		));

		bridge.setDisplayName(messageObject.getAttribute("bridgeDisplayName"));
		bridge.setDescription(messageObject.getAttribute("description"));

		MessageObject specificationObject = messageObject.getFirstChild("Specification");
		// Without a Specification child setInfo is not called.
		if (specificationObject != null) {
			BridgeInfo bridgeInfo = new BridgeInfo();

			bridgeInfo.setVersion(specificationObject.getAttribute("version"));
			bridgeInfo.setMethodology(specificationObject.getAttribute("methodology"));
			bridgeInfo.setProductName(specificationObject.getAttribute("productName"));
			bridgeInfo.setProductVersion(specificationObject.getAttribute("productVersion"));
			bridgeInfo.setProductCompany(specificationObject.getAttribute("productCompany"));
			bridgeInfo.setProductWeb(specificationObject.getAttribute("productWeb"));
			// A missing or non-"true" isMultiModel gives false.
			bridgeInfo.setMultiModel(Boolean.parseBoolean(specificationObject.getAttribute("isMultiModel")));

			bridge.setInfo(bridgeInfo);
		}

		// Parameters are collected into a fresh list and set once at the end, so with no
		// BridgeParameter children the bridge gets an empty list.
		ArrayList<BridgeParameter> bridgeParameters = new ArrayList<BridgeParameter>();

		for (MessageObject bridgeParameterObject : messageObject.list("BridgeParameter")) {
			BridgeParameter parameter = new BridgeParameter();
			parameter.setBridgeParameterIdentifier(bridgeParameterObject.getAttribute("bridgeParameterIdentifier"));
			parameter.setDisplayName(bridgeParameterObject.getAttribute("displayName"));
			// The type text must exactly name a ParameterType constant, or valueOf throws and the
			// rest of the parse is abandoned.
			parameter.setType(BridgeParameter.ParameterType.valueOf(bridgeParameterObject.getAttribute("type")));
			parameter.setMandatory(Boolean.parseBoolean(bridgeParameterObject.getAttribute("mandatory")));
			parameter.setDeprecated(Boolean.parseBoolean(bridgeParameterObject.getAttribute("deprecated")));
			parameter.setDescription(bridgeParameterObject.getAttribute("description"));
			parameter.setTransferable(Boolean.parseBoolean(bridgeParameterObject.getAttribute("transferable")));

			// openMode is read only for FILE and DIRECTORY parameters, and for those it must name
			// an OpenMode constant; other types leave the open mode unset.
			if (parameter.getType() == BridgeParameter.ParameterType.FILE || parameter.getType() == BridgeParameter.ParameterType.DIRECTORY) {
				parameter.setOpenMode(BridgeParameter.OpenMode.valueOf(bridgeParameterObject.getAttribute("openMode")));
			}

			ArrayList<BridgeParameterValue> bridgeParameterValues = new ArrayList<BridgeParameterValue>();
			for (MessageObject possibleValueObject : bridgeParameterObject.list("PossibleValue")) {
				String key = possibleValueObject.getAttribute("identifier");
				String value = possibleValueObject.getText();
				// The identifier comes from an attribute and the value from the element text, the
				// same split serialize writes for PossibleValue.
				bridgeParameterValues.add(new BridgeParameterValue(key, value));
			}
			// Empty lists are never set, which keeps the getters untouched so the null checks in
			// serialize skip these parts.
			if (!bridgeParameterValues.isEmpty()) {
				parameter.setPossibleValues(bridgeParameterValues);
			}

			ArrayList<String> fileExtensions = new ArrayList<String>();
			for (MessageObject fileExtensionObject : bridgeParameterObject.list("FileExtension")) {
				fileExtensions.add(fileExtensionObject.getText());
			}
			if (!fileExtensions.isEmpty()) {
				parameter.setFileExtensions(fileExtensions);
			}

			MessageObject defaultValueObject = bridgeParameterObject.getFirstChild("DefaultValue");
			if (defaultValueObject != null) {
				// Only the element text is kept and the one-argument constructor is used, matching
				// serialize, which writes only getValue for the default.
				parameter.setDefaultValue(new BridgeParameterValue(defaultValueObject.getText()));
			}

			bridgeParameters.add(parameter);
		}

		bridge.setBridgeParameters(bridgeParameters);
	}

	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetBridgeInformationResponse");

		// bridge, its BridgeId and its direction must all be set before serializing.
		messageObject.setAttribute("bridgeIdentifier", bridge.getBridgeId().getId());
		messageObject.setAttribute("direction", bridge.getBridgeId().getDirection().name());
		messageObject.setAttribute("bridgeDisplayName", bridge.getDisplayName());
		messageObject.setAttribute("description", bridge.getDescription());

		if (bridge.getInfo() != null) {
			MessageObject specificationObject = messageObject.addChild("Specification");
			specificationObject.setAttribute("version", bridge.getInfo().getVersion());
			specificationObject.setAttribute("methodology", bridge.getInfo().getMethodology());
			specificationObject.setAttribute("productName", bridge.getInfo().getProductName());
			specificationObject.setAttribute("productVersion", bridge.getInfo().getProductVersion());
			specificationObject.setAttribute("productCompany", bridge.getInfo().getProductCompany());
			specificationObject.setAttribute("productWeb", bridge.getInfo().getProductWeb());
			specificationObject.setAttribute("isMultiModel", String.valueOf(bridge.getInfo().isMultiModel()));
		}

		// getBridgeParameters is iterated directly, so it must not return null.
		for (BridgeParameter param : bridge.getBridgeParameters()) {
			MessageObject childObject = messageObject.addChild("BridgeParameter");
			childObject.setAttribute("bridgeParameterIdentifier", param.getBridgeParameterIdentifier());
			childObject.setAttribute("displayName", param.getDisplayName());
			childObject.setAttribute("type", param.getType().name());
			childObject.setAttribute("mandatory", String.valueOf(param.isMandatory()));
			childObject.setAttribute("deprecated", String.valueOf(param.isDeprecated()));
			childObject.setAttribute("description", param.getDescription());
			childObject.setAttribute("transferable", String.valueOf(param.isTransferable()));

			if (param.getType() == BridgeParameter.ParameterType.FILE || param.getType() == BridgeParameter.ParameterType.DIRECTORY) {
				// For FILE and DIRECTORY parameters getOpenMode must be non-null, since name() is
				// called on it.
				childObject.setAttribute("openMode", param.getOpenMode().name());
			}

			if (param.getPossibleValues() != null) {
				for (BridgeParameterValue possibleValue : param.getPossibleValues()) {
					MessageObject possibleValueObject = childObject.addChild("PossibleValue");
					possibleValueObject.setAttribute("identifier", possibleValue.getId());
					possibleValueObject.setText(possibleValue.getValue());
				}
			}

			if (param.getFileExtensions() != null) {
				for (String fileExtension : param.getFileExtensions()) {
					MessageObject fileExtensionObject = childObject.addChild("FileExtension");
					fileExtensionObject.setText(fileExtension);
				}
			}
			
			if (param.getDefaultValue() != null) {
				MessageObject defaultValueObject = childObject.addChild("DefaultValue");
				defaultValueObject.setText(param.getDefaultValue().getValue());
			}
		}
	}
}
