/*
 * List of loaded images whose tooltips and tooltip positions come from the viewer's image handlers
 * at the same index, so the list model must stay in the same order as the viewer's images list.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Visual list component containing all loaded images.
 */

public class ImagesList extends JList
{
    private static final long serialVersionUID = 1L;

    private ImageViewer imageViewer;

    public ImagesList(ImageViewer imageViewer, DefaultListModel model)
    {
        super(model);

        this.imageViewer = imageViewer;
    }

    /**
     * A tooltip appears only within 50 pixels right and below a cell's top-left corner. Example: a
     * cell at (0, 100) with the pointer at (30, 120) shows one, while (60, 120) does not. The text
     * is the plate image reference, else the file path; null means no tooltip.
     */
    public String getToolTipText(MouseEvent e)
    {
        Point p = e.getPoint();
        int index = locationToIndex(p);
        Point location = indexToLocation(index);
        String result = null;

        if (imageViewer.getImages().size() > 0)
        {
            PlateImageReference plateImageReference =
                    imageViewer.getImages().get(index).getImageReference();
            if (p.getX() <= location.getX() + 50 && p.getY() <= location.getY() + 50)
            {
                if (plateImageReference != null)
                {
                    result = plateImageReference.toString();
                } else if (imageViewer.getImages().get(index).getPath() != null)
                {
                    result = imageViewer.getImages().get(index).getPath();
                }
            }
        }
        return result;
    }

    /**
     * Anchors the tooltip at the hovered cell's top-left corner; null, when no cell is under the
     * pointer, leaves placement to Swing.
     */
    public Point getToolTipLocation(MouseEvent event)
    {
        Point p = event.getPoint();

        int index = locationToIndex(p);

        if (index != -1)
        {
            return indexToLocation(index);
        } else
        {
            return null;
        }
    }
}
