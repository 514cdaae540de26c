/*
 * Shows a modal, read-only text view of a log or error detail under a localized heading, with an
 * OK button that hides it. The constructor lays out the heading, text area and button, then places
 * the dialog relative to the dialog passed in and shows it. Because the dialog is modal, show()
 * normally blocks the caller until OK hides it.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.GridBagUtilImpl;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;

/** 
 * A little dialog that shows the user what happened
 */
public class ErrorDetailDialog extends GUIDialog
{
    Label lblDetail;
    TextArea txtDetail;
    Button btnOk;

    public static final String TITLE = ".Title";
    public static final String HEADING = ".Heading";

    static
    {
        AppletResourceBundle.setDefaultLocalizedString(ErrorDetailDialog.class, TITLE, "Error Detail");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDetailDialog.class, HEADING, "Error detail:");
    }

    /**
     * _parentDialog must not be null, since its location is read to place this dialog.
     */
    public ErrorDetailDialog(Frame _parentFrame, GUIDialog _parentDialog, String _log)
    {
        // An empty title is passed here and the localized title is set once the resources can be
        // looked up through this instance.
        super(_parentFrame, "", true);

        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout());
        GridBagUtilImpl.setLayoutManager(gbl);

        setTitle(AppletResourceBundle.getLocalizedString(this, TITLE));

        String temp = AppletResourceBundle.getLocalizedString(this, HEADING);

        lblDetail = new Label(temp);
        GridBagUtilImpl.add(this, lblDetail, 0, 0, 3, 1, //int componentX , int componentY , int numComponentsInRow , int numComponentsInColumn
                GridBagConstraints.HORIZONTAL, //int fillOption 
                GridBagConstraints.WEST, //int anchorPoint
                0.0, 0.0);

        // Sized to 10 rows by 60 columns, which sets the text area's preferred size before pack().
        // It is read-only, so the user can select and copy the log but not change it.
        txtDetail = new TextArea(_log, 10, 60);
        txtDetail.setForeground(Color.black);
        txtDetail.setBackground(Color.white);
        txtDetail.setEditable(false);
        // This is the only component with non-zero weights (1.0, 1.0), so it takes all extra space
        // when the dialog is resized.
        GridBagUtilImpl.add(this, txtDetail, 0, 1, 3, 3,
                GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, 1.0, 1.0);

        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.OK");
        // Eleven spaces on each side make the button wider than the bare OK text.
        btnOk = new Button(
                new StringBuffer("           ").
                append(okBttn).
                append("           ").
                toString());

        GridBagUtilImpl.add(this, btnOk, 0, 4, 3, 1, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), GridBagConstraints.EAST, 0.0, 0.0);

        // Focus is asked for before show() so that OK is the default target once the dialog
        // appears.
        btnOk.requestFocus();

        pack();

        // Offsets the dialog 80 pixels right and 60 down from the parent dialog, so it overlaps
        // its parent without covering it fully.
        move(_parentDialog.location().x + 80, _parentDialog.location().y + 60);
        show();
    }

    /**
     * Only the OK button's action event is consumed; every other event goes to the superclass.
     */
    public boolean handleEvent(Event event)
    {
        if (event.target == btnOk && event.id == Event.ACTION_EVENT)
        {
            hide();
            return true;
        }

        return super.handleEvent(event);
    }

}
