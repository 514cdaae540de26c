/*
 * Shows an error to the user in a non-modal dialog that its constructor builds and shows. The
 * message is wrapped onto labels, one button opens an ErrorDetailDialog on the detail text, and OK
 * hides the dialog. When the context allows e-mail and Gestalt.isAbleToSendEmail() agrees, it also
 * adds an address field and a Send button. handleEvent checks the typed address and starts run()
 * on a new thread, which mails the message and detail to the trouble address while an
 * EmailProgressDialog shows progress.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.GridBagUtilImpl;
import com.zerog.ia.download.utility.Mail;
import com.zerog.ia.download.utility.Util;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Tells the user what went wrong, shows the detail on request and, where
 * the applet allows it, sends a trouble report by e-mail.
 */
public class ErrorDialog extends GUIDialog implements Runnable
{
    /**
     * Keys of this class's localized strings; the static block gives each one its English default.
     */
    public static final String TITLE = ".Title";
    public static final String HEADING = ".Heading";
    public static final String SHOW_DETAIL = ".Show.Detail";
    public static final String SEND_TO = ".Send.To";
    public static final String SEND_TO_ABOUT = ".Send.To.About";
    public static final String ENTER_EMAIL = ".Enter.Email";
    public static final String INVALID_EMAIL = ".Invalid.Email";

    /**
     * The frame passed in, reused as the owner of the detail and e-mail progress dialogs.
     */
    Frame parentFrame;
    String message;
    String detail;
    /**
     * troubleEmailAddress, txtEmail, btnSend and lblStatus are set only when the e-mail rows are
     * built and stay null otherwise.
     */
    String troubleEmailAddress;
    Button btnOk;
    Button btnDetail;
    Button btnSend;
    TextField txtEmail;
    Label lblStatus;

