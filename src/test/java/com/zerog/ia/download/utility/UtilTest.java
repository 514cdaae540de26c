/*
 * Checks that Util.makeLeadingDirectories creates only the folders above a file and fails when a
 * plain file blocks the path, and how Util.addNewlines wraps text at a line length.
 */
package com.zerog.ia.download.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void makeLeadingDirectoriesMakesTheFoldersAboveTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "IA_Installers/Product/install.bin");

        assertTrue(Util.makeLeadingDirectories(file));
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());

        File plain = tmp.newFile("plain");
        // A plain file stands where a folder is needed, so the folders cannot be made and false is
        // returned.
        assertFalse(Util.makeLeadingDirectories(new File(plain, "home/install.bin")));
    }

    @Test
    public void addNewlinesBreaksAtTheLastSpaceWithinTheLineLength() {
        assertEquals("short", Util.addNewlines("short", 10));
        // With 12 characters, "one two three" would be 13, so the line breaks after "one two ";
        // "three four five" is 15, so it breaks after "four ".
        assertEquals("one two \nthree four \nfive", Util.addNewlines("one two three four five", 12));
        // A word with no space inside the limit is cut hard after 6 characters.
        assertEquals("abcdef\nghij", Util.addNewlines("abcdefghij", 6));
    }
}
