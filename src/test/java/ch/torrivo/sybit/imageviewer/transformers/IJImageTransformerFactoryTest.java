/*
 * Checks how the transformer created from a saved IJImageTransformerFactory changes an image,
 * given a LUT name and a display range. The transform helper builds the parameters with slice -1
 * and an empty per-channel range map, creates the transformer and applies it to a one-pixel image.
 */
package ch.torrivo.sybit.imageviewer.transformers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;

import ij.plugin.LutLoader;
import ij.process.ColorProcessor;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * What the screening server does with the factory the viewer saves there.
 */
public class IJImageTransformerFactoryTest
{
    private static BufferedImage transform(BufferedImage image, String lut, double min, double max)
    {
        ImageViewerParameters parameters = new ImageViewerParameters();
        parameters.setLutOperation(lut);
        parameters.setMin(min);
        parameters.setMax(max);
        parameters.setSlice(-1);
        parameters.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());
        return new IJImageTransformerFactory(parameters).createTransformer().transform(image);
    }

    private static BufferedImage grey(int value)
    {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setSample(0, 0, 0, value);
        return image;
    }

    @Test
    public void theTransformerAppliesTheSavedLutAndRange()
    {
        // Full white under the red LUT over the range 0 to 255 becomes opaque pure red.
        assertEquals(0xffff0000, transform(grey(255), "red", 0, 255).getRGB(0, 0));

        // With an empty LUT name, the range 50 to 150 is stretched over 0 to 255: 50 gives 0, 150
        // gives 255, and the midpoint 100 gives 128.
        assertEquals(0, transform(grey(50), "", 50, 150).getRaster().getSample(0, 0, 0));
        assertEquals(128, transform(grey(100), "", 50, 150).getRaster().getSample(0, 0, 0));
        assertEquals(255, transform(grey(150), "", 50, 150).getRaster().getSample(0, 0, 0));

        // For a colour pixel, the expected value is built the way ImageJ would:
        // convertToByte(false) gives the unscaled grey index, and the fire LUT colour at that
        // index must match what the transformer returns.
        BufferedImage rgb = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, 0xc86432);
        int grey = new ColorProcessor(rgb).convertToByte(false).get(0);
        assertEquals(LutLoader.getLut("fire").getRGB(grey), transform(rgb, "fire", 0, 255).getRGB(0, 0));
    }
}
