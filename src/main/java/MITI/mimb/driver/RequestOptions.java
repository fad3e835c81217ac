/*
 * Carries per-request settings that the driver reads when it builds requests: a language (default
 * "en"), a validation level and a troubleshooting directory. The user identity accessors store
 * nothing, and the getter always returns an empty string.
 */
package MITI.mimb.driver;

import java.io.File;

public class RequestOptions {

	private String lang = "en";
	private ValidationLevel validLevel;
	private File tsDir;

	public RequestOptions() {
	}

	public RequestOptions(String lang) {
		setLang(lang);
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ValidationLevel getValidationLevel() {
		return validLevel;
	}

	public void setValidationLevel(ValidationLevel level) {
		this.validLevel = level;
	}

	public File getTroubleShootingDirectory() {
		return tsDir;
	}

	public void setTroubleShootingDirectory(File tsDir) {
		this.tsDir = tsDir;
	}

	@Deprecated
	public String getUserIdentity() {
		return "";
	}

	@Deprecated
	public void setUserIdentity(String userIdentity) {
	}
}
