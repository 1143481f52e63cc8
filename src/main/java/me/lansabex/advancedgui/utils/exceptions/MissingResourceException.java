/*
 * An IllegalArgumentException for a named resource of a given type that could not be located; both
 * strings are kept for callers, and the message is built from them.
 */
package me.lansabex.advancedgui.utils.exceptions;

public class MissingResourceException extends IllegalArgumentException {

	private final String resourceName;

	private final String type;

	public MissingResourceException(String resourceName, String type) {
		super("Could not locate resource of type " + type + " with the name: " + resourceName);
		this.resourceName = resourceName;
		this.type = type;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getType() {
		return type;
	}
}
