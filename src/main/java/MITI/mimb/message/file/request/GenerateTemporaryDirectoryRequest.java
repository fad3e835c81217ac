/*
 * Carries the name for a new temporary directory and the handle of its parent, on top of the
 * inherited session and file handle. Serialize creates its own child element and hands that same
 * element to the base class, so all four values end up as attributes of one element.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Creates a temporary directory with the given name, under a parent directory or at the top.
 */
public class GenerateTemporaryDirectoryRequest extends FileRequest {

	private String directoryName;
	private String parentDirectoryHandle;

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public String getParentDirectoryHandle() {
		return parentDirectoryHandle;
	}

	public void setParentDirectoryHandle(String parentDirectoryHandle) {
		this.parentDirectoryHandle = parentDirectoryHandle;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		// The base attributes are read from this same element, so the element passed in must be
		// the request's own, not its parent.
		super.deserialize(messageObject);
		directoryName = messageObject.getAttribute("directoryName");
		parentDirectoryHandle = messageObject.getAttribute("parentDirectoryHandle");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GenerateTemporaryDirectoryRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("directoryName", directoryName);
		messageObject.setAttribute("parentDirectoryHandle", parentDirectoryHandle);
	}
}
