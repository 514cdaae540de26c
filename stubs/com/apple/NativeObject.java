/*
 * Stand-in for Apple's JDirect 1 marker interface com.apple.NativeObject (MRJ on
 * Mac OS 9), which no registry serves. A class that implements it has its
 * native methods bound to the Mac OS libraries it names; none are here.
 */
package com.apple;

public interface NativeObject {
}
