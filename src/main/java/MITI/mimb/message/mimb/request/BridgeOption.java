package MITI.mimb.message.mimb.request;

/**
 * One option of a bridge: its name, value and the text the client gave for it.
 */
public class BridgeOption {

	private final String name;
	private String value;
	private final String clientText;

	public BridgeOption(String name, String value, String clientText) {
		this.name = name;
		this.value = value;
		this.clientText = clientText;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClientText() {
		return clientText;
	}
}
