/*
 * Shows a non-modal dialog that reports progress while a trouble report is sent by e-mail. The
 * constructor builds, sizes, centers and shows the dialog at once, with an empty status line and a
 * disabled OK button. The caller then updates the status text through setStatusLabel and calls
 * done() when the work is over. Only after done() can the user press OK, which hides the dialog.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.GridBagUtilImpl;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

/**
 * A progress dialog that simply disables the OK button until the action
 * performed is complete.
 */
public class EmailProgressDialog extends GUIDialog
{
    /**
     * Starts disabled; only done() enables it, so the dialog cannot be dismissed through it before
     * then.
     */
    Button btnOk;
    Label status;

    public static final String TITLE = ".Title";

    static
    {
        AppletResourceBundle.setDefaultLocalizedString(EmailProgressDialog.class, TITLE, "Sending Trouble Report via E-Mail");
    }

    public EmailProgressDialog(Frame _parentFrame, String _emailToReportProblemsTo)
    {
        super(_parentFrame, "", false);
        String title = AppletResourceBundle.getLocalizedString(this, TITLE);
        setTitle(title);

        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout());
        GridBagUtilImpl.setLayoutManager(gbl);

        String statusString = "";
        // Starts empty, so the first pack sizes the dialog without any status text.
        status = new Label(statusString, Label.CENTER);
        GridBagUtilImpl.add(this, status, 0, 0, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.OK");
        // Seven spaces on each side of the localized text make the button wider than the bare
        // label.
        btnOk = new Button(
                new StringBuffer("       ").
                append(okBttn).
                append("       ").
                toString());

        // stays disabled until done() is called
        btnOk.disable();
        GridBagUtilImpl.add(this, btnOk, 0, 1, 5, 1, GridBagConstraints.NONE, new Insets(25, 0, 0, 0), GridBagConstraints.CENTER);

        pack();

        center();
        show();
    }

    /**
     * Repacks and recenters because a longer or shorter message changes the dialog's preferred
     * size, and the dialog would otherwise keep its old size and position.
     */
    public void setStatusLabel(String _message)
    {
        status.setText(_message);
        status.invalidate();
        pack();
        center();
    }

    /**
     * Focus goes to the OK button so the user can dismiss the dialog from the keyboard.
     */
    public void done()
    {
        btnOk.enable();

        btnOk.requestFocus();
        repaint();
    }

    public boolean handleEvent(Event event)
    {
        // Only an action event from the OK button is consumed here; every other event goes to the
        // superclass.
        if (event.target == btnOk && event.id == Event.ACTION_EVENT)
        {
            hide();
            return true;
        }
        return super.handleEvent(event);
    }
}
