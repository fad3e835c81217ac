/*
 * Writes the session and file handle onto a new DeleteTemporaryFileRequest child; reading uses the
 * inherited attribute parsing unchanged.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Deletes a temporary file.
 */
public class DeleteTemporaryFileRequest extends FileRequest {

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("DeleteTemporaryFileRequest");
		super.serialize(messageObject);
	}
}
