/*
 * States that MimbDriver.getStatus reports for a session's engine process.
 */
package MITI.mimb.driver;

public enum MimbStatus {
	INVALID,
	RUNNING,
	SUCCESS,
	ERROR
}
