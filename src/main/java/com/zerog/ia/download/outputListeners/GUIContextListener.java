package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.shared.DownloadContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A context listener that handles output in a GUI fashion.
 *
 */
public class GUIContextListener implements ContextListener {

	long totalBytesInFile;
	long bytesDownloaded;
	DownloadContext context;
	StringBuffer log = new StringBuffer(800);
	String friendlyErrorMessage;

	/**
	 * Creates a new GUIContextListener.
	 * @param _context The context that is being used.
	 */
	public GUIContextListener(DownloadContext _context) {
		context = _context;
	}

	/**
	 * Handles messages added along the way, adding them to an internal log.
	 * The log may be displayed later.
	 */
	public void outputDiagnosticMessage(String _msg) {
		log.append(_msg + "\n");
	}

	/**
	 * Sets a friendly message that may be shown to the user when an error occurs.
	 */
	public void setFriendlyErrorMessage(String _msg) {
		friendlyErrorMessage = _msg;
	}

	/**
	 * Handles an error by opening an ErrorDialog explaining the error.
	 */
	public void errorOccured(Throwable _e) {
		log.append("Downloaded " + bytesDownloaded + " out of " + totalBytesInFile + "\n");
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		_e.printStackTrace(new PrintStream(trace, true));
		log.append("\nStack trace:\n" + trace.toString());
		new ErrorDialog(context.getParentFrame(), friendlyErrorMessage, log.toString(), context);
	}
}

/* end class GUIContextListener */
