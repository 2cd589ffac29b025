/*
 * Opens a separate window that lists every frame of the stack trace of each throwable in the given
 * list, one per paragraph, with a Close button that disposes only this window. The text is built
 * once in the constructor.
 */
package ch.torrivo.sybit.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * 
 *         Error stack dialog shows content of exception stack.
 * 
 */
public class ErrorStackDialog extends JFrame implements ActionListener
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates dialog with information about exception.
     */
    public ErrorStackDialog(List<Throwable> throwns)
    {
        super("Error stack");
        
        // Closing disposes only this window and leaves the error dialog that opened it untouched.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        JTextArea messageArea = new JTextArea();
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        messageArea.setMaximumSize(new Dimension(400, 400));
        
        for (Throwable t : throwns)
        {
            // Throwables with no recorded frames add nothing. Messages and causes are not printed,
            // and no separator marks where one throwable's frames end.
            if (t.getStackTrace() != null && t.getStackTrace().length > 0)
            {
                StackTraceElement[] elements = t.getStackTrace();
                
                for (StackTraceElement element : elements)
                {
                    // Each frame is followed by a blank line, so a trace of three frames gives six
                    // lines.
                    messageArea.append(element.toString() + "\n\n");
                }
            }
        }
        
        JScrollPane messageScrollPane = new JScrollPane();
        messageScrollPane.setViewportView(messageArea);
        messageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        getContentPane().setLayout(new BorderLayout());
        // Added with no constraint, the scroll pane goes to the BorderLayout centre and takes the
        // space above the buttons.
        getContentPane().add(messageScrollPane);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(0.5f);
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        this.setSize(500, 500);
    }
    
    /**
     * Performs action related to pressing close button.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e != null)
        {
            // Only the Close button is registered, so this is the single command handled.
            if (e.getActionCommand().equals("close"))
            {
                dispose();
            }
        }
    }
    
}
