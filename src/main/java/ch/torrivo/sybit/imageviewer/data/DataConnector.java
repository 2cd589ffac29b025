package ch.torrivo.sybit.imageviewer.data;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Interface for retrieving data from some locations 
 *  
 */
public interface DataConnector
{
    /**
     * Saves image viewer parameters
     * 
     * @param imageViewerParameters parameters to be saved
     */
    public void save(ImageViewerParameters imageViewerParameters);

    /**
     * @return Settings for the image viewer 
     */
    public ImageViewerParameters getParameters();
    
    /**
     * @return images to be displayed
     */
    public List<BufferedImage> getImages();
}
