/*
 * Applet that reads installer descriptions for up to twenty platforms from its parameters, picks
 * the entry for the machine it runs on, and offers one button to start or download that installer,
 * plus a checkbox for the VM bundle when both variants exist. init logs the environment, calls
 * loadPlatformData, sets the VM flags, then either starts the download at once or builds the GUI;
 * failures swap in an exception or no-installer panel instead. The button leads to
 * startDownloadProcess, which builds the installer URL from the code base and chooses between a
 * disk-space check followed by a direct download, run on two threads, and a browser download.
 * Diagnostics and errors fan out to every registered ContextListener through the notify methods.
 * Default label strings are registered statically, and loadCustomLocale overrides them from
 * language-suffixed parameters.
 */
package com.zerog.ia.download;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.BrowserDownloader;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.outputListeners.ContextListener;
import com.zerog.ia.download.outputListeners.GUIContextListener;
import com.zerog.ia.download.outputListeners.StdErrContextListener;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.shared.Platform;
import com.zerog.ia.download.shared.PlatformList;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.DiskSpaceCheckForDownload;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.GridBagUtilImpl;
import com.zerog.ia.download.utility.Util;
import com.zerog.ia.download.utility.nativelib.unix.Environment;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Passed as the context object to Platform, both context listeners, ProgressDialog,
 * DiskSpaceCheckForDownload and BrowserDownloader, so they read parameters and report back through
 * it.
 */
public class WebInstallerApplet extends Applet implements DownloadContext {
	public static AppletResourceBundle resourceBundle;

	/**
	 * Stores a list of all platforms passed into the applet using the applet parameter tags. A platform is represented
	 * by a Platform object
	 */
	public PlatformList platforms;

	/**
	 * Signifies that the applet will attempt to download an installer with the VM. This can be toggled by a checkbox
	 */
	private boolean wantingToDownloadInstallerWithVM;
	/**
	 * Signifies that the applet will allow email to be sent when a download fails. Set when the trouble e-mail address
	 * contains an '@'
	 */
	private boolean allowingEmailToBeSent;
	/**
	 * The name of the product being downloaded. The product name is used as part of the path name to save the installer
	 * on the end user system.
	 */
	private String productName;

	/**
	 * Set by addNotify while it walks up the parent chain; it stays null until the applet is added
	 * to a container.
	 */
	private java.awt.Frame parentFrame;
	/**
	 * Filled by init with a GUI listener and a standard-error listener; each notify method walks
	 * the list in insertion order.
	 */
	private Vector contextListenerList = new Vector(3, 1);
	/**
	 * Assigned only by doBrowserDownload, so it stays null when the disk-space path is taken.
	 */
	private FileDownloader downloadProcess;

	private Button btnAction;
	private Checkbox chkIncludeVM;

	/**
	 * Stays null when the image load fails or when addNormalAppletGui never ran; paint and
	 * handleEvent test it before using it.
	 */
	private Image creditImage;

	/**
	 * Built by createAppletGui; init and the error handlers add just one of these three panels to
	 * the applet.
	 */
	private Panel pnlNormalGui;
	private Panel pnlExceptionGui;
	private Panel pnlNoInstallerGui;
	/**
	 * E-mail address that trouble reports are sent to, read from the SendTroubleEmailTo applet parameter.
	 */
	private String troubleEmailAddress;
	private Vector filesToBeDeleted = new Vector(1, 1);
	/**
	 * Set by loadPlatformData from the ImmediateInstall parameter; when true, init starts the
	 * download and builds no GUI.
	 */
	private boolean immediateInstall = false;
	/**
	 * Indicates whether this platform has only one type of installer and no option to download and install an
	 * alternate version
	 */
	private boolean optionToDownloadEitherInstaller = true;

	/** Value of the Timeout applet parameter, 30000 by default */
	private int timeoutLength = 30000;

	/**
	 * Set by createAppletGui; addNormalAppletGui later uses currentFont to shrink the bold label
	 * on Unix.
	 */
	private Label lblRecommended = null;
	private Font currentFont = null;
	private Font boldFont = null;

	private String buttonTextDownload = null;
	private String buttonTextInstall = null;
	private String vmCheckboxText = null;

	// Resource keys of the localized strings
	public static final String DOWNLOAD_BUTTON = ".Button.Download";
	public static final String INSTALL_BUTTON = ".Button.Install";
	public static final String OK_BUTTON = ".Button.OK";
	public static final String CANCEL_BUTTON = ".Button.Cancel";
	public static final String VM_CHECKBOX = ".CheckBox.VM";
	public static final String RECOMMENDED_INSTALLER = ".RecommendedInstaller";
	public static final String NONE_AVAILABLE = ".NoInstallerAvailable.Label";
	public static final String SELECT_FROM_LIST = ".SelectFromList.Label";
	public static final String INSTRUCTIONS = ".Instructions.Label";
	public static final String ERROR_DETAIL_TITLE = ".Error.Detail.Title";
	public static final String OG_EXCEPTION_INSTRUCTIONS = ".Exception.InstructionsLabel";
	public static final String FAILURE_UNKNOWN = ".Failure.Unknown";

	/**
	 * A platform whose name equals this text is always downloaded, never started, and its
	 * installer path is resolved against the directory above InstData.
	 */
	private final String otherPlatforms = "Other Platforms";

