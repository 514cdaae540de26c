package com.zerog.ia.download.outputListeners;

/**
 * Listens to a FileExecutor starting a file.
 *
 */
public interface ExecutorListener {

	public void startingExecution();
}

/* end interface ExecutorListener */
