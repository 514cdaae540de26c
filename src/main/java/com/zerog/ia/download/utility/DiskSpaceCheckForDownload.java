/*
 * Tests whether the installer download fits on disk by writing a zero-filled file of the
 * download's reported size to the target path and then deleting it, before starting the real
 * download. run() makes the target directories and reads the content length through
 * lengthOfDownloadFile(). If a file of exactly that size is already present, it skips the test;
 * otherwise it writes the test file while updating the progress dialog. A cancel arrives through
 * update(), which clears continueChecking and closes the shared static input stream. On success a
 * ZGDownloader fetches into the same file; on failure an error dialog is shown and a
 * BrowserDownloader takes over.
 */
package com.zerog.ia.download.utility;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.BrowserDownloader;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.downloaders.ZGDownloader;
import com.zerog.ia.download.outputListeners.GUIDownloadListener;
import com.zerog.ia.download.outputListeners.TimeoutListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;

import netscape.security.PrivilegeManager;

/**
 * <p>Title: DiskSpaceCheckForDownload</p>
 */
public class DiskSpaceCheckForDownload implements Runnable, Observer {

    private URL urlSource = null;
    private File diskSpaceCheckFile = null;
    private ProgressDialog progressDialog = null;
    private WebInstallerApplet applet = null;
    /**
     * Static, so it is shared by every instance; lengthOfDownloadFile() sets it and run() reads it
     * to size the test file.
     */
    public static long contentLength;
    /**
     * Static stream opened by lengthOfDownloadFile() and kept here so that update() can close it
     * when the user cancels.
     */
    public static InputStream input = null;
    /**
     * Stays false unless every test write and the close succeed, or a same-size file is already
     * present; hasEnoughDiskSpace() reports it.
     */
    private boolean enoughDiskSpace = false;
    /**
     * Cleared only by update(); the write loop tests it on each kilobyte, and run() tests it again
     * to choose between the download branch and the cancel branch.
     */
    private boolean continueChecking = true;
    private boolean fileAlreadyExists = false;

    public DiskSpaceCheckForDownload(URL urlSource, File diskSpaceCheckFile, ProgressDialog progressDialog, WebInstallerApplet applet) {
        this.urlSource = urlSource;
        this.diskSpaceCheckFile = diskSpaceCheckFile;
        this.progressDialog = progressDialog;
        this.applet = applet;
    }