    static
    {
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, TITLE, "Download Error");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, HEADING, "An error has occurred:");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SHOW_DETAIL, "Show Detail");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SEND_TO, "Send");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SEND_TO_ABOUT, "You can send a trouble report to");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, ENTER_EMAIL, "Your e-mail address:");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, INVALID_EMAIL, "Please enter a valid e-mail address.");
    }

    public ErrorDialog(Frame _parentFrame, String _message, String _detail, DownloadContext _context)
    {
        // Created with an empty title and non-modal, so opening it doesn't block the caller; the
        // localized title is set next.
        super(_parentFrame, "", false);
        parentFrame = _parentFrame;
        message = _message;
        detail = _detail;
        setTitle(AppletResourceBundle.getLocalizedString(this, TITLE));

        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout());
        // GridBagUtilImpl is given the layout before its add calls place components on it. Rows
        // are 0 for the heading, 1 for the message, 2 to 4 for the e-mail part and 5 for the
        // buttons.
        GridBagUtilImpl.setLayoutManager(gbl);

        GridBagUtilImpl.add(this, new Label(AppletResourceBundle.getLocalizedString(this, HEADING)), 0, 0, 3, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

        Panel pnlMessage = new Panel();
        pnlMessage.setLayout(new GridLayout(0, 1));
        // An AWT Label shows a single line, so the message is broken with
        // Util.addNewlines(_message, 60) and each line gets its own Label in a one-column grid
        // with as many rows as lines.
        StringTokenizer lines = new StringTokenizer(Util.addNewlines(_message, 60), "\n");
        while (lines.hasMoreTokens())
        {
            pnlMessage.add(new Label(lines.nextToken()));
        }
        GridBagUtilImpl.add(this, pnlMessage, 0, 1, 3, 1, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0),
                GridBagConstraints.WEST);

        // The e-mail rows appear only when both the context and the platform allow sending;
        // otherwise rows 2 to 4 stay empty and the buttons follow the message.
        if (_context.isAllowingEmailToBeSent() && Gestalt.isAbleToSendEmail())
        {
            troubleEmailAddress = _context.getTroubleEmailAddress();
            GridBagUtilImpl.add(this, new Label(AppletResourceBundle.getLocalizedString(this, SEND_TO_ABOUT) + " " + troubleEmailAddress),
                    0, 2, 3, 1, GridBagConstraints.HORIZONTAL, new Insets(15, 0, 0, 0), GridBagConstraints.WEST);
            GridBagUtilImpl.add(this, new Label(AppletResourceBundle.getLocalizedString(this, ENTER_EMAIL)), 0, 3, 1, 1,
                    GridBagConstraints.NONE, GridBagConstraints.WEST);
            GridBagUtilImpl.add(this, txtEmail = new TextField(25), 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
            GridBagUtilImpl.add(this, btnSend = new Button(AppletResourceBundle.getLocalizedString(this, SEND_TO)), 2, 3, 1, 1,
                    GridBagConstraints.NONE, new Insets(0, 5, 0, 0), GridBagConstraints.EAST);
            // Starts empty; handleEvent writes the invalid-address text here.
            GridBagUtilImpl.add(this, lblStatus = new Label(""), 0, 4, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
        }

        btnDetail = new Button(AppletResourceBundle.getLocalizedString(this, SHOW_DETAIL));
        GridBagUtilImpl.add(this, btnDetail, 0, 5, 1, 1, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), GridBagConstraints.WEST);

        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.OK");
        // Seven spaces on each side widen the OK button beyond its text.
        btnOk = new Button(
                new StringBuffer("       ").
                append(okBttn).
                append("       ").
                toString());
        GridBagUtilImpl.add(this, btnOk, 2, 5, 1, 1, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), GridBagConstraints.EAST);

        // The constructor lays out, centers and shows the dialog itself, so callers only construct
        // it.
        pack();
        center();
        show();
    }

    /**
     * Sends the trouble report, showing its progress in an EmailProgressDialog.
     */
    public void run()
    {
        // Runs on the thread started by handleEvent, so the mail exchange doesn't hold up the AWT
        // event thread.
        EmailProgressDialog progress = new EmailProgressDialog(parentFrame, troubleEmailAddress);
        progress.setStatusLabel("Sending the trouble report to " + troubleEmailAddress + "...");

        String myName;
        try
        {
            // The local host name is passed to Mail; if it can't be found, "localhost" is used
            // instead.
            myName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            myName = "localhost";
        }
        // The mail server is everything after the first '@' of the trouble address:
        // "support@localhost" gives "localhost". Without an '@', indexOf returns -1 and the whole
        // address is used.
        String smtpServer = troubleEmailAddress.substring(troubleEmailAddress.indexOf('@') + 1);
        // The trimmed address the user typed is the sender and the trouble address the recipient;
        // the body is the message, a blank line, then the detail.
        Mail mail = new Mail(smtpServer, myName, txtEmail.getText().trim(), troubleEmailAddress, message + "\n\n" + detail);
        if (mail.sendMail())
        {
            progress.setStatusLabel("The trouble report has been sent.");
        }
        else
        {
            System.err.println("ErrorDialog: the trouble report could not be sent through " + smtpServer);
            progress.setStatusLabel("The trouble report could not be sent.");
            // Send was disabled when the thread started; after a failure it is enabled again so
            // the user can retry, while after success it stays disabled.
            btnSend.enable();
        }
        // done() is called after success and failure alike.
        progress.done();
    }

    public boolean handleEvent(Event event)
    {
        // Uses the AWT 1.0 event model: each button is matched by target and ACTION_EVENT, and
        // anything else goes to super.handleEvent.
        if (event.target == btnOk && event.id == Event.ACTION_EVENT)
        {
            hide();
            return true;
        }
        else if (event.target == btnDetail && event.id == Event.ACTION_EVENT)
        {
            // Opens the detail dialog on this dialog's detail; the error dialog stays open.
            new ErrorDetailDialog(parentFrame, this, detail);
            return true;
        }
        else if (event.target == btnSend && event.id == Event.ACTION_EVENT)
        {
            // The only check on the typed address is that it contains an '@'; without one, only
            // the status label changes and nothing is sent.
            if (txtEmail.getText().indexOf('@') < 0)
            {
                lblStatus.setText(AppletResourceBundle.getLocalizedString(this, INVALID_EMAIL));
            }
            else
            {
                lblStatus.setText("");
                // Disabling Send before the thread starts stops a second click from starting a
                // second send while the first runs.
                btnSend.disable();
                new Thread(this).start();
            }
            return true;
        }
        return super.handleEvent(event);
    }
}
