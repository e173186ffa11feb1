package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.Build;

/**
 * Hands out the iTunes in use: the class named by the system property patiotunes.itunes when
 * it is set, else COM on Windows, else AppleScript.
 */
public class iTunesController {

	/**
	 * synchronized so concurrent first calls build one controller; later calls return it. A named
	 * class needs an accessible no-argument constructor. If creating it fails, controller stays
	 * null and the next call tries again.
	 */
	public static synchronized iTunes instance() {
		if (controller == null) {
			String name = System.getProperty("patiotunes.itunes");
			if (name != null) {
				try {
					controller = (iTunes) Class.forName(name).getDeclaredConstructor().newInstance();
				}
				catch (Exception e) {
					throw new IllegalStateException("Cannot create " + name, e);
				}
			}
			else if (Build.isWindows()) {
				controller = WindowsController.instance();
			}
			else {
				controller = AppleController.instance();
			}
		}
		return controller;
	}

	/**
	 * Read and written only inside the synchronized instance().
	 */
	private static iTunes controller = null;
}
