/*
 * Builds MacBinary II files in memory and feeds them to MacMB2InputStream and MacDecoder, then
 * checks how MacComLineExec splits a command line and how MacURLEncoder encodes it. fork makes
 * fork contents, putLength writes header lengths, macBinary assembles the file, and readAll drains
 * one fork. Tests that flip the static MacComLineExec.MRJ_20 restore it in finally.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starting a classic Mac OS installer: decoding the MacBinary II file and
 * forming the command line that runs it.
 */
public class MacExecUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static byte[] fork(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte depends on its index and the seed, so the two forks differ and a byte read
            // from the wrong place changes the result.
            bytes[i] = (byte) (i * seed + 7);
        }
        return bytes;
    }

    static void putLength(byte[] header, int offset, int length) {
        for (int i = 0; i < 4; i++) {
            // Writes the length big-endian in four bytes, shifting by 24, 16, 8 and 0; a length of
            // 200 gives 0, 0, 0, 200.
            header[offset + i] = (byte) (length >> (24 - 8 * i));
        }
    }

    /** A MacBinary II file: a 128-byte header, then each fork padded to 128 bytes. */
    static byte[] macBinary(String name, byte[] dataFork, byte[] resourceFork) {
        byte[] header = new byte[128];
        // Byte 1 holds the name length and the name follows from byte 2; the eight bytes at 65 are
        // read back as the Finder info, and 83 and 87 hold the data and resource fork lengths.
        header[1] = (byte) name.length();
        System.arraycopy(name.getBytes(), 0, header, 2, name.length());
        System.arraycopy("APPLIAse".getBytes(), 0, header, 65, 8);
        putLength(header, 83, dataFork.length);
        putLength(header, 87, resourceFork.length);
        header[122] = (byte) 129;
        header[123] = (byte) 129;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 128);
        out.write(dataFork, 0, dataFork.length);
        // Pads the fork up to a multiple of 128: 200 bytes get 56 more, and the outer % 128 makes
        // a length that is already a multiple, including 0, get none.
        out.write(new byte[(128 - dataFork.length % 128) % 128], 0, (128 - dataFork.length % 128) % 128);
        out.write(resourceFork, 0, resourceFork.length);
        out.write(new byte[(128 - resourceFork.length % 128) % 128], 0, (128 - resourceFork.length % 128) % 128);
        return out.toByteArray();
    }

    static byte[] readAll(MacMB2InputStream in, boolean resourceFork) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int n;
        // read returns the data fork and readRF the resource fork; both end with -1.
        while ((n = resourceFork ? in.readRF(buffer, 0, buffer.length) : in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void theMacBinaryStreamGivesTheDataForkThenTheResourceFork() throws Exception {
        byte[] data = fork(200, 3);
        byte[] resource = fork(10, 5);
        MacMB2InputStream in = new MacMB2InputStream(new ByteArrayInputStream(macBinary("Install Me", data, resource)));

        assertEquals("Install Me", in.getFilename());
        byte[] finderInfo = new byte[16];
        in.getFinderInfo(finderInfo);
        assertEquals("APPLIAse", new String(finderInfo, 0, 8));
        // The stream is read in order, so asking for the resource fork before the data fork has
        // been drained must throw an IOException.
        try {
            in.readRF(new byte[4], 0, 4);
            fail("the resource fork was read before the data fork");
        } catch (IOException e) {
        }
        assertArrayEquals(data, readAll(in, false));
        assertArrayEquals(resource, readAll(in, true));
    }

    @Test
    public void aHeaderThatIsNotMacBinaryIIIsRefused() {
        byte[] notMacBinary = macBinary("Install", fork(10, 1), new byte[0]);
        // Byte 0 is zero in every header macBinary builds; setting it to 1 must make the
        // constructor refuse the file.
        notMacBinary[0] = 1;
        byte[] tooNew = macBinary("Install", fork(10, 1), new byte[0]);
        // Raising byte 123 to 130 gives a header that the reader must refuse as too new.
        tooNew[123] = (byte) 130;
        byte[][] files = { notMacBinary, tooNew };
        for (int i = 0; i < files.length; i++) {
            try {
                new MacMB2InputStream(new ByteArrayInputStream(files[i]));
                fail("header " + i + " was taken");
            } catch (IOException e) {
            }
        }
    }

    @Test
    public void theDecoderWritesTheDataForkInsideItsFolder() throws Exception {
        byte[] data = fork(300, 7);
        String folder = tmp.getRoot().getPath() + File.separator;
        try {
            MacDecoder.decode(new ByteArrayInputStream(macBinary("Installer", data, new byte[0])), folder);
        } catch (UnsatisfiedLinkError e) {
            // setting the Finder info is a Mac OS 9 Toolbox call
        }
        // The file is checked after the catch, so the data fork must be written before the call
        // that can fail to link.
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "Installer").toPath()));
    }

    @Test
    public void theDecoderRefusesAFileNameOutsideItsFolder() throws Exception {
        File folder = tmp.newFolder("in");
        try {
            // The name in the header leads out of the folder, so decode must throw before writing
            // anything; the check below confirms nothing appeared beside the folder.
            MacDecoder.decode(new ByteArrayInputStream(macBinary("../outside", fork(10, 1), new byte[0])), folder.getPath() + File.separator);
            fail("a name outside the folder was taken");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Invalid file name in MacBinary header"));
        }
        assertTrue(!new File(tmp.getRoot(), "outside").exists());
    }

    @Test
    public void theCommandLineSplitsIntoWordsAndQuotedArguments() {
        // Quotes group words and are dropped, runs of spaces separate arguments, and an unclosed
        // quote runs to the end of the line.
        assertArrayEquals(new String[] { "/Volumes/Mac HD/Installer", "-silent", "half quoted" },
                MacComLineExec.getArgArray("\"/Volumes/Mac HD/Installer\"  -silent \"half quoted"));
        // A backslash before a quote keeps the quote as part of the word; a backslash before any
        // other character is kept as it is.
        assertArrayEquals(new String[] { "say", "\"hi\"", "a\\b" }, MacComLineExec.getArgArray("say \\\"hi\\\" a\\b"));
    }

    @Test
    public void onMRJ20TheArgumentsAreURLEncoded() {
        // Spaces become %20 and % becomes %25, while ':' is kept.
        assertEquals("Mac%20HD:Install%20100%25", MacURLEncoder.encode("Mac HD:Install 100%"));
        // The first five characters are encoded and the rest are kept as they are.
        assertEquals("%3C%3E%22%7B%7D-_.!~*'()/", MacURLEncoder.encode("<>\"{}-_.!~*'()/"));

        // MRJ_20 is a mutable static, so it is saved here and put back in finally.
        boolean mrj20 = MacComLineExec.MRJ_20;
        MacComLineExec.MRJ_20 = true;
        try {
            // With MRJ_20 set, the command line is split as above and each argument is
            // URL-encoded, so "/Mac HD/Install Me" loses its quotes and gains %20.
            assertArrayEquals(new String[] { "/Mac%20HD/Install%20Me", "-x" }, MacComLineExec.formatCommandLine("\"/Mac HD/Install Me\" -x"));
        } finally {
            MacComLineExec.MRJ_20 = mrj20;
        }
    }
}
