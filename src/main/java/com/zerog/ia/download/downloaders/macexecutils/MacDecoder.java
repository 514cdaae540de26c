/*
 * Decodes a stream whose header holds a file name and 16 bytes of finder info, and writes the
 * contents to that name under a destination directory through MacHFSOutStrm. The File overloads
 * work out the directory and open a FileInputStream. Every path ends in decode(InputStream,
 * String), which checks that the name stays inside the directory before any output is created.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacDecoder {
    
    private final static int kBufferSize = 2048;
    
    public static String decode(File inputFile) throws IOException {
        String destDirectory;
        // A file with no parent decodes into the current directory, because the empty prefix
        // leaves the stored name relative.
        if (inputFile.getParent() != null) {
            destDirectory = new String(inputFile.getParent()+File.separator);
        } else {
            destDirectory = new String("");
        }
        return decode(inputFile,destDirectory);
        
    }
    
    public static String decode(File inputFile, String destDirectory) 
        throws IOException {
        FileInputStream fIn = new FileInputStream(inputFile);
        return decode(fIn,destDirectory);
    }
                
                                
    public static String decode(InputStream is, String destDirectory) 
        throws IOException {
        byte[] buffer = new byte[kBufferSize];     
        byte[] finderInfo = new byte[16];
        int bytesRead = 0;
		    
        MacMB2InputStream in = new MacMB2InputStream(is);
        in.getFinderInfo(finderInfo);
        String fileName = in.getFilename();
        // destDirectory is joined to the name as a raw prefix, so it must already end with a
        // separator or be empty.
        checkInsideDirectory(destDirectory, destDirectory+fileName);
	    
        MacUtilFile macFile = new MacUtilFile(destDirectory+fileName);
        MacHFSOutStrm hfsOutputStream = new MacHFSOutStrm(macFile);
	    
        // Output index 0 takes everything returned by read, then index 1 everything from readRF,
        // and index 2 the finder info last.
        while((bytesRead=in.read(buffer,0,buffer.length)) != -1) {
            hfsOutputStream.write(0,buffer,0,bytesRead);
        }
        while((bytesRead=in.readRF(buffer,0,buffer.length)) != -1) {
            hfsOutputStream.write(1,buffer,0,bytesRead);
        }

        hfsOutputStream.write(2,finderInfo,0,finderInfo.length);
	    
        hfsOutputStream.close();
        return fileName;
    }
    
    private static void checkInsideDirectory(String destDirectory, String path)
        throws IOException {
        // Canonical paths resolve ".." and links. For destination "/tmp/" and name "../x" the
        // target is "/x", which fails the prefix test. A name that resolves to the directory
        // itself fails the length test.
        String basePath = new File((destDirectory == null || destDirectory.length() == 0)
                ? "." : destDirectory).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String targetPath = new File(path).getCanonicalPath();
        if (!targetPath.startsWith(basePath) || targetPath.length() == basePath.length()) {
            throw new IOException("Invalid file name in MacBinary header: " + path);
        }
    }
    
	
}
