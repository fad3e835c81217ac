/*
 * Adds a DownloadTemporaryFileRequest child to the parent and lets the base class put the session
 * and file handle on it.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Downloads the content of a temporary file.
 */
public class DownloadTemporaryFileRequest extends FileRequest {

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("DownloadTemporaryFileRequest");
		super.serialize(messageObject);
	}
}
