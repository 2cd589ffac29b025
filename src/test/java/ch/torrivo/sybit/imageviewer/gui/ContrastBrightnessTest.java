/*
 * Drives the Contrast/Brightness tab of a viewer opened in local mode on a temporary folder. Auto
 * must set the display range of the shown processor and the viewer parameters to the image's value
 * range, and Reset must set them back to 0..255. A signed 16-bit image must leave the parameters
 * at 0..255. Each test deletes imageviewer.properties in the working directory first so no saved
 * settings apply.
 */
package ch.torrivo.sybit.imageviewer.gui;

import static ch.torrivo.sybit.imageviewer.TestSupport.button;
import static ch.torrivo.sybit.imageviewer.TestSupport.disposeAll;
import static ch.torrivo.sybit.imageviewer.TestSupport.find;
import static ch.torrivo.sybit.imageviewer.TestSupport.onEdt;
import static ch.torrivo.sybit.imageviewer.TestSupport.waitUntil;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the Contrast/Brightness tab does, through its Auto and Reset buttons.
 */
public class ContrastBrightnessTest
{
    @TempDir
    Path folder;

    @AfterEach
    public void close() throws Exception
    {
        disposeAll();
    }

    @Test
    public void autoStretchesToTheHistogramAndResetReturnsToTheFullRange() throws Throwable
    {
        new File("imageviewer.properties").delete();
        // Pixel values 50 and 150, the range Auto is expected to find.
        writeGrey(folder.resolve("grey.png").toFile(), 101, 2, 50, 150);
        ImageViewer viewer = LocalViewerTest.open(folder, null);
        waitUntil("the image is loaded", () -> viewer.getImages().size() == 1);
        // The tab is found by its component name, on the event thread where Swing components are
        // read.
        ContrastBrightness tab = onEdt(() -> find(viewer, ContrastBrightness.class, c -> "contrast".equals(c.getName())));
        // Kept across both clicks, so the waits below watch the same processor the tab changes.
        ImageProcessor shown = viewer.getImageHandler().getImage().getProcessor();

        onEdt(() -> button(tab, "Auto").doClick());
        // Polled rather than asserted once, so the check does not run before the click's effect
        // reaches the processor.
        waitUntil("Auto is applied", () -> shown.getMin() == 50);
        assertEquals(150, shown.getMax());
        assertEquals(50, viewer.getImageViewerParameters().getMin());
        assertEquals(150, viewer.getImageViewerParameters().getMax());

        onEdt(() -> button(tab, "Reset").doClick());
        waitUntil("Reset is applied", () -> shown.getMin() == 0);
        assertEquals(255, shown.getMax());
        assertEquals(0, viewer.getImageViewerParameters().getMin());
        assertEquals(255, viewer.getImageViewerParameters().getMax());
    }

    @Test
    public void aCalibratedImageLeavesTheRangeAsItIs() throws Throwable
    {
        new File("imageviewer.properties").delete();
        ImagePlus signed = new ImagePlus("signed", new ShortProcessor(40, 30));
        // A signed 16-bit calibration; for such an image the parameters must stay at the defaults
        // 0..255.
        signed.getCalibration().setSigned16BitCalibration();
        new FileSaver(signed).saveAsTiff(folder.resolve("signed.tif").toString());
        ImageViewer viewer = LocalViewerTest.open(folder, null);
        waitUntil("the image and its tabs are set up", () -> viewer.getImages().size() == 1);
        assertEquals(0, viewer.getImageViewerParameters().getMin());
        assertEquals(255, viewer.getImageViewerParameters().getMax());
    }
}
