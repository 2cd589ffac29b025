package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;

import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Defines panel with operations
 */
public class OperationPanel extends JPanel implements ActionListener
{
    /**
     * Serialization version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Link to the image viewer (to get images)
     */
    private ImageViewer imageViewer;

    /**
     * Panel with operation tabs (lut, contrast/brightness)
     */
    private JTabbedPane operationTabPanel;

    /**
     * LUT panel
     */
    private LutPanel lutPanel;

    /**
     * Bw contrast/brightness panel
     */
    private ContrastBrightness contrastBrightnessPanel;

    /**
     * Color contrast/brightness panel
     */
    private ContrastBrightness colorPanel;

    /**
     * Indicates if color panel is displayed
     */
    private boolean isColorPanelDisplayed = false;

    /**
     * Button to reset all transformation
     */
    private JButton resetButton;

    /**
     * Button to restore last saved modifications
     */
    private JButton revertButton;

    /**
     * Button to save or apply modification
     */
    private JButton saveButton;

    /**
     * Creates the panel with the LUT tab and the reset/revert/save buttons
     * 
     * @param imageViewer
     */
    public OperationPanel(ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.operationTabPanel = new JTabbedPane();
        this.operationTabPanel.setPreferredSize(new Dimension(350, 450));
        this.operationTabPanel.setFocusable(false);

        this.lutPanel = new LutPanel(imageViewer);
        this.lutPanel.setName("lut");
        this.operationTabPanel.addTab("LUT", lutPanel);
        this.operationTabPanel.setSelectedIndex(0);

        // without images the LUT tab is disabled and its content hidden
        if (imageViewer.getImages().size() == 0)
        {
            this.operationTabPanel.setEnabledAt(0, false);

            // The cast relies on the selected tab being the LutPanel just added at index 0.
            Component[] componentsFromSelectedTab = ((Container) this.operationTabPanel.getSelectedComponent())
                    .getComponents();
            for (int i = 0; i < componentsFromSelectedTab.length; i++)
            {
                componentsFromSelectedTab[i].setVisible(false);
            }
        }

        this.add(operationTabPanel, BorderLayout.CENTER);

        JPanel wrappingPanel = new JPanel(new FlowLayout());
        JPanel buttonPanel = new JPanel();
        // Four cells: reset, revert, an empty spacer panel, and save. In LMCWorkflow mode the save
        // button is not added, so only three cells are filled.
        buttonPanel.setLayout(new GridLayout(1, 4));

        resetButton = new JButton("Reset All");
        resetButton.addActionListener(this);
        resetButton.setActionCommand("reset");
        resetButton
                .setToolTipText("Reset all transformations: remove lut operation, set default contrast/brighntess values");
        buttonPanel.add(resetButton);

        revertButton = new JButton("Revert All");
        revertButton.addActionListener(this);
        revertButton.setActionCommand("revert");
        revertButton.setToolTipText("Restore last saved modifications");
        buttonPanel.add(revertButton);

        buttonPanel.add(new JPanel());

        // Without a save button in LMCWorkflow mode, the "save" command can only reach
        // actionPerformed outside that mode.
        if (!(imageViewer.getMode() == SettingsUtil.LMCWorkflow))
        {
            saveButton = new JButton("Save");
            saveButton.addActionListener(this);
            saveButton.setActionCommand("save");
            saveButton.setToolTipText("Save changes permanently");
            buttonPanel.add(saveButton);
        }

        wrappingPanel.add(buttonPanel);
        this.add(wrappingPanel, BorderLayout.SOUTH);
    }

    /**
     * Refreshes panel after image selection in the tabed panel
     */
    public void refreshGuiAfterImageSelection()
    {
        // Rebuilds every tab for the newly selected image. The contrast and color tabs are first
        // created here, not in the constructor.
        this.operationTabPanel.removeAll();

        this.lutPanel = new LutPanel(imageViewer);
        this.lutPanel.setName("lut");
        this.operationTabPanel.addTab("LUT", lutPanel);

        // Must run before the panel fields are reassigned below, because it reaches the previous
        // contrast and color panels through those fields.
        finish();
        // removeAll took the Color tab away, so it counts as hidden until it is added again below.
        isColorPanelDisplayed = false;

        this.contrastBrightnessPanel = new ContrastBrightness(imageViewer, false);
        this.contrastBrightnessPanel.setName("contrast");
        this.operationTabPanel.addTab("Contrast/Brightness", contrastBrightnessPanel);

        // The Color tab is added only for RGB images.
        if (imageViewer.getImageHandler().getImage().getType() == ImagePlus.COLOR_RGB)
        {
            this.colorPanel = new ContrastBrightness(imageViewer, true);
            this.colorPanel.setName("color");
            this.operationTabPanel.addTab("Color", colorPanel);
            isColorPanelDisplayed = true;
        }
    }

    /**
     * Displays color panel
     */
    public void showColorPanel()
    {
        // The flag keeps repeated calls from adding a second Color tab.
        if (!isColorPanelDisplayed)
        {
            this.isColorPanelDisplayed = true;
            if (colorPanel != null)
            {
                // An earlier color panel is finished before it is replaced.
                this.colorPanel.finish();
            }
            this.colorPanel = new ContrastBrightness(imageViewer, true);
            this.colorPanel.setName("color");
            operationTabPanel.addTab("Color", colorPanel);
        }
    }

    /**
     * Hides color panel
     */
    public void hideColorPanel()
    {
        if (isColorPanelDisplayed)
        {
            // The flag is only true once colorPanel has been created, so it is non-null here.
            this.colorPanel.finish();
            this.operationTabPanel.remove(colorPanel);
            this.isColorPanelDisplayed = false;
        }
    }

    /**
     * Starts the particular actions connected with action events from save/revert/reset buttons
     * 
     */
    public void actionPerformed(ActionEvent e)
    {
        // Any Throwable, including errors, is shown in a dialog instead of propagating into the
        // event dispatch thread. Unknown commands do nothing.
        try
        {
            if (e.getActionCommand().equals("save"))
            {
                imageViewer.saveModifiedParameters();
            }
            else if (e.getActionCommand().equals("reset"))
            {
                imageViewer.resetAll();
            }
            else if (e.getActionCommand().equals("revert"))
            {
                imageViewer.restoreLastSaved();
            }
        }
        catch (Throwable t)
        {
            imageViewer.showErrorDialog("Error during processing image", t, true);
        }
    }

    /**
     * Finishes work in the operate panel
     */
    public void finish()
    {
        if (contrastBrightnessPanel != null)
        {
            contrastBrightnessPanel.finish();
        }

        // Checked by flag rather than by null, because a hidden color panel was already finished
        // in hideColorPanel.
        if (isColorPanelDisplayed)
        {
            colorPanel.finish();
        }
    }

    /**
     * @return the operationTabPanel
     */
    public JTabbedPane getOperationTabPanel()
    {
        return operationTabPanel;
    }
}
