package ch.torrivo.sybit.imageviewer.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * 
 *         Panel with image displayed in scrolled panel.
 */
public class ImagePanel extends JPanel
{
    
    private static final long serialVersionUID = 1L;
    
    private ImageViewer imageViewer;
    
    /**
     * Holds the drawn size: the scaled image in mode 0, the loading image in mode 2.
     * paintComponent centers on it.
     */
    public int width;
    
    public int height;
    
    // mode of panel - display image (value=0), empty panel (value=1), display loading image (value=2)
    private int mode;
    
    // loading image displayed while main image load is in progress
    private BufferedImage loadingImage;
    
    /**
     * Creates panel.
     */
    public ImagePanel(ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;
        
        // Requires a non-null viewer. Without images, the panel is sized to the largest image plus
        // a 100-pixel margin.
        if (imageViewer.getImages() != null && imageViewer.getImages().size() > 0)
        {
            setPreferredSize(new Dimension(imageViewer.getImageHandler().getImage().getWidth() + 10,
                    imageViewer.getImageHandler().getImage().getHeight() + 10));
            
            updateImage();
        }
        else
        {
            setPreferredSize(new Dimension(imageViewer.getMaxImageWidth() + 100,
                    imageViewer.getMaxImageHeight() + 100));
        }
    }
    
    /**
     * Increase panel size with images size
     */
    public void updateImage()
    {
        width = imageViewer.getImageHandler().getImage().getWidth();
        height = imageViewer.getImageHandler().getImage().getHeight();
        
        // The scale is either "thumbnail", which means native size, or a percentage string.
        // Example: "50" with an 800x600 image gives 400x300, and a preferred size of 410x310. Any
        // other text makes parseDouble throw.
        if (!imageViewer.getImageScale().equals("thumbnail"))
        {
            double scale = Double.parseDouble(imageViewer.getImageScale()) / 100.0;
            
            // The cast truncates. At 33%, 100 pixels become 33.
            width = (int) (width * scale);
            height = (int) (height * scale);
        }
        
        setPreferredSize(new Dimension(width + 10, height + 10));
        // Lets the enclosing scroll pane pick up the new preferred size.
        revalidate();
        
        mode = 0;
        repaint();
    }
    
    /**
     * Draws image inside panel.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        // clean panel
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // center the image on panel
        int x = (getWidth() - width) / 2;
        int y = (getHeight() - height) / 2;
        
        if (mode == 0)
        {
            // display image
            if (imageViewer.getImageHandler() != null && imageViewer.getImageHandler().getImage() != null
                    && imageViewer.getImageHandler().getImage().getBufferedImage() != null)
            {
                g.drawImage(imageViewer.getImageHandler().getImage().getBufferedImage(), x, y, width, height, this);
            }
        }
        else
            if (mode == 2)
            {
                // display loading image
                g.drawImage(loadingImage, x, y, this);
            }
    }
    
    /**
     * Empties panel.
     */
    public void cleanImagePanel()
    {
        mode = 1;
        
        repaint();
    }
    
    /**
     * Prepares panel to display loading image.
     */
    public void showLoadingImage()
    {
        // Hide current image
        mode = 1;
        // Paints right away instead of queuing a repaint, so the blank panel shows before any
        // later work on this thread.
        update(getGraphics());
        
        // With no loading image, the panel stays blank in mode 1.
        if (loadingImage != null)
        {
            width = loadingImage.getWidth();
            height = loadingImage.getHeight();
            
            // panel fills the scroll wrapper, loading image is centered on it
            setPreferredSize(new Dimension(imageViewer.getImagePanelScrollWraper().getWidth(), imageViewer
                    .getImagePanelScrollWraper().getHeight()));
            // The size is set directly because paintComponent centers on getWidth() and
            // getHeight(), and no layout pass runs before the immediate paint below.
            setSize(new Dimension(imageViewer.getImagePanelScrollWraper().getWidth(), imageViewer
                    .getImagePanelScrollWraper().getHeight()));
            
            // Display loading image
            mode = 2;
            update(getGraphics());
        }
    }
    
    /**
     * Reads loading image from path and sets it as loading image
     */
    public void setLoadingImage() throws Exception
    {
        String loadingImagePath = "/ch/torrivo/sybit/imageviewer/test/loading.gif";
        
        // Returns null if the resource is missing. ImageIO.read then throws, and loadingImage
        // keeps its previous value.
        InputStream inputStream = getClass().getResourceAsStream(loadingImagePath);
        
        try
        {
            loadingImage = ImageIO.read(inputStream);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                    // A failed close is only printed, so it never hides an exception from read.
                    e.printStackTrace();
                }
            }
        }
    }
    
}
