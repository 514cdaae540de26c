/*
 * Writes a zip holding an app folder with a directory entry and a script, passes it to
 * ExecuteMacOSXInstaller.execute, and checks that the app was unpacked beside the zip with the
 * script's bytes intact.
 */
package com.zerog.ia.download.downloaders.macosx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecuteMacOSXInstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aZipIsUnpackedIntoTheAppBesideIt() throws Exception {
        File zip = new File(tmp.getRoot(), "install.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A name ending in "/" is a directory entry with no data; the script entry after it
        // receives the bytes written next, and close finishes the archive.
        out.putNextEntry(new ZipEntry("install.app/Contents/"));
        out.putNextEntry(new ZipEntry("install.app/Contents/MacOS/Install"));
        out.write("#!/bin/sh\n".getBytes());
        out.close();

        ExecuteMacOSXInstaller.execute(zip);

        // The app is looked for in the zip's own folder, under the path stored in the archive.
        File app = new File(tmp.getRoot(), "install.app");
        assertTrue(new File(app, "Contents").isDirectory());
        assertEquals("#!/bin/sh\n", new String(Files.readAllBytes(new File(app, "Contents/MacOS/Install").toPath())));
    }
}
