/*
 * Names one bridge by id and direction: the id goes in the bridgeIdentifier attribute, not
 * bridgeId, and the direction as the export boolean, both beside the inherited language on one
 * GetBridgeSpecsRequest element.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Asks for the specification text of one bridge.
 */
public class GetBridgeSpecsRequest extends MimbRequest {

	private String bridgeId;
	private boolean export;

	public String getBridgeId() {
		return bridgeId;
	}

	public void setBridgeId(String bridgeId) {
		this.bridgeId = bridgeId;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		bridgeId = messageObject.getAttribute("bridgeIdentifier");
		// parseBoolean maps a missing or unrecognized value to false, accepting only true,
		// ignoring case.
		export = Boolean.parseBoolean(messageObject.getAttribute("export"));
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetBridgeSpecsRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("bridgeIdentifier", bridgeId);
		messageObject.setAttribute("export", String.valueOf(export));
	}
}
