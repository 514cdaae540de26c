/*
 * Serves as the base for the download dialogs: a Dialog with the system control background, fixed
 * wide insets, and a helper that centers it on the screen.
 */
package com.zerog.ia.download.dialogs;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;

public class GUIDialog extends Dialog
{

    public GUIDialog(Frame _parentFrame, String _title, boolean _modal)
    {
        super(_parentFrame, _title, _modal);

        if (System.getProperty("java.version").startsWith("1.1"))
            // nothing to do 
            {
            }
        setBackground(SystemColor.control);
    }

    /**
     * Halves the free space on each axis with a right shift; on a 1024-pixel-wide screen, a
     * 400-pixel dialog gets x = (1024 - 400) >> 1 = 312. Call it after pack() so that size() is
     * final.
     */
    public void center()
    {
        Dimension screenDimensions = getToolkit().getScreenSize();
        Dimension mySize = size();
        move((screenDimensions.width - mySize.width) >> 1, (screenDimensions.height - mySize.height) >> 1);
    }

    public boolean handleEvent(Event event)
    {
        return super.handleEvent(event);
    }

    /**
     * The top inset of 55 is larger than the 40 on the other sides and leaves room for the title
     * bar.
     */
    public Insets insets()
    {
        return new Insets(55, 40, 40, 40);
    }

}
