package com.zerog.ia.download.downloaders.macexecutils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* This class extends Java's FilterInputStream to properly decode a MacBinary II encoded stream
* and add the ability to read the resource fork.
* Normally usage will go like this:
* read() -- gets bytes from the data fork
* readRF() -- skip to the resource fork and gets bytes from the resource fork.
* Random access is not supported. Returns -1 when trying to read past the end
* of either fork.
*/

public class MacMB2InputStream extends FilterInputStream {
	// MacBinary II Format scructure identifiers
	static final int ByteBoundary = 128;
	static final int HeaderLength = 128;
	static final short Off_HeaderBeginning = 0;
	static final short Off_OldVersionNumber = 0;
	static final short Off_FileNameLength = 1;
	static final short Off_FileName = 2;
	static final short Off_Type = 65;
	static final short Off_Creator = 69;
	static final short Off_HighFinderFlags = 73;
	static final short Off_ZeroFill = 74;
	static final short Off_YWindowPosition = 75;
	static final short Off_HWindowPosition = 77;
	static final short Off_FolderID = 79;
	static final short Off_ProtectedFlag = 81;
	static final short Off_ZeroFill2 = 82;
	static final short Off_DataLength = 83;
	static final short Off_ResourceLength = 87;
	static final short Off_CreationDate = 91;
	static final short Off_ModifiedDate = 95;
	static final short Off_CommentLength = 99;
	static final short Off_LowFinderFlags = 101;
	static final short Off_Unused = 102;
	static final short Off_TotalFileLength = 116;
	static final short Off_Header2Length = 120;
	static final short Off_MEUMB2Version = 122;
	static final short Off_MinimumMEUMB2Version = 123;
	static final short Off_CRC = 124;
	static final short Off_LastByte = 127;
	
	private static final int kBufferSize = 2048;

	// I/O fields.
	private BufferedInputStream in;

	// MacBinary buffer
	private byte[] mbHeader;

	// Finder info for Mac specific operation
	private byte[] finderInfo;

	// MacBinary fork sizes
	private long byteAlignedrsrcForkLength;
	private long rsrcForkLength;
	private long rsrcForkMark;
	private long byteAlignedDataForkLength;
	private long dataForkLength;
	private long dataForkMark;
	private long finderInfoMark;

	private byte lastForkRead;
	private File dataForkBuffer;
	private boolean dataForkCompletelyRead = false;

	static final byte kDataForkType = 0;
	static final byte kRsrcForkType = 1;

	private static final boolean debug = false;

	/**
	* MacBinary II decoding constructor.  Reads the header from the stream
	* and parses the forks.
	*/
	public MacMB2InputStream(InputStream is) throws IOException {
		super(is);
		int bytesread=0;

		in = new BufferedInputStream(is);

		// read header
		mbHeader = new byte[HeaderLength];
		try {
			in.read(mbHeader, 0, HeaderLength);
		} catch (Exception e) {
			throw new IOException("MacBinary header truncated");
		}

		// verify header validity (throws IOException if invalid)
		verifyHeader();

		// extract finder info
		makeFinderInfo();

		// init fork values
		rsrcForkLength = (long)SignUnsignedBytes(mbHeader, Off_ResourceLength, 4);
		if (rsrcForkLength % ByteBoundary == 0)
			byteAlignedrsrcForkLength = rsrcForkLength;
		else
			byteAlignedrsrcForkLength = (rsrcForkLength/ByteBoundary +1) * ByteBoundary;
				
		dataForkLength = (long)SignUnsignedBytes(mbHeader, Off_DataLength, 4);		
		if (dataForkLength % ByteBoundary == 0)
			byteAlignedDataForkLength = dataForkLength;
		else
			byteAlignedDataForkLength = (dataForkLength/ByteBoundary +1) * ByteBoundary;

		rsrcForkMark = 0;
		dataForkMark = 0;
		lastForkRead = kDataForkType;

		if (debug) {
			System.err.println("MacMB2InputStream");
			System.err.println("byteAlignedrsrcForkLength\t" + byteAlignedrsrcForkLength);
			System.err.println("rsrcForkLength\t" + rsrcForkLength);
			System.err.println("rsrcForkMark\t" + rsrcForkMark);
			System.err.println("byteAlignedDataForkLength\t" + byteAlignedDataForkLength);
			System.err.println("dataForkLength\t" + dataForkLength);
			System.err.println("dataForkMark\t" + dataForkMark);
		}
		if(!in.markSupported())
			throw new IOException("Mark not supported for MacBinary input stream.");
	}

	/**
	* Override markSupported() of InputStream in order to prevent problems with the internal mark()
	* used for seeking to the resource fork.
	*/
	public boolean markSupported() {
		return false;
	}

	/**
	* Get the finder info from the MacBinary header
	*/
	private void makeFinderInfo() throws IOException{
		finderInfo = new byte[16];
		System.arraycopy(mbHeader, Off_Type, finderInfo, 0, 4);
		System.arraycopy(mbHeader, Off_Creator, finderInfo, 4, 4);
		System.arraycopy(mbHeader, Off_HighFinderFlags, finderInfo, 8, 1);
		System.arraycopy(mbHeader, Off_LowFinderFlags, finderInfo, 9, 1);
		finderInfo[9] &= 0xfc; // Fix forced flags - bit offsets 0 and 1
		finderInfo[8] &= 0xfc; // Locked (0) & bundle bit (1) is 0
	}

