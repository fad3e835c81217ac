/*
 * Holds a challenge value and maps it to the oemChallenge attribute of a
 * GetOemLicenseTokenChallengeResponse child element.
 */
package MITI.mimb.message.license.response;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Response;

/**
 * The challenge to answer for an OEM token.
 */
public class GetOemLicenseTokenChallengeResponse extends Response {

	private String oemChallenge;

	public String getOemChallenge() {
		return oemChallenge;
	}

	public void setOemChallenge(String oemChallenge) {
		this.oemChallenge = oemChallenge;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		// The element passed in is the response element itself, as created by serialize under its
		// parent.
		oemChallenge = messageObject.getAttribute("oemChallenge");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetOemLicenseTokenChallengeResponse");
		messageObject.setAttribute("oemChallenge", oemChallenge);
	}
}
