/*
 * Stand-in for Apple's JDirect 2 com.apple.mrj.macos.toolbox.FSSpec (MRJ on Mac
 * OS 9), which no registry serves. Mac OS 9's File Manager is not here to
 * resolve the path, so the bytes it holds are those of the path itself.
 */
package com.apple.mrj.macos.toolbox;

public class FSSpec {

	private byte[] bytes;

	public FSSpec(String path) {
		bytes = path.getBytes();
	}

	public byte[] getBytes() {
		return bytes;
	}
}