	/**
	* Verify the validity of the file header.
	*/
	private void verifyHeader() throws IOException{
		short minMBVersion;
		Short minMB;

		if ((mbHeader[Off_OldVersionNumber] != 0) ||
			(mbHeader[Off_ZeroFill] != 0) ||
			(mbHeader[Off_ZeroFill2] != 0)) {
			throw new IOException("Invalid MacBinary header");
		}

		minMBVersion = SignUnsignedByte(mbHeader[Off_MinimumMEUMB2Version]);
		if (minMBVersion > 129) {
			minMB = new Short(minMBVersion);
			throw new IOException("Macbinary version in file is: " + minMB.toString()
			+ "This decoder only supports 129");
		}
	}

	/**
	* Central reading core for both data and resource forks.
	*/
	private int readFork(byte[] outbytes, int offset, int length, byte forkToRead) throws IOException {

		int leftToRead = length;
		int bytesRead = 0;

		if ( (forkToRead == kRsrcForkType) & !dataForkCompletelyRead)
			throw new IOException("For now, you must read all of the data fork before skipping to the resource fork");
		// Move the read fork mark to the appropriate place for the read
		if (forkToRead == kDataForkType) { // Positioning for the data fork
			leftToRead = (int)(dataForkLength - dataForkMark);
			if(lastForkRead != kDataForkType) {
				// Skip back to the start offset - we keep a marker when dealing w/the resource fork
				in.reset();
				leftToRead = (int)(dataForkLength - dataForkMark);
			}
			lastForkRead = kDataForkType;
		} else { // position for the resource fork
			leftToRead = (int)(rsrcForkLength - rsrcForkMark);
			if (lastForkRead != kRsrcForkType) {
				long markDiff = (byteAlignedDataForkLength - dataForkMark) + rsrcForkMark ;
				long remainingBytes = markDiff;
				long bytesSkipped=0;
				in.mark((int)markDiff);
				while (((bytesSkipped = in.skip(remainingBytes)) != -1) & (remainingBytes > 0)) {
					remainingBytes -= bytesSkipped;
				}
				leftToRead = (int)(rsrcForkLength - rsrcForkMark);
			}
			lastForkRead = kRsrcForkType;
		}

		if ((leftToRead == 0) & (length > 0)) {
			// At the end of the data fork, skip its padding so the resource fork can be read
			if (lastForkRead == kDataForkType) {
				int restOfDFork = (int)(byteAlignedDataForkLength - dataForkMark); // go to the end of the data fork
				long bytesSkipped=0;
				while (((bytesSkipped = in.skip(restOfDFork)) != -1) & (restOfDFork > 0)) {
					restOfDFork -= bytesSkipped;
					dataForkMark += bytesSkipped;
				}
				dataForkCompletelyRead = true;
			}
			return -1;
		}

		if (length > leftToRead)
			length = leftToRead;

		// Read the bloody stuff
		bytesRead = in.read(outbytes, offset, length);
		if (bytesRead == -1)
			throw new IOException("Read past end of stream.");

		if (lastForkRead == kDataForkType)
			dataForkMark += bytesRead;
		else
			rsrcForkMark += bytesRead;

		return bytesRead;
	}

	/**
	* Read data fork bytes - use readRF() for the resource fork.
	*/
	public int read(byte[] outbytes, int offset, int length) throws IOException {
		return readFork(outbytes, offset, length, kDataForkType);
	}

	public long skip(long skipbytes) throws IOException {
		return -1;
	}

	/**
	* Read resource fork byte
	*/
	public int readRF() throws IOException {
		byte[] aByte = new byte[1];
		int returnValue = readRF(aByte);
		if (returnValue != -1)
			returnValue = aByte[0] & 0xff;
		return returnValue;
	}

	/**
	* Read resource fork bytes
	*/
	public int readRF(byte[] outbytes) throws IOException {
		return readFork(outbytes, 0, outbytes.length, kRsrcForkType);
	}

	/**
	* Read resource fork bytes
	*/
	public int readRF(byte[] outbytes, int offset, int length) throws IOException {
		return readFork(outbytes, offset, length, kRsrcForkType);
	}

	/**
	* Skip in the resource fork
	*/
	public long skipRF(long skipbytes) throws IOException {
		return 0;
	}

	/**
	* Get the finder info (16 bytes) from the MacBinary header.
	* Only the first 10 bytes (type, creator and flags) are filled in.
	*/
	public void getFinderInfo(byte[] outInfo) {
		System.arraycopy(finderInfo, 0, outInfo, 0, finderInfo.length);
	}

	/**
	* Get the filename from the MacBinary header
	*/
	public String getFilename() {
		return new String(mbHeader, Off_FileName, mbHeader[Off_FileNameLength]);
	}

	/**
	* Convert a signed Java byte to the unsigned value it represents.
	*/
	public static short SignUnsignedByte(byte signed) {
		if (signed >= 0)
			return (short)signed;
		else
			return (short)(256 + signed);
	}

	/**
	* Convert a big-endian byte array (of at most 8 bytes, max data type in Java) into an unsigned long.
	* This is done to resolve a 2s-compliment conversion problem introduced w/sign on numbers.
	*/
	public static long SignUnsignedBytes(byte[] data, int offset, int len){
		if (len > 8)
			return -1;
		long result=0;

		for (int pos=0; pos < len; ++pos) {
			result <<= 8;
			result += SignUnsignedByte(data[pos + offset]);
		}

		return result;
	}
}
