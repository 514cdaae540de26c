/*
 * Unpacks a zip-packaged Mac OS X installer into the zip's own directory, then makes the resulting
 * .app bundle world-accessible and launches it with open. Files whose names do not end in .zip are
 * ignored. Any exception is printed rather than thrown, so callers get no failure signal.
 */
package com.zerog.ia.download.downloaders.macosx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExecuteMacOSXInstaller {

	public ExecuteMacOSXInstaller() {
	}

	public static void execute(File installer) {
		try {
			//Check for .zip
			if(installer.getName().endsWith(".zip")) {
				System.err.println("Unzipping: " + installer);
				File installerParent = new File(installer.getParent());
				// The bundle name is the zip name cut at the first ".zip", so "Setup.zip" gives
				// "Setup.app" beside it.
				File dotApp = new File(installerParent, installer.getName().substring(0, installer.getName().indexOf(".zip")) + ".app");
				dotApp.mkdirs();
				System.err.println("Creating directory: " + dotApp.getAbsolutePath());
				ZipFile installerZip = new ZipFile(installer);
				ZipEntry entry = null;
				Enumeration enumeration = installerZip.entries();
				InputStream inputStream = null;
				byte[] buffer = new byte[8192];
				while(enumeration.hasMoreElements()) {
					entry = (ZipEntry) enumeration.nextElement();
					if(entry.isDirectory()) {
						// Entries resolve against the zip's directory rather than the bundle, so
						// only entries whose paths start with the bundle name land inside it.
						File temp = new File(installerParent, entry.getName());
						if(!temp.exists()) {
							temp.mkdirs();
							System.err.println("Creating directory: " + temp.getAbsolutePath());
						}

					} else {
						//We have a file... need to create
						System.err.println("Looking for: " + entry.getName());
						inputStream = installerZip.getInputStream(entry);
						if(inputStream != null) {

								System.err.println("We have an input stream!");
								File newFile = new File(installerParent, entry.getName());
								// The parent is created first because FileOutputStream cannot open
								// a file in a missing directory, which happens when an archive
								// lists files without their directory entries.
								File parDir = new File(new File(newFile.getAbsolutePath()).getParent());
								if(!parDir.exists()) {
									parDir.mkdirs();
								}
								System.err.println("Creating a new File at: " + newFile.getAbsolutePath());
								FileOutputStream fos = new FileOutputStream(newFile);
								int amount = 0;
								// Copies through the shared 8 KB buffer until read returns -1 at
								// the end of the entry.
								while((amount = inputStream.read(buffer)) != -1) {
									fos.write(buffer, 0, amount);
								}
								inputStream.close();
								fos.close();
						}
					}
				}
				// exec returns without waiting, so neither chmod nor open is awaited before the
				// message prints.
				Runtime.getRuntime().exec(new String[] {"chmod", "-R", "777", dotApp.getAbsolutePath()});
				Runtime.getRuntime().exec(new String[] {"open", dotApp.getAbsolutePath()});
				System.err.println("Mac OS X installer should have been launched");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
