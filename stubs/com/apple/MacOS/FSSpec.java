/*
 * Stand-in for Apple's JDirect 1 com.apple.MacOS.FSSpec (MRJ on Mac OS 9), which
 * no registry serves. Mac OS 9's File Manager is not here to resolve the
 * path, so the bytes it holds are those of the path itself.
 */
package com.apple.MacOS;

import com.apple.memory.ByteObject;

public class FSSpec extends ByteObject {

	public FSSpec(String path) {
		super(path.getBytes());
	}
}
