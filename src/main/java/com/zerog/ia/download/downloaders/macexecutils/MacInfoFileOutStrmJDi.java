package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.MacOS.FSSpec;
import com.apple.NativeObject;
import com.apple.memory.ByteObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacInfoFileOutStrmJDi extends OutputStream
	implements NativeObject {

	private static final String[] kNativeLibraryNames = { "InterfaceLib" };
	/**
	* A buffer to which this OutputStream delegates write()
	* calls. It is created in the constructor.
	**/
	private ByteArrayOutputStream finderInfoOS = null;
	private boolean dirty = false;

	private FSSpec fileSpec;

	/**
	* Creates a MacInfoFileOutStrm corresponding to the file
	* specified.
	**/
	public MacInfoFileOutStrmJDi(String path) throws IOException {
		fileSpec = new FSSpec(path);
		finderInfoOS = new ByteArrayOutputStream(16);
	}

	/**
	* Creates a MacInfoFileOutStrm corresponding to the file
	* specified.
	**/
	public MacInfoFileOutStrmJDi(File file) throws IOException {
		
		this(file.getPath());

	}

	/**
	* Creates a MacInfoFileOutStrm corresponding to the file
	* specified.
	**/
	public MacInfoFileOutStrmJDi(MacUtilFile file) throws IOException {
		this((File)file);

	}
	/**
	* Writes len bytes to the finder info starting
	* at offset off
	*
	* @param  b - The byte array containing the data to ebe written.
	* @param  off - The offset in the byte array of the first byte to ebe written.
	* @param len - The number of bytes to write.
	**/
	public void write(byte[] b, int off, int len)
		throws IOException {
		dirty = true;
		finderInfoOS.write(b, off, len);
	}

	/**
	* Writes len bytes from the buffer 
	* @param  b The byte array containing the data to ebe written.
	**/
	public void write(byte[] b) throws IOException {
		dirty = true;
		finderInfoOS.write(b);
	}

	
	/**
	* Writes the byte i
	* @param  i the byte.
	**/
	public void write(int i) throws IOException {
		dirty = true;
		finderInfoOS.write(i);
	}


	/**
	* Closes this output stream and releases any system resources
	* associated with the stream. 
	*/
	public void close() throws IOException {
		if (dirty) {
			byte[] info = finderInfoOS.toByteArray();
			synchronized (kNativeLibraryNames) {
				FSpSetFInfo(((ByteObject) fileSpec).getBytes(), info);
			}
			finderInfoOS.close();
			finderInfoOS = null;
		}
	}

	private static native short FSpSetFInfo(
		byte[] fileSpec,
		byte[] finderInfo);
}
