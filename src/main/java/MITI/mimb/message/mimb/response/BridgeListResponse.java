/*
 * Carries a list of bridges as Bridge child elements, one per bridge, each with its id, direction,
 * display name and description; nothing else about a bridge crosses the wire. Deserialize rebuilds
 * new Bridge objects from those four values in document order.
 */
package MITI.mimb.message.mimb.response;

import MITI.mimb.bridge.Bridge;
import MITI.mimb.bridge.BridgeId;
import MITI.mimb.message.MessageObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The bridges of one direction, with their ids, display names and descriptions only.
 */
public class BridgeListResponse extends MimbResponse {

	private ArrayList<Bridge> bridges = new ArrayList<Bridge>();

	public Collection<Bridge> getBridges() {
		return bridges;
	}

	public void setBridges(Collection<Bridge> bridges) {
		// Copies the given collection, so later changes to the caller's collection don't alter
		// this response; getBridges, though, returns the live list.
		this.bridges = new ArrayList<Bridge>(bridges);
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		bridges = new ArrayList<Bridge>();
		for (MessageObject bridgeObject : messageObject.list("Bridge")) {
			// The direction must be a constant name such as IMPORT, as serialize writes; any other
			// text makes valueOf throw.
			Bridge bridge = new Bridge(new BridgeId(
				bridgeObject.getAttribute("bridgeIdentifier"),
				BridgeId.Direction.valueOf(bridgeObject.getAttribute("direction"))
			));
			bridge.setDisplayName(bridgeObject.getAttribute("bridgeDisplayName"));
			bridge.setDescription(bridgeObject.getAttribute("description"));
			bridges.add(bridge);
		}
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("BridgeListResponse");
		for (Bridge bridge : bridges) {
			MessageObject bridgeObject = messageObject.addChild("Bridge");
			bridgeObject.setAttribute("bridgeIdentifier", bridge.getBridgeId().getId());
			bridgeObject.setAttribute("direction", bridge.getBridgeId().getDirection().name());
			bridgeObject.setAttribute("bridgeDisplayName", bridge.getDisplayName());
			bridgeObject.setAttribute("description", bridge.getDescription());
		}
	}
}
