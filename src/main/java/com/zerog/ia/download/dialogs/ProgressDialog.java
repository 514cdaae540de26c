/*
 * Shows one dialog that is reused through three stages: checking disk space, downloading, and
 * starting the installer. The constructor builds the layout once. setProgressDialogText then
 * switches the mode, which sets the title, the heading, the button text and the location labels,
 * and setPercentDone moves the progress bar. The action button in the disk-space and download
 * modes notifies the observers registered through addObserver before hiding the dialog. In
 * start-installer mode the button and the bar are hidden. paint draws etched separator lines
 * around the location block.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.GridBagUtilImpl;
import com.zerog.ia.download.utility.IObservable;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.Observer;

/** 
 * Shows the progress of checking disk space, downloading and starting the
 * installer. Clicks on the action button are passed on to the observers,
 * except when starting the installer.
 */
public class ProgressDialog extends GUIDialog implements Runnable
{
    public static final String CHECKDISKSPACE_TITLE = ".CheckDiskSpace.Title";
    public static final String DOWNLOAD_TITLE = ".Download.Title";
    public static final String START_INSTALLER_TITLE = ".StartInstaller.Title";

    public static final String CHECKDISKSPACE_HEADING = ".CheckDiskSpace.Heading";
    public static final String DOWNLOAD_HEADING = ".Download.Heading";
    public static final String START_INSTALLER_HEADING = ".StartInstaller.Heading";

    public static final String CHECKDISKSPACE_LABEL = ".CheckDiskSpace.Label";
    public static final String DOWNLOAD_LABEL = ".Download.Label";
    public static final String START_INSTALLER_LABEL = ".StartInstaller.Label";

    public static final int MODE_START_INSTALLER = 0;
    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_CHECKDISKSPACE = 2;
    /**
     * Read by handleEvent to decide whether a button click notifies observers; it is updated only
     * by setProgressDialogText.
     */
    private int currentMode = MODE_CHECKDISKSPACE;

    /**
     * Created in build(), so setPercentDone and setProgressDialogText depend on the constructor
     * having run build().
     */
    private ProgressBar progressBar = null;

    protected GridBagLayout gbl = null;
    protected Button actionButton = new Button("               ");
    protected Label informUserOfActionLabel = new Label();
    protected Label locationOfActionLabel = new Label();
    protected Label fileDestinationLabel = new Label();
    IObservable observable = new IObservable();

