/*
 * Mutable description of one bridge parameter: its identifier, display name, kind (string, file or
 * directory), flags, open mode, allowed values, file extensions and default value. The setters
 * store the two lists as given, and the getters return those same references, so a change made
 * through a getter's list is seen by this object.
 */
package MITI.mimb.bridge;

import java.util.List;

/**
 * Definition of one bridge parameter.
 */
public class BridgeParameter {

	public enum ParameterType {
		STRING,
		FILE,
		DIRECTORY
	}

	public enum OpenMode {
		DEFAULT,
		READ,
		WRITE,
		READWRITE
	}

	private String bridgeParameterIdentifier;
	private String displayName;
	/**
	 * Null until setType is called, like every other object field here.
	 */
	private ParameterType type;
	/**
	 * mandatory, deprecated and transferable all start false; only their setters change them.
	 */
	private boolean mandatory;
	private boolean deprecated;
	private String description;
	private boolean transferable;
	/**
	 * Starts null, not DEFAULT, until setOpenMode is called, so a reader must handle null as well
	 * as the four enum values.
	 */
	private OpenMode openMode;
	/**
	 * Each entry is a BridgeParameterValue, so a possible value can carry an id beside its text;
	 * the list is null until set.
	 */
	private List<BridgeParameterValue> possibleValues;
	private List<String> fileExtensions;
	/**
	 * Also a BridgeParameterValue, so the default can carry an id as well as its text; null until
	 * set.
	 */
	private BridgeParameterValue defaultValue;

	public String getBridgeParameterIdentifier() {
		return bridgeParameterIdentifier;
	}

	public void setBridgeParameterIdentifier(String bridgeParameterIdentifier) {
		this.bridgeParameterIdentifier = bridgeParameterIdentifier;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ParameterType getType() {
		return type;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isTransferable() {
		return transferable;
	}

	public void setTransferable(boolean transferable) {
		this.transferable = transferable;
	}

	public OpenMode getOpenMode() {
		return openMode;
	}

	public void setOpenMode(OpenMode openMode) {
		this.openMode = openMode;
	}

	public List<BridgeParameterValue> getPossibleValues() {
		return possibleValues;
	}

	public void setPossibleValues(List<BridgeParameterValue> possibleValues) {
		this.possibleValues = possibleValues;
	}

	public List<String> getFileExtensions() {
		return fileExtensions;
	}

	public void setFileExtensions(List<String> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public BridgeParameterValue getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(BridgeParameterValue defaultValue) {
		this.defaultValue = defaultValue;
	}
}
