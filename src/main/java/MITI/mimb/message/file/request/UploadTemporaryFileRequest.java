/*
 * Adds the file's last modification time, a long written as decimal text, to the inherited session
 * and file handle attributes of one UploadTemporaryFileRequest element.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Uploads the content of a temporary file, keeping its last modification time.
 */
public class UploadTemporaryFileRequest extends FileRequest {

	private long fileLastModificationTime;

	public long getFileLastModificationTime() {
		return fileLastModificationTime;
	}

	public void setFileLastModificationTime(long fileLastModificationTime) {
		this.fileLastModificationTime = fileLastModificationTime;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		String time = messageObject.getAttribute("fileLastModificationTime");
		// A missing attribute leaves the field at its current value, 0 for a new object;
		// non-numeric text makes Long.parseLong throw NumberFormatException.
		if (time != null) {
			fileLastModificationTime = Long.parseLong(time);
		}
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("UploadTemporaryFileRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("fileLastModificationTime", String.valueOf(fileLastModificationTime));
	}
}
