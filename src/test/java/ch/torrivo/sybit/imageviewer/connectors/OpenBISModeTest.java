/*
 * Drives ImageViewer in OpenBIS mode over a temporary directory holding one folder per data set,
 * with files named well_channel.png. Each test builds the viewer, waits for the thumbnails to
 * arrive, clicks buttons and menu items on the event dispatch thread, then checks the window, the
 * loaded images and the transformer files written into the data set folders. After each test every
 * window is disposed, so dialogs and viewers from one test are not found by the next.
 */
package ch.torrivo.sybit.imageviewer.connectors;

import static ch.torrivo.sybit.imageviewer.TestSupport.button;
import static ch.torrivo.sybit.imageviewer.TestSupport.disposeAll;
import static ch.torrivo.sybit.imageviewer.TestSupport.onEdt;
import static ch.torrivo.sybit.imageviewer.TestSupport.showingWindow;
import static ch.torrivo.sybit.imageviewer.TestSupport.showsLabel;
import static ch.torrivo.sybit.imageviewer.TestSupport.waitUntil;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeRGB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.gui.ErrorDialog;
import ch.torrivo.sybit.imageviewer.gui.ErrorStackDialog;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OpenBIS mode against the store that stands in for the screening server.
 */
public class OpenBISModeTest
{
    @TempDir
    Path store;

    @AfterEach
    public void close() throws Exception
    {
        disposeAll();
    }

    private ImageViewer open() throws Throwable
    {
        // The data set arguments give three wells in all, DS1 at A1 and B2 and DS2 at A1, which is
        // the count open waits for.
        String[] args = {store.toUri().toString(), "token", "EXP1", "DAPI", "DS1:A1,B2", "DS2:A1"};
        ImageViewer viewer = new ImageViewer(args, SettingsUtil.OpenBIS, "thumbnail");
        onEdt(() -> viewer.setVisible(true));
        viewer.loadImages(null);
        // Images are added asynchronously, so the size is polled instead of read once.
        waitUntil("the three wells arrive", () -> viewer.getImages().size() == 3);
        return viewer;
    }

    @Test
    public void wellsArriveAndSavedSettingsComeBackUntilResetAllIsSaved() throws Throwable
    {
        Files.createDirectories(store.resolve("DS1"));
        Files.createDirectories(store.resolve("DS2"));
        writeGrey(store.resolve("DS1/A1_DAPI.png").toFile(), 640, 480);
        writeRGB(store.resolve("DS1/B2_DAPI.png").toFile(), 64, 48);
        writeGrey(store.resolve("DS2/A1_DAPI.png").toFile(), 64, 48);
        // The GFP file is in a different channel and must not show up among the DAPI wells.
        writeGrey(store.resolve("DS2/A1_GFP.png").toFile(), 64, 48);

        ImageViewer viewer = open();
        assertEquals("ImageViewer: Experiment: EXP1, Channel: DAPI", viewer.getTitle());
        List<String> names = viewer.getImages().stream().map(i -> i.getImageReference().toString())
                .collect(Collectors.toList());
        // Compared as a set because the order in which wells arrive is not fixed.
        assertEquals(Set.of("Data set DS1, well A1, channel DAPI", "Data set DS1, well B2, channel DAPI",
                "Data set DS2, well A1, channel DAPI"), Set.copyOf(names));
        int a1 = names.indexOf("Data set DS1, well A1, channel DAPI");
        // The 640-pixel image comes back at 160 pixels, a quarter of its width.
        assertEquals(160, viewer.getImages().get(a1).getImage().getWidth(), "scaled to fit the thumbnail");
        onEdt(() -> viewer.getImagesList().getList().setSelectedIndex(a1));
        assertTrue(onEdt(() -> showsLabel(viewer, "Data set DS1, well A1, channel DAPI")));

        // Menu 1, item 2 is View > 50%, as the assertion message below states; 640 at 50% gives
        // the panel width of 320.
        onEdt(() -> viewer.getImageViewerMenu().getMenu(1).getItem(2).doClick());
        assertEquals(640, viewer.getImageHandler().getImage().getWidth(), "View > 50% loads the full size");
        assertEquals(320, viewer.getImagePanel().width);

        onEdt(() -> button(viewer, "Red").doClick());
        onEdt(() -> button(viewer, "Save").doClick());
        // Saving writes one transformer file for each data set and channel, here checked for DS2.
        assertTrue(new File(store.toFile(), "DS2/DAPI.transformer").exists());
        viewer.finish();

        ImageViewer restarted = open();
        // The new viewer reads back the LUT saved before the restart.
        assertEquals("red", restarted.getImageViewerParameters().getLutOperation());
        onEdt(() -> button(restarted, "Reset All").doClick());
        onEdt(() -> button(restarted, "Save").doClick());
        // After Reset All the parameters equal the defaults, so Save removes the stored
        // transformers instead of writing them.
        assertFalse(new File(store.toFile(), "DS1/DAPI.transformer").exists());
        assertFalse(new File(store.toFile(), "DS2/DAPI.transformer").exists());

        // an image the server no longer gives at full size falls back to its thumbnail, usable
        for (String well : List.of("DS1/A1_DAPI.png", "DS1/B2_DAPI.png", "DS2/A1_DAPI.png"))
        {
            Files.delete(store.resolve(well));
        }
        // With the full-size files deleted, the 50% view can't load them, and the viewer has to
        // keep its thumbnail scale and stay enabled.
        onEdt(() -> restarted.getImageViewerMenu().getMenu(1).getItem(2).doClick());
        assertEquals("thumbnail", restarted.getImageScale());
        assertTrue(restarted.isEnabled());
    }

    @Test
    public void aMissingStoreOrTooFewArgumentsShowTheErrorDialogWithItsDetails() throws Throwable
    {
        // One argument set points at a directory that doesn't exist, the other has only three
        // arguments; both must end in the initialization error dialog.
        for (String[] args : new String[][] {{store.resolve("none").toString(), "token", "EXP1", "DAPI", "DS1:A1"},
                {store.toString(), "token", "EXP1"}})
        {
            ImageViewer.main(args);
            ErrorDialog dialog = onEdt(() -> showingWindow(ErrorDialog.class));
            assertEquals("Error during initialization", dialog.getTitle());
            onEdt(() -> button(dialog, "Details").doClick());
            assertTrue(onEdt(() -> showingWindow(ErrorStackDialog.class)) != null);
            // Windows are closed between the two rounds, so showingWindow finds the new dialog
            // rather than the previous one.
            disposeAll();
        }
    }
}