    /**
     * The order is fixed: privileges, directories, size lookup, existing-file check, write test,
     * cleanup, observer removal, then a branch on the outcome.
     */
    public void run() {
        FileDownloader downloadProcess = null;

        boolean otherErrorInSpaceChecking = false;

        System.err.println("DiskSpaceCheck: beginning check for disk space availability...");

        // File access must be enabled under the Netscape model before any directory or file is
        // touched below.
        if (Gestalt.isNetscapeSecurityModelAvailable()) {
            /*Netscape's Security Model*/
            PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
        }
        // If the directories cannot be made, the size lookup and the existing-file check are
        // skipped, but the write test below still runs.
        if (!Util.makeLeadingDirectories(diskSpaceCheckFile)) {
            System.err.println("DiskSpaceCheck: failure to create download directories: '" + diskSpaceCheckFile.toString() + "'");
        } else {
            System.err.println("DiskSpaceCheck: download directories created: '" + diskSpaceCheckFile.toString() + "'");

            // Determine the size of the file to download
            lengthOfDownloadFile();
            // Stop checking for disk space if this file already exists on the machine
            System.err.println("DiskSpaceCheck: space required for download: " + contentLength);

            // File.length() gives 0 for a missing file, so a missing file matches only when the
            // reported length is also 0.
            if (diskSpaceCheckFile.length() == contentLength) {
                System.err.println("DiskSpaceCheck: Installer already present on machine (same size), aborting re-download");

                progressDialog.setProgressDialogText(0, null, diskSpaceCheckFile.toString());
                progressDialog.pack();
                progressDialog.show();
                // Setting enoughDiskSpace here bypasses the write test and sends run() straight to
                // the ZGDownloader branch.
                fileAlreadyExists = true;
                enoughDiskSpace = true;
                continueChecking = true;
            }
        }
        if (!fileAlreadyExists) {
            System.err.println("DiskSpaceCheck: Installer not present on machine, downloading...");
            progressDialog.show();
            //Test for disk space availability
            FileOutputStream FOSoutput = null;

            try {
                // Opening the stream creates or truncates the target file; if that fails,
                // otherErrorInSpaceChecking later selects the more general error title.
                FOSoutput = new FileOutputStream(diskSpaceCheckFile);
                System.err.println("DiskSpaceCheck: FileOutputStream created");
            } catch (IOException e) {
                System.err.println("DiskSpaceCheck: FileOutputStream failed creation, unable to determine disk space availability");
                e.printStackTrace();
                FOSoutput = null;
                enoughDiskSpace = false;
                otherErrorInSpaceChecking = true;
            }
            if (FOSoutput != null) {
                byte oneKilobyteArray[] = new byte[1024];
                long bytesWritten = 0;
                int percentDone = 0;
                int prevPercentDone = 0;

                try {
                    // Writes contentLength / 1024 whole kilobytes and stops early once a cancel
                    // clears continueChecking; for 2500 bytes it makes two writes, reporting 40%
                    // then 81%, and the line after the loop adds the remaining 452 bytes.
                    for (long i = 0; i < contentLength / 1024 && continueChecking; i++) {
                        FOSoutput.write(oneKilobyteArray, 0, 1024);
                        bytesWritten += 1024;
                        // The multiplication is done in long arithmetic before the division, and
                        // the result truncates, so 2048 * 100 / 2500 gives 81.
                        percentDone = (int) (bytesWritten * 100 / contentLength);
                        // The dialog is updated only when the whole-number percentage changes, not
                        // on every kilobyte.
                        if (percentDone != prevPercentDone) {
                            progressDialog.setPercentDone(percentDone);
                            prevPercentDone = percentDone;
                        }
                    }
                    //Write remaining bytes
                    FOSoutput.write(oneKilobyteArray, 0, (int) (contentLength % 1024));
                    // This is reached only if every write succeeds; any exception, such as a write
                    // failing on a full disk, lands in the catch and leaves the result false.
                    enoughDiskSpace = true;
                } catch (Exception e) {
                    enoughDiskSpace = false;
                } finally {
                    // The cleanup runs whether or not the writes succeeded, so the test file never
                    // outlives the check; a failing close also counts as not enough space.
                    try {
                        if (FOSoutput != null) {
                            FOSoutput.flush();
                            FOSoutput.close();
                            FOSoutput = null;
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        enoughDiskSpace = false;
                    }

                    boolean success = false;

                    //Remove the disk space checking file
                    if (diskSpaceCheckFile.exists()) {
                        System.err.println("DiskSpaceCheck: attempting to delete disk space check file: " + diskSpaceCheckFile.toString());

                        if (success = diskSpaceCheckFile.delete()) {
                            System.err.println("    - disk space check file deleted");
                        }
                    } else {
                        System.err.println("DiskSpaceCheck: disk space check file: " + diskSpaceCheckFile.toString());
                        System.err.println("    - did not exist. There may not be enough disk space to continue");
                    }

                    String parentPath = null;
                    File parentFile = null;

                    // The canonical path is preferred, and the absolute path is used if resolving
                    // it throws; only its parent directory is wanted.
                    try {
                        parentPath = diskSpaceCheckFile.getCanonicalPath();
                    } catch (Exception ioe) {
                        parentPath = diskSpaceCheckFile.getAbsolutePath();
                    }
                    if (parentPath != null) {
                        parentPath = new File(parentPath).getParent();
                    }
                    if (parentPath != null) {
                        parentFile = new File(parentPath);
                    }

                    System.err.println("DiskSpaceCheck: attempting to delete parent directories: " + parentFile.toString());

                    // File.delete() removes a directory only when it is empty, so this succeeds
                    // only if nothing else was placed in the parent.
                    if (success = parentFile.delete()) {
                        System.err.println("    - disk space check file deleted");
                    }
                }
            }
        }
        // Stops listening to the progress dialog before the outcome is acted on, so later cancel
        // events no longer reach update().
        progressDialog.deleteObserver(this);

        //Plausible that user could cancel download after space checking is complete
        //but before a new ZGDownloader is created.
        if (continueChecking) {
            System.err.println("DiskSpaceCheck: confirming disk space availability results");

            // On failure the user sees an error dialog, the progress dialog is closed, and the
            // browser is asked to fetch the installer instead, after which the applet is told the
            // download stopped.
            if (!hasEnoughDiskSpace()) {
                //Popup dialog, send to webpage
                String errorTitle = null;
                String errorMessage = null;
                // A failure to open the file gets a general error title, while a failed write or
                // close is reported as unverified disk space.
                if (otherErrorInSpaceChecking) {
                    System.err.println("DiskSpaceCheck: an error occurred attempting to verify disk space availability");

                    errorTitle = "An error occurred while determining available disk space.";
                } else {
                    System.err.println("DiskSpaceCheck: insufficient disk space");

                    errorTitle = "Unable to verify disk space on this volume.";
                }
                errorMessage = "Either write permissions do not exist on this volume or there\n" + "may not have been sufficient space to download the installer.\n\nYou will be asked to choose another location on your system\n" + "in which to save the installer.  Once downloaded, the installer\n" + "may be run manually from the new location.";

                //Show the error, then let the browser download the file instead.
                new ErrorDialog(applet.getParentFrame(), errorTitle, errorMessage, applet);

                progressDialog.setVisible(false);
                progressDialog.dispose();

                BrowserDownloader browserDownloadProcess = new BrowserDownloader(applet);

                browserDownloadProcess.setFileToDownload(urlSource);
                browserDownloadProcess.start();
                applet.downloadStopped();
            } else {
                System.err.println("DiskSpaceCheck: disk space okay (" + continueChecking + "," + progressDialog.isShowing() + ")");

                //Start the download process
                if (continueChecking && progressDialog.isShowing()) {
                    System.err.println("DiskSpaceCheck: preparing downloader/executor object");

                    // The downloader gets a timeout listener and a GUI listener and writes into
                    // the same path that was just tested; the casts are needed because the local
                    // variable is typed as FileDownloader.
                    downloadProcess = new ZGDownloader(applet, progressDialog);
                    downloadProcess.addDownloadListener(new TimeoutListener(downloadProcess, applet.getTimeoutLength()));
                    downloadProcess.addDownloadListener(new GUIDownloadListener((ZGDownloader) downloadProcess, progressDialog));
                    downloadProcess.setFileToDownload(urlSource);
                    ((ZGDownloader) downloadProcess).setFileDestination(diskSpaceCheckFile);

                    System.err.println("DiskSpaceCheck: destination file = '" + diskSpaceCheckFile + "'");

                    System.err.println("DiskSpaceCheck: initiating downloader/executor object...");

                    downloadProcess.start();
                }
            }
        } else {
            // This branch is reached only when update() ran before this point, which can interrupt
            // the write test midway.
            System.err.println("DiskSpaceCheck: user has cancelled download/disk space checking");

            progressDialog.setVisible(false);
            progressDialog.dispose();
            applet.downloadStopped();
        }
    }

    /**
     * Stores the connection's stream in the static input so update() can close it, and sets
     * contentLength from getContentLength(), which is -1 when the server gives no length; in that
     * case the loop writes nothing and the remainder write of -1 bytes throws, so the test reports
     * not enough space.
     */
    private void lengthOfDownloadFile() {
        URLConnection urlConnect = null;

        try {
            urlConnect = urlSource.openConnection();
            urlConnect.connect();
            input = urlConnect.getInputStream();
        } catch (Exception e) {
            System.err.println("DiskSpaceCheck.lengthOfDownloadFile():  exception establishing URL connection");
            e.printStackTrace();
        }
        contentLength = urlConnect.getContentLength();
    }

    /**
     * Returns the value of the "enoughDiskSpace" variable.
     */
    public boolean hasEnoughDiskSpace() {
        return enoughDiskSpace;
    }

    /**
     * Method which stops checking for disk space
     */
    public void update(Observable obs, Object event) {
        // Called by the observed progress dialog when the user cancels; clearing the flag ends the
        // write loop at its next kilobyte and routes run() to its cancel branch.
        continueChecking = false;

        System.err.println("DiskSpaceCheck: cancelling disk space check on user request.");

        try {
            if (input != null) {
                input.close();
            }
            System.err.println("DiskSpaceCheck: streams have been closed");
        } catch (Exception ex) {
            System.err.println("DiskSpaceCheck: exception while attempting to close streams");
            ex.printStackTrace();
        }
    }
}
