/*
 * Holds one bridge's identity, display name and named options, and maps them to and from
 * attributes and "BridgeParameter" children of whatever MessageObject the caller passes. Options
 * are kept by name in a LinkedHashMap, so serialize writes them in the order they were first added
 * or read. Adding a name that is already present replaces its value but keeps its original
 * position.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.bridge.BridgeId;
import MITI.mimb.message.MessageObject;

import java.util.Collection;
import java.util.LinkedHashMap;

public class BridgeConfig {

	private BridgeId bridgeId;
	private String displayName = "";
	private LinkedHashMap<String, BridgeOption> options = new LinkedHashMap<String, BridgeOption>();

	public BridgeId getBridgeId() {
		return bridgeId;
	}

	public void setBridgeId(BridgeId bridgeId) {
		this.bridgeId = bridgeId;
	}

	public String getBridgeDisplayName() {
		return displayName;
	}

	public void setBridgeDisplayName(String name) {
		this.displayName = name;
	}

	public void addBridgeOption(String name, String value, String clientText) {
		// A null value is stored as an empty string, while clientText is stored exactly as given.
		options.put(name, new BridgeOption(name, value != null ? value : "", clientText));
	}

	public BridgeOption getBridgeOption(String name) {
		return options.get(name);
	}

	public Collection<BridgeOption> getBridgeOptions() {
		return options.values();
	}

	protected void deserialize(MessageObject messageObject) {
		bridgeId = new BridgeId(
			messageObject.getAttribute("bridgeIdentifier"),
			BridgeId.Direction.valueOf(messageObject.getAttribute("direction"))
		);
		
		displayName = messageObject.getAttribute("bridgeDisplayName");
		// If the display name is missing or empty, the bridge identifier is used instead; for
		// example, an empty attribute with identifier "X" yields display name "X".
		if (displayName == null || displayName.isEmpty()) {
			displayName = bridgeId.getId();
		}
		
		for (MessageObject bridgeParameterObject : messageObject.list("BridgeParameter")) {
			String id = bridgeParameterObject.getAttribute("bridgeParameterIdentifier");
			String value = bridgeParameterObject.getText();
			String clientText = bridgeParameterObject.getAttribute("clientSpecifiedText");

			// The identifier "Worker Threads" is stored as "Multiple threads", so a later
			// serialize writes the new name.
			if (id.equals("Worker Threads")) {
				id = "Multiple threads";
			}

			addBridgeOption(id, value, clientText);
		}
	}

	/**
	 * Attributes and children go directly onto parentObject rather than onto a new child, so the
	 * caller chooses the element; bridgeId must be set before this is called.
	 */
	protected void serialize(MessageObject parentObject) {
		parentObject.setAttribute("bridgeIdentifier", bridgeId.getId());
		parentObject.setAttribute("direction", bridgeId.getDirection().name());
		parentObject.setAttribute("bridgeDisplayName", displayName);
		for (BridgeOption option : options.values()) {
			MessageObject childObject = parentObject.addChild("BridgeParameter");
			childObject.setAttribute("bridgeParameterIdentifier", option.getName());
			childObject.setAttribute("clientSpecifiedText", option.getClientText());
			childObject.setText(option.getValue());
		}
	}
}
