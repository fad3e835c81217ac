/*
 * Holds a temporary token and maps it to the tempToken attribute of a GetOemLicenseTokenResponse
 * child element.
 */
package MITI.mimb.message.license.response;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Response;

/**
 * The temporary token granted for an answered challenge.
 */
public class GetOemLicenseTokenResponse extends Response {

	private String tempToken;

	public String getTempToken() {
		return tempToken;
	}

	public void setTempToken(String tempToken) {
		this.tempToken = tempToken;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		// Reads from the response element itself, while serialize creates that element under a
		// parent.
		tempToken = messageObject.getAttribute("tempToken");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetOemLicenseTokenResponse");
		messageObject.setAttribute("tempToken", tempToken);
	}
}
