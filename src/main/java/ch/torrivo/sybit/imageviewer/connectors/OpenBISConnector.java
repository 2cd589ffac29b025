/*
 * Connects to an openBIS screening service through a facade created from argument strings, loads
 * plate thumbnails and full-size images from it, and keeps the viewer parameters on the server as
 * an image transformer factory for the given data sets and channel. The constructor sets the
 * facade, the dataset identifiers and the factory that the other methods use, so it must succeed
 * before any of them is called. getParameters and save convert between ImageViewerParameters and
 * an IJImageTransformerFactory, and default parameters stand for having no factory. loadImages
 * starts one thread per data set, and each image delivered to the handler is decoded and added to
 * the viewer's list on the event queue.
 */
package ch.torrivo.sybit.imageviewer.connectors;

import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IPlateImageHandler;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IScreeningOpenbisServiceFacade;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.ScreeningOpenbisServiceFacade;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.ScreeningOpenbisServiceFacadeFactory;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.DataSetCodeAndWellPositions;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageSize;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.WellPosition;
import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;
import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;
import ch.torrivo.sybit.imageviewer.transformers.IJImageTransformerFactory;

import ij.ImagePlus;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * OpenBIS data connector.
 * 
 */
public class OpenBISConnector implements DataConnector
{

    /** Image transformer. */
    private IImageTransformerFactory factory;

    /** Name of image channel. */
    private String channel;

    /** List of data sets to which images belongs. */
    private Map<String, DataSetCodeAndWellPositions> dataSets;

    /** Connection interface. */
    private IScreeningOpenbisServiceFacade facade;

    /** List of dataset identifiers. */
    private List<IDatasetIdentifier> dsIdentifiers;

    /** Imager viewer instance. */
    private ImageViewer imageViewer;

    /** Threads for loading preview images. */
    private Thread[] loadingThreads;

    /**
     * Initializes connection to OpenBIS system.
     * 
     * @param args
     *            Parameters of connection.
     * @param imageViewer
     *            Image viewer instance.
     * @throws Throwable
     *             Throws exception in case of connection problems.
     */
    public OpenBISConnector(final String[] args, final ImageViewer imageViewer) throws Throwable
    {
        this.imageViewer = imageViewer;

        // Arguments are positional: index 0 is the service URL, 1 the session token, 3 the channel
        // and 4 onward the dataset specifications; index 2 is not read here. With fewer than four
        // elements the constructor throws ArrayIndexOutOfBoundsException.
        String serviceURL = args[0];
        String sessionToken = args[1];
        channel = args[3];
        dataSets = new HashMap<String, DataSetCodeAndWellPositions>();

        for (int i = 4; i < args.length; i++)
        {
            DataSetCodeAndWellPositions dw = new DataSetCodeAndWellPositions(args[i]);
            // The map is keyed by dataset code, so a later specification with the same code
            // replaces an earlier one.
            dataSets.put(dw.getDataSetCode(), dw);
        }

        try
        {
            facade =
                    ScreeningOpenbisServiceFacadeFactory.tryCreate(sessionToken,
                            serviceURL);
            // The factory gives null when it can't connect, e.g. for an expired session token.
            if (facade == null)
            {
                throw new Exception("Can not connect to OpenBIS at " + serviceURL);
            }
            // Identifiers are requested for every configured code. The factory returned for them
            // and the channel may be null, which getParameters treats as default parameters.
            dsIdentifiers = facade.getDatasetIdentifiers(new ArrayList<String>(dataSets.keySet()));
            factory = facade.getImageTransformerFactoryOrNull(dsIdentifiers, channel);

        } catch (final Throwable t)
        {
            throw t;
        }

    }

