/*
 * Adds a ListTemporaryFilesRequest child to the parent, carrying only the inherited session and
 * file handle attributes.
 */
package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;

/**
 * Lists a temporary directory and its contents.
 */
public class ListTemporaryFilesRequest extends FileRequest {

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("ListTemporaryFilesRequest");
		super.serialize(messageObject);
	}
}
