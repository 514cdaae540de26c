/*
 * Places AWT components into containers laid out by one shared GridBagLayout, filling a single
 * static GridBagConstraints from the method arguments. Each shorter add overload fills in defaults
 * (a 1x1 cell, no fill, centered, zero weights, zero padding, zero insets) and passes them on
 * until the thirteen-argument add writes every constraint field, registers them and adds the
 * component. addIntelligently chooses fill, anchor and horizontal weight from the component's AWT
 * type before delegating. setLayoutManager must be called before any add, because the layout comes
 * from a static field that starts out null.
 */
package com.zerog.ia.download.utility;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

/**
 * This class is used to add Components to a layout using a GridBagConstraints object.
 */
public class GridBagUtilImpl {
    /**
     * One constraints object is shared by every call; the full add overwrites each of its public
     * fields every time, so no setting from an earlier component carries over to the next.
     */
    static GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Layout that receives the constraints; it must be the layout manager of every container
     * passed as where, or the settings never affect that container.
     */
    static GridBagLayout gbl;

    public static void setLayoutManager(GridBagLayout _gbl) {
        gbl = _gbl;
    }

    /**
     * Fills a single cell with the defaults of the six-argument add.
     */
    public static void add(Container where, Component what, int gridx, int gridy) {
        add(where, what, gridx, gridy, 1, 1);
    }

    public static void add(Container where, Component what, int gridx, int gridy, Insets insets) {
        add(where, what, gridx, gridy, 1, 1, insets);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight) {
        // With fill NONE and zero weights, the component keeps its preferred size, centered, and
        // its column and row get no share of extra space.
        add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0d, 0d);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, Insets insets) {
        add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.NONE, insets, GridBagConstraints.CENTER, 0d, 0d);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor) {
        add(where, what, gridx, gridy, gridwidth, gridheight, fill, anchor, 0d, 0d);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
        // Zero internal padding; the null insets become zero insets in the full add.
        add(where, what, gridx, gridy, gridwidth, gridheight, fill, 0, 0, null, anchor, weightx, weighty);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, int fill, Insets insets, int anchor, double weightx, double weighty) {
        add(where, what, gridx, gridy, gridwidth, gridheight, fill, 0, 0, insets, anchor, weightx, weighty);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, int fill, Insets insets, int anchor) {
        add(where, what, gridx, gridy, gridwidth, gridheight, fill, insets, anchor, 0d, 0d);
    }

    public static void add(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, int fill, int ipadx, int ipady, Insets insets, int anchor, double weightx, double weighty) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.fill = fill;
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;
        // A null is replaced by a fresh zero Insets, so the shared constraints never keep the
        // insets of a previous call.
        if (insets == null) {
            insets = new Insets(0, 0, 0, 0);
        }
        gbc.insets = insets;
        gbc.anchor = anchor;
        gbc.weightx = weightx;
        gbc.weighty = weighty;


        // The constraints are attached to the component in gbl first, then the component joins the
        // container.
        gbl.setConstraints(what, gbc);
        where.add(what);
    }

    /****************************************************************
    *                    addIntelligently Methods
    * These methods are designed to add components to a panel by
    * applying weights and anchors based upon the type of component.
    * For example, TextField and Choice holders typically want to
    * stretch with the panel instead of keeping a fixed size.
    *********************************************************************/

    public static void addIntelligently(Container where, Component what, int gridx, int gridy) {
        addIntelligently(where, what, gridx, gridy, 1, 1);
    }

    public static void addIntelligently(Container where, Component what, int gridx, int gridy, Insets insets) {
        addIntelligently(where, what, gridx, gridy, 1, 1, insets);
    }

    public static void addIntelligently(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight) {
        addIntelligently(where, what, gridx, gridy, gridwidth, gridheight, null);
    }

    /**
     * Labels are right-aligned and Checkboxes left-aligned at their natural size. TextFields and
     * Choices stretch across their cell and take weightx 1. Buttons stretch but take no extra
     * space. Anything else fills its whole cell. For example, with a Label at (0,0) and a
     * TextField at (1,0), all extra width goes to column 1 as the panel widens, while the label
     * stays against the right edge of column 0.
     */
    public static void addIntelligently(Container where, Component what, int gridx, int gridy, int gridwidth, int gridheight, Insets insets) {
        if (what instanceof Label) {
            add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.NONE, insets, GridBagConstraints.EAST);
        } else if (what instanceof Checkbox) {
            add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.NONE, insets, GridBagConstraints.WEST);
        } else if (what instanceof TextField || what instanceof Choice) {
            add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER, 1, 0);
        } else if (what instanceof Button) {
            add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.HORIZONTAL, insets, GridBagConstraints.CENTER, 0, 0);
        } else {
            add(where, what, gridx, gridy, gridwidth, gridheight, GridBagConstraints.BOTH, insets, GridBagConstraints.CENTER, 0, 0);
        }
    }
}
