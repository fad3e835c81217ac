package MITI.mimb.driver;

/**
 * How strictly the engine validates a model.
 */
public enum ValidationLevel {
	NONE,
	BASIC,
	FULL
}
