/*
 * Copies a URL's content to a local file, reading from a stream and content length held statically
 * by DiskSpaceCheckForDownload, then launches the file through a FileExecutor. run() calls
 * downloadFileNow, which retries copyFileFromServer under numbered file names and then reports
 * completion or cancellation. After a download that was not cancelled, run builds an executor,
 * shows the target path in the progress dialog, starts the executor and closes the dialog five
 * seconds later. An IOException makes run ask the user for a new save location and run again; on
 * the Apple VM setFileDestination also derives a desktop location that is used for display.
 */
package com.zerog.ia.download.downloaders;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.outputListeners.DownloadListener;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.DiskSpaceCheckForDownload;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.Util;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;

import netscape.security.PrivilegeManager;

/**
 * ZGDownloader
 * 
 * Downloads a file directly from the server to a local destination and
 * then runs it.
 */
public class ZGDownloader extends FileDownloader{

    /**
     * Target file; replaced by each retry in downloadFileNow and by the user's choice in the save
     * dialog in run.
     */
    File fileDestination = null;
    /**
     * Set only on the Apple VM by setFileDestination; run shows it in the progress dialog instead
     * of fileDestination.
     */
    private String macFileLocation = null;
    boolean executeFile = false;
    boolean fileToBeDeletedAfterExecute = true;
    /**
     * Bytes written in the current copy attempt; reset to 0 before each read loop and passed to
     * listeners after every chunk.
     */
    long totalSoFar;
    long expectedFileSize = -1;
    /**
     * run() rebuilds this after every download and starts it only when the download was not
     * cancelled.
     */
    FileExecutor executorObject;
    DownloadContext downloadContext;
    private ProgressDialog progressDialog = null;
    
    /**
     * True when the destination already had the expected size or a copy finished with a matching
     * size; only logged by run.
     */
    private boolean fileExists = false;
    private  DiskSpaceCheckForDownload diskSpaceCheck = null;
    /**
     * The stream taken from DiskSpaceCheckForDownload; closed by the first copy attempt that
     * reaches the read loop.
     */
    private InputStream input = null;
    
    //
    //Object's methods follow:

    public ZGDownloader(DownloadContext _contextThisDownloadIsBeingRunIn, ProgressDialog progressDialog){
        super(_contextThisDownloadIsBeingRunIn);
        downloadContext = _contextThisDownloadIsBeingRunIn;
        this.progressDialog = progressDialog;
    }
        
