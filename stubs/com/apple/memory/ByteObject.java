/*
 * Stand-in for Apple's JDirect 1 com.apple.memory.ByteObject (MRJ on Mac OS 9),
 * which no registry serves: a Toolbox structure held as bytes.
 */
package com.apple.memory;

public class ByteObject {

	protected byte[] bytes;

	protected ByteObject(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
