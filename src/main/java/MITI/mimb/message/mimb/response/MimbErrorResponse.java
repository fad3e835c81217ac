/*
 * Carries a numeric error code and message, read from and written to a "MimbErrorResponse"
 * element.
 */
package MITI.mimb.message.mimb.response;

import MITI.mimb.message.MessageObject;

public class MimbErrorResponse extends MimbResponse {

	private int errorCode;
	private String errorMessage;

	@Override
	public void deserialize(MessageObject messageObject) {
		// If errorCode is missing or non-numeric, parseInt throws before the message is read, so
		// the code becomes 1 and errorMessage keeps its previous value.
		try {
			errorCode = Integer.parseInt(messageObject.getAttribute("errorCode"));
			errorMessage = messageObject.getAttribute("errorMessage");
		} catch (NumberFormatException e) {	
			errorCode = 1;
		}
	}

	public MimbErrorResponse() {
	}

	public int getErroCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("MimbErrorResponse");

		// The code is written as a decimal string, for example 42 becomes "42", the form parseInt
		// reads back.
		messageObject.setAttribute("errorCode", String.valueOf(errorCode));
		messageObject.setAttribute("errorMessage", errorMessage);
	}
}
