/*
 * Carries only an OEM token, written as the oemToken attribute of a
 * GetOemLicenseTokenChallengeRequest child; extending Request directly, it has none of the
 * language or session attributes of the engine and file requests.
 */
package MITI.mimb.message.license.request;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Request;

/**
 * Asks for the challenge to answer for an OEM token.
 */
public class GetOemLicenseTokenChallengeRequest extends Request {

	private String oemToken;

	public String getOemToken() {
		return oemToken;
	}

	public void setOemToken(String oemToken) {
		this.oemToken = oemToken;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		oemToken = messageObject.getAttribute("oemToken");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetOemLicenseTokenChallengeRequest");
		messageObject.setAttribute("oemToken", oemToken);
	}
}
