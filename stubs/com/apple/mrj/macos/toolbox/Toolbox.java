/*
 * Stand-in for Apple's JDirect 2 com.apple.mrj.macos.toolbox.Toolbox (MRJ on Mac
 * OS 9), which no registry serves: the lock that Toolbox calls are made under.
 */
package com.apple.mrj.macos.toolbox;

public class Toolbox {

	public static final Object LOCK = new Object();
}
