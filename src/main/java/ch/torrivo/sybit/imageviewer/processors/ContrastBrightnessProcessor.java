package ch.torrivo.sybit.imageviewer.processors;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;

import ij.ImagePlus;
import ij.measure.Calibration;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.process.ShortProcessor;

import java.util.Map;

/**
 * Utility class to adjust contrast and brightness
 */
public class ContrastBrightnessProcessor
{
    /**
     * Object with min/max values. Values are set for the whole image
     */
    private ImageViewerParameters imageViewerParameters;

    /**
     * Default minimum value for black and white contrast adjustment
     */
    private double defaultMin;

    /**
     * Default maximum value for black and white contrast adjustment
     */
    private double defaultMax;

    /**
     * Map with min/max values set for particular color channels (RED - 0; GREEN - 1; BLUE - 2)
     */
    private Map<Integer, MinMaxInChannel> minMaxInChannels;

    /**
     * Threshold value for automatically adjusting contrast/brightness
     */
    private int autoThreshold;

    /**
     * Defines if processed image is a RGB image
     */
    private boolean RGBImage;

    /**
     * Defines that processing operation should be applied to all channels (RGB)
     */
    private int ALL_CHANNELS = 3;

    /**
     * Default value of autoThreshold (used if no autoThreshold earlier)
     */
    private int AUTO_THRESHOLD = 5000;

    /**
     * Initializes fields; default min and max are set to 0 and 255
     * 
     * @param type
     * @param balance
     * @param imageViewerParameters
     */
    public ContrastBrightnessProcessor(int type, boolean balance, ImageViewerParameters imageViewerParameters)
    {
        // Only the type is used, and it fixes whether the RGB logic applies. minMaxInChannels
        // stays null until setMinMaxInChannels is called, so the channel getters and setters need
        // it set first.
        this.imageViewerParameters = imageViewerParameters;
        this.RGBImage = type == ImagePlus.COLOR_RGB;
        this.defaultMin = 0;
        this.defaultMax = 255;
    }

    /**
     * @return the minMaxInChannels
     */
    public Map<Integer, MinMaxInChannel> getMinMaxInChannels()
    {
        return minMaxInChannels;
    }

    /**
     * @param minMaxInChannels the minMaxInChannels to set
     */
    public void setMinMaxInChannels(Map<Integer, MinMaxInChannel> minMaxInChannels)
    {
        this.minMaxInChannels = minMaxInChannels;
    }

    /**
     * @return the rGBImage
     */
    public boolean isRGBImage()
    {
        return RGBImage;
    }

    /**
     * @param rGBImage the rGBImage to set
     */
    public void setRGBImage(boolean rGBImage)
    {
        RGBImage = rGBImage;
    }

    /**
     * Gets minimum value if there is a particular value set for channel (then it is returned) If not (for example for
     * bw), current min is returned
     * 
     * @param channels
     * @return
     */
    public double getMin(int channels)
    {
        // A channel without its own entry falls back to the whole-image value.
        if (minMaxInChannels.containsKey(channels))
        {
            return minMaxInChannels.get(channels).getMin();
        }
        else
        {
            return imageViewerParameters.getMin();
        }
    }

    /**
     * Sets minimum value for all channels (ALL_CHANNELS) or particular channel
     * 
     * @param min
     * @param channels
     */
    public void setMin(double min, int channels)
    {
        if (channels == ALL_CHANNELS)
        {
            this.imageViewerParameters.setMin(min);
        }
        else
        {
            // A channel's first min is paired with the current whole-image max, so the channel
            // starts from the global range.
            if (!minMaxInChannels.containsKey(channels))
            {
                minMaxInChannels.put(channels, new MinMaxInChannel(min, imageViewerParameters.getMax()));
            }
            else
            {
                minMaxInChannels.get(channels).setMin(min);
            }
        }
    }

    /**
     * Gets max calue if there is a particular value set for channel (then it is returned) If not (for example for bw),
     * current max is returned
     * 
     * @param channels
     * @return
     */
    public double getMax(int channels)
    {
        if (minMaxInChannels.containsKey(channels))
        {
            return minMaxInChannels.get(channels).getMax();
        }
        else
        {
            return imageViewerParameters.getMax();
        }
    }

