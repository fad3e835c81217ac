package MITI.mimb.driver.impl.remote;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Answers the server's challenge for an OEM token.
 */
public class OemTokenChallenge {

	private OemTokenChallenge() {
	}

	/**
	 * The hex SHA-256 digest of the token followed by the challenge.
	 */
	public static String generateOemTokenChallengeResponse(String oemToken, String challenge) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest((oemToken + challenge).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
