package com.zerog.ia.download.shared;

import java.awt.Frame;

/**
 * The context that a download is being run in: the applet.
 *
 */
public interface DownloadContext {

	public Frame getParentFrame();

	public String getProductName();

	public String getTroubleEmailAddress();

	public boolean isAllowingEmailToBeSent();

	public void downloadStopped();

	public void notifyErrorOccured(Throwable _exception);

	public void notifyOutputDiagnosticMessage(String _msg);

	public void notifySetFriendlyErrorMessage(String _msg);
}

/* end interface DownloadContext */
