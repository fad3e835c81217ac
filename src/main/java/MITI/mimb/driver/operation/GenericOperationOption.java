package MITI.mimb.driver.operation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named option of a generic operation, holding key and value pairs in insertion order.
 */
public class GenericOperationOption {

	private final String name;
	private final Map<String, String> values = new LinkedHashMap<>();

	public GenericOperationOption(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addValue(String key, String value) {
		values.put(key, value);
	}

	public Map<String, String> getValues() {
		return values;
	}
}