	static {
		// Registers the English default for each key under this class; loadLocalizedStringResource
		// later replaces entries when matching parameters exist.
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), OK_BUTTON, "OK");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), CANCEL_BUTTON, "Cancel");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), DOWNLOAD_BUTTON, "Download Installer for");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), INSTALL_BUTTON, "     Start Installer for");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), VM_CHECKBOX, "Include VM in download");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), RECOMMENDED_INSTALLER, "Recommended Installation for Your Platform:");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), NONE_AVAILABLE, "There is no installer available for your platform.");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), SELECT_FROM_LIST, "Please select an installer to download from the list below.");
		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), INSTRUCTIONS,
				"You can download an installer for another platform from the list below.");

		AppletResourceBundle.setDefaultLocalizedString(getWebInstallerAppletClass(), FAILURE_UNKNOWN,
				"The applet has failed for an unknown reason, possibly because of an incompatibility between this applet and your browser.");
	}

	/**
	 * Logs the environment, reads the applet parameters and either builds the applet GUI or, when ImmediateInstall is
	 * set, starts the download right away.
	 */
	public void init() {

		try {
			super.init();
			System.err.println("Platform :  " + Gestalt.getPlatform());
			System.err.println("VM Vendor:  " + Gestalt.getVMVendor());
			System.err.println("VM Version: " + Gestalt.getVMVersion());
			System.err.println("IsSupportedVM:  " + Gestalt.isSupportedVM());

			System.err.println("-----------------------");
			// Listeners must be registered before any notify call, or the messages below would
			// reach no one.
			addContextListener(new GUIContextListener(this));
			addContextListener(new StdErrContextListener(this));

			// Seeds a generic friendly message so any later failure has text to show unless a more
			// specific message replaces it.
			notifySetFriendlyErrorMessage(AppletResourceBundle.getLocalizedString(this, FAILURE_UNKNOWN));

			notifyOutputDiagnosticMessage("Java Vendor:  " + System.getProperty("java.vendor"));
			notifyOutputDiagnosticMessage("URL:  " + System.getProperty("java.vendor.url"));
			notifyOutputDiagnosticMessage("Java Version:  " + System.getProperty("java.version"));
			notifyOutputDiagnosticMessage("Java Class Version:  " + System.getProperty("java.class.version"));
			notifyOutputDiagnosticMessage("OS Name:  " + System.getProperty("os.name"));
			notifyOutputDiagnosticMessage("OS Architecture:  " + System.getProperty("os.arch"));
			notifyOutputDiagnosticMessage("OS Version:  " + System.getProperty("os.version"));
			notifyOutputDiagnosticMessage("---------------------------------");
			// On an unsupported VM the GUI is still built so handleError has an exception panel to
			// show.
			if (!Gestalt.isSupportedVM()) {
				createAppletGui();
				handleError();
				repaint();
				return;
			}
			// loadPlatformData creates the PlatformList, so it must run before
			// computeRunningOnPlatform.
			loadPlatformData();
			platforms.computeRunningOnPlatform();
			// No matching platform entry: show the no-installer panel instead of the normal one.
			if (platforms.getRunningOnPlatform() == null) {
				createAppletGui();
				handleNoInstallerError();
				repaint();
				return;
			}
			// Both installers present leaves the checkbox available with VM chosen; only the no-VM
			// installer gives false, only the VM installer gives true, and either case hides the
			// checkbox. The setter's label update is a no-op here because btnAction does not exist
			// yet.
			optionToDownloadEitherInstaller = true;
			setWantingToDownloadInstallerWithVM(true);
			if (platforms.getRunningOnPlatform().installerNameVM == null) {
				setWantingToDownloadInstallerWithVM(false);
				optionToDownloadEitherInstaller = false;
			} else if (platforms.getRunningOnPlatform().installerNameNoVM == null) {
				setWantingToDownloadInstallerWithVM(true);
				optionToDownloadEitherInstaller = false;
			}
			// E-mail reports are allowed only for a non-null address containing '@'; for example
			// "support" gives false.
			if (troubleEmailAddress != null) {
				if (troubleEmailAddress.indexOf('@') >= 0) {
					setAllowingEmailToBeSent(true);
				} else {
					setAllowingEmailToBeSent(false);
				}
			} else {
				setAllowingEmailToBeSent(false);
			}
			if (immediateInstall) {
				notifyOutputDiagnosticMessage("init:  startDownloadProcess called from init");
				startDownloadProcess();
			} else {
				// Overrides are loaded before createAppletGui so the labels it creates read the
				// custom strings.
				loadCustomLocale();
				createAppletGui();
				addNormalAppletGui();
			}
		} catch (Throwable e) {
			notifyErrorOccured(e);
			try {
				createAppletGui();
			} catch (Exception e1) {
			}

			handleError();

			repaint();
		}
	}

	/**
	 * Builds all three panels but adds none to the applet; callers pick one. The normal panel puts
	 * the label across three columns in row zero, the button in columns zero and one of row one,
	 * and the checkbox in column two.
	 */
	void createAppletGui() throws Exception {
		setBackground(Color.white);
		pnlExceptionGui = new Panel();
		pnlExceptionGui.setLayout(new FlowLayout());
		String temp = AppletResourceBundle.getLocalizedString(this, SELECT_FROM_LIST);
		pnlExceptionGui.add(new Label(temp, Label.CENTER));
		pnlNormalGui = new Panel();

		pnlNoInstallerGui = new Panel();
		pnlNoInstallerGui.setLayout(new GridLayout(2, 1));
		temp = AppletResourceBundle.getLocalizedString(this, NONE_AVAILABLE);
		pnlNoInstallerGui.add(new Label(temp, Label.CENTER));
		temp = AppletResourceBundle.getLocalizedString(this, INSTRUCTIONS);
		pnlNoInstallerGui.add(new Label(temp, Label.CENTER));

		GridBagLayout gbl;
		pnlNormalGui.setLayout(gbl = new GridBagLayout());
		// The layout is handed to GridBagUtilImpl before any GridBagUtilImpl.add call on this
		// panel.
		GridBagUtilImpl.setLayoutManager(gbl);

		temp = AppletResourceBundle.getLocalizedString(this, RECOMMENDED_INSTALLER);
		// Alignment 1 is Label.CENTER.
		lblRecommended = new Label(temp, 1);

		currentFont = getFont();
		// Bold and two points larger than the applet font, for example 12 gives 14; Apple VMs keep
		// the default label font.
		boldFont = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize() + 2);
		if (!Gestalt.getVMVendor().equals(Gestalt.APPLE_VM))
			lblRecommended.setFont(boldFont);

		GridBagUtilImpl.add(pnlNormalGui, lblRecommended, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1f, 0f);
		GridBagUtilImpl.add(pnlNormalGui, btnAction = new Button(), 0, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 2f, 1f);

		temp = AppletResourceBundle.getLocalizedString(this, VM_CHECKBOX);
		// The checkbox is always created, even when it is not placed, because addNormalAppletGui
		// sets its state without a null check.
		chkIncludeVM = new Checkbox(temp);

		// The checkbox appears only when both installer variants exist; its left inset is 2 on
		// Unix and 5 elsewhere.
		if (optionToDownloadEitherInstaller) {
			if (Gestalt.isThisPlatformUnix())
				GridBagUtilImpl.add(pnlNormalGui, chkIncludeVM, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0),
						GridBagConstraints.NORTH, 1f, 1f);
			else
				GridBagUtilImpl.add(pnlNormalGui, chkIncludeVM, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0),
						GridBagConstraints.NORTH, 1f, 1f);
		}
	}

	/**
	 * Requires createAppletGui to have run, since it uses the panel, button, checkbox and
	 * currentFont built there.
	 */
	public void addNormalAppletGui() {
		// Set up the main GUI panel
		add(pnlNormalGui);
		// Brings the checkbox in line with the flag init chose.
		chkIncludeVM.setState(isWantingToDownloadInstallerWithVM());

		Font standardFont = new Font("Dialog", Font.PLAIN, 12);

		btnAction.setFont(standardFont);

		// On Unix the label drops to the base size in bold, and the checkbox and button go down to
		// 9 points.
		if (Gestalt.isThisPlatformUnix()) {

			lblRecommended.setFont(new Font(currentFont.getName(), Font.BOLD, currentFont.getSize()));
			chkIncludeVM.setFont(new Font("Dialog", Font.PLAIN, 9));
			btnAction.setFont(new Font("Dialog", Font.PLAIN, 9));

		}

		try {
			// Any failure leaves creditImage null, which turns off credit drawing in paint and
			// credit clicks in handleEvent.
			creditImage = getImage(new URL(getCodeBase() + "/images/credit.gif"));
		} catch (Throwable e) {
			notifyOutputDiagnosticMessage("init: Credits gif couldn't be loaded.");
			creditImage = null;
		}

		// The first call that can label the button, since btnAction is now set.
		updateActionButtonText();
		repaint();
	}

	/**
	 * Swaps the normal panel for the exception panel; each step has its own catch so a failed
	 * removal does not stop the add.
	 */
	void handleError() {
		try {
			remove(pnlNormalGui);
		} catch (Throwable e) {
			System.err.println("WebInstallerApplet:  Unable to remove pnlNormalGui.");
		}
		try {
			add(pnlExceptionGui);
		} catch (Throwable e) {
			System.err.println("WebInstallerApplet:  Unable to add pnlExceptionGui.");
			e.printStackTrace();
		}
		repaint();
	}

	/**
	 * Same swap as handleError, but shows the panel telling the user no installer matches this
	 * platform.
	 */
	void handleNoInstallerError() {
		try {
			remove(pnlNormalGui);
		} catch (Throwable e) {
			System.err.println("WebInstallerApplet:  Unable to remove pnlNormalGui.");
		}
		try {
			add(pnlNoInstallerGui);
		} catch (Throwable e) {
			System.err.println("WebInstallerApplet:  Unable to add pnlNoInstallerGui.");
			e.printStackTrace();
		}
		repaint();
	}

	/**
	 * Failures are routed to the listeners instead of escaping to the browser.
	 */
	public void start() {
		try {
			super.start();
		} catch (Throwable e) {
			notifyErrorOccured(e);
		}
	}

	/**
	 * Walks from the applet up to the top of the component tree, printing each level; because the
	 * loop keeps going after a match, the outermost Frame is the one kept.
	 */
	public void addNotify() {
		try {
			super.addNotify();

			// Find the Frame that is the parent of this Applet
			Component c = this;
			while (c != null) {
				System.err.println(c);
				if (c instanceof java.awt.Frame) {
					parentFrame = (java.awt.Frame) c;
				}
				c = c.getParent();
			}
		} catch (Throwable e) {
			notifyErrorOccured(e);
		}
	}

	/**
	 * Is the applet currently going to download the installer with the VM, or the installer without the VM?
	 */
	public synchronized boolean isWantingToDownloadInstallerWithVM() {
		return wantingToDownloadInstallerWithVM;
	}

	/**
	 * Refreshes the button label; updateActionButtonText returns at once until the GUI exists.
	 */
	public synchronized void setWantingToDownloadInstallerWithVM(boolean _wantingToDownloadInstallerWithVM) {
		this.wantingToDownloadInstallerWithVM = _wantingToDownloadInstallerWithVM;
		updateActionButtonText();
	}

	public String getTroubleEmailAddress() {
		return troubleEmailAddress;
	}

	public PlatformList getPlatforms() {
		return platforms;
	}

	public int getTimeoutLength() {
		return timeoutLength;
	}

	/**
	 * Checks each of the PlatformN applet parameters to obtain an installer path for the platform given by N. There can
	 * be a maximum of maxNumberOfSupportedPlatforms supported, and the parameters can be in any order. If no parameter
	 * tag exists for a given platform, it's rightfully ignored.
	 */
	public void loadPlatformData() throws Exception {
		// A non-empty Timeout is parsed as an integer, for example "60000" gives 60000; a
		// non-numeric value throws out of this method into init's catch, while an absent or empty
		// value gives 30000.
		productName = getParameter("ProductName");
		String immediateInstallParam = getParameter("ImmediateInstall");
		String timeoutParam = getParameter("Timeout");
		if ((timeoutParam != null) && !timeoutParam.equals("")) {
			timeoutLength = (new Integer(getParameter("Timeout"))).intValue();
			notifyOutputDiagnosticMessage("Timeout set to :" + timeoutLength);
		} else {
			timeoutLength = 30000;
			notifyOutputDiagnosticMessage("Timeout set to :" + timeoutLength);
		}
		try {
			// "Yes" or " true " (case-insensitive, trimmed) enables immediate install; an absent
			// parameter makes trim throw, and the catch yields false.
			immediateInstall = immediateInstallParam.trim().equalsIgnoreCase("yes") || immediateInstallParam.trim().equalsIgnoreCase("true");
		} catch (Exception e) {
			immediateInstall = false;
		}
		notifyOutputDiagnosticMessage("immediateInstall:  " + immediateInstall);
		troubleEmailAddress = getParameter("SendTroubleEmailTo");
		notifyOutputDiagnosticMessage("Trouble e-mail address:  " + troubleEmailAddress);
		this.platforms = new PlatformList();

		// Slots 1 to 20 are all tried; a Platform constructor that throws marks the slot as
		// missing, so gaps such as 1, 2 and 5 are allowed and the list keeps only the slots that
		// were read.
		int maxNumberOfSupportedPlatforms = 20;
		for (int i = 1; i <= maxNumberOfSupportedPlatforms; i++) {
			try {
				Platform platformToAdd = new Platform(this, i);
				platforms.add(platformToAdd);
				notifyOutputDiagnosticMessage("Reading applet parameters: " + "Reading in data for platform #" + i + "; platform name = "
						+ platformToAdd.platformName);
			} catch (Throwable e) {
				//
				// It's OK if one or more parameters are missing; this
				// only gets logged.
				//
				notifyOutputDiagnosticMessage("Reading applet parameters: " + "Platform #" + i + " not found.");
			}
		}

		// The return value is discarded; init calls computeRunningOnPlatform right after this
		// method.
		platforms.getRunningOnPlatform();
	}

	/**
	 * Handle events generated by the applet GUI; check to see which object caused the event and call the appropriate
	 * subroutine.
	 */
	public boolean handleEvent(Event event) {
		// Returns true without calling the superclass for the button and checkbox actions, for
		// mouse-down in the credit band, and for events above that band once an image is loaded.
		try {
			boolean eventStatus = true;

			if ((event.target == btnAction) && (event.id == Event.ACTION_EVENT)) {
				// Disabling the panel blocks a second click while a download runs; downloadStopped
				// enables it again.
				this.pnlNormalGui.disable();
				notifyOutputDiagnosticMessage("handleEvent:  startDownloadProcess called from handleEvent");
				startDownloadProcess();
			} else if ((event.target == chkIncludeVM) && (event.id == Event.ACTION_EVENT)) {
				// Goes through the setter so the button label follows the checkbox.
				setWantingToDownloadInstallerWithVM(chkIncludeVM.getState());
			} else if (event.id == java.awt.Event.MOUSE_EXIT) {
				this.getAppletContext().showStatus("");
				eventStatus = super.handleEvent(event);
			} else if (creditImage == null) {
				this.getAppletContext().showStatus("");
				eventStatus = super.handleEvent(event);
			} else if ((event.id == java.awt.Event.MOUSE_DOWN) && (event.y >= (this.size().height - creditImage.getHeight(this)))) {
				try {
					this.getAppletContext().showDocument(new URL("http://www.installer-vendor.example"));
				} catch (Throwable e) {
					notifyOutputDiagnosticMessage("HandleEvent: User clicked on credit GIF; applet couldn't open www.installer-vendor.example.");
				}
			} else {
				// Pointer events inside the band show the credit address in the status line.
				if (event.y >= (this.size().height - creditImage.getHeight(this))) {
					this.getAppletContext().showStatus("http://www.installer-vendor.example");
					eventStatus = super.handleEvent(event);
				}

			}

			return eventStatus;
		} catch (Throwable e) {
			notifyErrorOccured(e);
			return false;
		}
	}

	/**
	 * Chooses between the start and download labels with the same runnable rule as
	 * startDownloadProcess, so both methods must be changed together.
	 */
	void updateActionButtonText() {

		// Called through the setter from init before the GUI exists, so a missing button means
		// nothing to label.
		if (btnAction == null) {
			return;
		}
		String currentPlatform = platforms.getRunningOnPlatform().platformName;
		boolean installerIsRunnable = true;

		// decide whether the chosen installer can be started directly, which
		// selects the button label
		if (isWantingToDownloadInstallerWithVM()) {
			// The no-VM installer on Unix also needs java on the PATH; without it the installer
			// cannot be started and is only downloaded.
			installerIsRunnable = !platforms.getRunningOnPlatform().isNotRunnableVM;
		} else {
			installerIsRunnable = !platforms.getRunningOnPlatform().isNotRunnableNoVM;
			if (Gestalt.isThisPlatformUnix()) {
				if (!Gestalt.checkPathForVM()) {
					installerIsRunnable = false;
				}
			}

		}
		if (currentPlatform.equals(otherPlatforms)) {
			// Written directly rather than through the setter, because the setter would call back
			// into this method.
			wantingToDownloadInstallerWithVM = false;
			installerIsRunnable = false;
		}
		notifyOutputDiagnosticMessage("");
		notifyOutputDiagnosticMessage("Does Installer with VM exist: " + (platforms.getRunningOnPlatform().installerNameVM != null));
		notifyOutputDiagnosticMessage("Does Installer no VM exist:   " + (platforms.getRunningOnPlatform().installerNameNoVM != null));
		notifyOutputDiagnosticMessage("Is this Platform Unix:        " + Gestalt.isThisPlatformUnix());
		if (Gestalt.isThisPlatformUnix()) {
			notifyOutputDiagnosticMessage("Is Java on the PATH:          " + Gestalt.checkPathForVM());
			try {
				notifyOutputDiagnosticMessage("** PATH = " + Environment.getInstance().getValue("PATH"));
			} catch (Exception e) {
				notifyOutputDiagnosticMessage("IE: I'm being checked to see if I am unix ");
				e.printStackTrace();
			}

		}
		notifyOutputDiagnosticMessage("");

		// Starting needs both permission to run files and a runnable installer. For platform
		// "Linux" with a runnable VM installer the label becomes the start text, " Linux" and "...
		// ", the default start text already carrying leading spaces; otherwise the download text
		// is used.
		if (Gestalt.isAbleToExecuteFiles() && installerIsRunnable) {
			notifyOutputDiagnosticMessage("able to execute and runnable " + installerIsRunnable);
			String temp = String.valueOf(AppletResourceBundle.getLocalizedString(this, INSTALL_BUTTON)) + " " + currentPlatform;
			btnAction.setLabel(String.valueOf(temp) + "...     ");

		} else {
			if (!installerIsRunnable)
				notifyOutputDiagnosticMessage("Installer is not runnable by default, due to platform");
			if (!Gestalt.isAbleToExecuteFiles())
				notifyOutputDiagnosticMessage("Is unable to execute files because of permissions");
			String temp = String.valueOf(AppletResourceBundle.getLocalizedString(this, DOWNLOAD_BUTTON)) + " " + currentPlatform;
			btnAction.setLabel(String.valueOf(temp) + "...     ");
		}

	}

	/**
	 * Draws the credit GIF on the bottom of the applet.
	 */
	public void paint(Graphics g) {
		// The superclass paints first so the credit image is drawn over the components.
		super.paint(g);
		try {
			if (creditImage != null) {
				Dimension sizeOfMe = size();
				// Centred horizontally and resting on the bottom edge: for a 400 by 200 applet and
				// a 100 by 30 image it is drawn at x 150, y 169.
				g.drawImage(creditImage, (sizeOfMe.width - creditImage.getWidth(this)) >> 1, sizeOfMe.height - 1 - creditImage.getHeight(this), this);
			}
		} catch (Throwable e) {
			notifyErrorOccured(e);
		}
	}

	/**
	 * Builds the installer URL and hands it to one downloader; errors propagate to the caller,
	 * which is init's catch or handleEvent's catch.
	 */
	public void startDownloadProcess() throws Exception {
		URL sourceFile = null;
		String sourceFileName;
		if (isWantingToDownloadInstallerWithVM()) {
			// Installer names are relative to the code base; a null name is turned into the text
			// "null" by String.valueOf.
			sourceFileName = getCodeBase().toString() + String.valueOf(platforms.getRunningOnPlatform().installerNameVM);
		} else {
			sourceFileName = getCodeBase().toString() + String.valueOf(platforms.getRunningOnPlatform().installerNameNoVM);
		}
		boolean installerIsRunnable;
		if (isWantingToDownloadInstallerWithVM()) {
			installerIsRunnable = !platforms.getRunningOnPlatform().isNotRunnableVM;
		} else {
			installerIsRunnable = !platforms.getRunningOnPlatform().isNotRunnableNoVM;
			if (Gestalt.isThisPlatformUnix()) {
				if (!Gestalt.checkPathForVM()) {
					installerIsRunnable = false;
				}
			}
		}
		String currentPlatform = platforms.getRunningOnPlatform().platformName;
		if (currentPlatform.equals(otherPlatforms)) {
			wantingToDownloadInstallerWithVM = false;
			installerIsRunnable = false;

			String codeBase = getCodeBase().toString().substring(0, getCodeBase().toString().indexOf("InstData"));
			sourceFileName = codeBase + String.valueOf(platforms.getRunningOnPlatform().installerNameVM);
		}

		try {
			sourceFile = new URL(sourceFileName);
		} catch (MalformedURLException e) {
			// The specific friendly message is set before the rethrow; notifyErrorOccured in the
			// caller passes the exception to listeners before it resets the message to the generic
			// text.
			notifySetFriendlyErrorMessage("Installer '" + sourceFileName + "' not found.");
			throw (e);
		}
		//
		// If all went well, notify debug listeners that we've
		// loaded the source file name.
		//
		notifyOutputDiagnosticMessage("Handle Event: File to copy is '" + sourceFileName + "'.");
		// Only a runnable installer on a system allowed to execute files takes the disk-space
		// path; every other case goes through the browser.
		if (!installerIsRunnable) {
			doBrowserDownload(sourceFile);
		} else if (installerIsRunnable && Gestalt.isAbleToExecuteFiles()) {
			doZGDownload(sourceFile);
		} else {
			doBrowserDownload(sourceFile);
		}
	}

	public void doZGDownload(URL sourceFile) {
		// Enables the property-read privilege when that security model exists, before
		// getIALogFileDirectory reads system properties.
		if (Gestalt.isNetscapeSecurityModelAvailable()) {
			PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_PROPERTY_READ);
		}
		String logDir = getIALogFileDirectory();
		System.err.println("logDir" + String.valueOf(logDir));

		String installerName;
		if (this.isWantingToDownloadInstallerWithVM()) {
			installerName = this.platforms.getRunningOnPlatform().installerNameVM;
			System.err.println("platforms.getRunningOnPlatform()" + String.valueOf(this.platforms.getRunningOnPlatform()));
		} else {
			installerName = this.platforms.getRunningOnPlatform().installerNameNoVM;
			System.err.println("platforms.getRunningOnPlatform()" + String.valueOf(this.platforms.getRunningOnPlatform()));
		}

		// Keeps only the text after the last '/', so "Web/Mac/Setup.bin" becomes "Setup.bin".
		installerName = installerName.substring(installerName.lastIndexOf('/') + 1);
		System.err.println("WIA.doZGDownload(): initial installer name: '" + installerName + "'");
		// On Mac OS the base name is cut to 26 characters and ".bin" is appended: "My Very Long
		// Product Installer Name.bin" has ".bin" at 35, so it becomes "My Very Long Product
		// Insta.bin", and after the space replacement below "My_Very_Long_Product_Insta.bin".
		if (Gestalt.getPlatform() == Gestalt.MAC_OS_PLATFORM) {
			int index = Math.min(installerName.length(), 26);
			String installerNameLower = installerName.toLowerCase();
			if (installerNameLower.endsWith(".bin")) {
				index = installerNameLower.lastIndexOf(".bin");
			}

			installerName = installerName.substring(0, Math.min(26, index)).trim();
			installerName = installerName + ".bin";
		}
		installerName = installerName.trim();
		installerName = installerName.replace(' ', '_');
		notifyOutputDiagnosticMessage("handleEvent: installer name is" + String.valueOf(installerName));

		// The product folder name is the first 30 characters of the product name, trimmed, with
		// spaces turned into underscores.
		String productNameDir = getProductName().substring(0, Math.min(30, getProductName().length())).trim();
		productNameDir = productNameDir.replace(' ', '_');

		File checkDiskSpaceFile;

		// Target path is the download root, then the product folder, then the installer name,
		// passed through Util.prepFileName.
		checkDiskSpaceFile = new File(Util.prepFileName(String.valueOf(logDir) + productNameDir + "/" + installerName));

		System.err.println("WIA.doZGDownload(): logDir = '" + logDir + "'");
		System.err.println("WIA.doZGDownload(): productNameDir (final) = '" + productNameDir + "'");
		System.err.println("WIA.doZGDownload(): installerName  (final) = '" + installerName + "'");

		notifyOutputDiagnosticMessage("The temp file has been created: " + checkDiskSpaceFile.toString());

		notifyOutputDiagnosticMessage("Creating the ProgressDialog for the disk space check");
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressDialogText(2, null, checkDiskSpaceFile.toString());

		notifyOutputDiagnosticMessage("Creating the class to check for disk space");
		notifyOutputDiagnosticMessage("Source location: " + String.valueOf(sourceFile));
		DiskSpaceCheckForDownload diskSpaceCheck = new DiskSpaceCheckForDownload(sourceFile, checkDiskSpaceFile, progressDialog, this);
		// The disk-space check is registered as an observer of the dialog before either thread
		// starts.
		progressDialog.addObserver(diskSpaceCheck);

		//
		// Ask the progress dialog to display the disk space check
		//
		Thread progressDialogThread = new Thread(progressDialog);
		// The dialog runs on its own thread at top priority and the check runs on a second thread,
		// so this method returns while both are still working.
		progressDialogThread.setPriority(Thread.MAX_PRIORITY);
		progressDialogThread.start();

		//
		// Ask the disk space check routine to start checking disk
		// space.
		//
		Thread diskSpaceThread = new Thread(diskSpaceCheck);
		diskSpaceThread.start();
		notifyOutputDiagnosticMessage("Disk space checking has started");
	}

	/**
	 * Stores the downloader so getDownloadProcess can return it; the file must be set before start
	 * is called.
	 */
	public void doBrowserDownload(URL sourceFile) {
		notifyOutputDiagnosticMessage("Preparing browser download object.");
		downloadProcess = new BrowserDownloader(this);
		downloadProcess.setFileToDownload(sourceFile);

		//
		// Ask the download thread to start downloading.
		//
		notifyOutputDiagnosticMessage("Starting the download process from doBrowserDownload");
		downloadProcess.start();
	}

	public Frame getParentFrame() {
		return parentFrame;
	}

	public String getProductName() {
		return productName;
	}

	public URL getCodeBase() {
		String codeBase = super.getCodeBase().toString();
		if (codeBase.substring(codeBase.length() - 2).equals("/.")) {
			codeBase = codeBase.substring(0, codeBase.length() - 1);
		}
		try {
			return new URL(codeBase);
		} catch (MalformedURLException e) {
			notifyOutputDiagnosticMessage("getCodeBase: Unable to retrieve code base (currently showing up as '" + codeBase + "'.");
			// Callers receive null when the cleaned text is not a valid URL.
			return null;
		}
	}

	/*
	 * Overrides the label strings with localized values passed in as applet parameters named <Resource>_<language>.
	 */
	public void loadCustomLocale() {
		// Each override is read from a parameter named after the resource plus "_" and the
		// language code, for example CustomOKButtonLabel_fr for French.
		Locale thisLocale = getLocale();
		notifyOutputDiagnosticMessage("Locale from System. Language: " + thisLocale.getDisplayLanguage());
		notifyOutputDiagnosticMessage("Locale from System.  Country: " + thisLocale.getDisplayCountry());

		// Applet labels
		loadLocalizedStringResource("CustomOKButtonLabel", getWebInstallerAppletClass(), OK_BUTTON);
		loadLocalizedStringResource("CustomCancelButtonLabel", getWebInstallerAppletClass(), CANCEL_BUTTON);
		loadLocalizedStringResource("CustomRecommendedText", getWebInstallerAppletClass(), RECOMMENDED_INSTALLER);
		loadLocalizedStringResource("CustomDownloadButtonText", getWebInstallerAppletClass(), DOWNLOAD_BUTTON);
		loadLocalizedStringResource("CustomInstallButtonText", getWebInstallerAppletClass(), INSTALL_BUTTON);
		loadLocalizedStringResource("CustomVMCheckboxText", getWebInstallerAppletClass(), VM_CHECKBOX);
		loadLocalizedStringResource("CustomNoInstallersAvailableText", getWebInstallerAppletClass(), NONE_AVAILABLE);
		loadLocalizedStringResource("CustomSelectInstallerFromListText", getWebInstallerAppletClass(), SELECT_FROM_LIST);
		loadLocalizedStringResource("CustomSelectInstructionsText", getWebInstallerAppletClass(), INSTRUCTIONS);
		loadLocalizedStringResource("CustomUnknownFailureText", getWebInstallerAppletClass(), FAILURE_UNKNOWN);

		// EmailProgressDialog strings
		loadLocalizedStringResource("CustomEmailDialogTitle", getEmailProgressDialogClass(), ".Title");

		// ErrorDetailDialog Strings
		loadLocalizedStringResource("CustomErrorDetailDialogTitle", getErrorDetailDialogClass(), ".Title");
		loadLocalizedStringResource("CustomErrorDetailDialogHeading", getErrorDetailDialogClass(), ".Heading");

		// ErrorDialog Strings
		loadLocalizedStringResource("CustomErrorDialogTitle", getErrorDialogClass(), ".Title");
		loadLocalizedStringResource("CustomErrorDialogHeading", getErrorDialogClass(), ".Heading");
		loadLocalizedStringResource("CustomErrorDialogShowDetail", getErrorDialogClass(), ".Show.Detail");
		loadLocalizedStringResource("CustomErrorDialogSendTo", getErrorDialogClass(), ".Send.To");
		loadLocalizedStringResource("CustomErrorDialogSendToAbout", getErrorDialogClass(), ".Send.To.About");
		loadLocalizedStringResource("CustomErrorDialogEnterEmail", getErrorDialogClass(), ".Enter.Email");
		loadLocalizedStringResource("CustomErrorDialogInvalidEmail", getErrorDialogClass(), ".Invalid.Email");

		// Progress Dialog Strings
		loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceTitle", getProgressDialogClass(), ".CheckDiskSpace.Title");
		loadLocalizedStringResource("CustomProgressDialogDownloadTitle", getProgressDialogClass(), ".Download.Title");
		loadLocalizedStringResource("CustomProgressDialogStartInstallerTitle", getProgressDialogClass(), ".StartInstaller.Title");
		loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceHeading", getProgressDialogClass(), ".CheckDiskSpace.Heading");
		loadLocalizedStringResource("CustomProgressDialogDownloadHeading", getProgressDialogClass(), ".Download.Heading");
		loadLocalizedStringResource("CustomProgressDialogStartInstallerHeading", getProgressDialogClass(), ".StartInstaller.Heading");
		loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceLabel", getProgressDialogClass(), ".CheckDiskSpace.Label");
		loadLocalizedStringResource("CustomProgressDialogDownloadLabel", getProgressDialogClass(), ".Download.Label");
		loadLocalizedStringResource("CustomProgressDialogStartInstallerLabel", getProgressDialogClass(), ".StartInstaller.Label");

		// Progress Bar Strings
		loadLocalizedStringResource("CustomProgressBarPercentDoneText", getProgressBarClass(), ".PercentDone");
		loadLocalizedStringResource("CustomProgressBarAboutPrependText", getProgressBarClass(), ".About.Prepend");
		loadLocalizedStringResource("CustomProgressBarAboutPostpendText", getProgressBarClass(), ".About.Postpend");
		loadLocalizedStringResource("CustomProgressBarAboutAMinuteRemainingText", getProgressBarClass(), ".AboutAMinute");
		loadLocalizedStringResource("CustomProgressBarLessThanAMinuteRemainingText", getProgressBarClass(), ".AboutLessMinute");

	}

	/**
	 * A missing parameter is logged and leaves the default string in place; a present one replaces
	 * the string stored for that class and key.
	 */
	public void loadLocalizedStringResource(String resourceName, Class theClass, String key) {
		Locale thisLocale = getLocale();
		String temp = getParameter(String.valueOf(resourceName) + "_" + thisLocale.getLanguage());
		if (temp == null) {
			notifyOutputDiagnosticMessage(String.valueOf(resourceName) + "_" + thisLocale.getLanguage() + " not found");
		} else {
			AppletResourceBundle.setLocalizedString(theClass, key, temp);
		}
	}

	public void addContextListener(ContextListener _cl) {
		contextListenerList.addElement(_cl);
	}

	public void removeContextListener(ContextListener _cl) {
		contextListenerList.removeElement(_cl);
	}

	/**
	 * Each listener sees the exception first, then the friendly message is set back to the generic
	 * failure text.
	 */
	public void notifyErrorOccured(Throwable _exception) {
		Enumeration e = contextListenerList.elements();
		while (e.hasMoreElements()) {
			((ContextListener) e.nextElement()).errorOccured(_exception);
		}
		notifySetFriendlyErrorMessage(AppletResourceBundle.getLocalizedString(this, FAILURE_UNKNOWN));
	}

	/**
	 * Every diagnostic line goes to each listener in turn; with no listeners it does nothing.
	 */
	public void notifyOutputDiagnosticMessage(String _msg) {
		Enumeration e = contextListenerList.elements();
		while (e.hasMoreElements()) {
			((ContextListener) e.nextElement()).outputDiagnosticMessage(_msg);
		}
	}

	public void notifySetFriendlyErrorMessage(String _msg) {
		Enumeration e = contextListenerList.elements();
		while (e.hasMoreElements()) {
			((ContextListener) e.nextElement()).setFriendlyErrorMessage(_msg);
		}
	}

	public FileDownloader getDownloadProcess() {
		return downloadProcess;
	}

	public boolean isAllowingEmailToBeSent() {
		return allowingEmailToBeSent;
	}

	public void setAllowingEmailToBeSent(boolean _allowingEmailToBeSent) {
		this.allowingEmailToBeSent = _allowingEmailToBeSent;
	}

	public Vector getContextListenerList() {
		return contextListenerList;
	}

	/**
	 * Re-enables the panel that handleEvent disabled; in immediate mode no panel exists, hence the
	 * null check.
	 */
	public void downloadStopped() {
		if (pnlNormalGui != null)
			pnlNormalGui.enable();
	}

	public String getIALogFileDirectory() {
		String rootDir;

		// On Windows the root is the text before the first '/' in the prepared user.home path; a
		// prepared "C:/Users/user" gives "C:" and a final "C:/IA_Installers/".
		if (Gestalt.getPlatform().equals(Gestalt.WINDOWS_PLATFORM)) {
			String userHome = Util.prepFileName(System.getProperty("user.home"));
			rootDir = userHome.substring(0, userHome.indexOf('/'));
		} else if (Gestalt.getPlatform().equals(Gestalt.MAC_OS_PLATFORM)) {
			File path = null;
			String rootDir1;
			String tempHome = null;
			try {
				notifyOutputDiagnosticMessage("Finding download location for Mac");
				// On Mac OS the desktop folder is the download root, and it is returned directly
				// without the IA_Installers suffix added for other platforms.
				path = MRJFileUtils.findFolder(new MRJOSType("desk"));
				tempHome = Util.prepFileName(path.getPath());
			} catch (FileNotFoundException e) {
				notifyOutputDiagnosticMessage("Error: Unable to find temporary items folder.  Defaulting to /Mac_OS_9/");
				tempHome = System.getProperty("user.home");
				e.printStackTrace();
			} catch (Throwable e) {
				notifyOutputDiagnosticMessage("Exception found");
				e.printStackTrace();
			}

			rootDir1 = new String(tempHome);
			notifyOutputDiagnosticMessage("handleEvent: rootDir = '" + rootDir1 + "'.");

			return rootDir1;
		} else {
			// Elsewhere user.home is used, with a trailing ".netscape" folder removed:
			// "/home/user/.netscape" gives "/home/user" and then "/home/user/IA_Installers/".
			rootDir = System.getProperty("user.home");
			int hiddenNetscapeFolder = rootDir.toLowerCase().lastIndexOf(".netscape");
			if (hiddenNetscapeFolder >= 0) {
				rootDir = rootDir.substring(0, hiddenNetscapeFolder - 1);
			}
		}
		notifyOutputDiagnosticMessage("handleEvent: rootDir = '" + rootDir + "'.");
		return rootDir + "/IA_Installers/";
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the class getters, including those
	 * used by the static initializer, need no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Classes are looked up by name on first use, which also initializes them
	private static Class webInstallerAppletClass;
	private static Class emailProgressDialogClass;
	private static Class progressBarClass;
	private static Class progressDialogClass;
	private static Class errorDialogClass;
	private static Class errorDetailDialogClass;

	/**
	 * Each getter loads its class on first call and keeps it in the matching static field for
	 * later calls.
	 */
	private static Class getWebInstallerAppletClass() {
		if (webInstallerAppletClass == null) {
			webInstallerAppletClass = classForName("com.zerog.ia.download.WebInstallerApplet");
		}
		return webInstallerAppletClass;
	}

	private static Class getEmailProgressDialogClass() {
		if (emailProgressDialogClass == null) {
			emailProgressDialogClass = classForName("com.zerog.ia.download.dialogs.EmailProgressDialog");
		}
		return emailProgressDialogClass;
	}

	private static Class getProgressBarClass() {
		if (progressBarClass == null) {
			progressBarClass = classForName("com.zerog.ia.download.dialogs.ProgressBar");
		}
		return progressBarClass;
	}

	private static Class getProgressDialogClass() {
		if (progressDialogClass == null) {
			progressDialogClass = classForName("com.zerog.ia.download.dialogs.ProgressDialog");
		}
		return progressDialogClass;
	}

	private static Class getErrorDialogClass() {
		if (errorDialogClass == null) {
			errorDialogClass = classForName("com.zerog.ia.download.dialogs.ErrorDialog");
		}
		return errorDialogClass;
	}

	private static Class getErrorDetailDialogClass() {
		if (errorDetailDialogClass == null) {
			errorDetailDialogClass = classForName("com.zerog.ia.download.dialogs.ErrorDetailDialog");
		}
		return errorDetailDialogClass;
	}
}
