/*
 * Implements the screening facade without any server. getDatasetIdentifiers returns one fixed
 * identifier, and the thumbnail form of loadImages returns five copies of a JPEG class-path
 * resource, whatever the arguments. Every other method returns null or does nothing. With
 * OpenBISConnector, this means the factory lookup yields null, so the connector builds its default
 * factory, and save calls the server method without effect.
 */
package ch.torrivo.sybit.imageviewer.test;

import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IPlateImageHandler;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.IScreeningOpenbisServiceFacade;
import ch.torrivo.cisd.openbis.plugin.screening.client.api.v1.ScreeningOpenbisServiceFacade;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.DatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ExperimentIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.FeatureVectorDataset;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.FeatureVectorDatasetReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.FeatureVectorDatasetWellReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.FeatureVectorWithDescription;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IFeatureVectorDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.IImageDatasetIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageDatasetMetadata;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageDatasetReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.ImageSize;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.MaterialIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.MaterialTypeIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.Plate;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateIdentifier;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateWellMaterialMapping;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateWellReferenceWithDatasets;
import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.WellPosition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExampleFacade implements IScreeningOpenbisServiceFacade
{

    /**
     * Returns null rather than a list, as most query methods below do, so a caller must not
     * iterate these results.
     */
    public List<FeatureVectorDatasetWellReference> convertToFeatureVectorDatasetWellIdentifier(
            List<PlateWellReferenceWithDatasets> plateWells)
    {
        return null;
    }

    /**
     * Ignores the requested codes. The single identifier means OpenBISConnector.getImages runs its
     * loop once, looking up well positions by this identifier's data set code.
     */
    public List<IDatasetIdentifier> getDatasetIdentifiers(List<String> dataSetCodes)
    {
        DatasetIdentifier d = new DatasetIdentifier("a", "b");
        List<IDatasetIdentifier> r = new ArrayList<IDatasetIdentifier>();
        r.add(d);
        return r;  // for test
    }

    /**
     * Returning null makes OpenBISConnector build an IJImageTransformerFactory with default
     * parameters.
     */
    public IImageTransformerFactory getImageTransformerFactoryOrNull(
            List<IDatasetIdentifier> datasetIdentifiers, String channelName)
    {
        return null;
    }

    /**
     * No session exists, so no token is returned.
     */
    public String getSessionToken()
    {
        return null;
    }

    public List<String> listAvailableFeatureCodes(
            List<? extends IFeatureVectorDatasetIdentifier> datasetIdentifiers)
    {
        return null;
    }

    public List<String> listAvailableFeatureNames(
            List<? extends IFeatureVectorDatasetIdentifier> datasetIdentifiers)
    {
        return null;
    }

    public List<ExperimentIdentifier> listExperiments()
    {
        return null;
    }

    public List<FeatureVectorDatasetReference> listFeatureVectorDatasets(
            List<? extends PlateIdentifier> plateIdentifiers)
    {
        return null;
    }

    public List<ImageDatasetReference> listImageDatasets(List<? extends PlateIdentifier> plateIdentifiers)
    {
        return null;
    }

    public List<ImageDatasetMetadata> listImageMetadata(
            List<? extends IImageDatasetIdentifier> datasetIdentifiers)
    {
        return null;
    }

    public List<PlateWellMaterialMapping> listPlateMaterialMapping(
            List<? extends PlateIdentifier> plateIdentifiers, MaterialTypeIdentifier materialTypeIdentifier)
    {
        return null;
    }

    public List<PlateWellReferenceWithDatasets> listPlateWells(MaterialIdentifier materialIdentifier,
            boolean withDatasets)
    {
        return null;
    }

    public List<PlateWellReferenceWithDatasets> listPlateWells(ExperimentIdentifier experimentIdentifier,
            MaterialIdentifier materialIdentifier, boolean withDatasets)
    {
        return null;
    }

    public List<Plate> listPlates()
    {
        return null;
    }

    public List<FeatureVectorDataset> loadFeatures(
            List<FeatureVectorDatasetReference> datasetReferences, List<String> featureCodes)
    {
        return null;
    }

    public List<FeatureVectorWithDescription> loadFeaturesForDatasetWellReferences(
            List<FeatureVectorDatasetWellReference> wellReferences, List<String> featureCodes)
    {
        return null;
    }

    public List<FeatureVectorWithDescription> loadFeaturesForPlateWells(
            MaterialIdentifier materialIdentifier, List<String> featureCodes)
    {
        return null;
    }

    public List<FeatureVectorWithDescription> loadFeaturesForPlateWells(
            ExperimentIdentifier experimentIdentifier, MaterialIdentifier materialIdentifier,
            List<String> featureCodes)
    {
        return null;
    }

    public List<FeatureVectorDataset> loadFeaturesForPlates(
            List<? extends PlateIdentifier> plateIdentifiers, List<String> featureCodes)
    {
        return null;
    }

    /**
     * Writes nothing to the output stream provider.
     */
    public void loadImages(List<PlateImageReference> imageReferences,
            ScreeningOpenbisServiceFacade.IImageOutputStreamProvider outputStreamProvider) throws IOException
    {

    }

    /**
     * Ignores loadRaw and, like the form above, writes nothing.
     */
    public void loadImages(List<PlateImageReference> imageReferences,
            ScreeningOpenbisServiceFacade.IImageOutputStreamProvider outputStreamProvider, boolean loadRaw)
            throws IOException
    {

    }

    /**
     * The arguments are ignored. Each of the five passes reopens the resource and copies it, so
     * every list entry is a separate array with the same content.
     */
    public List<byte[]> loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions,
            String channel, ImageSize thumbnailSize) throws IOException
    {
    	//@TODO this is just to test  	  	
    	List<byte[]> images = new ArrayList<byte[]>();
    	for(int i=0; i<5;i++){
	    	// The path is absolute from the class-path root. getResourceAsStream returns null when
	    	// the resource is not found.
	    	InputStream is = this.getClass().getResourceAsStream("/ch/torrivo/sybit/imageviewer/test/images.jpg");
	    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    	int c;
	    	// read returns 0 to 255 until -1 at the end. write keeps the low eight bits, so each
	    	// byte is copied unchanged.
	    	while ((c = is.read()) != -1)
	    	{
	    		bo.write((char)c);
	    	}
	    	is.close();
	    	// toByteArray returns a fresh copy, so later passes do not share this array.
	    	images.add(bo.toByteArray());
    	}
        return images;
    }

    /**
     * There is no session to end.
     */
    public void logout()
    {

    }

    /**
     * Does nothing, so parameters saved through OpenBISConnector stay only in the connector's own
     * factory.
     */
    public void saveImageTransformerFactory(List<IDatasetIdentifier> datasetIdentifiers, String channel,
            IImageTransformerFactory factory)
    {

    }

    /**
     * Never calls the handler, so no image reaches it.
     */
    public void loadImages(IDatasetIdentifier datasetIdentifier, List<WellPosition> wellPositions,
            String channel, ImageSize thumbnailSize, IPlateImageHandler imageHandler) throws IOException
    {
    }

}
