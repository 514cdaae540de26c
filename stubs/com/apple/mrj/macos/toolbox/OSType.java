/*
 * Stand-in for Apple's JDirect 2 com.apple.mrj.macos.toolbox.OSType (MRJ on Mac
 * OS 9), which no registry serves: a four-character code such as 'APPL'
 * packed into an int.
 */
package com.apple.mrj.macos.toolbox;

public class OSType {

	private int value;

	public OSType(String code) {
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (code.charAt(i) & 0xff);
		}
	}

	public int toInt() {
		return value;
	}
}
