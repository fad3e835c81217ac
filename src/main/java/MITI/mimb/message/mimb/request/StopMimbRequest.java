/*
 * Names the session whose process is to stop, as a sessionId attribute on a StopMimbRequest
 * element that also carries the inherited language.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Stops the process of a session.
 */
public class StopMimbRequest extends MimbRequest {

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		sessionId = messageObject.getAttribute("sessionId");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("StopMimbRequest");
		// The base writes language onto this new element, not onto the parent.
		super.serialize(messageObject);
		messageObject.setAttribute("sessionId", sessionId);
	}
}
