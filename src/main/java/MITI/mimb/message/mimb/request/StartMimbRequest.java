/*
 * Adds validation level, log level and session id to the language carried by every engine request,
 * for subclasses that start a process. Like its base, it writes onto the element it is given, so a
 * subclass creates its own element first and passes it in. Enum values travel by their constant
 * names.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.driver.ValidationLevel;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.MessageObject;

/**
 * Base of the requests that start an engine process in a session.
 */
public abstract class StartMimbRequest extends MimbRequest {

	private ValidationLevel validationLevel;
	private MimbLogLevel logLevel;
	private String sessionId;

	public ValidationLevel getValidationLevel() {
		return validationLevel;
	}

	public void setValidationLevel(ValidationLevel validationLevel) {
		this.validationLevel = validationLevel;
	}

	public MimbLogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(MimbLogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Names the kind of start request, for the process that the server creates for it.
	 */
	public String getRequestType() {
		// Returns the runtime class's simple name, so a RunMimbExtendedRequest yields
		// "RunMimbExtendedRequest"; renaming a subclass changes this value.
		return getClass().getSimpleName();
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		String level = messageObject.getAttribute("validationLevel");
		// Null when absent; text that matches no constant makes valueOf throw
		// IllegalArgumentException.
		validationLevel = level != null ? ValidationLevel.valueOf(level) : null;
		level = messageObject.getAttribute("logLevel");
		logLevel = level != null ? MimbLogLevel.valueOf(level) : null;
		sessionId = messageObject.getAttribute("sessionId");
	}

	@Override
	protected void serialize(MessageObject messageObject) {
		super.serialize(messageObject);
		messageObject.setAttribute("validationLevel", validationLevel != null ? validationLevel.name() : null);
		messageObject.setAttribute("logLevel", logLevel != null ? logLevel.name() : null);
		messageObject.setAttribute("sessionId", sessionId);
	}
}
