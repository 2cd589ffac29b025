/*
 * Drives the LUT tab in a viewer opened on a grey and an RGB image and checks the colours actually
 * drawn. A LUT button recolours a grey image, and pressing it again resets it. A LUT on an RGB
 * image makes it 8-bit and removes the Color tab, and choosing one channel turns it into an RGB
 * stack on that slice. The setting stays with the image across selection changes. Reset restores
 * the RGB image and puts the Color tab back last.
 */
package ch.torrivo.sybit.imageviewer.gui;

import static ch.torrivo.sybit.imageviewer.TestSupport.button;
import static ch.torrivo.sybit.imageviewer.TestSupport.disposeAll;
import static ch.torrivo.sybit.imageviewer.TestSupport.find;
import static ch.torrivo.sybit.imageviewer.TestSupport.onEdt;
import static ch.torrivo.sybit.imageviewer.TestSupport.waitUntil;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeRGB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.ImagePlus;
import ij.plugin.LutLoader;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the LUT tab does, through LutPanel's buttons as the viewer shows them.
 */
public class LutPanelTest
{
    @TempDir
    Path folder;

    @AfterEach
    public void close() throws Exception
    {
        disposeAll();
    }

    /**
     * Colour drawn at the top-left pixel, read through ImageJ's buffered image so the current LUT
     * is applied.
     */
    private static int shown(ImageViewer viewer)
    {
        return viewer.getImageHandler().getImage().getBufferedImage().getRGB(0, 0);
    }

    /**
     * The first LutPanel found in the viewer's component tree.
     */
    private static LutPanel lutPanel(ImageViewer viewer)
    {
        return find(viewer, LutPanel.class, p -> true);
    }

    /**
     * indexOfTab gives -1 when no tab has that title.
     */
    private static boolean hasColorTab(ImageViewer viewer)
    {
        return viewer.getOperationPanel().getOperationTabPanel().indexOfTab("Color") >= 0;
    }

    @Test
    public void lutButtonsRecolourGreyAndRGBImagesAndResetGivesThemBack() throws Throwable
    {
        new File("imageviewer.properties").delete();
        // An all-white 2 x 2 grey image (value 255), so the red LUT shows as pure red.
        writeGrey(folder.resolve("a_grey.png").toFile(), 2, 2, 255, 255);
        writeRGB(folder.resolve("b_rgb.png").toFile(), 2, 2);
        ImageViewer viewer = LocalViewerTest.open(folder, null);
        waitUntil("both images are loaded", () -> viewer.getImages().size() == 2);

        onEdt(() -> button(lutPanel(viewer), "Red").doClick());
        assertEquals(0xffff0000, shown(viewer));
        assertEquals("red", viewer.getImageViewerParameters().getLutOperation());
        onEdt(() -> button(lutPanel(viewer), "Red").doClick());
        assertEquals(0xffffffff, shown(viewer), "clicking the pressed button again resets");

        onEdt(() -> viewer.getImagesList().getList().setSelectedIndex(1));
        assertTrue(hasColorTab(viewer));
        onEdt(() -> button(lutPanel(viewer), "Fire").doClick());
        // A LUT on the RGB image with all channels turns it into 8-bit grey, and the Color tab is
        // removed.
        assertEquals(ImagePlus.GRAY8, viewer.getImageHandler().getImage().getType());
        assertFalse(hasColorTab(viewer));

        // Choosing one channel makes the image a three-slice RGB stack showing that channel, green
        // on slice 2.
        onEdt(() -> find(lutPanel(viewer), JComboBox.class, c -> true).setSelectedItem("Channel Green"));
        assertTrue(viewer.getImageHandler().getImage().getStack().isRGB());
        assertEquals(2, viewer.getImageHandler().getImage().getCurrentSlice());
        // The RGB pixel is 0xc86432, so green is 0x64 = 100 and the fire LUT's entry 100 is
        // expected.
        assertEquals(LutLoader.getLut("fire").getRGB(100), shown(viewer), "green is 100");

        // Selecting another image and then this one again applies its stored settings anew.
        onEdt(() -> viewer.getImagesList().getList().setSelectedIndex(0));
        onEdt(() -> viewer.getImagesList().getList().setSelectedIndex(1));
        assertEquals(LutLoader.getLut("fire").getRGB(100), shown(viewer), "the LUT stays with the image");

        onEdt(() -> button(lutPanel(viewer), "Reset").doClick());
        assertEquals(ImagePlus.COLOR_RGB, viewer.getImageHandler().getImage().getType());
        // Reset gives back the colour 0xc86432 the file holds, and the Color tab returns as the
        // last tab.
        assertEquals(0xffc86432, shown(viewer));
        assertTrue(hasColorTab(viewer));
        JTabbedPane tabs = viewer.getOperationPanel().getOperationTabPanel();
        assertEquals("Color", tabs.getTitleAt(tabs.getTabCount() - 1));
    }
}
