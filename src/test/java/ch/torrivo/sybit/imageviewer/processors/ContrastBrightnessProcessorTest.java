/*
 * Checks ContrastBrightnessProcessor directly on small ImageJ images. A range set on one channel
 * of an RGB image rescales only that channel, starting from the processor's snapshot. For 16- and
 * 32-bit images the 0..255 range given is mapped onto the image's own value range to set the
 * display range. autoAdjust takes its range from the histogram, skips bins that hold too many
 * pixels, and falls back to the defaults when no bin qualifies.
 */
package ch.torrivo.sybit.imageviewer.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ShortProcessor;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The rules the Contrast/Brightness and Color tabs rest on.
 */
public class ContrastBrightnessProcessorTest
{
    /**
     * Empty LUT name, 0..255 and no channel ranges, the same values Reset All gives in the viewer.
     */
    private static ImageViewerParameters defaults()
    {
        ImageViewerParameters parameters = new ImageViewerParameters();
        parameters.setLutOperation("");
        parameters.setMin(0);
        parameters.setMax(255);
        parameters.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());
        return parameters;
    }

    @Test
    public void aChannelRangeChangesOnlyThatChannelOfRGBPixelsStartingFromTheSnapshot()
    {
        ColorProcessor pixels = new ColorProcessor(1, 1);
        pixels.set(0, 0, 0xc86432);
        ImagePlus image = new ImagePlus("rgb", pixels);
        // The snapshot is taken after the pixel is set, so each later setMinAndMax reads the
        // original 0xc86432 back.
        pixels.snapshot();
        ContrastBrightnessProcessor processor =
                new ContrastBrightnessProcessor(ImagePlus.COLOR_RGB, true, defaults());

        // green 100 in 50..150 maps to 256 * 50 / 100
        processor.setMinAndMax(image, 50, 150, 1);
        // Only green changes, 0x64 to 0x80 = 128; red 0xc8 and blue 0x32 stay.
        assertEquals(0xffc88032, pixels.get(0, 0));
        // again from the snapshot's 100, not from 128: 256 * 100 / 200
        processor.setMinAndMax(image, 0, 200, 1);
        assertEquals(0xffc88032, pixels.get(0, 0));
        // Channel 0 is red: 200 in 0..100 maps to 512. Green keeps its earlier 0x80, so a range on
        // one channel survives a change to another.
        processor.setMinAndMax(image, 0, 100, 0);
        assertEquals(0xffff8032, pixels.get(0, 0), "red 200 is clamped to 255");
        processor.setMinAndMax(image, 150, 50, 2);
        assertEquals(0xffff8032, pixels.get(0, 0), "an inverted range changes nothing");
    }

    @Test
    public void sixteenAndThirtyTwoBitRangesAreMappedFromTheImagesOwnRange()
    {
        ShortProcessor shorts = new ShortProcessor(2, 1);
        shorts.set(0, 0, 1000);
        shorts.set(1, 0, 3000);
        ImagePlus sixteen = new ImagePlus("16-bit", shorts);
        // The pixels span 1000..3000, and 63.75 and 127.5 are a quarter and a half of 255. The
        // display range becomes 1000 + 2000 / 4 = 1500 to 1000 + 2000 / 2 = 2000.
        new ContrastBrightnessProcessor(ImagePlus.GRAY16, false, defaults()).setMinAndMax(sixteen, 63.75, 127.5, 3);
        assertEquals(1500, sixteen.getDisplayRangeMin(), 1e-9);
        assertEquals(2000, sixteen.getDisplayRangeMax(), 1e-9);

        // The infinite value is left out of the image's range, so -1..1 is used: 0 maps to -1 and
        // 127.5 to -1 + 2 / 2 = 0.
        FloatProcessor floats = new FloatProcessor(3, 1, new float[] {-1, 1, Float.POSITIVE_INFINITY});
        ImagePlus thirtyTwo = new ImagePlus("32-bit", floats);
        new ContrastBrightnessProcessor(ImagePlus.GRAY32, false, defaults()).setMinAndMax(thirtyTwo, 0, 127.5, 3);
        assertEquals(-1, thirtyTwo.getDisplayRangeMin(), 1e-6);
        assertEquals(0, thirtyTwo.getDisplayRangeMax(), 1e-6);
    }

    @Test
    public void autoAdjustSkipsCrowdedBinsAndResetsWhenNoBinQualifies()
    {
        // half the pixels 0 (more than a tenth: skipped), the rest 60 to 180, 100 pixels a value
        ByteProcessor pixels = new ByteProcessor(100, 100);
        // x = 50 gives 60 and x = 99 gives 60 + 49 * 120 / 49 = 180. Steps of about 2.4 keep the
        // 50 columns on distinct values.
        for (int x = 50; x < 100; x++)
        {
            for (int y = 0; y < 100; y++)
            {
                pixels.set(x, y, 60 + (x - 50) * 120 / 49);
            }
        }
        ImagePlus image = new ImagePlus("8-bit", pixels);
        ImageViewerParameters parameters = defaults();
        ContrastBrightnessProcessor processor = new ContrastBrightnessProcessor(ImagePlus.GRAY8, false, parameters);

        // true means a range was found; it is written both into the parameters and into the
        // image's display range.
        assertTrue(processor.autoAdjust(image, 3));
        assertEquals(60, parameters.getMin());
        assertEquals(180, parameters.getMax());
        assertEquals(60, image.getDisplayRangeMin());

        // Every pixel of flat is 0, one bin holding all of them, so no bin qualifies. autoAdjust
        // answers false and resets the parameters to 0..255 even though min was set to 20.
        ImagePlus flat = new ImagePlus("flat", new ByteProcessor(10, 10));
        parameters.setMin(20);
        assertFalse(processor.autoAdjust(flat, 3));
        assertEquals(0, parameters.getMin());
        assertEquals(255, parameters.getMax());
    }
}
