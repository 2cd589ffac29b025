/*
 * Shows an error window with the viewer version, the Java version and the messages of one or more
 * throwables, and can shut down the other frames when dismissed. The constructor builds the layout
 * and records the first throwable, and addErrorMessage appends further messages and keeps every
 * throwable in one list, which the Details button hands to ErrorStackDialog. The Close button and
 * the window-closing callback both run updateStateOfFrames. At that moment the close-application
 * flag, which setCloseApplication can only raise, decides whether the other frames are finished
 * and disposed.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * 
 *         Error dialog used to present user the information about error.
 */
public class ErrorDialog extends JFrame implements ActionListener, WindowListener
{
    
    private static final long serialVersionUID = 1L;
    
    // list of exceptions.
    private List<Throwable> throwns = new ArrayList<Throwable>();
    
    // message field
    private JTextArea messageArea;
    
    // flag indicates if the application should be stopped
    private boolean closeApplication;
    
    /**
     * Creates UI part of the dialog.
     */
    public ErrorDialog(String title, Throwable t, boolean closeApplication)
    {
        super(title);
        
        // Kept for updateStateOfFrames; later errors can only turn it on, through
        // setCloseApplication.
        this.closeApplication = closeApplication;
        
        // Listeners get windowClosing before the frame applies this dispose, so closing by the
        // title bar does the same work as the Close button.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.addWindowListener(this);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        // One constraints object is reused for every cell, so values left set carry over to all
        // later components: the shared anchor and 10-pixel insets, and fill from the first text
        // field on.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.FIRST_LINE_END;
        constraints.insets = new Insets(10, 10, 10, 10);
        
        JLabel imageViewerlabel = new JLabel("Viewer", SwingConstants.TRAILING);
        constraints.gridx = 0;
        constraints.gridy = 0;
        panel.add(imageViewerlabel, constraints);
        
        // A 100-column field is wider than the 500-pixel frame, so GridBagLayout falls back to
        // minimum sizes; the 400 by 20 minimum is what sets its shown size.
        JTextField imageViewerVersion = new JTextField(100);
        imageViewerVersion.setText(SettingsUtil.version);
        imageViewerVersion.setEditable(false);
        imageViewerVersion.setMinimumSize(new Dimension(400, 20));
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.VERTICAL;
        panel.add(imageViewerVersion, constraints);
        
        JLabel javaVersionlabel = new JLabel("Java", SwingConstants.TRAILING);
        constraints.gridx = 0;
        constraints.gridy = 1;
        panel.add(javaVersionlabel, constraints);
        
        JTextField javaVersion = new JTextField(100);
        javaVersion.setText(System.getProperty("java.version"));
        javaVersion.setEditable(false);
        javaVersion.setMinimumSize(new Dimension(400, 20));
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        panel.add(javaVersion, constraints);
        
        JLabel messagelabel = new JLabel("Error", SwingConstants.TRAILING);
        constraints.gridx = 0;
        constraints.gridy = 2;
        panel.add(messagelabel, constraints);
        
        messageArea = new JTextArea();
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        
        JScrollPane messageScrollPane = new JScrollPane();
        messageScrollPane.setViewportView(messageArea);
        messageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        messageScrollPane.setMinimumSize(new Dimension(400, 300));
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.VERTICAL;
        panel.add(messageScrollPane, constraints);
        
        // A null message leaves the area empty; t itself must not be null here.
        if (t.getMessage() != null)
        {
            messageArea.setText(t.getMessage());
        }
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(0.5f);
        JButton detailsButton = new JButton("Details");
        detailsButton.setActionCommand("details");
        detailsButton.addActionListener(this);
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        closeButton.setPreferredSize(detailsButton.getPreferredSize());
        buttonPanel.add(closeButton);
        buttonPanel.add(detailsButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        this.setSize(500, 500);
        this.setResizable(false);
        
        // The first throwable joins the list only after the UI exists; its message is the first
        // line of the area.
        throwns.add(t);
    }
    
    /**
     * Performs actions when close or details buttons are pressed.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e != null)
        {
            // Both buttons set their action commands in the constructor, so each click matches one
            // of these branches. For Close, the other frames are handled before this dialog is
            // disposed.
            if (e.getActionCommand().equals("close"))
            {
                updateStateOfFrames();
                dispose();
            }
            else
                if (e.getActionCommand().equals("details"))
                {
                    // The stack dialog reads the list only while it is being built, so errors
                    // added afterwards show only in a newly opened one.
                    new ErrorStackDialog(throwns).setVisible(true);
                }
        }
    }
    
    /**
     * Only windowClosing does work; the other WindowListener callbacks exist because the interface
     * requires them.
     */
    @Override
    public void windowActivated(WindowEvent event)
    {
    }
    
    @Override
    public void windowClosed(WindowEvent event)
    {
    }
    
    @Override
    public void windowClosing(WindowEvent event)
    {
        updateStateOfFrames();
    }
    
    @Override
    public void windowDeactivated(WindowEvent event)
    {
    }
    
    @Override
    public void windowDeiconified(WindowEvent event)
    {
    }
    
    @Override
    public void windowIconified(WindowEvent event)
    {
    }
    
    @Override
    public void windowOpened(WindowEvent event)
    {
    }
    
    /**
     * Updates state of open frames. If the error dialog was requested to close application - the application is closed.
     */
    private void updateStateOfFrames()
    {
        if (closeApplication)
        {
            // Frame.getFrames lists every frame the application created, including already
            // disposed ones and any open stack dialogs.
            Frame[] activeFrames = JFrame.getFrames();
            
            for (Frame frame : activeFrames)
            {
                // This dialog is skipped; its own disposal is left to the caller or to the close
                // operation.
                if (!frame.equals(this))
                {
                    // Viewer windows get finish() before being disposed. For example, with one
                    // viewer and one stack dialog open, the viewer is finished and disposed, then
                    // the stack dialog is disposed.
                    if (frame instanceof ImageViewer)
                    {
                        ((ImageViewer) frame).finish();
                    }
                    
                    // The displayable check avoids disposing frames that were already disposed.
                    if (frame.isDisplayable())
                    {
                        frame.dispose();
                    }
                }
            }
        }
    }
    
    /**
     * Updates error dialog with new error.
     */
    public void addErrorMessage(Throwable t)
    {
        // Each later message goes on a new line after the existing text, and its throwable joins
        // the list used by Details.
        messageArea.append("\n");
        messageArea.append(t.getLocalizedMessage());
        throwns.add(t);
    }
    
    /**
     * Sets flag indicating if the dialog invoked by this exception should close the application.
     * If there are more than one exceptions, if any of them indicates to close the application - this 
     * will lead to the whole application close.
     */
    public void setCloseApplication(boolean closeApplication)
    {
        // The flag only moves from false to true: a false argument changes nothing, so once any
        // error asks for shutdown it stays requested.
        if (closeApplication)
        {
            if(!this.closeApplication)
            {
                this.closeApplication = closeApplication;
            }
        }
    }
    
}
