package MITI.mimb.log;

/**
 * One log line of the engine.
 */
public class MimbLogEvent {

	private final MimbLogLevel level;
	private final String message;

	public MimbLogEvent(MimbLogLevel level, String message) {
		this.level = level;
		this.message = message;
	}

	public MimbLogLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The line as the engine writes it: "LEVEL: message".
	 */
	@Override
	public String toString() {
		return level + ": " + message;
	}
}