    public void setFileDestination(File _fileDestination){
        fileDestination = _fileDestination;
        // A null argument fails here, because toString is called before anything else.
        System.err.println("ZGDownloader.setFileDestination(): '" + fileDestination.toString() + "'");
        
        //On the Apple VM, work out where the installer application will be located on the desktop
        if(Gestalt.getVMVendor().equals(Gestalt.APPLE_VM)){
            System.err.println("ZGDownloader.setFileDestination(): determining Mac OS download location");
            File fileLocation = this.fileDestination;
            String exeName = "";
            int extensionIndex = -1;
            
            //  determine installer name:
            extensionIndex = fileLocation.getName().indexOf(".bin");
            if(extensionIndex != -1){  //if the installer file has a name in it, extract the name pre .bin suffix as the installer name
                exeName = fileLocation.getName().substring(0, extensionIndex);
                notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): installer application name = '" + exeName + "'");
            }
                        
            //  determine download location:
            if(exeName == null || exeName.trim().equals("")){
                System.err.println("ZGDownloader.setFileDestination(): error determining Mac OS installer application name");
                exeName = "";
            }else{
                File macDesktop = null;
                File binCopyFile = null;
                
                //find out where the desktop is located:
                try{                    
                    // The desktop folder is found with MRJFileUtils by the OS type "desk", and its
                    // path goes through Util.prepFileName before the installer name is joined onto
                    // it.
                    macDesktop = MRJFileUtils.findFolder(new MRJOSType("desk"));
                    macDesktop = new File(Util.prepFileName(macDesktop.getPath()) );
                    binCopyFile = new File(macDesktop, exeName);
                    try{
                        // The canonical path is preferred; the absolute path is used when
                        // canonicalization throws.
                        this.macFileLocation = binCopyFile.getCanonicalPath();
                        this.notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): Mac OS file location_1: '" + this.macFileLocation + "'");
                    }catch(Exception e){
                        this.macFileLocation = binCopyFile.getAbsolutePath();
                        this.notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): Mac OS file location_2: '" + this.macFileLocation + "'");                        
                    }
                }catch(Exception e){
                    System.err.println("ZGDownloader.setFileDestination(): error determining Mac OS Desktop location.");
                    e.printStackTrace();
                }
            }
        }
    }

    public File getFileDestination(){
        return fileDestination;
    }

    public void setExecuteFile(boolean _wantsToExecuteFile){
        executeFile = _wantsToExecuteFile;
    }

    public boolean getExecuteFile(){
        return executeFile;
    }

    public void setFileToBeDeletedAfterExecute(boolean _fileToBeDeletedAfterExecute){
        fileToBeDeletedAfterExecute = _fileToBeDeletedAfterExecute;
    }

    public boolean isFileToBeDeletedAfterExecute(){
        return fileToBeDeletedAfterExecute;
    }

    public void downloadFileNow(URL _fileToDownload) throws Exception{
        System.err.println("ZGDownloader.downloadFileNow(): attempting to download:");
        System.err.println("    from: " + _fileToDownload.toString());
        // fileDestination must be set before this call, since it is printed here and used as the
        // first target.
        System.err.println("      to: " + fileDestination.toString());
                
        // The base method does nothing.
        super.downloadFileNow(_fileToDownload);

        boolean fileCopyFailed = true;
        int tryNumber = 1;
        int fileExtensionLocation;
        File newFileDestination;
        
        // The loop ends only when a copy returns normally, or when an IOException is thrown after
        // the last try.
        while(fileCopyFailed){	// on failure, retry under a different file name
            try{
                copyFileFromServer(_fileToDownload, fileDestination);
                fileCopyFailed = false;
            }catch(Exception e){
                // tryNumber starts at 1 and is raised before each retry, so the original name plus
                // ten renamed files are tried; the failure with tryNumber 11 throws. Any exception
                // counts, including the size mismatch from copyFileFromServer.
                if(tryNumber > 10){ // we tried, and failed, 10 times -- we give up
                    //unable to open the file may just mean that it is marked read-only
                    notifySetFriendlyErrorMessage("ZGDownloader.downloadFileNow(): Unable to open file '" + fileDestination.toString() + "'\n    " + "most likely because the file is marked as 'read-only'.");
                    // Rethrown as an IOException, which makes run() offer the save dialog.
                    throw new IOException(e.getMessage() );
                }
                
                //we are forced to change the destination file name file1->file2->file3, in attempt to get it to write
                newFileDestination = null;    				
                // The number goes before the last dot and builds on the current name:
                // "/tmp/inst.bin" becomes "/tmp/inst2.bin", then "/tmp/inst23.bin".
                fileExtensionLocation = fileDestination.toString().lastIndexOf('.');
                // With no dot, the number goes before the last character: "/tmp/setup" becomes
                // "/tmp/setu2p".
                if(fileExtensionLocation == -1) fileExtensionLocation = fileDestination.toString().length() - 1;
                try{
                    newFileDestination = new File(fileDestination.toString().substring(0,fileExtensionLocation) + ++tryNumber + fileDestination.toString().substring(fileExtensionLocation) );
                    
                    setFileDestination(newFileDestination);	//try again to download to this file
                }catch(Exception ex){
                    // If the new name cannot be built, tryNumber 100 makes the next failure with
                    // the unchanged name give up.
                    tryNumber = 100;	// bail
                }
            }
        }
        
        // Both branches end in context.downloadStopped; a cancellation is reported as such, not as
        // an error.
        if( !isDownloadCancelled() ) {
            notifyDownloadCompleted();
        }else{
            notifyDownloadCancelled();
        }
    }

    /**
     * Overrides FileDownloader.run, so errors here go through the handlers below rather than the
     * base class.
     */
    public void run(){
        
        System.err.println("ZGDownloader.run(): begin...");
        
        try{
            downloadFileNow(fileToDownload);
            
            // The executor is built even after a cancelled download; the check below decides
            // whether it runs.
            setFileExecutor();
            if(executorObject != null && !isDownloadCancelled()){
                
                notifyOutputDiagnosticMessage("ZGDownloader.run(): Preparing to start installer...");
                notifyOutputDiagnosticMessage("    - installer exists = " + fileExists);
                
                // On the Apple VM the dialog shows macFileLocation, which is null if
                // setFileDestination could not derive it.
                if(Gestalt.getVMVendor().equals(Gestalt.APPLE_VM)){
                    progressDialog.setProgressDialogText(0, null, this.macFileLocation);
                }else{
                    progressDialog.setProgressDialogText(0, null, fileDestination.toString() );
                }
                
                notifyOutputDiagnosticMessage("ZGDownloader.run(): attempting to initiate executor object...");
                executorObject.start();
                // The dialog stays up for five seconds after the launch before it is hidden and
                // disposed.
                Thread.sleep(5000);
                
                progressDialog.setVisible(false);
                progressDialog.dispose();
            }else if(progressDialog != null){
                progressDialog.setVisible(false);
                progressDialog.dispose();
            }
            
        }catch(IOException ioe){
            System.err.println("ZGDownloader.run(): an IOException occurred while attempting to launch the installer...");
            ioe.printStackTrace();
            
            FileDialog saveDialog = new FileDialog(this.context.getParentFrame(), "Save Installer", FileDialog.SAVE);
            // The suggested name depends on platform: install.zip on Mac OS X, install.exe on
            // Windows, install.bin elsewhere.
            if(Gestalt.getPlatform() == Gestalt.MAC_OS_X_PLATFORM) { saveDialog.setFile("install.zip"); } else {
                if(Gestalt.getPlatform() == Gestalt.WINDOWS_PLATFORM) { saveDialog.setFile("install.exe"); } else { saveDialog.setFile("install.bin"); }
            }
            // FileDialog is modal, so show() returns only after the user picks a file or cancels.
            saveDialog.show();
            
            String dirString = saveDialog.getDirectory();
            String fileString = saveDialog.getFile();
            
            // A null directory or file name means the user cancelled the dialog.
            if(dirString != null && fileString != null){
                System.err.println("ZGDownloader.run(): new Directory path = '" + dirString + "'");
                System.err.println("ZGDownloader.run(): new File name = '" + fileString + "'");
                // Clears the cancel flag and calls run() again on the same thread, repeating
                // download and launch; another IOException asks again.
                setFileDestination(new File(dirString, fileString));
                downloadCancelled = false;
                run();
            }else{
                notifyDownloadCancelled();
                if(progressDialog != null){
                    progressDialog.setVisible(false);
                    progressDialog.dispose();
                }
            }
        }catch(Exception e){
            System.err.println("ZGDownloader.run(): an Exception occurred while attempting to launch the installer...");
            e.printStackTrace();
            
            // Other exceptions go to listeners and the context, which also marks the download
            // stopped.
            notifyErrorOccured(e);
        }
    }

    /**
     * Any exception thrown here makes downloadFileNow retry under a new name; a normal return
     * means copied, already present or cancelled.
     */
    private void copyFileFromServer(URL sourceUrl, File destinationFile) throws Exception{
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): sourceURL = '" + sourceUrl.toString() + "'");
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destinationFile = '" + destinationFile.toString() + "'");
        
        if( Gestalt.isNetscapeSecurityModelAvailable() ){
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): Netscape Security Model = true");
            PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
        }
        
        //the input stream and content length were already obtained by the disk space check;
          //we reuse them rather than open another connection
          input = DiskSpaceCheckForDownload.input;
          
          // Listeners receive this total before any bytes are read.
          long contentLength = DiskSpaceCheckForDownload.contentLength;
          notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): total bytes in url file: " + contentLength);
          Enumeration e = downloadListenerList.elements();
          while(e.hasMoreElements() ){
            ( (DownloadListener) e.nextElement()).setTotalNumberOfBytesInFile(contentLength);
          }
          
          // A missing file has length 0, so it counts as already present only when contentLength
          // is 0; the early return reads nothing from the stream.
          if (destinationFile.length() == contentLength){ //destination file already exists with correct size -- no need to download
          	notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destination file matches source file -- aborting additional download");
        	this.fileExists = true;
        	return;
          }
          
          // The file-access privilege is requested again just before directories are made and the
          // file is opened.
          if( Gestalt.isNetscapeSecurityModelAvailable() )
        	    PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
        	 

        // make sure the target directory is there, if not, we will make it
        if( !Util.makeLeadingDirectories(destinationFile) ){
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): failure to create download directories: '" + destinationFile.getPath() + "'");
            // the error message suggests we cannot write to this volume, we will let the user choose another location
            notifySetFriendlyErrorMessage("This volume is not writeable, you will be asked to choose a new location.");
            throw new IOException("Disk is not writeable.");
        }else{
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download directories created:  '" + destinationFile.getPath() + "'");
        }
        
        RandomAccessFile output = null;
        try{
            // Mode "rw" creates the file if absent and does not truncate it, and writing starts at
            // offset 0, so an existing longer file keeps its extra bytes and then fails the length
            // check below.
            output = new RandomAccessFile(destinationFile, "rw");
        }catch(Exception e1){
            System.err.println("ZGDownloader.copyFileFromServer(): exception creating random access");
            e1.printStackTrace();
            // An existing file that cannot be opened throws InterruptedIOException with no
            // friendly message; otherwise the message is set and the original exception is thrown.
            if( destinationFile.exists() ) throw new InterruptedIOException(e1.getMessage()); //file already exists; the caller retries under a different name
            notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): unable to access destination file '" + destinationFile + "'.");
            throw e1;
        }
        
        totalSoFar = 0;
        
        notifyDownloadStarted(sourceUrl.toString() );
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): preparing download...");
        
        // we will write 4K at a time to prevent out of memory error
        byte dataBuffer[] = new byte[4096];
        
        int bytesRead = 0;
        try{
            while (true){
                // Cancellation is checked before each read, so a cancel takes effect after at most
                // one more 4 KB chunk.
                if( !isDownloadCancelled() ){
                    bytesRead = input.read(dataBuffer);
                    // read returns -1 at end of stream; a return of 0 also ends the loop.
                    if (bytesRead > 0){
                        totalSoFar += bytesRead;
                        output.write(dataBuffer, 0, bytesRead);
                        // Listeners get the running total after each chunk, for example 4096, then
                        // 8192.
                        e = downloadListenerList.elements();
                        while(e.hasMoreElements() ) ( (DownloadListener) e.nextElement()).setBytesInFileDownloaded(totalSoFar);
                    }else{
                        break;
                    }
                }else{
                    notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled by user.");
                    break;
                }
            }
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download should be complete!");
        }catch(Exception e1){
            throw e1; // rethrown for the caller to deal with
        }finally{
            // Both streams are closed whether the loop finished, was cancelled or threw.
            if (input != null){
                input.close();
            }
            if (output != null){
                output.close();
            }
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): streams closed");
        }
        
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): downloadCancelled = " + downloadCancelled);
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): bytes downloaded = " + totalSoFar);
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destinationFile size = " + destinationFile.length() );
        notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): expected content length = " + contentLength);
        
        // On cancel the partial file is deleted, then its parent directory; File.delete removes a
        // directory only when it is empty.
        if( isDownloadCancelled() ){
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled; attempting to delete: '" + destinationFile.toString() + "'");
            boolean success = destinationFile.delete();
            if (success) notifyOutputDiagnosticMessage("    - deletion successful");
            
            //delete the parent directory, should it now be empty:
            String parentPath = null; 
            File parentFile = null;
            try{
                // The parent is taken from the canonical path, or from the absolute path when
                // canonicalization throws.
                parentPath = destinationFile.getCanonicalPath();
            }catch (IOException ioe){
                parentPath = destinationFile.getAbsolutePath();
            }
            if (parentPath != null){
                parentPath = (new File(parentPath)).getParent();
            }
            if (parentPath != null){
                parentFile = new File(parentPath);
            }
            
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): attempting to parent directories: '" + parentFile.toString() + "'");
            success = parentFile.delete();
            if( success ) notifyOutputDiagnosticMessage("    - deletion successful");
            // Cleared here; run rebuilds the executor but does not start it while the download is
            // cancelled.
            executorObject = null;
            notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled successfully");
        }else if(destinationFile.length() != contentLength){
            notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): installer was not completely downloaded -- disk may be full.");
            throw new Exception("Unable to successfully complete download");
        }else{
            // Success is reported through the friendly-message channel, and fileExists is set.
            notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): downloaded completed successfully.");
            fileExists = true;
        }
    }

    public long getTotalSoFar(){
        return totalSoFar;
    }

    void setFileExecutor(){
        // Wraps the current fileDestination, so after retries or a save-dialog choice it points at
        // the final file.
        FileExecutor executor = new FileExecutor(fileDestination, this);
        setExecutorObject(executor);
    }

    public void setExecutorObject(FileExecutor _executorObject){
        // Replaces any earlier executor; run starts it only when it is non-null and the download
        // was not cancelled.
        executorObject = _executorObject;
    }

}
