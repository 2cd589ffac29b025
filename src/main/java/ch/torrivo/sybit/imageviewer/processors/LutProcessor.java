package ch.torrivo.sybit.imageviewer.processors;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;

import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.LutLoader;
import ij.process.ColorProcessor;
import ij.process.ImageConverter;
import ij.process.ImageProcessor;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

/**
 * Applies the LUT operations of the LUT panel to an image and takes them back.
 */
public class LutProcessor
{
    /**
     * Applies the named LUT ("" or "none" for no LUT) to the image. An RGB image becomes 8-bit grey
     * for all channels (slice -1), or a 3-slice RGB stack showing the given channel (slice 1 to 3).
     * 
     * @param lutOperation
     * @param slice
     * @param image
     * @param originalColorModel
     */
    public void doOperation(String lutOperation, int slice, ImagePlus image, ColorModel originalColorModel)
    {
        if (lutOperation.equals("") || lutOperation.equals("none"))
        {
            // No LUT: the original look comes back. An RGB image stays as it is.
            if (image.getStack().isRGB())
            {
                ImageStack stack = image.getStack();
                ColorProcessor colorProcessor = new ColorProcessor(image.getWidth(), image.getHeight());
                colorProcessor.setRGB((byte[]) stack.getPixels(1), (byte[]) stack.getPixels(2),
                        (byte[]) stack.getPixels(3));
                setRGBProcessor(image, colorProcessor);
            } else if (image.getType() != ImagePlus.COLOR_RGB && originalColorModel instanceof IndexColorModel)
            {
                image.getProcessor().setColorModel(originalColorModel);
            }
            return;
        }

        if (image.getType() == ImagePlus.COLOR_RGB)
        {
            if (slice == -1)
            {
                new ImageConverter(image).convertToGray8();
            } else
            {
                new ImageConverter(image).convertToRGBStack();
            }
        }
        if (slice >= 1 && slice <= image.getStackSize())
        {
            image.setSlice(slice);
        }
        image.getProcessor().setColorModel(LutLoader.getLut(lutOperation));
    }

    /**
     * Gives the handler's image the pixels of its original RGB copy again; the copy stays
     * untouched.
     * 
     * @param imageHandler
     */
    public void restoreOriginalImage(ImageHandler imageHandler)
    {
        setRGBProcessor(imageHandler.getImage(), imageHandler.getOriginalImage().getProcessor().duplicate());
    }

    private void setRGBProcessor(ImagePlus image, ImageProcessor colorProcessor)
    {
        ImageStack stack = new ImageStack(image.getWidth(), image.getHeight());
        stack.addSlice(colorProcessor);
        image.setStack(stack);
    }
}
