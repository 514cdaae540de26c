package com.zerog.ia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.download.dialogs.EmailProgressDialog;
import com.zerog.ia.download.dialogs.ErrorDetailDialog;
import com.zerog.ia.download.dialogs.ErrorDialog;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An error ends in the error dialog: the friendly message, the detail on
 * request, and the trouble report by e-mail to a local SMTP listener.
 */
public class ErrorReportTest {

    /**
     * Set as the friendly message before the error is reported, and expected both on the dialog
     * and in the mail.
     */
    static final String FRIENDLY = "The installer could not be fetched from the server.";

    ServerSocket smtp;
    /**
     * Every line the client sent, commands and message body alike.
     */
    final StringBuffer received = new StringBuffer();
    /**
     * Counts accepted clients; volatile because the listener thread writes it and the test thread
     * reads it.
     */
    volatile int connections;

    @Before
    public void setUp() throws Exception {
        smtp = new ServerSocket();
        // Lets port 25 be bound again soon after the previous test closed it.
        smtp.setReuseAddress(true);
        // The trouble address support@localhost makes ErrorDialog use "localhost" as the mail
        // server, so the listener takes port 25, the standard SMTP port, on the loopback address.
        smtp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 25));
        Thread listener = new Thread() {
            public void run() {
                try {
                    // Accepts only one connection, which is enough for one report per test.
                    Socket client = smtp.accept();
                    connections++;
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    OutputStream out = client.getOutputStream();
                    // Greets with 220, then replies 250 to each command line, 354 to DATA, 250
                    // again on the lone "." that ends the body, and 221 to QUIT.
                    out.write("220 test SMTP\r\n".getBytes());
                    boolean data = false;
                    String line;
                    while ((line = in.readLine()) != null) {
                        received.append(line).append('\n');
                        // While in the data part, lines are only recorded until the "." that ends
                        // it.
                        if (data) {
                            if (line.equals(".")) {
                                data = false;
                                out.write("250 queued\r\n".getBytes());
                            }
                        } else if (line.startsWith("DATA")) {
                            data = true;
                            out.write("354 go on\r\n".getBytes());
                        } else {
                            out.write((line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n").getBytes());
                        }
                    }
                    client.close();
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so a listener still waiting in accept doesn't keep the JVM alive;
        // closing the socket in tearDown makes accept fail, and the catch ends the thread quietly.
        listener.setDaemon(true);
        listener.start();
    }

    @After
    public void tearDown() throws Exception {
        smtp.close();
        AppletHost.closeAllWindows();
    }

    ErrorDialog openErrorDialog() throws Exception {
        // Only a trouble address is added to the Linux platform; its part after the '@' names the
        // mail server.
        WebInstallerApplet applet = new AppletHost(WebInstallerAppletTest.CODE_BASE).linuxPlatform()
                .param("SendTroubleEmailTo", "support@localhost").start();
        // The friendly message is set before the error is reported, and the dialog then shows it
        // as its message.
        applet.notifySetFriendlyErrorMessage(FRIENDLY);
        applet.notifyErrorOccured(new IllegalStateException("boom in the test"));
        // Reporting the error opens the dialog by itself; the test only waits for it.
        return AppletHost.waitForWindow(ErrorDialog.class, 5000);
    }

    void send(ErrorDialog dialog, final String address) throws Exception {
        final TextField field = AppletHost.find(dialog, TextField.class, null);
        // invokeAndWait puts the text in place on the event thread before the click is queued
        // behind it.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(address);
            }
        });
        AppletHost.click(AppletHost.find(dialog, Button.class, "Send"));
    }

    @Test
    public void anErrorShowsTheFriendlyMessageAndTheDetailOnRequest() throws Exception {
        ErrorDialog dialog = openErrorDialog();
        assertNotNull(AppletHost.find(dialog, Label.class, "An error has occurred:"));
        // Matched by the start of the message.
        assertNotNull(AppletHost.find(dialog, Label.class, "The installer could not be fetched from "));

        AppletHost.click(AppletHost.find(dialog, Button.class, "Show Detail"));
        ErrorDetailDialog detail = AppletHost.waitForWindow(ErrorDetailDialog.class, 5000);
        String log = AppletHost.find(detail, TextArea.class, null).getText();

        // The detail holds the diagnostic log from reading the parameters and the stack trace of
        // the reported exception.
        assertTrue(log.contains("Reading applet parameters: Reading in data for platform #1; platform name = Linux"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom in the test"));
        // The first visible button of the detail dialog closes it.
        AppletHost.click(AppletHost.find(detail, Button.class, null));
        AppletHost.waitFor("the detail to close", 5000, () -> !detail.isShowing());
    }

    @Test
    public void anAddressWithoutAnAtSendsNothing() throws Exception {
        ErrorDialog dialog = openErrorDialog();

        send(dialog, "nobody.example.org");
        AppletHost.waitFor("the invalid address text", 5000,
                () -> AppletHost.find(dialog, Label.class, "Please enter a valid e-mail address.") != null);
        // Gives a wrongly started send time to connect before the count is checked.
        AppletHost.sleep(500);

        // Zero connections shows that no mail was attempted.
        assertEquals(0, connections);
    }

    @Test
    public void theTroubleReportIsMailedWithTheMessageAndTheDetail() throws Exception {
        ErrorDialog dialog = openErrorDialog();

        send(dialog, "visitor@example.org");
        EmailProgressDialog progress = AppletHost.waitForWindow(EmailProgressDialog.class, 5000);
        AppletHost.waitFor("the report to be sent", 10000,
                () -> AppletHost.find(progress, Label.class, "The trouble report has been sent.") != null);

        String mail = received.toString();
        // The typed address is the sender and the trouble address the recipient; the body carries
        // the friendly message and the exception.
        assertTrue(mail.contains("MAIL FROM:<visitor@example.org>\n"));
        assertTrue(mail.contains("RCPT TO:<support@localhost>\n"));
        assertTrue(mail.contains(FRIENDLY + "\n"));
        assertTrue(mail.contains("java.lang.IllegalStateException: boom in the test"));
        // The progress dialog's button is enabled once sending has ended.
        assertTrue(AppletHost.find(progress, Button.class, null).isEnabled());
    }
}
