package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.processors.ImageUtil;

import ij.ImagePlus;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Accessory of the file chooser showing the selected image scaled down to fit a small box.
 */
public class ImagePreview extends JLabel implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    private static final int SIZE = 150;

    public ImagePreview(JFileChooser fileChooser)
    {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        setHorizontalAlignment(SwingConstants.CENTER);
        fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    /**
     * Shows the newly selected file; a folder, no file or a file ImageJ can't open shows nothing.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        File file = (File) e.getNewValue();
        setIcon(null);
        if (file != null && file.isFile())
        {
            ImagePlus imagePlus = new ImagePlus(file.getAbsolutePath());
            if (imagePlus.getProcessor() != null)
            {
                BufferedImage image = imagePlus.getBufferedImage();
                // The larger side fits the box; smaller images keep their size.
                double scale = Math.min(1.0, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
                setIcon(ImageUtil.getScaledImageIcon(image, Math.max(1, (int) (image.getWidth() * scale)),
                        Math.max(1, (int) (image.getHeight() * scale)), null));
            }
        }
    }
}
