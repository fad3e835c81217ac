/*
 * Engine-reported error carrying a fault code, a fault string and stack lines, all set after
 * construction. Its cause is another MimbError kept in its own field, so a chain of engine errors
 * can be walked through getCause.
 */
package MITI.mimb.driver;

import java.util.List;

/**
 * An error reported by the engine, with its fault, stack lines and cause chain.
 */
@SuppressWarnings("serial")
public class MimbError extends DriverError {

	private String faultCode;
	private String faultString;
	private List<String> stackTraceLines;
	private MimbError cause;

	public MimbError(String message) {
		super(message);
	}

	public String getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}

	public List<String> getStackTraceLines() {
		return stackTraceLines;
	}

	public void setStackTraceLines(List<String> stackTraceLines) {
		this.stackTraceLines = stackTraceLines;
	}

	public void setCause(MimbError cause) {
		this.cause = cause;
	}

	/**
	 * Returns only the field written by setCause, which is null until that call.
	 */
	@Override
	public MimbError getCause() {
		return cause;
	}
}
