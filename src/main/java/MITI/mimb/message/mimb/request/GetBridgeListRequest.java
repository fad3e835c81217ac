/*
 * Selects import or export bridges with one boolean, written as the text true or false in the
 * export attribute beside the inherited language.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Asks for the import or the export bridges.
 */
public class GetBridgeListRequest extends MimbRequest {

	private boolean export;

	public boolean isExport() {
		return export;
	}

	public void setIsExport(boolean export) {
		this.export = export;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		// Boolean.parseBoolean gives false for a missing or unrecognized value, so such a request
		// is read as not export.
		export = Boolean.parseBoolean(messageObject.getAttribute("export"));
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetBridgeListRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("export", String.valueOf(export));
	}
}
