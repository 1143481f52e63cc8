/*
 * Implements Metadata as a store that keeps nothing: get always returns null, contains always
 * returns false, and set and delete have no effect.
 */
package me.lansabex.advancedgui.utils.interactions;

/**
 * Metadata of the default interaction: it holds no values and ignores changes.
 */
public class EmptyMetadata implements Metadata {

	public String get(String key) {
		return null;
	}

	public void set(String key, String value) {
	}

	public void delete(String key) {
	}

	public boolean contains(String key) {
		return false;
	}
}
