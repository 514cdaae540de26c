package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.mrj.macos.libraries.InterfaceLib;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacInfoFileOutStrmJDi2 extends OutputStream
	implements InterfaceLib {

	/**
	* A buffer to which this OutputStream delegates write()
	* calls. It is created in the constructor.
	**/
	private ByteArrayOutputStream finderInfoOS = null;
	private boolean dirty = false;

	private FSSpec fileSpec;

	/**
	* Creates a MacInfoFileOutStrmJDi2 corresponding to the file
	* specified.
	**/
	public MacInfoFileOutStrmJDi2(String path) throws IOException {
		fileSpec = new FSSpec(path);
		finderInfoOS = new ByteArrayOutputStream(16);
	}
	/**
	* Creates a MacInfoFileOutStrmJDi2 corresponding to the file
	* specified. File can be specified via a File object or a MacUtilFile.
	**/
	public MacInfoFileOutStrmJDi2(MacUtilFile file) throws IOException {
		this((File)file);

	}
	
	/**
	* Creates a MacInfoFileOutStrmJDi2 corresponding to the file
	* specified. File can be specified via a File object or a MacUtilFile.
	**/
	public MacInfoFileOutStrmJDi2(File file) throws IOException {
		
		this(file.getPath());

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
			synchronized (Toolbox.LOCK) {
				FSpSetFInfo(fileSpec.getBytes(), info);
			}
			finderInfoOS.close();
			finderInfoOS = null;
		}
	}

	private static native short FSpSetFInfo(
		byte[] fileSpec,
		byte[] finderInfo);
}
