/*
 * Shows help pages in a modal dialog that wraps a BrowserPane, with Back, Forward and Close
 * buttons above it. jbInit builds the layout and routes the pane's events to private handlers.
 * Those handlers enable the navigation buttons from the history position, set the window title and
 * scroll to any anchor. They also manage the cursor, with the loading flag keeping link hovering
 * from replacing the wait cursor while a page loads. Closing only hides the dialog, so the same
 * instance can be loaded again with setPage and shown again.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

public class BuiltinHelpBrowser extends JDialog implements IHelpBrowser
{
    BorderLayout mainLayout = new BorderLayout();
    BrowserPane browserPane;
    JPanel topPanel = new JPanel();
    JButton backButton = new JButton();
    JButton nextButton = new JButton();
    JPanel navPanel = new JPanel();
    /**
     * Holds whatever was last passed to setPage, null included.
     */
    URL url = null;
    /**
     * True from startLoading until documentLoaded; the hyperlink handlers read it to leave the
     * wait cursor alone.
     */
    private boolean loading = false;
    AppMain app;
    JButton closeButton = new JButton();
    GridBagLayout buttonLayout = new GridBagLayout();
    GridBagLayout topLayout = new GridBagLayout();

    /**
     * Default size in pixels; setSize(double) scales only the height.
     */
    final static int xsize = 600;
    final static int ysize = 600;

    public BuiltinHelpBrowser()
    {
        this(null, null);
    }

    public BuiltinHelpBrowser(Component eventSource, AppMain app)
    {
        // The owner is the application's main frame, or no owner when app is null; the true makes
        // the dialog modal.
        super(app == null ? null : app.getMainFrame(), true);
        this.app = app;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            jbInit();
            if(eventSource != null)
            {
                eventSource.repaint();
            }
        }
        catch(Exception e)
        {

            // Errors while building are reported rather than thrown, so the caller still gets a
            // dialog object, possibly only partly set up.
            SXException.reportError(e);
        }
    }

    private void jbInit() throws Exception
    {
        browserPane = new BrowserPane();
        this.getContentPane().setLayout(mainLayout);
        // Goes through the overriding setTitle, so an empty string yields AppMain.TITLE alone.
        this.setTitle("");
        this.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        this_windowClosed(e);
                    }

                    public void windowClosing(WindowEvent e)
                    {
                        this_windowClosing(e);
                    }
                });
        // Both navigation buttons start disabled until the first urlChanged event reports the
        // history position.
        backButton.setEnabled(false);
        backButton.setText("<<Back");
        backButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        backButton_actionPerformed(e);
                    }
                });
        nextButton.setEnabled(false);
        nextButton.setText("Forward>>");
        nextButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        nextButton_actionPerformed(e);
                    }
                });
        topPanel.setLayout(topLayout);
        closeButton.setMnemonic('C');
        closeButton.setText("Close");
        closeButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        closeButton_actionPerformed(e);
                    }
                });
        this.getContentPane().add(browserPane, BorderLayout.CENTER);
        this.getContentPane().add(topPanel, BorderLayout.NORTH);
        // The nav panel has weight 1.0 in column 0 and takes the spare width, which pushes the
        // zero-weight Close button in column 1 to the east edge.
        topPanel.add(navPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        topPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        navPanel.add(backButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        navPanel.add(nextButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        browserPane.addBrowserListener(
                new BrowserListener()
                {
                    public void urlChanged(BrowserEvent e)
                    {
                        this_urlChanged(e);
                    }

                    public void documentLoaded(BrowserEvent e)
                    {
                        this_documentLoaded(e);
                    }

                    public void startLoading(BrowserEvent e)
                    {
                        this_startLoading(e);
                    }

                    public void hyperlinkEntered(HyperlinkEvent e)
                    {
                        this_hyperlinkEntered(e);
                    }

                    public void hyperlinkExited(HyperlinkEvent e)
                    {
                        this_hyperlinkExited(e);
                    }
                });

        // The size must be set before centerFrame, which positions the dialog from its current
        // size.
        this.setSize(xsize, ysize);
        this.centerFrame();
    }

    public void setPage(URL url) throws SXJException
    {
        this.url = url;
        // A null URL is stored, but nothing is loaded and the current page stays.
        if(url != null)
        {
            browserPane.setPage(url);
        }
    }

    private void this_urlChanged(BrowserEvent e)
    {
        // Back is enabled unless the current entry is the first in the history, and Forward unless
        // it is the last.
        backButton.setEnabled(!e.isFirst());
        nextButton.setEnabled(!e.isLast());
    }

    private void this_startLoading(BrowserEvent e)
    {
        loading = true;
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    private void this_documentLoaded(BrowserEvent e)
    {
        String title = e.getTitle();
        if(title != null){
            this.setTitle(title);
        }
        // The anchor part, such as "intro" in "page.html#intro", can only be scrolled to once the
        // document has loaded.
        String ref = e.getURL().getRef();
        if(ref != null)
        {
            browserPane.scrollToReference(ref);
        }
        // Restoring the cursor before clearing the flag lets hover handling resume only after the
        // page is shown.
        this.setCursor(Cursor.getDefaultCursor());
        loading = false;
    }

    private void this_hyperlinkEntered(HyperlinkEvent e)
    {
        // While loading, the wait cursor wins over the hand cursor.
        if(!loading)
        {
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    private void this_hyperlinkExited(HyperlinkEvent e)
    {
        if(!loading)
        {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Navigation failures are reported here instead of being thrown, because this runs from a
     * button click.
     */
    void backButton_actionPerformed(ActionEvent e)
    {
        try
        {
            browserPane.goBack();
        }
        catch(IOException ex)
        {
            SXException.reportError(ex);
        }
    }

    void nextButton_actionPerformed(ActionEvent e)
    {
        try
        {
            browserPane.goForward();
        }
        catch(IOException ex)
        {
            SXException.reportError(ex);
        }
    }

    /**
     * sTitle must not be null, because length() is called on it; documentLoaded checks for null
     * before calling. For example, "Index" becomes "Index - " followed by AppMain.TITLE.
     */
    public void setTitle(String sTitle)
    {
        if(sTitle.length() == 0)
        {
            super.setTitle(AppMain.TITLE);
        }
        else
        {
            super.setTitle(sTitle + " - "
                    + AppMain.TITLE);
        }
    }

    public void setSize(double normalRatio)
    {
        // For example, a ratio of 0.5 gives 600 by 300; the cast truncates any fraction.
        this.setSize(xsize, (int)((double)ysize * normalRatio));
    }

    void this_windowClosed(WindowEvent e)
    {
    }

    public void close()
    {
        this.setVisible(false);
    }

    void this_windowClosing(WindowEvent e)
    {
        this.setVisible(false);
    }

    /**
     * The size is clamped to the screen before centering, so an oversized dialog gets origin 0,0
     * instead of a negative one. For example, a 600 by 600 dialog on a 1920 by 1080 screen is
     * placed at (660, 240).
     */
    void centerFrame()
    {
        // The layout is validated before the size is read.
        this.validate();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so clamping the copy below moves the dialog without resizing it.
        Dimension frameSize = this.getSize();
        if(frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if(frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height -
                frameSize.height) / 2);
    }

    void closeButton_actionPerformed(ActionEvent e)
    {
        this.setVisible(false);
    }
}
