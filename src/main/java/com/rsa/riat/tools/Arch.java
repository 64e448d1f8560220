package com.rsa.riat.tools;

public enum Arch {
	BIT_32, BIT_64;

	private static final Arch arch;

	static {
		Arch detected = null;

		// Check the sun.arch.data model to get an idea of the architecture size
		String temp = System.getProperty("sun.arch.data.model");
		if ("32".equals(temp)) {
			detected = BIT_32;
		} else if ("64".equals(temp)) {
			detected = BIT_64;
		}
		if (detected == null) {
			// Since the sun.arch.data.model is not present
			// check for a 64 in the os.arch. If it isn't there
			// just default to bit32.
			temp = System.getProperty("os.arch");
			// Runs only when sun.arch.data.model is absent or neither 32 nor 64; any os.arch
			// containing 64 counts as 64-bit, everything else as 32-bit.
			if (temp.contains("64")) {
				detected = BIT_64;
			} else {
				detected = BIT_32;
			}
		}
		arch = detected;
	}

	/**
	 * Never null: the static block always falls through to a 32- or 64-bit result.
	 */
	public static Arch getArch() {
		return arch;
	}

}
