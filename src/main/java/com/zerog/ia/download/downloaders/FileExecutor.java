/*
 * Launches a downloaded file with a mechanism chosen by platform, then tells each registered
 * ExecutorListener that execution is starting. The FileDownloader it is given is used only to send
 * messages and, on Unix-like systems, to reach the context for a platform check. start() either
 * launches the file and notifies listeners, or sets a friendly message and rethrows; listeners
 * hear nothing on failure.
 */
package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.downloaders.macexecutils.MacFileRunner;
import com.zerog.ia.download.downloaders.macosx.ExecuteMacOSXInstaller;
import com.zerog.ia.download.outputListeners.ExecutorListener;
import com.zerog.ia.download.utility.Gestalt;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * FileExecutor
 * 
 * Invokes the operating system to execute a file (executable).
 */
public class FileExecutor{
	Vector executorListenerList = new Vector(2,1);
	FileDownloader download;
	File fileToExecute;
		
	//
	//Object's methods follow:
	public FileExecutor(File _fileToExecute, FileDownloader _download){
		fileToExecute = _fileToExecute;
		download = _download;
	}
	
	public void start() throws Exception{
		try{
			download.notifyOutputDiagnosticMessage("execute: Trying to run " + fileToExecute.toString());

			// Under the Netscape security model the exec privilege is requested before any process
			// is launched.
			if( Gestalt.isNetscapeSecurityModelAvailable() ) PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_EXEC_ACCESS);
			if( Gestalt.getPlatform() == Gestalt.WINDOWS_PLATFORM){
				// On Windows the file's path is run directly as the command.
				Runtime.getRuntime().exec(new String[]{ fileToExecute.getPath() });
			}else if(Gestalt.getPlatform() == Gestalt.MAC_OS_PLATFORM){
			    MacFileRunner macexec = new MacFileRunner(fileToExecute, download);
                macexec.runMacFile();
			}else if(Gestalt.getPlatform() == Gestalt.MAC_OS_X_PLATFORM){
				ExecuteMacOSXInstaller.execute(this.fileToExecute);
			}else if( ( (WebInstallerApplet) download.getContext() ).getPlatforms().getRunningOnPlatform().isUnix ){
				// Sets the file's mode to 777, then runs it as a shell script with sh.
				Runtime.getRuntime().exec(new String[]{ "chmod", "777", fileToExecute.getPath() });
				Runtime.getRuntime().exec(new String[]{ "sh", fileToExecute.getPath() });
			}
		}catch (Exception e){
			// The user-facing message names the file's path, and the same exception is rethrown to
			// the caller.
			download.notifySetFriendlyErrorMessage("File '" + fileToExecute.toString() + "' could not be run.  " +
																		 "You may still run the installer yourself outside of the browser by executing " +
                                                                         "the file directly at the aforementioned location." );
			throw e;
		}
		// Reached only when the launch above threw nothing.
		Enumeration e = executorListenerList.elements();
		while(e.hasMoreElements()) ((ExecutorListener) e.nextElement()).startingExecution();
	}
	
	// ExecutorListener event methods
	public void addExecutorListener(ExecutorListener _el){
		executorListenerList.addElement(_el);
	}
	
	/**
	 * Returns true only if the listener had been registered.
	 */
	public boolean removeExecutorListener(ExecutorListener _el){
		return executorListenerList.removeElement(_el);
	}
}
