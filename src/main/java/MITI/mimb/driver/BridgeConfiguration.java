package MITI.mimb.driver;

import MITI.mimb.bridge.BridgeId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The caller's settings for one bridge: its id, display name and option values by option name.
 */
public class BridgeConfiguration {

	private final BridgeId bridgeId;
	private String bridgeDisplayName;
	private final Map<String, String> bridgeOptions = new LinkedHashMap<>();
	private boolean areFilesLocal;

	public BridgeConfiguration(BridgeId bridgeId) {
		this.bridgeId = bridgeId;
	}

	public BridgeId getBridgeId() {
		return bridgeId;
	}

	public String getBridgeDisplayName() {
		return bridgeDisplayName;
	}

	public void setBridgeDisplayName(String bridgeDisplayName) {
		this.bridgeDisplayName = bridgeDisplayName;
	}

	/**
	 * The options to fill, in insertion order.
	 */
	public Map<String, String> getBridgeOptions() {
		return bridgeOptions;
	}

	/**
	 * True when the option paths name files on the caller's machine, which a remote driver then
	 * moves to and from the server.
	 */
	public boolean isAreFilesLocal() {
		return areFilesLocal;
	}

	public void setAreFilesLocal(boolean areFilesLocal) {
		this.areFilesLocal = areFilesLocal;
	}
}
