/*
 * Decodes a downloaded MacBinary file into its own directory, marks the result as an application
 * with type APPL and creator IAse, and launches it without waiting. runMacFile derives the
 * expected name of the decoded file by cutting the original name at ".bin". It then calls
 * MacDecoder.decode and reports each step through the FileDownloader's diagnostic messages. Before
 * handing the quoted path to MacComLineExec, it calls setFileTypeAndCreator. Errors are printed,
 * not thrown, so the caller gets no sign of failure.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.utility.Util;

import java.io.File;

public class MacFileRunner {
    
    File fileToRun;
    FileDownloader download;
    
    public MacFileRunner(File _fileToRun, FileDownloader _download) {
        fileToRun = _fileToRun;
        download = _download;
    }
    
    public void runMacFile() {
        String exeName = ""; 
        File binCopyFile = null;

        int extensionIndex;
        // Cuts at the first ".bin" anywhere in the name: "App.bin" gives "App" and "a.bin.bin"
        // gives "a". With no ".bin", exeName stays empty and binCopyFile names the directory
        // itself.
        extensionIndex = fileToRun.getName().indexOf(".bin");

        if (extensionIndex != -1) {
            exeName = fileToRun.getName().substring(0,extensionIndex);
        }
	        
        try {
            String tempHome = Util.prepFileName(fileToRun.getParent());
			
            if(!tempHome.endsWith(File.separator)) {
                tempHome += File.separator;
            }
            binCopyFile = new File(tempHome,exeName);
			
            try {
                download.notifyOutputDiagnosticMessage("MacTryInstaller: MacBinaried File to Exec: " + fileToRun.getCanonicalPath());
                download.notifyOutputDiagnosticMessage("MacTryInstaller: Copy of MacBinary File: " + binCopyFile.getCanonicalPath());
            } catch (Exception e) {
            }					
            download.notifyOutputDiagnosticMessage("Decoding MacBinary file...");
			
            // The decoder writes the name stored in the file's header, which can differ from
            // exeName; decodedTo is only logged, and the later steps use binCopyFile.
            String decodedTo = MacDecoder.decode(fileToRun,tempHome);
            
            download.notifyOutputDiagnosticMessage("Decoded to " + decodedTo);

            download.notifyOutputDiagnosticMessage("Debugging Info:");
            
            if (new File(binCopyFile.getAbsolutePath()).exists()) {
                download.notifyOutputDiagnosticMessage("   File (binCopyFile): "+binCopyFile.getAbsolutePath()+" exists.");
                setFileTypeAndCreator(binCopyFile,"APPL","IAse");
            } else {
                download.notifyOutputDiagnosticMessage("   File (binCopyFile): "+binCopyFile.getAbsolutePath()+" does not exist.");
            }
            
            if (new File(fileToRun.getAbsolutePath()).exists()) {
                download.notifyOutputDiagnosticMessage("   File (exe): "+fileToRun.getAbsolutePath()+" exists.");
            } else {
                download.notifyOutputDiagnosticMessage("   File (exe):"+fileToRun.getAbsolutePath()+" does not exist.");
            }

			try {
			    // Runs even when binCopyFile was reported missing above; in that case
			    // setFileTypeAndCreator only logs and returns.
			    setFileTypeAndCreator(binCopyFile,"APPL","IAse");
			    // The path is quoted before tokenizing. If getCanonicalPath throws, the catch
			    // retries with the absolute path.
			    MacComLineExec.execCommandLine(("\"" + binCopyFile.getCanonicalPath() + "\""),false);
			} catch (Exception e) {
    			download.notifyOutputDiagnosticMessage("First attempt to exec failed.  Trying again...");
    			e.printStackTrace();
    			MacComLineExec.execCommandLine(("\"" + binCopyFile.getAbsolutePath() + "\""),false);
			}
        } catch (Exception e) {
                e.printStackTrace();
        }

    }

    /**
     * Sets the Mac OS type and creator codes and checks them by reading them back, with up to five
     * tries 250 ms apart; a null or missing file is only logged.
     */
    public void setFileTypeAndCreator(File file, String type, String creator) {
        if ( file == null ) {
            System.err.println("setFileTypeAndCreator: No File Specified...");
            return;
        } else {
            System.err.println("setFileTypeAndCreator: File = "+file.getAbsolutePath());
        }
        
        if(! file.exists()) {
            System.err.println("setFileTypeAndCreator: Specified File does not exist...");
            return;
        }
        
        MRJOSType tempType = null;
        MRJOSType tempCreator = null;
        try {
            tempType = MRJFileUtils.getFileType( file );
            tempCreator = MRJFileUtils.getFileCreator( file );

            // A match here is only logged; the set-and-check loop below still runs.
            if (tempType != null && tempType.toString().equals(type) && tempCreator != null && tempCreator.toString().equals(creator)) {
                System.err.println("setFileTypeAndCreator: File already has correct type and creator...");
            }
        } catch (Exception e) {
            System.err.println("setFileTypeAndCreator: Error getting current file type...");
        }

        try {        
            // Each try sets both codes, reads them back and returns on a match. A wrong read-back
            // or an exception leads to a 250 ms sleep and a garbage collection before the next
            // try. After five failures the method returns without any error.
            for (int i=0;i<5;i++) {
                try {
                    System.err.println("Attempting to set Mac OS file type and creator: "+file.getAbsolutePath()+".");
                    MRJFileUtils.setFileType( file, new MRJOSType(type) );
                    MRJFileUtils.setFileCreator( file, new MRJOSType(creator) );
                    
                    tempType = MRJFileUtils.getFileType( file );
                    tempCreator = MRJFileUtils.getFileCreator( file );
                    
                    if (tempType != null && tempType.toString().equals(type) && tempCreator != null && tempCreator.toString().equals(creator)) {
                        System.err.println("setFileTypeAndCreator: File has been correctly typed...");

                        return;
                    }
                    System.err.println("Failure setting file type and creator:");
                    System.err.println("    Desired type:    "+type+", Current type:    "+tempType.toString());
                    System.err.println("    Desired creator: "+creator+", Current creator: "+tempCreator.toString());
                } catch (Exception e) {
                    System.err.println("setFileTypeAndCreator: Error setting Mac OS file type and creator.");
                }
                Thread.sleep(250);
                System.gc();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
