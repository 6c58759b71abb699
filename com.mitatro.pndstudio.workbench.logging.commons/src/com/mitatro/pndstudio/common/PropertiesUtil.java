/*
 * Lets settings given as -D options be read through one call, returning the caller's default
 * whenever the property is unset.
 */
package com.mitatro.pndstudio.common;

/**
 * Reads the settings passed to the program as system properties.
 */
public final class PropertiesUtil {

	private PropertiesUtil() {
	}

	/**
	 * @return the system property of that name, e.g. given as <code>-Dkey=value</code>, else the
	 *         default value.
	 */
	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
