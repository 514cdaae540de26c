/*
 * Stand-in for Apple's JDirect 2 com.apple.mrj.macos.libraries.InterfaceLib
 * (MRJ on Mac OS 9), which no registry serves. A class that implements it has
 * its native methods bound to Mac OS 9's InterfaceLib; that library is not here.
 */
package com.apple.mrj.macos.libraries;

public interface InterfaceLib {
}
