/*
 * Writes bytes into a Macintosh file's resource fork through the native toolbox functions declared
 * at the bottom of the class. Each constructor turns its argument into a file specification and
 * opens the fork right away. If the open reports not-found, the fork is created and then opened
 * again. The reference number is kept in refNum for write and close, and every native call is
 * serialized on one shared monitor.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.MacOS.FSSpec;
import com.apple.MacOS.MacOSError;
import com.apple.MacOS.OSType;
import com.apple.NativeObject;
import com.apple.memory.ByteObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
* This class extends JDirect library interaction to provide a
* stream layer for the Macintosh resource fork
*/
public class MacRSRCFileOutStrmJDi extends OutputStream
	implements NativeObject {

	/**
	 * Besides naming the native library, this array is the monitor that every native call in the
	 * class locks on.
	 */
	private static String[] kNativeLibraryNames = new String[] { "InterfaceLib" };

	/**
	 * Reference number of the open fork; zero means none is open.
	 */
	private short refNum;

	private static final byte fsRdWrPerm = 3;

	private static final byte smSystemScript = (byte)-1;
	private static final byte fnfErr = (byte)-43;

	public MacRSRCFileOutStrmJDi(FSSpec spec) throws IOException {
		refNum = 0;
		open(spec);
	}

	public MacRSRCFileOutStrmJDi(File file) throws IOException {
		this(file.getPath());
	}

	public MacRSRCFileOutStrmJDi(MacUtilFile file) throws IOException {
		// The cast selects the File constructor, which goes through the path, instead of calling
		// this constructor again.
		this((File)file);
	}

	public MacRSRCFileOutStrmJDi(String path) throws IOException {
		refNum = 0;
		FSSpec tempFileSpec = new FSSpec(path);
		open(tempFileSpec);
	}

	public void open(FSSpec spec) throws IOException {
		open(((ByteObject)spec).getBytes());
	}

	public void open(byte[] specBytes) throws IOException {
		short result = 0;
		short[] refNumPtr = new short[1];
		synchronized(kNativeLibraryNames) {
			result = MacRSRCFileOutStrmJDi.FSpOpenRF(specBytes, fsRdWrPerm, refNumPtr);
		}
		// Only the not-found result leads to creating the fork; creation and the second open both
		// raise through CheckResult on failure.
		if (result == fnfErr) {
			// The resource fork doesn't exist yet, so create it and open it again
			synchronized(kNativeLibraryNames) {
				MacOSError.CheckResult(MacRSRCFileOutStrmJDi.FSpCreateResFile(specBytes, new OSType("????").toInt(), new OSType("????").toInt(), smSystemScript));
			}
			synchronized(kNativeLibraryNames) {
				MacOSError.CheckResult(MacRSRCFileOutStrmJDi.FSpOpenRF(specBytes, fsRdWrPerm, refNumPtr));
			}
		}
		// After a successful open, the native call has written the fork's reference number into
		// refNumPtr.
		refNum = refNumPtr[0];
	}

	public void close() throws IOException {
		if(refNum != 0) {
			synchronized(kNativeLibraryNames) {
				MacOSError.CheckResult(FSClose(refNum));
				// Clearing refNum inside the lock makes a second close do nothing.
				refNum = 0;
			}
		}
	}

	public void write(int b) throws IOException {
		byte[] output = new byte[1];
		// Only the low 8 bits of b are kept.
		output[0] = (byte)b;
		write(output);
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		final int kBufferSize = 1024*10;
		int bytesLeft = len;
		short[] refNumPtr = new short[1];
		byte[] buffer = new byte[kBufferSize];
		int[] writeCountPtr = new int[1];
		int bytesCopiedSoFar = 0;
		// Data goes out in chunks of at most 10240 bytes: len 25000 gives writes of 10240, 10240
		// and 4520, and len 0 makes no native call.
		while(bytesLeft > 0) {
			int bytesToWrite = kBufferSize;
			if(bytesLeft < kBufferSize)
				bytesToWrite = bytesLeft;

			System.arraycopy(b, off + bytesCopiedSoFar, buffer, 0, bytesToWrite);
			writeCountPtr[0] = bytesToWrite;
			synchronized(kNativeLibraryNames) {
				MacOSError.CheckResult(MacRSRCFileOutStrmJDi.FSWrite(refNum, writeCountPtr, buffer));
			}
			// The native write puts the count it actually wrote back into writeCountPtr, and any
			// shortfall stops the remaining writes.
			if(writeCountPtr[0] < bytesToWrite)
				throw new IOException("Problem writing MacBinary to resource fork");
			bytesLeft -= writeCountPtr[0];
			bytesCopiedSoFar += writeCountPtr[0];
		}
	}

	private static native short FSWrite(short refNum, int[] lengthPtr, byte[] dataPtr);

	private static native short FSClose(short refNum);

	private static native short FSpOpenRF(byte[] specBytes, byte permission, short[] refNum);

	private static native short FSpCreateResFile(byte[] fsSpecPtr, int creator, int fileType, int scriptTag);
}
