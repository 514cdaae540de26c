/*
 * Stand-in for Apple's JDirect 1 com.apple.MacOS.MacOSError (MRJ on Mac OS 9),
 * which no registry serves: a Toolbox result code other than noErr (0)
 * becomes an exception.
 */
package com.apple.MacOS;

public class MacOSError extends RuntimeException {

	public MacOSError(short error) {
		super("Mac OS error " + error);
	}

	public static void CheckResult(short result) {
		if (result != 0) {
			throw new MacOSError(result);
		}
	}
}
