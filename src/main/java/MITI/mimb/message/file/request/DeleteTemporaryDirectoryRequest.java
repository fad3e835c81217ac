/*
 * Wraps the inherited session and file handle attributes in a new DeleteTemporaryDirectoryRequest
 * child element of the given parent.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Deletes a temporary directory and its contents.
 */
public class DeleteTemporaryDirectoryRequest extends FileRequest {

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("DeleteTemporaryDirectoryRequest");
		super.serialize(messageObject);
	}
}
