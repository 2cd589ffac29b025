// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.client.api.v1;

import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageSize;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.WellPosition;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The server, played by a store folder: one sub-folder per data set code, holding one image per
 * well and channel named WELL_CHANNEL.ext (e.g. DS1/A1_DAPI.png), and the saved transformer
 * factory of each channel as CHANNEL.transformer.
 */
public class ScreeningOpenbisServiceFacade implements IScreeningOpenbisServiceFacade
{
    /**
     * Gives the stream each loaded image is written to.
     */
    public static interface IImageOutputStreamProvider
    {
        public OutputStream getOutputStream(PlateImageReference imageReference) throws IOException;
    }

    private final File store;

    public ScreeningOpenbisServiceFacade(File store)
    {
        this.store = store;
    }

    public List<IDatasetIdentifier> getDatasetIdentifiers(List<String> dataSetCodes)
    {
        List<IDatasetIdentifier> identifiers = new ArrayList<IDatasetIdentifier>();
        for (final String code : dataSetCodes)
        {
            if (new File(store, code).isDirectory())
            {
                identifiers.add(() -> code);
            }
        }
        return identifiers;
    }

    public IImageTransformerFactory getImageTransformerFactoryOrNull(List<IDatasetIdentifier> datasetIdentifiers,
            String channel)
    {
        for (IDatasetIdentifier identifier : datasetIdentifiers)
        {
            File file = transformerFile(identifier, channel);
            if (file.exists())
            {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
                {
                    return (IImageTransformerFactory) in.readObject();
                } catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                } catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    public void saveImageTransformerFactory(List<IDatasetIdentifier> datasetIdentifiers, String channel,
            IImageTransformerFactory factory)
    {
        try
        {
            for (IDatasetIdentifier identifier : datasetIdentifiers)
            {
                File file = transformerFile(identifier, channel);
                if (factory == null)
                {
                    Files.deleteIfExists(file.toPath());
                } else
                {
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
                    {
                        out.writeObject(factory);
                    }
                }
            }
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions, String channel,
            ImageSize thumbnailSize, IPlateImageHandler plateImageHandler) throws IOException
    {
        for (WellPosition wellPosition : wellPositions)
        {
            PlateImageReference reference =
                    new PlateImageReference(datasetIdentifier.getDatasetCode(), wellPosition, channel);
            plateImageHandler.handlePlateImage(reference, loadThumbnail(reference, thumbnailSize));
        }
    }

    public List<byte[]> loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions,
            String channel, ImageSize thumbnailSize) throws IOException
    {
        List<byte[]> images = new ArrayList<byte[]>();
        loadImages(datasetIdentifier, wellPositions, channel, thumbnailSize,
                (reference, bytes) -> images.add(bytes));
        return images;
    }

    /**
     * Writes the full-size file of each image to its stream.
     */
    public void loadImages(List<PlateImageReference> imageReferences,
            IImageOutputStreamProvider outputStreamProvider, boolean loadRaw) throws IOException
    {
        for (PlateImageReference reference : imageReferences)
        {
            Files.copy(imageFile(reference).toPath(), outputStreamProvider.getOutputStream(reference));
        }
    }

    /**
     * The image scaled down to fit the size, as PNG bytes.
     */
    private byte[] loadThumbnail(PlateImageReference reference, ImageSize size) throws IOException
    {
        BufferedImage image = ImageIO.read(imageFile(reference));
        if (image == null)
        {
            throw new IOException("Not an image: " + imageFile(reference));
        }
        double scale = Math.min(1.0, Math.min((double) size.getWidth() / image.getWidth(),
                (double) size.getHeight() / image.getHeight()));
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(image.getColorModel(),
                image.getColorModel().createCompatibleWritableRaster(width, height),
                image.isAlphaPremultiplied(), null);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", bytes);
        return bytes.toByteArray();
    }

    private File imageFile(PlateImageReference reference) throws IOException
    {
        String name = reference.getWellPosition() + "_" + reference.getChannel() + ".";
        File[] files = new File(store, reference.getDatasetCode()).listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.getName().startsWith(name) && file.getName().indexOf('.', name.length()) < 0)
                {
                    return file;
                }
            }
        }
        throw new IOException("No image in the store for " + reference);
    }

    private File transformerFile(IDatasetIdentifier identifier, String channel)
    {
        return new File(new File(store, identifier.getDatasetCode()), channel + ".transformer");
    }
}
