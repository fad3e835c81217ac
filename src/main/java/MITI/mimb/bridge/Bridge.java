/*
 * Holds one bridge's identity, display text, info and a set of parameters keyed by parameter
 * identifier. The parameter map starts as an immutable empty map and setBridgeParameters replaces
 * it whole, keeping insertion order so getBridgeParameters returns parameters in the order they
 * were supplied.
 */
package MITI.mimb.bridge;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bridge {

	private BridgeId bridgeId;
	private String displayName;
	private String description;
	private BridgeInfo info;
	private Map<String, BridgeParameter> parameters;

	public Bridge(BridgeId bridgeId) {
		this.bridgeId = bridgeId;
		// Empty until setBridgeParameters is called, so getBridgeParameter returns null rather
		// than failing.
		parameters = Collections.emptyMap();
	}

	public BridgeId getBridgeId() {
		return bridgeId;
	}

	public void setBridgeId(BridgeId bridgeId) {
		this.bridgeId = bridgeId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BridgeInfo getInfo() {
		return info;
	}

	public void setInfo(BridgeInfo info) {
		this.info = info;
	}

	public Collection<BridgeParameter> getBridgeParameters() {
		return parameters.values();
	}

	public void setBridgeParameters(Collection<BridgeParameter> collection) {
		// A fresh map on each call; parameters that share an identifier collapse to the last one
		// given.
		parameters = new LinkedHashMap<>();
		for (BridgeParameter param: collection) {
			parameters.put(param.getBridgeParameterIdentifier(), param);
		}
	}

	public BridgeParameter getBridgeParameter(String bridgeParameterIdentifier) {
		return parameters.get(bridgeParameterIdentifier);
	}
}