    static
    {
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, CHECKDISKSPACE_TITLE, "Checking Space on Local Disk");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, CHECKDISKSPACE_HEADING, "Checking disk space...");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, CHECKDISKSPACE_LABEL, "Disk location:");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, DOWNLOAD_TITLE, "Download Progress");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, DOWNLOAD_HEADING, "Downloading");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, DOWNLOAD_LABEL, "Saving installer to location:");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, START_INSTALLER_TITLE, "Starting Installer");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, START_INSTALLER_HEADING, "Launching installer. This may take a few moments...");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, START_INSTALLER_LABEL, "Installer location:");
    }

    public ProgressDialog(DownloadContext downloadContext)
    {
        super(downloadContext.getParentFrame(), "", false);
        build();
    }

    /**
     * Returns true for every event, so no event is passed beyond this dialog, even after the
     * superclass has seen it.
     */
    public boolean handleEvent(Event e)
    {
        super.handleEvent(e);
        // Clicks in download or disk-space mode act as cancel: observers are told first, then the
        // dialog is hidden. In start-installer mode the dialog is only hidden.
        if (e.id == Event.ACTION_EVENT && e.target == actionButton)
        {
            /**
             * Note mode conversions: OK ----- MODE_START_INSTALLER CANCEL
             * ----- MODE_DOWNLOAD CANCEL ----- MODE_CHECKDISKSPACE
             */
            if (currentMode != MODE_START_INSTALLER)
            {
                observable.setChanged(true);
                observable.notifyObservers();
                setVisible(false);
                hide();
            }
            else
            {
                setVisible(false);
                hide();
            }
        }
        return true;
    }

    private void build()
    {
        setLayout(gbl = new GridBagLayout());

        Font standardFont = new Font("Dialog", Font.PLAIN, 12);
        Font appleFont = new Font("SanSerif", Font.PLAIN, 10);

        // On the Apple VM the three labels use the smaller 10-point font, while the button keeps
        // the 12-point standard font on every VM.
        if (Gestalt.getVMVendor().equals(Gestalt.APPLE_VM))
        {
            informUserOfActionLabel.setFont(appleFont);
            locationOfActionLabel.setFont(appleFont);
            fileDestinationLabel.setFont(appleFont);
            actionButton.setFont(standardFont);
        }
        else
        {
            informUserOfActionLabel.setFont(standardFont);
            locationOfActionLabel.setFont(standardFont);
            fileDestinationLabel.setFont(standardFont);
            actionButton.setFont(standardFont);
        }

        GridBagUtilImpl.setLayoutManager(gbl);
        GridBagUtilImpl.add(this, informUserOfActionLabel,    // int componentX , int componentY , int numComponentsInRow , int numComponentsInColumn
                0, 0, 0, 1,
                GridBagConstraints.HORIZONTAL, // int fillOption 
                new Insets(0, 0, 10, 0), // Insets componentInsets
                GridBagConstraints.WEST, // int anchorPoint
                0.0,
                0.0);
        // The bar spans two rows starting at row 1, so rows 1 and 2 belong to it and the location
        // label is placed at row 4.
        GridBagUtilImpl.add(this, progressBar = new ProgressBar(), 0, 1, 5,2);
        // Resets the new bar to zero so that it starts empty before any mode is set.
        setPercentDone(0);

        GridBagUtilImpl.add(this, locationOfActionLabel,
                0, 4, 0, 1, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), GridBagConstraints.WEST, 0.0, 0.0);
        GridBagUtilImpl.add(this, fileDestinationLabel, 0, 5, 0, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0);

        // Placed in column 4, the last of the five columns the bar spans, so it lines up with the
        // right edge.
        GridBagUtilImpl.add(this, actionButton, 4, 6, 1, 1, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), GridBagConstraints.EAST);
    }

    /**
     * The mode selects the localized title, heading, button label and location label. The caller
     * supplies the file destination text, which is shown as given in every mode.
     */
    public void setProgressDialogText(int mode, String productName, String fileDestinationText)
    {
        String dialogTitle = null;
        String buttonText = null;
        String actionText = null;
        String locationText = null;

        switch (mode)
        {
            case MODE_START_INSTALLER:
                System.err.println("Mode: Start Installer");
                dialogTitle = AppletResourceBundle.getLocalizedString(this, START_INSTALLER_TITLE);
                buttonText = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.OK");
                actionText = AppletResourceBundle.getLocalizedString(this,  START_INSTALLER_HEADING);
                locationText = AppletResourceBundle.getLocalizedString(this,  START_INSTALLER_LABEL);;
                // The installer is already starting, so there is no cancel button or progress to
                // show.
                actionButton.setVisible(false);
                progressBar.setVisible(false);
                break;

            case MODE_DOWNLOAD:
                System.err.println("Mode: Downloading Installer");
                dialogTitle = AppletResourceBundle.getLocalizedString(this, DOWNLOAD_TITLE);

                buttonText = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.Cancel");
                actionText = AppletResourceBundle.getLocalizedString(this, DOWNLOAD_HEADING);

                // The product name is appended after a space, so "Downloading" with product "Foo"
                // becomes "Downloading Foo"; when it is null the heading stays bare.
                if (productName != null)
                {
                    actionText = actionText + " " + productName;
                }

                locationText = AppletResourceBundle.getLocalizedString(this, DOWNLOAD_LABEL);;
                break;

            case MODE_CHECKDISKSPACE:
                System.err.println("Mode: Checking Disk Space");
                dialogTitle = AppletResourceBundle.getLocalizedString(this, CHECKDISKSPACE_TITLE);
                buttonText = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, ".Button.Cancel");
                actionText = AppletResourceBundle.getLocalizedString(this, CHECKDISKSPACE_HEADING);
                locationText = AppletResourceBundle.getLocalizedString(this, CHECKDISKSPACE_LABEL);
                break;

            default:
                break;
        }

        // The mode is stored before the labels change, so a button click after this call follows
        // the new mode.
        currentMode = mode;
        setTitle(dialogTitle);
        actionButton.setLabel(buttonText);
        informUserOfActionLabel.setText(actionText);
        locationOfActionLabel.setText(locationText);
        fileDestinationLabel.setText(fileDestinationText);
        // Only the disk-space mode repacks and recenters. The later download and start-installer
        // modes keep the size and position set then, and their longer texts must fit in that
        // space.
        if(currentMode==this.MODE_CHECKDISKSPACE)
        {
            pack();
            center();
        }
        repaint();
    }

    /**
     * Forwards the value to the bar unchanged; any range handling is the bar's own.
     */
    public void setPercentDone(int percentDone)
    {
        progressBar.setPercentDone(percentDone);
    }

    public void run()
    {

    }

    /**
     * Each separator is a gray line with a white line one pixel lower and one to the right, which
     * gives an etched groove. The first sits 2 pixels above the location label and the second 2
     * pixels below the bottom of the destination label. With the label at y = 120, for example,
     * the gray line falls at y = 118 and the white one at y = 119.
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        int height = locationOfActionLabel.location().y - 2;
        int height2 = fileDestinationLabel.location().y + fileDestinationLabel.size().height + 2;
        // Margin in pixels kept between the lines' right end and the dialog's right edge.
        int right = 10;
        int left = locationOfActionLabel.location().x;

        g.setColor(Color.gray);
        g.drawLine(left, height, size().width - right, height);
        g.drawLine(left, height2, size().width - right, height2);

        g.setColor(Color.white);
        g.drawLine(left + 1, height + 1, size().width - right + 1, height + 1);
        g.drawLine(left + 1, height2 + 1, size().width - right + 1, height2 + 1);
    }

    /**
     * Observers registered here are notified only by a cancel click in the disk-space or download
     * mode.
     */
    public void addObserver(Observer obs)
    {
        observable.addObserver(obs);
    }

    public void deleteObserver(Observer obs)
    {
        observable.deleteObserver(obs);
    }
}