    /**
     * Sets maximum value for all channels (ALL_CHANNELS) or particular channel
     * 
     * @param max
     * @param channels
     */
    public void setMax(double max, int channels)
    {
        if (channels == ALL_CHANNELS)
        {
            this.imageViewerParameters.setMax(max);
        }
        else
        {
            if (!minMaxInChannels.containsKey(channels))
            {
                // As in setMin, a new channel entry takes the current whole-image min.
                minMaxInChannels.put(channels, new MinMaxInChannel(imageViewerParameters.getMin(), max));
            }
            else
            {
                minMaxInChannels.get(channels).setMax(max);
            }
        }
    }

    /**
     * @return the defaultMin
     */
    public double getDefaultMin()
    {
        return defaultMin;
    }

    /**
     * @param defaultMin the defaultMin to set
     */
    public void setDefaultMin(double defaultMin)
    {
        this.defaultMin = defaultMin;
    }

    /**
     * @return the defaultMax
     */
    public double getDefaultMax()
    {
        return defaultMax;
    }

    /**
     * @param defaultMax the defaultMax to set
     */
    public void setDefaultMax(double defaultMax)
    {
        this.defaultMax = defaultMax;
    }

    /**
     * For given image calculates the minimum and maximum value Depending on image type algorithm differs Sets values in
     * lower and upper bounds
     * 
     * @param imagePlus
     * @param channels
     * @return
     */
    public boolean autoAdjust(ImagePlus imagePlus, int channels)
    {
        if (RGBImage)
        {
            // For RGB the snapshot is restored first, so statistics come from the original pixels
            // and not from an earlier adjustment.
            imagePlus.getProcessor().reset();
        }

        ImageStatistics stats;
        int threshold = AUTO_THRESHOLD;
        Calibration cal = imagePlus.getCalibration();
        // Calibration is removed while statistics are computed so the histogram covers raw pixel
        // values. It is put back right after.
        imagePlus.setCalibration(null);
        stats = imagePlus.getStatistics();
        imagePlus.setCalibration(cal);
        // In both scans, bins holding more than a tenth of all pixels (such as a large uniform
        // background) count as empty.
        int limit = stats.pixelCount / 10;
        int[] histogram = stats.histogram;
        // Each repeated call halves autoThreshold, which raises the per-bin threshold and narrows
        // the range: 5000, 2500, 1250, ... 19, 9, then back to 5000. reset() sets it to 0, so the
        // next call starts at 5000.
        if (autoThreshold < 10)
        {
            autoThreshold = threshold;
        }
        else
        {
            autoThreshold /= 2;
        }
        // With 1,000,000 pixels the first call needs a bin above 200 pixels, and the second a bin
        // above 400.
        threshold = stats.pixelCount / autoThreshold;
        int i = -1;
        boolean found = false;
        int count;
        // Scans up from bin 0 for the first qualifying bin, stopping at 255 if none qualifies.
        do
        {
            i++;
            count = histogram[i];
            if (count > limit)
            {
                count = 0;
            }
            found = count > threshold;
        }
        while ( !found && i < 255);
        int hmin = i;
        i = 256;
        // Scans down from bin 255, stopping at 0. If no bin qualifies, hmin is 255 and hmax is 0,
        // which leads to reset.
        do
        {
            i--;
            count = histogram[i];
            if (count > limit)
            {
                count = 0;
            }
            found = count > threshold;
        }
        while ( !found && i > 0);
        int hmax = i;
        if (hmax >= hmin)
        {
            // Converts bin indices back to pixel values.
            double calculatedMin = stats.histMin + hmin * stats.binSize;
            double calculatedMax = stats.histMin + hmax * stats.binSize;
            // A single-bin range falls back to the full statistics range.
            if (calculatedMax == calculatedMin)
            {
                calculatedMin = stats.min;
                calculatedMax = stats.max;
            }

            // Stored min/max for 32-bit images are on a 0..255 scale relative to the image's own
            // finite pixel range. setMinAndMax maps them back.
            if (imagePlus.getType() == ImagePlus.GRAY32)
            {
                float[] calculatedMinAndMax = ImageUtil.calculateImageMinAndMaxForFloatProcessor(imagePlus);
                float floatMin = calculatedMinAndMax[0];
                float floatMax = calculatedMinAndMax[1];

                calculatedMin = (calculatedMin - floatMin) * 255 / (floatMax - floatMin);
                calculatedMax = (calculatedMax - floatMin) * 255 / (floatMax - floatMin);
            }

            // Same scaling for 16-bit images. For example, with pixels 1000..3000, a value of 1500
            // becomes 500 * 255 / 2000 = 63.75.
            if (imagePlus.getType() == ImagePlus.GRAY16)
            {
                int[] calculatedMinAndMax = ImageUtil.calculateImageMinAndMaxForShortProcessor(imagePlus);
                int shortMin = calculatedMinAndMax[0];
                int shortMax = calculatedMinAndMax[1];

                calculatedMin = (calculatedMin - shortMin) * 255 / (shortMax - shortMin);
                calculatedMax = (calculatedMax - shortMin) * 255 / (shortMax - shortMin);
            }

            this.imageViewerParameters.setMin(calculatedMin);
            this.imageViewerParameters.setMax(calculatedMax);

            // Parameters are stored before the range is applied, so the stored values and the
            // display match.
            setMinAndMax(imagePlus, calculatedMin, calculatedMax, channels);
            return true;
        }
        else
        {
            reset(imagePlus, channels);
            return false;
        }
    }

