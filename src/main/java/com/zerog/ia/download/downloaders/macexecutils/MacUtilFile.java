package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;

/**
 * This class extends Java's File, removing doubled slashes from the path it is given.
 */

public class MacUtilFile extends File {

	// FinderInfo & Mac Finder File Information Structure identifiers
	static final short FinderInfo_Length = 16;
	static final short FinderInfo_Off_Beginning = 0;
	static final short FinderInfo_Off_Type = 0;
	static final short FinderInfo_Off_Creator = 4;
	static final short FinderInfo_Off_LowFlags = 9;
	static final short FinderInfo_Off_HighFlags = 8;
	static final short FinderInfo_Off_WindowPosition = 10;
	static final short FinderInfo_Off_FolderID = 14;
	
	static final short kMaxMacFileNameLength = 63;
	
	/**
	 * @param	filePath	The path to canonicalize
	 */
	MacUtilFile(String filePath) {
		super(removeDoubleSlashes(filePath));
	}
	
	/**
	* Takes in a pathname and returns that nameString with double contiguous slashes removed (assuming there are no shares!).
	* Backslashes count as slashes when searching for doubles.
	*/
	public static String removeDoubleSlashes(String in) {
		String out, tmp;
		int i;
		if (in == null || in.length() == 0) {
			return in;
		} else if (in.length() < 2) {
			return in;
		} else {
			out = in;
		}
		
		tmp = out.replace('\\', '/'); // search copy with backslashes treated as slashes
		while ((i = tmp.lastIndexOf("//")) != -1) {
			tmp = tmp.substring(0, i) + tmp.substring(i + 1);
			out = out.substring(0, i) + out.substring(i + 1);
		}
		return out;
	}
}
