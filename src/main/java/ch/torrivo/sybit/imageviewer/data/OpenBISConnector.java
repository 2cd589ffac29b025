/*
 * Connects the viewer to an openBIS screening server through the v1 facade. The constructor parses
 * command-line style arguments, creates the facade, resolves the data set identifiers and loads
 * the image transformer factory for one channel. When the server has no factory, it substitutes an
 * IJImageTransformerFactory with default parameters. getParameters and save read and write the
 * parameters held by that factory, and save sends it back to the server. getImages loads
 * thumbnails for each data set's listed wells, using the facade, identifiers, channel and factory
 * set once in the constructor.
 */
package ch.torrivo.sybit.imageviewer.data;

import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IPlateImageHandler;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IScreeningOpenbisServiceFacade;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.ScreeningOpenbisServiceFacadeFactory;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.DataSetCodeAndWellPositions;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageSize;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.WellPosition;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;
import ch.torrivo.sybit.imageviewer.transformers.IJImageTransformerFactory;

import ij.ImagePlus;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Class for retrieving data from openBIS using v1 api 
 *  
 */
public class OpenBISConnector implements DataConnector
{
    /**
     * Holds the current viewer parameters. getParameters and save cast it to
     * IJImageTransformerFactory, so it must be of that type.
     */
    private IImageTransformerFactory factory;

    private String channel;

    /**
     * Keyed by data set code so that getImages can find the wells for each identifier the facade
     * returns. A repeated code keeps only its last entry.
     */
    private Map<String, DataSetCodeAndWellPositions> dataSets;

    private IScreeningOpenbisServiceFacade facade;

    private List<IDatasetIdentifier> dsIdentifiers;

    private ImageViewer imageViewer;

    /**
     * Expects args as service URL, session token and channel name, then any number of data set and
     * well strings parsed by DataSetCodeAndWellPositions. With fewer than three entries, the array
     * access throws before the try block.
     */
    public OpenBISConnector(String[] args, ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;
        String serviceURL = args[0];
        String sessionToken = args[1];
        channel = args[2];
        dataSets = new HashMap<String, DataSetCodeAndWellPositions>();

        for (int i = 3; i < args.length; i++)
        {
            DataSetCodeAndWellPositions dw =
                    new DataSetCodeAndWellPositions(
                            args[i]);

            dataSets.put(dw.getDataSetCode(), dw);
        }

        try
        {
            facade =
                    ScreeningOpenbisServiceFacadeFactory.tryCreate(
                            sessionToken, serviceURL);
            // The factory gives null when it can't connect, e.g. for an invalid session token.
            if (facade == null)
            {
                throw new Exception("Can not connect to openBIS at " + serviceURL);
            }

            // Identifiers are requested for every code given. The factory lookup here and the
            // later save use this same list and channel.
            dsIdentifiers = facade.getDatasetIdentifiers(new ArrayList<String>(dataSets.keySet()));

            factory = facade.getImageTransformerFactoryOrNull(dsIdentifiers, channel);

            if (factory == null)
            { // if there is no IJImageTransformerFactory, make a new one
              // @TODO- this is contradictory with null setImageTransformerFactory
                ImageViewerParameters parameters = new ImageViewerParameters();
                // These values equal the defaults that save tests for, so a factory left untouched
                // at defaults is saved as null.
                parameters.setLutOperation("");
                parameters.setMin(0.0);
                parameters.setMax(255.0);
                parameters.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());
                parameters.setSlice(1);
                factory = new IJImageTransformerFactory(parameters);
            }
        }
        catch (Exception e)
        {
            // Any failure here is printed and thrown on, so no connector is left without its
            // facade, identifiers and factory.
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * @return Settings for the image viewer obtained from openBIS
     */
    public ImageViewerParameters getParameters()
    {
        // Returns whatever parameters the factory holds. A factory from openBIS that is not an
        // IJImageTransformerFactory makes this cast throw ClassCastException.
        return ((IJImageTransformerFactory) factory).getParameters();
    }

    /**
     * Save parameters in openBIS
     */
    public void save(ImageViewerParameters imageViewerParameters)
    {
        if (factory != null)
        {
            ((IJImageTransformerFactory) factory).setParameters(imageViewerParameters);
        }
        // When the LUT, min, max and channel ranges all equal the defaults, null is saved in place
        // of a factory. Slice is not part of this test. The factory itself is kept, so a later
        // getParameters or save still has it.
        IImageTransformerFactory savedFactory = factory;
        if (imageViewerParameters.getLutOperation().equals("") && imageViewerParameters.getMin() == 0.0
                && imageViewerParameters.getMax() == 255.0 && imageViewerParameters.getMinMaxInChannels().size() == 0)
        { // All default
            savedFactory = null;
        }
        // Sends the factory under the same identifiers and channel the constructor used to look it
        // up.
        facade.saveImageTransformerFactory(dsIdentifiers, channel, savedFactory);
    }

    /**
     * @return List of images obtained from openBIS
     */
    public List<BufferedImage> getImages()
    {
        // Images from all data sets are gathered in identifier order. An IOException for one data
        // set is printed and the loop moves on, so the list may hold images from only some of
        // them.
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        ImageSize thumbnailSize = new ImageSize(SettingsUtil.defaultThumbnailWidth, SettingsUtil.defaultThumbnailHeight);
        for (IDatasetIdentifier identifier : dsIdentifiers)
        {
            try
            {
                List<WellPosition> wellPositions = dataSets.get(identifier.getDatasetCode()).getWellPositions();
                List<byte[]> imageBytes =
                        facade.loadImages(identifier, wellPositions, channel, thumbnailSize);
                for (byte[] bytes : imageBytes)
                {
                    // Each byte array is decoded with ImageIO and wrapped in an ImageJ ImagePlus.
                    // The list receives the ImagePlus's BufferedImage, not the decoded one.
                    InputStream in = new ByteArrayInputStream(bytes);
                    BufferedImage bufferedImage = ImageIO.read(in);
                    ImagePlus imagePlus = new ImagePlus("image", bufferedImage);
                    images.add(imagePlus.getBufferedImage());
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return images;
    }

    /**
     * Builds a handler that decodes each streamed image and adds it, with its plate reference, to
     * the viewer's image list. The work runs on the AWT event thread through invokeLater, because
     * Swing components must be changed on that thread.
     */
    private IPlateImageHandler createPlateImageHandler()
    {
        return new IPlateImageHandler()
            {
                public void handlePlateImage(PlateImageReference plateImageReference, final byte[] imageFileBytes)
                {
                    EventQueue.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                InputStream in = new ByteArrayInputStream(imageFileBytes);
                                BufferedImage bufferedImage = null;
                                try
                                {
                                    // A read failure is printed, and the ImagePlus is then built
                                    // from a null image.
                                    bufferedImage = ImageIO.read(in);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                ImagePlus imagePlus = new ImagePlus("image", bufferedImage);
                                imageViewer.getImagesList().initList(new ImageHandler(imagePlus, plateImageReference));
                            }
                        });
                }
            };
    }
}
