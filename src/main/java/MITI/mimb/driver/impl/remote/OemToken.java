package MITI.mimb.driver.impl.remote;

/**
 * The caller's OEM partner token, with the temporary token the server gave for it.
 */
public class OemToken {

	private String oemPartnerToken;
	private String tempToken;

	public OemToken(String oemPartnerToken) {
		this.oemPartnerToken = oemPartnerToken;
	}

	public String getOemPartnerToken() {
		return oemPartnerToken;
	}

	public String getTempToken() {
		return tempToken;
	}

	public void setTempToken(String tempToken) {
		this.tempToken = tempToken;
	}
}
