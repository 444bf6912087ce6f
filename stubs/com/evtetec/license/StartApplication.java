package com.evtetec.license;

/**
 * Stand-in for the product licence check, which is not part of this project.
 * There is no licence here: state() always answers 0 (licence missing or not matching),
 * so the filter sends every request outside /horizon/init to the init page (loadFlag=3).
 */
public final class StartApplication {
	private StartApplication() {
	}

	/** 1: valid, 2: expired, other: missing or not matching. */
	public static int state() {
		return 0;
	}
}
