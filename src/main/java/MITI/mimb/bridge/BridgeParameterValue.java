package MITI.mimb.bridge;

/**
 * One value of a bridge parameter, with an optional identifier.
 */
public class BridgeParameterValue {

	private final String id;
	private final String value;

	public BridgeParameterValue(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public BridgeParameterValue(String value) {
		this(null, value);
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
