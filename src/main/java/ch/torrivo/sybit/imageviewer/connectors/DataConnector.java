package ch.torrivo.sybit.imageviewer.connectors;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;

/**
 * Data connector intefrace.
 *
 */
public interface DataConnector
{
    
    /**
     * Saves parameters of the viewer.
     * 
     * @param imageViewerParameters
     *            Parameters of the viewer.
     * @throws Throwable
     *             Throws exception in case of problems.
     */
    public void save(ImageViewerParameters imageViewerParameters) throws Throwable;
    
    /**
     * Retrieves parameters of the viewer from specified source.
     * 
     * @return Parameters of the viewer.
     * @throws Throwable
     *             Throws exception in case of problems.
     */
    public ImageViewerParameters getParameters() throws Throwable;
    
    /**
     * Loads preview images into viewer panel.
     * 
     * @param filter
     *            Filter used to filter list of images to load.
     * @throws Throwable
     *             Throws exception in case of problems.
     */
    public void loadImages(final String filter) throws Throwable;

    /**
     * Stop loading thumbnail images.
     */
    public void stopLoading();
}
