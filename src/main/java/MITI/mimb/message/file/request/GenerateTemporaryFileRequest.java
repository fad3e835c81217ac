/*
 * Carries a file name suffix and the handle of a parent directory, on top of the inherited session
 * and file handle. Deserialize and serialize both let the base class handle its two attributes
 * first, then add this class's two on the same element.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Creates a temporary file whose name ends with the given suffix, under a parent directory or at
 * the top.
 */
public class GenerateTemporaryFileRequest extends FileRequest {

	private String fileNameSuffix;
	private String parentDirectoryHandle;

	public String getFileNameSuffix() {
		return fileNameSuffix;
	}

	public void setFileNameSuffix(String fileNameSuffix) {
		this.fileNameSuffix = fileNameSuffix;
	}

	public String getParentDirectoryHandle() {
		return parentDirectoryHandle;
	}

	public void setParentDirectoryHandle(String parentDirectoryHandle) {
		this.parentDirectoryHandle = parentDirectoryHandle;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		fileNameSuffix = messageObject.getAttribute("fileNameSuffix");
		parentDirectoryHandle = messageObject.getAttribute("parentDirectoryHandle");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		// The element is created here and then shared with the base class, so session, handle,
		// suffix and parent sit side by side as attributes.
		MessageObject messageObject = parentObject.addChild("GenerateTemporaryFileRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("fileNameSuffix", fileNameSuffix);
		messageObject.setAttribute("parentDirectoryHandle", parentDirectoryHandle);
	}
}
