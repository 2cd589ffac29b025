/*
 * Pairs an ImageJ image with the plate image reference it belongs to, and keeps what is needed to
 * restore its original display. The constructor chooses by image type. Non-RGB images keep the
 * color model their processor had at construction. RGB images keep a pixel copy made by ImageUtil.
 * An optional second handler can hold a full-size version, and a path can be attached; after
 * construction, fields change only through plain setters.
 */
package ch.torrivo.sybit.imageviewer.data;

import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;

import ij.ImagePlus;

import java.awt.image.ColorModel;

public class ImageHandler
{

    private ImagePlus image;

    private PlateImageReference imageReference;

    private ColorModel originalColorModel;

    private ImagePlus originalImage;

    /**
     * Null until setFullSizeImage is called.
     */
    private ImageHandler fullSizeImage;

    private String path;

    public ImageHandler (ImagePlus image, PlateImageReference plateImageReference)
    {
        this.image = image;
        this.imageReference = plateImageReference;

        // Exactly one of originalColorModel and originalImage is filled here; the other stays null
        // until its setter is called.
        if (image.getType() != ImagePlus.COLOR_RGB)
        {
            this.originalColorModel = image.getProcessor().getColorModel();
        } else
        {
            originalImage = ImageUtil.generateImageCopy(image);
        }

    }

    public ImagePlus getImage()
    {
        return image;
    }

    public void setImage(ImagePlus image)
    {
        this.image = image;
    }

    public PlateImageReference getImageReference()
    {
        return imageReference;
    }

    public void setImageReference(PlateImageReference imageReference)
    {
        this.imageReference = imageReference;
    }

    public ColorModel getOriginalColorModel()
    {
        return originalColorModel;
    }

    public void setOriginalColorModel(ColorModel originalColorModel)
    {
        this.originalColorModel = originalColorModel;
    }

    public void setFullSizeImage(ImageHandler fullSizeImage)
    {
        this.fullSizeImage = fullSizeImage;
    }

    public ImageHandler getFullSizeImage()
    {
        return fullSizeImage;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }


    public ImagePlus getOriginalImage()
    {
        return originalImage;
    }

    public void setOriginalImage(ImagePlus originalImage)
    {
        this.originalImage = originalImage;
    }
}
