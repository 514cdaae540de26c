package com.zerog.ia.download.shared;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class holds a list of Platform-incompatible installers.
 *
 */
public class PlatformList {
	private Vector platformList;
	private Platform runningOnPlatform;

	/**
	 * Creates a PlatformList.
	 */
	public PlatformList() {
		platformList = new Vector(4,1); //initial capacity 4, grows by 1
	}

	/**
	 * Adds a platform to this list.
	 * @param newPlatform The Platform which is to be added.
	 */
	public void add(Platform newPlatform) {
		platformList.addElement(newPlatform);
	}
	
	private boolean platformNotFound = true;
	/**
	 * Computes the exact platform that we are running on, then caches the answer
	 * for all future use.
	 */
	public synchronized void computeRunningOnPlatform() {
	  if(platformNotFound) {
  		String currentOS = System.getProperty("os.name");
	  	System.err.println("currentOS = " + currentOS);
  		runningOnPlatform = null;
  		Enumeration e = platformList.elements();
		
  		while (platformNotFound && e.hasMoreElements()) {
  			Platform curPlatform = (Platform) e.nextElement();
  			System.err.println("runOnPlatformsContainingString = " + curPlatform.runOnPlatformsContainingString);
  			StringTokenizer platformSubstrings = new StringTokenizer(curPlatform.runOnPlatformsContainingString,",");
  			while (platformNotFound && platformSubstrings.hasMoreTokens()) {
  				String curPlatformSubstring = platformSubstrings.nextToken();
  				System.err.println("curPlatformSubstring = " + curPlatformSubstring);
  				if (currentOS.toUpperCase(Locale.ENGLISH).trim().indexOf(curPlatformSubstring.toUpperCase(Locale.ENGLISH).trim()) >= 0) {
  					//a classic Mac OS platform must not be picked when running on Mac OS X
  					if ((curPlatform.platformName.trim().toUpperCase(Locale.ENGLISH).indexOf("MAC") >= 0) && (curPlatform.platformName.trim().toUpperCase(Locale.ENGLISH).indexOf("X") == -1)
  						&& (currentOS.trim().toUpperCase(Locale.ENGLISH).indexOf("MAC OS X") >= 0)) {
  						runningOnPlatform = null;
						platformNotFound = true;
					} else {
  						System.err.println("* Found: Running on platform: " + curPlatform.getPlatformName());
  						runningOnPlatform = curPlatform;
						platformNotFound = false;
					}
  				}
  			}
  		}
  		if (platformNotFound) {
  			Enumeration en = platformList.elements();
  			while (en.hasMoreElements()) {
  				Platform curElement = (Platform)en.nextElement();
  				if (curElement.isPureJava) {
  					runningOnPlatform = curElement;
  				}
  			}
  		}

	  }
	  platformNotFound = false;
  }

	/**
	 * Returns the list of platforms for this object.
	 * @return the list of platforms for this object.
	 */
	public synchronized Vector getPlatformList() {
		return platformList;
	}

	/**
	 * Gets the running on platform. If a platform has not yet been requested,
	 * this method will cause the platform to be computed and will return
	 * the platform.
	 * @return The Platform on which this program is currently running.
	 */
	public synchronized Platform getRunningOnPlatform() {
		//if it's still null, run the calculations, everything else we know
		//is already up to date
		if (runningOnPlatform == null) {
			computeRunningOnPlatform();
		}
		return runningOnPlatform;
	}
}

/*
 * end class PlatformList
 */
