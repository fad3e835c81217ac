/*
 * Holds two bridge configurations, each kept in its own child element, Import and Export, under
 * the RunMimbExtendedRequest element that also carries the inherited start attributes.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Runs an import bridge and passes its model to an export bridge.
 */
public class RunMimbExtendedRequest extends StartMimbRequest {

	/**
	 * Non-null from the start, so deserialize fills these objects in place without creating new
	 * ones.
	 */
	private BridgeConfig importBridge = new BridgeConfig();
	private BridgeConfig exportBridge = new BridgeConfig();

	public BridgeConfig getImportBridge() {
		return importBridge;
	}

	public void setImportBridge(BridgeConfig importBridge) {
		this.importBridge = importBridge;
	}

	public BridgeConfig getExportBridge() {
		return exportBridge;
	}

	public void setExportBridge(BridgeConfig exportBridge) {
		this.exportBridge = exportBridge;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		// The children are found by the same names serialize uses; renaming one side alone would
		// break the round trip.
		importBridge.deserialize(messageObject.getFirstChild("Import"));
		exportBridge.deserialize(messageObject.getFirstChild("Export"));
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("RunMimbExtendedRequest");
		super.serialize(messageObject);
		importBridge.serialize(messageObject.addChild("Import"));
		exportBridge.serialize(messageObject.addChild("Export"));
	}
}
