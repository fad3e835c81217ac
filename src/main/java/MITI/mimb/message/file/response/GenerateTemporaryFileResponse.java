/*
 * Holds the handle of a created file and maps it to the fileHandle attribute of a
 * GenerateTemporaryFileResponse child element.
 */
package MITI.mimb.message.file.response;

import MITI.mimb.message.MessageObject;

/**
 * The handle of the created temporary file.
 */
public class GenerateTemporaryFileResponse extends FileResponse {

	private String fileHandle;

	public String getFileHandle() {
		return fileHandle;
	}

	public void setFileHandle(String fileHandle) {
		this.fileHandle = fileHandle;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		fileHandle = messageObject.getAttribute("fileHandle");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		// Serialize adds a child under the parent, while deserialize expects that child itself.
		MessageObject messageObject = parentObject.addChild("GenerateTemporaryFileResponse");
		messageObject.setAttribute("fileHandle", fileHandle);
	}
}
