package ch.torrivo.sybit.imageviewer.processors;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;
import ch.torrivo.sybit.imageviewer.data.SettingsUtil;

import ij.ImagePlus;
import ij.process.FloatProcessor;
import ij.process.ShortProcessor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Class which provides some utility methods to operate on the images
 */
public class ImageUtil
{
	/**
	 * Returns the image icon for given buffered image, transformed to desired width and height
	 * 
	 * @param currentImage
	 * @param width
	 * @param height
	 * @param observer
	 * @return
	 */
    public static ImageIcon getScaledImageIcon(BufferedImage currentImage, int width, int height, ImageObserver observer)
    {
    	// Scales by drawing into a new image of the requested size and the source's type. Aspect
    	// ratio is not preserved.
    	BufferedImage resultImage = new BufferedImage(width, height, currentImage.getType());
        Graphics2D graphics2D = resultImage.createGraphics();
        graphics2D.drawImage(currentImage, 0, 0, width, height, observer);
        graphics2D.dispose();
        return new ImageIcon(resultImage);
    }
    
	/**
	 * Performs contrast/brightness adjustments on the image
	 * 
	 * @param image
	 * @param imageViewerParameters
	 */
	public static void modifyContrastBrightness(ImagePlus image, ImageViewerParameters imageViewerParameters)
	{
		// The whole-image range is applied first. For RGB, the per-channel ranges are then applied
		// on top, each channel being rebuilt from the snapshot.
		ContrastBrightnessProcessor contrastBrightnessProcessor = new ContrastBrightnessProcessor(
				image.getType(), false, imageViewerParameters);
		// 3 - all channels
		contrastBrightnessProcessor.setMinAndMax(image, imageViewerParameters.getMin(),
				imageViewerParameters.getMax(), 3);
		if (image.getType() == ImagePlus.COLOR_RGB)
		{
			contrastBrightnessProcessor = new ContrastBrightnessProcessor(image.getType(), true,
					imageViewerParameters);
			Map<Integer, MinMaxInChannel> minMaxChannels = imageViewerParameters.getMinMaxInChannels();
			// Images without per-channel values keep only the whole-image range.
			if (minMaxChannels != null)
			{
				for (Integer channel : imageViewerParameters.getMinMaxInChannels().keySet())
				{
					contrastBrightnessProcessor.setMinAndMax(image, 
								    minMaxChannels.get(channel).getMin(), 
								    minMaxChannels.get(channel).getMax(),
								    channel);
				}
			}
		}
	}
	
	/**
	 * Returns the imageplus for given file
	 * 
	 * @param file
	 * @return
	 */
	public static ImagePlus createImagePlus(File file)
	{
		return new ImagePlus(file.getAbsolutePath());
	}
	
	/**
	 * Returns copy of the ImagePlus (useful in case operations on source image are needed, and it should be 
	 * possible to come back to source image
	 * 
	 * @param source
	 * @return
	 */
	public static ImagePlus generateImageCopy(ImagePlus source)
	{
		// The copy is drawn into a new BufferedImage, so its pixels are separate from the
		// source's. The title gets "orig" appended with no separator.
		return new ImagePlus(source.getTitle() + "orig", generateBufferedImageCopy(source.getBufferedImage()));
	}
	
	/**
	 * Returns copy of the buffered image
	 * 
	 * @param source
	 * @return
	 */
	public static BufferedImage generateBufferedImageCopy(BufferedImage source)
	{
		BufferedImage resultImage = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());
        Graphics2D graphics2D = resultImage.createGraphics();
        graphics2D.drawImage(source, 0, 0, source.getWidth(), source.getHeight(), null);
        graphics2D.dispose();
        return resultImage;
	}

	/**
	 * Method is responsible for generating thumbnail with given fixed size in memory. 
	 * Only for local file system.
	 * 
	 * @param imagePath
	 * @return
	 */
	public static ImagePlus createScaledImagePlus(String imagePath)
	{
		ImagePlus originalImage = new ImagePlus(imagePath);
		// Scaling happens only when both width and height exceed the limits. The ratio is the
		// larger integer quotient, rounded up: with limits 100x100, a 450x250 image gives ratios 5
		// and 3, so it becomes 90x50.
		if (originalImage != null && originalImage.getWidth() > SettingsUtil.localSystemThumbnailMaxWidth && originalImage.getHeight() > SettingsUtil.localSystemThumbnailMaxHeight)
		{
			int thumbnailScaleRatio = (originalImage.getWidth() + SettingsUtil.localSystemThumbnailMaxWidth - 1)/SettingsUtil.localSystemThumbnailMaxWidth;
			if ((originalImage.getHeight() + SettingsUtil.localSystemThumbnailMaxHeight - 1)/SettingsUtil.localSystemThumbnailMaxHeight > thumbnailScaleRatio)
				thumbnailScaleRatio = (originalImage.getHeight() + SettingsUtil.localSystemThumbnailMaxHeight - 1)/SettingsUtil.localSystemThumbnailMaxHeight;
			originalImage.setProcessor(originalImage.getProcessor().resize(originalImage.getWidth()/thumbnailScaleRatio, originalImage.getHeight()/thumbnailScaleRatio));
		}
		return originalImage;
	}

	/**
	 * Calculates min and max value for the short image
	 * 
	 * @param imagePlus
	 * @return
	 */
	public static int[] calculateImageMinAndMaxForShortProcessor(ImagePlus imagePlus)
	{
		// An image with no pixels returns {65535, 0}.
		int shortMin = 65535;
		int shortMax = 0;
		int value;
		for (int i = 0; i < imagePlus.getWidth(); i++)
		{
			for (int j = 0; j < imagePlus.getHeight(); j++) 
			{
				value = ((ShortProcessor) imagePlus.getProcessor()).getPixel(i, j);
				if (value < shortMin)
					shortMin = value;
				if (value > shortMax)
					shortMax = value;
			}
		}
		return new int[]{shortMin, shortMax};
	}
	
	/**
	 * Calculates min and max value for the float image,
	 * ignoring infinite values
	 * 
	 * @param imagePlus
	 * @return
	 */
	public static float[] calculateImageMinAndMaxForFloatProcessor(ImagePlus imagePlus)
	{
	    float floatMin, floatMax;
	    float value;
	    floatMin = Float.MAX_VALUE;
    	floatMax = -Float.MAX_VALUE;
	    for (int i = 0; i < imagePlus.getWidth(); i++)
		{
			for (int j = 0; j < imagePlus.getHeight(); j++) 
			{
				value = ((FloatProcessor) imagePlus.getProcessor()).getPixelValue(i, j);
				// Infinite values are skipped, and NaN fails both comparisons, so neither affects
				// the range. If there is no finite value, the result is {Float.MAX_VALUE,
				// -Float.MAX_VALUE}.
				if (!Float.isInfinite(value))
    			{
    				if (value<floatMin) floatMin = value;
    				if (value>floatMax) floatMax = value;
    			}
			}
		}
	    return new float[] {floatMin, floatMax};
	}
}
