package com.zerog.ia.download.shared;

import java.applet.Applet;

/**
 * Platform represents one possible platform to which the installer can be
 * downloaded.
 *
 */
public class Platform implements Cloneable {

	public String platformName;
	public String runOnPlatformsContainingString;
	public String installerNameVM;
	public String installerNameNoVM;
	public long sizeInBytesVM;
	public long sizeInBytesNoVM;
	public boolean isPureJava;
	public boolean isUnix;
	public boolean isNotRunnableVM;
	public boolean isNotRunnableNoVM;

	/**
	 * Creates a new Platform based on an Applet.
	 * @param _context The applet to read parameters from to populate data.
	 * @param _platformNumber The number of the platform to read from the applet parameters.
	 */
	public Platform(Applet _context, int _platformNumber) throws Exception {
		this("", "", "", "", 0L, 0L, false, false , false, false);
		readParameters(_context, _platformNumber);
	}

	public Platform(String _platformName, String _runOnPlatformsContainingString, String _installerNameVM, String _installerNameNoVM,
									long _sizeInBytesVM, long _sizeInBytesNoVM, boolean _isPureJava, boolean _isUnix, boolean _isNotRunnableVM, boolean _isNotRunnableNoVM) {
		//Collect variables
		platformName = _platformName;
		runOnPlatformsContainingString = _runOnPlatformsContainingString;
		installerNameVM = _installerNameVM;
		installerNameNoVM = _installerNameNoVM;
		sizeInBytesVM = _sizeInBytesVM;
		sizeInBytesNoVM = _sizeInBytesNoVM;
		isPureJava = _isPureJava;
		isUnix = _isUnix;
		isNotRunnableVM = _isNotRunnableVM;
		isNotRunnableNoVM = _isNotRunnableNoVM;
	}

	/**
	 * Returns the name of the platform that is represented by this platform object.
	 * @return The name of the platform that is represented by this platform object.
	 */
	public String getPlatformName() {
		return platformName;
	}

	/**
	 * Method readParameters.
	 * This method extracts parameter information needed for one platform.
	 * @param context The applet to read parameters from.
	 * @param platformNumber The specific platform number for which you want to extract data.
	 * @throws Exception if there is an error.
	 */
	void readParameters(Applet context, int platformNumber) throws Exception {
		//Collect variables
		platformName = context.getParameter("PlatformName" + platformNumber  );
		if(platformName == null) {
			//Problem... couldn't find this platform
			throw new Exception("No platform with ID # " + platformNumber);
		}
		runOnPlatformsContainingString = context.getParameter("RunOnPlatformsNamed" + platformNumber);
		if(runOnPlatformsContainingString == null) {
			//The user did not specify... don't crash but don't do anything either
			runOnPlatformsContainingString = "";
		}


		System.err.println("installerNameVM: " + installerNameVM);
		installerNameVM = context.getParameter("InstallerNameVM" + platformNumber);
		System.err.println("installerNameVM: " + installerNameVM);
		if (installerNameVM == null) {
		  installerNameVM = context.getParameter("InstallerName" + platformNumber);
		  System.err.println("installerNameVM: " + installerNameVM);
		}
		installerNameNoVM = context.getParameter("InstallerNameNoVM" + platformNumber);

		try {
			sizeInBytesVM = Long.valueOf(context.getParameter("SizeInBytesVM" + platformNumber)).longValue();
		} catch (Exception e1) {
			try {
				sizeInBytesVM = Long.valueOf(context.getParameter("SizeInBytes" + platformNumber)).longValue();
			} catch (Exception f1) {
				sizeInBytesVM = 0L;
			}
		}

		try {
			sizeInBytesNoVM = Long.valueOf(context.getParameter("SizeInBytesNoVM" + platformNumber)).longValue();
		} catch (Exception e2) {
			sizeInBytesNoVM = 0L;
		}

		String isPureJavaParameter = context.getParameter("IsPureJava" + platformNumber);
		isPureJava = (isPureJavaParameter != null);

		String isUnixParameter = context.getParameter("IsUnix" + platformNumber);
		isUnix = (isUnixParameter != null);

		String isNotRunnableParameter = context.getParameter("IsNotRunnable" + platformNumber);
		if (isNotRunnableParameter != null) {
			isNotRunnableVM = (isNotRunnableParameter != null);
			isNotRunnableNoVM = isNotRunnableVM;
		} else {
		  String isNotRunnableVMParameter = context.getParameter("IsNotRunnableVM" + platformNumber);
		  isNotRunnableVM = (isNotRunnableVMParameter != null);
		  String isNotRunnableNoVMParameter = context.getParameter("IsNotRunnableNoVM" + platformNumber);
		  isNotRunnableNoVM = (isNotRunnableNoVMParameter != null);
		}
	}

	/**
	 * Copies this Platform, preserving all information.
	 * @return A fully populated copy of this Platform.
	 */
	public Object clone() {
		try {
			return new Platform(new String(platformName), new String(runOnPlatformsContainingString),
				new String(installerNameVM), new String(installerNameNoVM), sizeInBytesVM, sizeInBytesNoVM,
			  isPureJava, isUnix, isNotRunnableVM, isNotRunnableNoVM);
		} catch (Exception e) {
			return new Platform(new String(platformName), new String(runOnPlatformsContainingString),
				new String(installerNameVM), new String(installerNameNoVM), sizeInBytesVM, sizeInBytesNoVM,
			  isPureJava, isUnix, isNotRunnableVM, isNotRunnableNoVM);
		}
	}

}

/*end class Platform
                */
