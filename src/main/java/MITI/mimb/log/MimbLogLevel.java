/*
 * Levels an engine log line can carry; MimbLogOutputStream matches each line's prefix against
 * these names.
 */
package MITI.mimb.log;

public enum MimbLogLevel {
	ERROR,
	INFO
}
