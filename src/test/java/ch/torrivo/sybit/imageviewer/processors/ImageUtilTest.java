/*
 * Checks the thumbnail sizes ImageUtil.createScaledImagePlus gives for grey PNGs written to a
 * temporary folder, through a helper that returns each result as width x height.
 */
package ch.torrivo.sybit.imageviewer.processors;

import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ij.ImagePlus;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The thumbnails of local mode.
 */
public class ImageUtilTest
{
    @TempDir
    Path folder;

    private String size(int width, int height) throws Exception
    {
        String path = writeGrey(folder.resolve(width + "x" + height + ".png").toFile(), width, height).getPath();
        ImagePlus thumbnail = ImageUtil.createScaledImagePlus(path);
        return thumbnail.getWidth() + "x" + thumbnail.getHeight();
    }

    @Test
    public void onlyImagesOverBothLimitsShrinkByTheLargerRatioRoundedUp() throws Exception
    {
        // limits 300 x 150
        assertEquals("300x106", size(900, 320));
        // 900 x 320 shrinks by the larger ratio 3 to 300 x 106, since 320 / 3 = 106.67 truncates.
        // 400 x 500 shrinks by 500 / 150 = 3.33 rounded up to 4, giving 100 x 125. 400 x 100 and
        // 200 x 600 are each over only one limit and keep their size.
        assertEquals("100x125", size(400, 500));
        assertEquals("400x100", size(400, 100));
        assertEquals("200x600", size(200, 600));
    }
}
