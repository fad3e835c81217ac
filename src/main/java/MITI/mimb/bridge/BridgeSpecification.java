/*
 * Immutable pairing of a bridge key with the specification text that getBridgeSpecification
 * returns for it. Both fields are final and are set once in the constructor.
 */
package MITI.mimb.bridge;

/**
 * The specification text of a bridge.
 */
public class BridgeSpecification {

	private final BridgeId bridgeId;
	private final String specification;

	public BridgeSpecification(BridgeId bridgeId, String specification) {
		this.bridgeId = bridgeId;
		this.specification = specification;
	}

	public BridgeId getBridgeId() {
		return bridgeId;
	}

	public String getSpecification() {
		return specification;
	}
}
