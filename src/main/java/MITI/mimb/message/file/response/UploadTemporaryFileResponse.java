/*
 * Carries no data: serialize adds an empty UploadTemporaryFileResponse child, and deserialize
 * reads nothing.
 */
package MITI.mimb.message.file.response;

import MITI.mimb.message.MessageObject;

/**
 * Confirms an upload.
 */
public class UploadTemporaryFileResponse extends FileResponse {

	@Override
	protected void deserialize(MessageObject messageObject) {
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		parentObject.addChild("UploadTemporaryFileResponse");
	}
}
