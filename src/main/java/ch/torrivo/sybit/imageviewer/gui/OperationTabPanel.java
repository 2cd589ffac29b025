package ch.torrivo.sybit.imageviewer.gui;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane containing the available operations.
 * 
 */
public class OperationTabPanel  extends JTabbedPane
{
    private static final long serialVersionUID = 1L;

    /**
     * Index of the tab shown before the current selection. It starts at 0, the first tab.
     */
    private int previousTabId;

    /** Instance of the main class of the application. */
    private ImageViewer imageViewer;

    /** Constructor of the operation tab panel. */
    public OperationTabPanel(ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;
        previousTabId = 0;
    }

    public void setPreviousTabId(int previousTabId)
    {
        this.previousTabId = previousTabId;
    }

    /**
     * Before the tab that is being left is switched away from with unsaved parameters, the image
     * is reset and that tab is rebuilt, which discards its unsaved edits.
     */
    @Override
    public void setSelectedIndex(int index)
    {
        if (imageViewer.checkIfParametersSaved(previousTabId) == false)
        { // Parameters not saved: reset the image and rebuild the previous tab
            imageViewer.setupImage();
            imageViewer.updateImage();
            Component tab = imageViewer.getOperationTabPanel().getComponentAt(previousTabId);
            refreshTab(tab);
        }
        super.setSelectedIndex(index); // @TODO Add a option(checkbox) to follow the changes inmediatly in other pane
        // Recorded after switching, so the next call checks the tab that was just left.
        previousTabId = index;
    }

    /**
     * Replaces the given tab with a fresh panel at previousTabId. The component name chooses the
     * ContrastBrightness variant, with "color" passing true. A ContrastBrightness with any other
     * name is removed and not replaced.
     */
    private void refreshTab(Component tab)
    {   //@TODO If this is done correctly, the "removeListener + reload" is not needed
        if (tab instanceof LutPanel)
        {
            LutPanel lutPanel = new LutPanel(imageViewer);
            lutPanel.setName("lut");
            imageViewer.getOperationTabPanel().setComponentAt(previousTabId, lutPanel);
            imageViewer.getOperationTabPanel().insertTab("LUT", null, lutPanel, "", previousTabId);
            imageViewer.getOperationTabPanel().remove(tab);

        }
        else if (tab instanceof ContrastBrightness)
        {
            if (tab.getName().equals("contrast"))
            {
                ContrastBrightness contrastBrightnessPanel = new ContrastBrightness(imageViewer, false);
                contrastBrightnessPanel.setName("contrast");
                imageViewer.getOperationTabPanel().insertTab("Contrast/Brightness", null,
                        contrastBrightnessPanel, "", previousTabId);
            }
            else if (tab.getName().equals("color"))
            {
                ContrastBrightness contrastBrightnessPanel = new ContrastBrightness(imageViewer, true);
                contrastBrightnessPanel.setName("color");
                imageViewer.getOperationTabPanel().insertTab("Color", null,
                        contrastBrightnessPanel, "", previousTabId);
            }
            imageViewer.getOperationTabPanel().remove(tab);
        }
    }
}