    /**
     * Sets the minimum and maximum values in the given color channel or for image in full range of values. If the
     * image is color (RGB) and a single channel is given, the operation is done per channel
     * 
     * @param imagePlus - image to work on
     * @param min - minimum value
     * @param max - maximum value
     * @param channels - red/green/blue channel/ all
     */
    public void setMinAndMax(ImagePlus imagePlus, double min, double max, int channels)
    {
        if (channels != ALL_CHANNELS && imagePlus.getType() == ImagePlus.COLOR_RGB)
        {
            // An inverted range leaves the pixels untouched.
            if (max < min)
            {
                return;
            }

            int min2 = (int) min;

            // Per-channel LUT scaled to 0..255 and clamped. With min 50 and max 150, input 100
            // maps to 256 * 50 / 100 = 128; inputs up to 50 give 0, and inputs from 150 up give
            // 255.
            int[] lut = new int[256];
            for (int i = 0; i < 256; i++)
            {
                int v = i - min2;
                v = (int) (256.0 * v / (max - min));
                if (v < 0)
                {
                    v = 0;
                }
                if (v > 255)
                {
                    v = 255;
                }
                lut[i] = v;
            }

            // The adjusted channel is read from the snapshot so repeated calls do not compound.
            // The other two channels come from the current pixels, keeping earlier adjustments to
            // them. A snapshot must exist.
            int[] pixels = (int[]) imagePlus.getProcessor().getPixels();
            int[] originalPixels = (int[]) imagePlus.getProcessor().getSnapshotPixels();

            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = 0; i < pixels.length; i++)
            {
                int c = pixels[i];

                if (channels == 0)
                {
                    r = lut[ (originalPixels[i] & 0xff0000) >> 16];
                    g = (c & 0xff00) >> 8;
                    b = c & 0xff;
                }
                else if (channels == 1)
                {
                    r = (c & 0xff0000) >> 16;
                    g = lut[ (originalPixels[i] & 0xff00) >> 8];
                    b = c & 0xff;
                }
                else if (channels == 2)
                {
                    r = (c & 0xff0000) >> 16;
                    g = (c & 0xff00) >> 8;
                    b = lut[ (originalPixels[i] & 0xff)];
                }

                // Alpha is always set to opaque.
                pixels[i] = 0xff000000 + (r << 16) + (g << 8) + b;
            }
        }
        else
        {
            double min2 = min;
            double max2 = max;

            if (imagePlus.getType() == ImagePlus.GRAY16)
            {
                // recalculate by using all possible values
                int[] calculatedMinAndMax = ImageUtil.calculateImageMinAndMaxForShortProcessor(imagePlus);
                int shortMin = calculatedMinAndMax[0];
                int shortMax = calculatedMinAndMax[1];

                // Maps the 0..255 value back to the image's pixel range: 63.75 with range
                // 1000..3000 gives 1500. The lower bound is not allowed below 0.
                min2 = min * (shortMax - shortMin) / 255.0 + shortMin;
                if (min2 < 0)
                {
                    min2 = 0;
                }
                max2 = max * (shortMax - shortMin) / 255.0 + shortMin;

                imagePlus.setDisplayRange(min2, max2);
            }
            else if (imagePlus.getType() == ImagePlus.GRAY32)
            {
                float[] calculatedMinAndMax = ImageUtil.calculateImageMinAndMaxForFloatProcessor(imagePlus);
                float floatMin = calculatedMinAndMax[0];
                float floatMax = calculatedMinAndMax[1];

                min2 = min * (floatMax - floatMin) / 255.0 + floatMin;
                max2 = max * (floatMax - floatMin) / 255.0 + floatMin;

                imagePlus.setDisplayRange(min2, max2);
            }
            else
            {
                // 8-bit images, and RGB images with all channels, use the values directly.
                imagePlus.setDisplayRange(min2, max2);
            }
        }
    }

    /**
     * Resets contrast/brightness values for the given color channel or all channels (rgb images are reset to the
     * original pixels only if processing all channels). Short and float images get their display range reset
     * 
     * @param imagePlus
     * @param channels - red/green/blue channel/ all
     */
    public void reset(ImagePlus imagePlus, int channels)
    {
        // if rgb and processing all channels - reset
        if (RGBImage && channels == ALL_CHANNELS)
        {
            // Only a full reset restores the original RGB pixels.
            imagePlus.getProcessor().reset();
        }

        if ( (imagePlus.getProcessor() instanceof ShortProcessor)
                || (imagePlus.getProcessor() instanceof FloatProcessor))
        {
            imagePlus.resetDisplayRange();
        }

        if (channels == ALL_CHANNELS)
        {
            imageViewerParameters.setMin(defaultMin);
            imageViewerParameters.setMax(defaultMax);
            setMinAndMax(imagePlus, imageViewerParameters.getMin(), imageViewerParameters.getMax(), channels);
        }
        else
        {
            // Reapplies the whole-image range to this channel from the snapshot, then drops the
            // channel's override so getMin/getMax fall back to the global values.
            setMinAndMax(imagePlus, imageViewerParameters.getMin(), imageViewerParameters.getMax(), channels);
            minMaxInChannels.remove(channels);
        }
        autoThreshold = 0;
    }

    /**
     * Sets threshold for the image
     * 
     * @param imagePlus
     */
    public void setThreshold(ImagePlus imagePlus)
    {
        if ( ! (imagePlus.getProcessor() instanceof ByteProcessor))
        {
            return;
        }

        // Only 8-bit images are thresholded. With an inverted LUT the threshold covers max..255,
        // otherwise 0..max. NO_LUT_UPDATE leaves the displayed LUT unchanged.
        if (imagePlus.getProcessor().isInvertedLut())
        {
            imagePlus.getProcessor().setThreshold(imageViewerParameters.getMax(), 255.0, ImageProcessor.NO_LUT_UPDATE);
        }
        else
        {
            imagePlus.getProcessor().setThreshold(0.0, imageViewerParameters.getMax(), ImageProcessor.NO_LUT_UPDATE);
        }
    }

    /**
     * Does masking operation for the image
     * 
     * @param imagePlus
     */
    public void doMasking(ImagePlus imagePlus)
    {
        ImageProcessor mask = imagePlus.getMask();
        // Without a mask, nothing is restored.
        if (mask != null)
        {
            imagePlus.getProcessor().reset(mask);
        }
    }
}
