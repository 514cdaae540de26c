package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.shared.DownloadContext;

/**
 * A context listener that handles output to the standard error stream.
 *
 */
public class StdErrContextListener implements ContextListener {

	DownloadContext context;
	String friendlyErrorMessage;

	/**
	 * Creates a new StdErrContextListener.
	 * @param _context The context that this listener is listening to.
	 */
	public StdErrContextListener(DownloadContext _context) {
		context = _context;
	}

	/**
	 * Sets a friendly message that may be shown to the user when an error occurs.
	 */
	public void setFriendlyErrorMessage(String _msg) {
		friendlyErrorMessage = _msg;
	}

	/**
	 * Handles an error by printing out the friendly error message followed by
	 * the error.
	 */
	public void errorOccured(Throwable _e) {
		System.err.println(friendlyErrorMessage);
		_e.printStackTrace();
	}

	/**
	 * Prints out diagnostic messages as they are set.
	 */
	public void outputDiagnosticMessage(String _msg) {
		System.err.println(_msg);
	}
}

/* end class StdErrContextListener */
