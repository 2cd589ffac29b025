package ch.torrivo.sybit.imageviewer.connectors;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import ij.ImagePlus;

/**
 * Thread class for loading images in pseudo-parallel mode.
 * 
 */
public class ImageLoader implements Runnable
{
    
    /** Name of file to load. */
    private String fileName;

    /** Parent needed for threading. */
    private ImageViewer imageViewer;
    
    /**
     * fileName is passed to ImagePlus unchanged. Nothing here chooses the thread; that is up to
     * whoever runs this Runnable.
     */
    public ImageLoader(final String fileName, final ImageViewer imageViewer)
    {
        this.fileName = fileName;
        this.imageViewer = imageViewer;
    }
    
    /**
     * Opens the file at full size and passes it to the image list; the null second argument means
     * there is no plate image reference.
     */
    public void run()
    {
        ImagePlus imagePlus = new ImagePlus(fileName);
        ImageHandler imageHandler = new ImageHandler(imagePlus, null);
        imageViewer.getImagesList().initList(imageHandler);
    }

}
