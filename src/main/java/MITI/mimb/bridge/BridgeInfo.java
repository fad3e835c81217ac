/*
 * Mutable holder of a bridge's version, methodology and product details, filled through its
 * setters.
 */
package MITI.mimb.bridge;

/**
 * Product specification of a bridge.
 */
public class BridgeInfo {

	/**
	 * No constructor sets any field, so every String getter returns null and isMultiModel returns
	 * false until the matching setter is called; the setters store values without checking them.
	 */
	private String version;
	private String methodology;
	private String productName;
	private String productVersion;
	private String productCompany;
	private String productWeb;
	private boolean multiModel;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMethodology() {
		return methodology;
	}

	public void setMethodology(String methodology) {
		this.methodology = methodology;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductCompany() {
		return productCompany;
	}

	public void setProductCompany(String productCompany) {
		this.productCompany = productCompany;
	}

	public String getProductWeb() {
		return productWeb;
	}

	public void setProductWeb(String productWeb) {
		this.productWeb = productWeb;
	}

	public boolean isMultiModel() {
		return multiModel;
	}

	public void setMultiModel(boolean multiModel) {
		this.multiModel = multiModel;
	}
}
