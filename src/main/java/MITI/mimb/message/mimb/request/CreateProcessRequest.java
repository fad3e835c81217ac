package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Creates the server process for a start request of the given type, before that request is sent.
 */
public class CreateProcessRequest extends MimbRequest {

	private String requestType;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		requestType = messageObject.getAttribute("requestType");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("CreateProcessRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("requestType", requestType);
	}
}