    /**
     * A null factory yields the same defaults the local connector uses: empty LUT, min 0, max 255,
     * no channel ranges and slice 1. Otherwise the stored factory is cast, so a factory of any
     * other type throws ClassCastException.
     */
    public ImageViewerParameters getParameters() throws Throwable
    {
        ImageViewerParameters parameters = null;

        if (factory == null)
        {
            parameters = new ImageViewerParameters();
            parameters.setLutOperation("");
            parameters.setMin(0);
            parameters.setMax(255);
            parameters.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());
            parameters.setSlice(1);
        } else
        {
            parameters = ((IJImageTransformerFactory) factory).getParameters();
        }
        return parameters;
    }

    public void save(final ImageViewerParameters imageViewerParameters) throws Throwable
    {
        // Parameters equal to the defaults clear the factory, and saving null then stores no
        // transformation. The slice takes no part in this check. For example, min 0 and max 200
        // create or update a factory, while min 0, max 255, an empty LUT and no channels reset it.
        if (imageViewerParameters.getLutOperation().equals("") && imageViewerParameters.getMin() == 0
                && imageViewerParameters.getMax() == 255
                && imageViewerParameters.getMinMaxInChannels().size() == 0)
        {
            factory = null;
        } else
        {
            if (factory == null)
            {
                factory = new IJImageTransformerFactory(imageViewerParameters);
            } else if (factory != null)
            {
                ((IJImageTransformerFactory) factory).setParameters(imageViewerParameters);
            }
        }

        // The result is saved for all data sets of this connector on the one channel. The factory
        // field keeps the value, so a later getParameters returns what was saved.
        facade.saveImageTransformerFactory(dsIdentifiers, channel, factory);
    }

    public void loadImages(final String filter) throws Throwable
    {
        final ImageSize thumbnailSize =
                new ImageSize(SettingsUtil.defaultThumbnailWidth, SettingsUtil.defaultThumbnailHeight);

        if (dsIdentifiers != null)
        {
            // There is one thread slot per dataset identifier, and the counter i fills the slots
            // in iteration order.
            loadingThreads = new Thread[dsIdentifiers.size()];
        }

        int i = 0;

        for (final IDatasetIdentifier identifier : dsIdentifiers)
        {
            try
            {
                // Well positions come from the specification the constructor parsed, looked up by
                // the dataset code that the server returned for each identifier.
                final List<WellPosition> wellPositions =
                        dataSets.get(identifier.getDatasetCode()).getWellPositions();

                loadingThreads[i] = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            // Each thread asks the facade for the thumbnails of its wells and
                            // gives them to a handler of its own. A failure is shown in the
                            // viewer's error dialog and ends only that data set's thread.
                            facade.loadImages(identifier, wellPositions, channel,
                                    thumbnailSize, createPlateImageHandler());
                        } catch (Throwable t)
                        {
                            imageViewer.showErrorDialog("Error during loading data from OpenBIS", t, false);
                        }
                    }
                });

                loadingThreads[i].start();

                i++;
            } catch (final Throwable t)
            {
                throw t;
            }
        }
    }

    /**
     * The handler only schedules work: decoding the bytes and adding the image both run on the
     * event queue. The byte array and the reference are captured by the queued task.
     */
    private IPlateImageHandler createPlateImageHandler()
    {
        return new IPlateImageHandler()
            {

                public void handlePlateImage(final PlateImageReference plateImageReference,
                        final byte[] imageFileBytes)
                {
                    EventQueue.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                InputStream inputStream = null;
                                BufferedImage bufferedImage = null;

                                try
                                {
                                    inputStream = new ByteArrayInputStream(imageFileBytes);
                                    bufferedImage = ImageIO.read(inputStream);

                                    ImagePlus imagePlus = new ImagePlus("image", bufferedImage);
                                    // The plate image reference is kept with the thumbnail so that
                                    // loadFullSizeImage can fetch the full-size version later.
                                    ImageHandler imageHandler = new ImageHandler(imagePlus, plateImageReference);

                                    imageViewer.getImagesList().initList(imageHandler);
                                } catch (Throwable t)
                                {
                                    imageViewer.showErrorDialog("Error during loading data from OpenBIS",
                                            t, false);
                                } finally
                                {
                                    if (inputStream != null)
                                    {
                                        try
                                        {
                                            inputStream.close();
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        });
                }
            };
    }

    /**
     * Loads full size image from data repository.
     * 
     * @param plateImageReference
     *            Image reference.
     * @return Full size image.
     * @throws Throwable
     *             Throws exception if image cannot be loaded.
     */
    public ImageHandler loadFullSizeImage(final PlateImageReference plateImageReference)
            throws Throwable
    {
        // Every image the facade delivers is written into this one in-memory buffer, because the
        // provider returns the same stream for any reference; with a single reference the buffer
        // holds exactly one image file.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;

        ImageHandler imageHandler = null;

        try
        {
            facade.loadImages(Collections.singletonList(plateImageReference),
                    new ScreeningOpenbisServiceFacade.IImageOutputStreamProvider()
                        {

                            public OutputStream getOutputStream(
                                    final PlateImageReference imageReference) throws IOException
                            {
                                return outputStream;
                            }

                        }, true);

            if (outputStream != null)
            {
                inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                BufferedImage bufferedImage = null;
                // The collected bytes are decoded with ImageIO and wrapped together with the
                // reference, as the thumbnails are.
                bufferedImage = ImageIO.read(inputStream);

                ImagePlus imagePlus = new ImagePlus("image", bufferedImage);
                imageHandler = new ImageHandler(imagePlus, plateImageReference);
            }

        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }
        }

        return imageHandler;
    }

    @Override
        public void stopLoading()
        {
            if(loadingThreads != null)
            {
                for(Thread loadingThread : loadingThreads)
                {
                    // Only interrupt flags are set on live threads; the Runnables above never
                    // check the flag themselves.
                    if(loadingThread != null && loadingThread.isAlive() && loadingThread.isInterrupted() == false)
                    {
                        loadingThread.interrupt();
                    }
                }
            }
        }
}
