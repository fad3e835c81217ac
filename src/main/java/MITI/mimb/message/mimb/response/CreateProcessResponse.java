/*
 * Returns the session id of a created process as the sessionId attribute of a
 * CreateProcessResponse element.
 */
package MITI.mimb.message.mimb.response;

import MITI.mimb.message.MessageObject;

/**
 * The session of a newly created process.
 */
public class CreateProcessResponse extends MimbResponse {

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		// Read from the element itself; serialize instead adds a child to the element it receives.
		sessionId = messageObject.getAttribute("sessionId");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("CreateProcessResponse");
		messageObject.setAttribute("sessionId", sessionId);
	}
}
