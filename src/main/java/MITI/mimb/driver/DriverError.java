package MITI.mimb.driver;

/**
 * A failure of the driver or of the engine it talks to.
 */
@SuppressWarnings("serial")
public class DriverError extends Exception {

	public DriverError(String message) {
		super(message);
	}

	public DriverError(Throwable cause) {
		super(cause);
	}
}
