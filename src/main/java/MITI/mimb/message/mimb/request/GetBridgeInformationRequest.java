/*
 * Request naming one bridge by identifier, direction and display name, written as a
 * "GetBridgeInformationRequest" child. The child holds these attributes alongside whatever the
 * MimbRequest superclass writes.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.bridge.BridgeId;
import MITI.mimb.message.MessageObject;

public class GetBridgeInformationRequest extends MimbRequest {

	protected BridgeId bridgeId;
	protected String bridgeDisplayName = "";

	public BridgeId getBridgeId() {
		return bridgeId;
	}

	public void setBridgeId(BridgeId bridgeId) {
		this.bridgeId = bridgeId;
	}

	public String getBridgeDisplayName() {
		return bridgeDisplayName;
	}

	public void setBridgeDisplayName(String bridgeDisplayName) {
		this.bridgeDisplayName = bridgeDisplayName;
	}

	protected void deserialize(MessageObject messageObject) {
		// The superclass reads its own part from the same element before the bridge attributes are
		// read.
		super.deserialize(messageObject);
		bridgeId = new BridgeId(
			messageObject.getAttribute("bridgeIdentifier"),
			BridgeId.Direction.valueOf(messageObject.getAttribute("direction"))
		);
		// Unlike BridgeConfig, this has no fallback to the identifier, so the field takes whatever
		// getAttribute returns.
		bridgeDisplayName = messageObject.getAttribute("bridgeDisplayName");
	}

	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetBridgeInformationRequest");
		// super.serialize is given the new child, so inherited attributes land in the same element
		// that deserialize later reads.
		super.serialize(messageObject);
		messageObject.setAttribute("bridgeIdentifier", bridgeId.getId());
		messageObject.setAttribute("bridgeDisplayName", bridgeDisplayName);
		messageObject.setAttribute("direction", bridgeId.getDirection().name());
	}
}
