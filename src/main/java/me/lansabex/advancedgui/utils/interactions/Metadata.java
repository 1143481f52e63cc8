/*
 * Operations on a store that maps string keys to string values.
 */
package me.lansabex.advancedgui.utils.interactions;

public interface Metadata {
	String get(String key);

	void set(String key, String value);

	void delete(String key);

	boolean contains(String key);
}
