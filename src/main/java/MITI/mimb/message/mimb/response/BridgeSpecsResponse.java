package MITI.mimb.message.mimb.response;

import MITI.mimb.bridge.BridgeId;
import MITI.mimb.bridge.BridgeSpecification;
import MITI.mimb.message.MessageObject;

/**
 * The specification text of one bridge, held by bridge id alone.
 */
public class BridgeSpecsResponse extends MimbResponse {

	private String bridgeId;
	private String specification;

	public void setBridgeSpec(BridgeSpecification spec) {
		this.bridgeId = spec.getBridgeId().getId();
		this.specification = spec.getSpecification();
	}

	/**
	 * The specification when the id matches the one held, else null. The direction is not
	 * compared.
	 */
	public BridgeSpecification getBridgeSpec(BridgeId id) {
		if (id.getId().equals(bridgeId)) {
			return new BridgeSpecification(id, specification);
		}
		return null;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		bridgeId = messageObject.getAttribute("bridgeIdentifier");
		specification = messageObject.getText();
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("BridgeSpecsResponse");
		messageObject.setAttribute("bridgeIdentifier", bridgeId);
		messageObject.setText(specification);
	}
}
