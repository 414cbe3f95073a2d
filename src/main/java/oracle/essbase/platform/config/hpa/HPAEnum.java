/*
 * Maps each performance analyzer setting to the key it is stored under in EssbaseProperties.
 */
package oracle.essbase.platform.config.hpa;

/**
 * EssbaseProperties names
 */
public enum HPAEnum {
	INTERVAL("performance-analyzer-interval"),
	ENABLED("performance-analyzer-enabled");

	private String value;

	HPAEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
