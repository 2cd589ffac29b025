// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.client.api.v1;

import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageSize;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.WellPosition;

import java.io.IOException;
import java.util.List;

/**
 * The screening server's calls that the viewer makes.
 */
public interface IScreeningOpenbisServiceFacade
{
    public List<IDatasetIdentifier> getDatasetIdentifiers(List<String> dataSetCodes);

    public IImageTransformerFactory getImageTransformerFactoryOrNull(List<IDatasetIdentifier> datasetIdentifiers,
            String channel);

    public void saveImageTransformerFactory(List<IDatasetIdentifier> datasetIdentifiers, String channel,
            IImageTransformerFactory factory);

    public void loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions, String channel,
            ImageSize thumbnailSize, IPlateImageHandler plateImageHandler) throws IOException;

    public List<byte[]> loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions,
            String channel, ImageSize thumbnailSize) throws IOException;

    public void loadImages(List<PlateImageReference> imageReferences,
            ScreeningOpenbisServiceFacade.IImageOutputStreamProvider outputStreamProvider, boolean loadRaw)
            throws IOException;
}
