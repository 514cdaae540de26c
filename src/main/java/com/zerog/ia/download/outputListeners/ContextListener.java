package com.zerog.ia.download.outputListeners;

/**
 * Listens to the messages and errors of a download context.
 *
 */
public interface ContextListener {

	/**
	 * Handles a diagnostic message.
	 */
	public void outputDiagnosticMessage(String _msg);

	/**
	 * Sets a friendly message that may be shown to the user when an error occurs.
	 */
	public void setFriendlyErrorMessage(String _msg);

	/**
	 * Handles an error.
	 */
	public void errorOccured(Throwable _e);
}

/* end interface ContextListener */
