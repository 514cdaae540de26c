package com.zerog.ia.download.outputListeners;

/**
 * Listens to the progress of a download.
 *
 */
public interface DownloadListener {

	public void downloadStarted(String _fileName);

	public void downloadCompleted();

	public void downloadCancelled();

	public void setTotalNumberOfBytesInFile(long _totalBytesInFile);

	public void setBytesInFileDownloaded(long _bytesDownloaded);

	public void errorOccured();
}

/* end interface DownloadListener */
