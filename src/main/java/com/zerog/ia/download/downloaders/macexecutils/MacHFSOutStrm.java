package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements the three fork output streams associated with
 * a Macintosh file: 
 * 1. data fork, 
 * 2. resource fork, and 
 * 3. finder info fork.
 *
 */

public class MacHFSOutStrm {
	private File file;	
	private String path;
	public static final int PART_DATA = 0;
	public static final int PART_RESOURCE = 1;
	public static final int PART_FINDER = 2;
	private OutputStream rfos;
	private OutputStream fios;
	private boolean rfClosed;
	private boolean fiClosed;
	protected FileOutputStream composedFOS;

	/**
	* Creates an outputstream for the HFS file pointed to by the
	* specified file.
	* Use write(int part, byte[] b, int off, int len)
	* where part is PART_DATA, PART_RESOURCE, or PART_FINDER
	* to write to any particular part/fork.
	*
	* @param  xfile The file to which the outputstream
	* is to be connected.
	**/
	public MacHFSOutStrm(File xfile) throws IOException { 
		rfos = null;
		fios = null;
		composedFOS = new FileOutputStream (xfile.getPath());
		rfClosed = true;
		fiClosed = true;
		path = xfile.getPath();
		file = xfile; 		
	}

	/**
	 * Creates an outputstream for the HFS file pointed to by the
	 * specified path.
	 * Use write(int part, byte[] b, int off, int len)
	 * where part is PART_DATA, PART_RESOURCE, or PART_FINDER
	 * to write to any particular part/fork.
	 *
	 * @param  path The path to which the outputstream
	 * is to be connected.
	 */
	public MacHFSOutStrm(String path) throws IOException {
		this(new File(path));
	}

	/**
	 * Gets the number of parts.
	 * @return Number of parts.
     	 */
	public int getPartCount(){
		return 3;
	}
		
	/**
	 * Closes the output stream and its various parts 
     	 */
	public void close () throws IOException {
		composedFOS.close();
		if (!rfClosed) {		 
			if (rfos != null) rfos.close();			
			rfClosed = true;			
		} 
		if (!fiClosed) {
			if (fios != null) fios.close();			
			fiClosed = true;	
		} 
					
	}
	/**
	* 
	* Writes len bytes 
	* of data from the specified byte array to the specified 
	* part beginning at the specified offset in the array.
	* 
	* @param   int part; specifies the part to write to
	*              (see getPartCount())
	* @param   byte[] b	the byte array.
	* @param	int off	the offset to start from.
	* @param	int len	the number of bytes to write.
	**/
	public void write(int part, byte[] b, int off, int len) throws java.io.IOException {
		switch (part) {
			case PART_DATA: writeDF(b,off,len); break;
			case PART_RESOURCE: writeRF(b,off,len); break;
			case PART_FINDER: writeFI(b,off,len); break;
			default: throw new IOException("OutputStream for " + path + " does not have a part: " +  part);
		} 
	}
	private void writeFI(byte[] b, int off, int len) throws IOException {
		if (fios == null) {
			fios = (OutputStream)MacJDirectChooser.makeInstance("com.zerog.ia.download.downloaders.macexecutils.MacInfoFileOutStrm" , new Object[]{file});
			fiClosed = false;	
		}
		fios.write(b,off,len);
	}
	private void writeRF(byte[] b, int off, int len) throws IOException 	{
		if (rfos == null) {
			rfos = (OutputStream)MacJDirectChooser.makeInstance("com.zerog.ia.download.downloaders.macexecutils.MacRSRCFileOutStrm" , new Object[]{file});			
			rfClosed = false;	
		}
		rfos.write(b,off,len);
	}

	private void writeDF(byte[] b, int off, int len) throws IOException {
		composedFOS.write(b,off,len);
	}

}
