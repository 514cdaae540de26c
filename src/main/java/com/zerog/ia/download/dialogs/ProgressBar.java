/*
 * Draws download progress as a filled bar, with the percent below it on the left and an estimated
 * time remaining on the right. setPercentDone recomputes both texts from the percent and the time
 * since startTime, then repaints. paint only draws the stored state, scaling the fill to the
 * component's width.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.utility.AppletResourceBundle;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A bar filled to the percent done, with the percent and an estimate of the
 * time remaining from the rate so far.
 */
public class ProgressBar extends Canvas
{
    public static final String PERCENT_DONE = ".PercentDone";
    public static final String ABOUT_PREPEND = ".About.Prepend";
    public static final String ABOUT_POSTPEND = ".About.Postpend";
    public static final String ABOUT_A_MINUTE = ".AboutAMinute";
    public static final String ABOUT_LESS_MINUTE = ".AboutLessMinute";

    private static final int BAR_WIDTH = 320;
    private static final int BAR_HEIGHT = 16;

    /**
     * startTime marks the start of the current estimate; the initializer covers the case where
     * setPercentDone is never called with 0.
     */
    private int percentDone = 0;
    private long startTime = System.currentTimeMillis();
    private String percentText = "";
    private String timeRemainingText = "";

    static
    {
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, PERCENT_DONE, "complete");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_PREPEND, "About");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_POSTPEND, "minutes remaining");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_A_MINUTE, "About a minute remaining");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_LESS_MINUTE, "Less than a minute remaining");
    }

    public ProgressBar()
    {
        setFont(new Font("Dialog", Font.PLAIN, 11));
    }

    /**
     * Sets the percent done. A percent of 0, or one below the last, starts a
     * new estimate of the time remaining.
     */
    public void setPercentDone(int _percentDone)
    {
        // A percent that falls, as when a new download starts, restarts the clock so old elapsed
        // time doesn't skew the estimate.
        if (_percentDone <= 0 || _percentDone < percentDone)
        {
            startTime = System.currentTimeMillis();
        }
        percentDone = _percentDone;
        percentText = percentDone + "% " + AppletResourceBundle.getLocalizedString(this, PERCENT_DONE);

        timeRemainingText = "";
        // There is no estimate at 0, which would divide by zero, nor at 100 and above; the text is
        // left empty.
        if (percentDone > 0 && percentDone < 100)
        {
            // Elapsed time is scaled by the part left over the part done: 30 s at 25% gives 30000
            // * 75 / 25 / 1000 = 90 seconds. Integer arithmetic truncates at each step.
            long secondsRemaining = (System.currentTimeMillis() - startTime) * (100 - percentDone) / percentDone / 1000;
            // Adding 30 rounds to the nearest minute: 90 s gives 2, while 70 s and 89 s give 1.
            long minutesRemaining = (secondsRemaining + 30) / 60;
            // Under 60 s reads "Less than a minute"; 60 to 89 s round to one minute and read
            // "About a minute"; 90 s and more give the rounded count, e.g. "About 2 minutes
            // remaining".
            if (secondsRemaining < 60)
            {
                timeRemainingText = AppletResourceBundle.getLocalizedString(this, ABOUT_LESS_MINUTE);
            }
            else if (minutesRemaining <= 1)
            {
                timeRemainingText = AppletResourceBundle.getLocalizedString(this, ABOUT_A_MINUTE);
            }
            else
            {
                timeRemainingText = AppletResourceBundle.getLocalizedString(this, ABOUT_PREPEND) + " " + minutesRemaining + " "
                        + AppletResourceBundle.getLocalizedString(this, ABOUT_POSTPEND);
            }
        }
        repaint();
    }

    public Dimension preferredSize()
    {
        // The 24 pixels below the bar hold the line of text.
        return new Dimension(BAR_WIDTH, BAR_HEIGHT + 24);
    }

    public Dimension minimumSize()
    {
        return preferredSize();
    }

    public void paint(Graphics g)
    {
        // One less than the width, because drawRect covers width + 1 pixels; this keeps the
        // outline inside the component.
        int width = size().width - 1;
        g.setColor(Color.white);
        g.fillRect(0, 0, width, BAR_HEIGHT);
        g.setColor(new Color(0, 0, 153));
        // The fill is proportional: at a width of 319 and 50%, 319 * 50 / 100 = 159 pixels.
        g.fillRect(0, 0, width * percentDone / 100, BAR_HEIGHT);
        g.setColor(Color.gray);
        g.drawRect(0, 0, width, BAR_HEIGHT);

        FontMetrics fm = g.getFontMetrics();
        // The text sits 4 pixels below the bar, with its ascent added so the tops of the letters
        // clear it.
        int baseline = BAR_HEIGHT + 4 + fm.getAscent();
        g.setColor(Color.black);
        g.drawString(percentText, 0, baseline);
        // Right-aligned by subtracting the text's width from the right edge.
        g.drawString(timeRemainingText, width - fm.stringWidth(timeRemainingText), baseline);
    }
}
