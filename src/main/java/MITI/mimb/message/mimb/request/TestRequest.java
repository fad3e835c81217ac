/*
 * Request to test one bridge configuration, written as a "TestMimbRequest" child. That child
 * carries both the StartMimbRequest data and the bridge's attributes and parameters.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

public class TestRequest extends StartMimbRequest {

	private BridgeConfig bridge = new BridgeConfig();

	public TestRequest() {
	}

	public BridgeConfig getBridge() {
		return bridge;
	}

	public void setBridge(BridgeConfig bridge) {
		this.bridge = bridge;
	}

	@Override
	public void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);

		// The bridge reads from the same element as the superclass, not from a nested child,
		// mirroring serialize.
		bridge.deserialize(messageObject);
	}

	protected void serialize(MessageObject parentObject) {

		MessageObject messageObject = parentObject.addChild("TestMimbRequest");

		super.serialize(messageObject);

		bridge.serialize(messageObject);
	}
}
