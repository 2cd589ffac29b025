/*
 * Exercises LutProcessor.doOperation and restoreOriginalImage on small ImageJ images. On 8- and
 * 16-bit grey images a LUT recolours the display, and none puts back the colour model passed in.
 * On an RGB image, channel -1 gives an 8-bit grey image under the LUT, while a channel from 1 to 3
 * gives an RGB stack showing that slice. An empty LUT name joins the stack back, and
 * restoreOriginalImage rebuilds the RGB image from the copy its ImageHandler keeps.
 */
package ch.torrivo.sybit.imageviewer.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ShortProcessor;

import java.awt.image.ColorModel;

import org.junit.jupiter.api.Test;

/**
 * The branches of LutProcessor that the LUT tab, setupImage and the transformer rest on.
 */
public class LutProcessorTest
{
    private final LutProcessor lutProcessor = new LutProcessor();

    /**
     * A 2 x 2 RGB image filled with 0xc86432: red 200, green 100, blue 50.
     */
    private static ImagePlus rgb()
    {
        ColorProcessor processor = new ColorProcessor(2, 2);
        processor.setColor(0xc86432);
        processor.fill();
        return new ImagePlus("rgb", processor);
    }

    private static int shown(ImagePlus image)
    {
        return image.getBufferedImage().getRGB(0, 0);
    }

    @Test
    public void greyAndSixteenBitImagesTakeTheLutAndNoneGivesTheOriginalColourModelBack()
    {
        ByteProcessor bytes = new ByteProcessor(2, 2);
        bytes.set(255);
        ShortProcessor shorts = new ShortProcessor(2, 2);
        // One pixel at 4000 and the rest 0. resetMinAndMax makes 4000 the top of the display
        // range, so that pixel shows at full brightness.
        shorts.set(0, 0, 4000);
        shorts.resetMinAndMax();
        for (ImagePlus image : new ImagePlus[] {new ImagePlus("8-bit", bytes), new ImagePlus("16-bit", shorts)})
        {
            // The colour model before any LUT, handed to doOperation so that none can put it back.
            ColorModel original = image.getProcessor().getColorModel();
            lutProcessor.doOperation("red", 1, image, original);
            assertEquals(0xffff0000, shown(image), image.getTitle());
            lutProcessor.doOperation("none", 1, image, original);
            assertEquals(0xffffffff, shown(image), image.getTitle());
        }
    }

    @Test
    public void rgbAllChannelsBecomesGreyWithTheLutAndRestoresFromTheCopy()
    {
        ImagePlus image = rgb();
        // The handler is made before the LUT changes the image, so the copy it restores from holds
        // the RGB pixels.
        ImageHandler handler = new ImageHandler(image, null);

        lutProcessor.doOperation("grays", -1, image, null);
        assertEquals(ImagePlus.GRAY8, image.getType());
        assertFalse(image.getStack().isRGB());

        // Runs twice, with the processor replaced by a black one in between. A restore must
        // therefore work again after an earlier restore and after the image changed.
        for (int i = 0; i < 2; i++)
        {
            lutProcessor.restoreOriginalImage(handler);
            assertEquals(ImagePlus.COLOR_RGB, image.getType());
            assertEquals(0xffc86432, shown(image));
            image.setProcessor(new ColorProcessor(2, 2));
        }
    }

    @Test
    public void rgbSingleChannelBecomesAnRGBStackAtThatSliceAndNoLutJoinsItAgain()
    {
        ImagePlus image = rgb();
        ImageHandler handler = new ImageHandler(image, null);

        lutProcessor.doOperation("red", 3, image, null);
        assertTrue(image.getStack().isRGB());
        assertEquals(3, image.getCurrentSlice());
        // Slice 3 is blue, 50 = 0x32, which the red LUT shows as 0x320000.
        assertEquals(0xff320000, shown(image), "blue 50 under red");

        // An empty LUT name on the stack joins the channels back into one RGB image.
        lutProcessor.doOperation("", 3, image, null);
        assertEquals(ImagePlus.COLOR_RGB, image.getType());
        assertEquals(1, image.getStackSize());
        assertEquals(0xffc86432, shown(image));

        lutProcessor.doOperation("red", 2, image, null);
        // restoreOriginalImage also undoes a single-channel stack.
        lutProcessor.restoreOriginalImage(handler);
        assertEquals(ImagePlus.COLOR_RGB, image.getType());
        assertEquals(0xffc86432, shown(image));
    }
}
