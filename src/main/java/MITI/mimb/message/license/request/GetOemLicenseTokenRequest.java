/*
 * Sends an OEM token together with a challenge value, both as attributes of one
 * GetOemLicenseTokenRequest child element. It extends Request directly, so it has no language or
 * session attribute.
 */
package MITI.mimb.message.license.request;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Request;

/**
 * Answers the challenge for an OEM token, asking for a temporary token.
 */
public class GetOemLicenseTokenRequest extends Request {

	private String oemToken;
	/**
	 * Copied verbatim to and from the oemChallenge attribute, alongside the token.
	 */
	private String oemChallenge;

	public String getOemToken() {
		return oemToken;
	}

	public void setOemToken(String oemToken) {
		this.oemToken = oemToken;
	}

	public String getOemChallenge() {
		return oemChallenge;
	}

	public void setOemChallenge(String oemChallenge) {
		this.oemChallenge = oemChallenge;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		oemToken = messageObject.getAttribute("oemToken");
		oemChallenge = messageObject.getAttribute("oemChallenge");
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetOemLicenseTokenRequest");
		messageObject.setAttribute("oemToken", oemToken);
		messageObject.setAttribute("oemChallenge", oemChallenge);
	}
}
