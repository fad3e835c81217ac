/*
 * Combines the start-request attributes with one bridge configuration, the identifier of the
 * parameter to browse and the path of the output file. Serialize creates the BrowseRequest element
 * and has the base class, the bridge and this class all write onto it, so the bridge's data goes
 * under the request element itself rather than under an Import or Export child as in
 * RunMimbExtendedRequest.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Browses one parameter of a bridge, writing the result into a file.
 */
public class BrowseRequest extends StartMimbRequest {

	private BridgeConfig bridge = new BridgeConfig();
	private String browseParameterIdentifier;
	/**
	 * Starts empty instead of null, but deserialize overwrites it with whatever getAttribute
	 * returns for browseFile.
	 */
	private String browseFile = "";

	public BridgeConfig getBridge() {
		return bridge;
	}

	public void setBridge(BridgeConfig bridge) {
		this.bridge = bridge;
	}

	public String getBrowseParameterIdentifier() {
		return browseParameterIdentifier;
	}

	public void setBrowseParameterIdentifier(String browseParameterIdentifier) {
		this.browseParameterIdentifier = browseParameterIdentifier;
	}

	public String getBrowseFile() {
		return browseFile;
	}

	public void setBrowseFile(String browseFile) {
		this.browseFile = browseFile;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		// The bridge shares the request element with the base fields, as in TestRequest.
		bridge.deserialize(messageObject);
		browseParameterIdentifier = messageObject.getAttribute("browseParameterIdentifier");
		browseFile = messageObject.getAttribute("browseFile");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("BrowseRequest");
		super.serialize(messageObject);
		bridge.serialize(messageObject);
		messageObject.setAttribute("browseParameterIdentifier", browseParameterIdentifier);
		messageObject.setAttribute("browseFile", browseFile);
	}
}
