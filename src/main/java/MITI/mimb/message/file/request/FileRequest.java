package MITI.mimb.message.file.request;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Request;

/**
 * Base of the temporary file requests: the session and the file they act on.
 */
public abstract class FileRequest extends Request {

	private String sessionId;
	private String fileHandle;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getFileHandle() {
		return fileHandle;
	}

	public void setFileHandle(String fileHandle) {
		this.fileHandle = fileHandle;
	}

	/**
	 * Reads the attributes of the given element itself.
	 */
	@Override
	protected void deserialize(MessageObject messageObject) {
		sessionId = messageObject.getAttribute("sessionId");
		fileHandle = messageObject.getAttribute("fileHandle");
	}

	/**
	 * Writes onto the given element itself; subclasses pass the element they created.
	 */
	@Override
	protected void serialize(MessageObject messageObject) {
		messageObject.setAttribute("sessionId", sessionId);
		messageObject.setAttribute("fileHandle", fileHandle);
	}
}
