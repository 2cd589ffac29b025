/*
 * Runs the viewer in local mode end to end. Each test writes images into a temporary folder, opens
 * an ImageViewer on it with the -i argument, and checks on the Swing event thread what the list,
 * image label, menus, buttons and dialogs show. imageviewer.properties in the working directory is
 * deleted before each test and every window is disposed after, so no test sees another's settings
 * or windows. open is also used by the other GUI tests. The last test checks the count ListFiles
 * prints.
 */
package ch.torrivo.sybit.imageviewer.gui;

import static ch.torrivo.sybit.imageviewer.TestSupport.button;
import static ch.torrivo.sybit.imageviewer.TestSupport.disposeAll;
import static ch.torrivo.sybit.imageviewer.TestSupport.find;
import static ch.torrivo.sybit.imageviewer.TestSupport.onEdt;
import static ch.torrivo.sybit.imageviewer.TestSupport.showingWindow;
import static ch.torrivo.sybit.imageviewer.TestSupport.showsLabel;
import static ch.torrivo.sybit.imageviewer.TestSupport.waitUntil;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeGrey;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeRGB;
import static ch.torrivo.sybit.imageviewer.TestSupport.writeShort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.test.ListFiles;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ByteProcessor;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the viewer does in local mode, run through ImageViewer as main and the daemon join it.
 */
public class LocalViewerTest
{
    @TempDir
    Path folder;

    @BeforeEach
    public void noSavedSettings()
    {
        new File("imageviewer.properties").delete();
    }

    @AfterEach
    public void close() throws Exception
    {
        disposeAll();
    }

    /**
     * Builds the viewer with the thumbnail argument, shows it on the event thread, then starts
     * loading with filter (null for none). Loading goes on after this returns, so callers wait for
     * the images to arrive.
     */
    static ImageViewer open(Path folder, String filter) throws Throwable
    {
        ImageViewer viewer = new ImageViewer(new String[] {"-i", folder.toString()}, SettingsUtil.LocalSystem,
                "thumbnail");
        onEdt(() -> viewer.setVisible(true));
        viewer.loadImages(filter);
        return viewer;
    }

    /**
     * Paths of the loaded images in list order, for comparing with the files written.
     */
    static List<String> paths(ImageViewer viewer)
    {
        return viewer.getImages().stream().map(ImageHandler::getPath).collect(Collectors.toList());
    }

    @Test
    public void folderShowsItsImagesInNameOrderAndSelectionSwitchesThem() throws Throwable
    {
        File rgb = writeRGB(folder.resolve("a_rgb.png").toFile(), 40, 30);
        File grey = writeGrey(folder.resolve("b_grey.png").toFile(), 40, 30);
        File tiff = writeShort(folder.resolve("c_short.tif").toFile(), 40, 30);
        // A non-image file in the folder, which the list must leave out.
        Files.writeString(folder.resolve("notes.txt"), "not an image");

        ImageViewer viewer = open(folder, null);
        waitUntil("three images are loaded", () -> viewer.getImages().size() == 3);

        // The order follows the file names a, b, c, and the first image is current and labelled.
        assertEquals(List.of(rgb.getPath(), grey.getPath(), tiff.getPath()), paths(viewer));
        assertEquals(0, viewer.getCurrentImageId());
        assertTrue(onEdt(() -> showsLabel(viewer, rgb.getPath())));

        // Selecting a row switches both the current image id and the label to that image.
        onEdt(() -> viewer.getImagesList().getList().setSelectedIndex(2));
        assertEquals(2, viewer.getCurrentImageId());
        assertTrue(onEdt(() -> showsLabel(viewer, tiff.getPath())));
    }

    @Test
    public void filterKeepsMatchingNamesAndAnEmptyResultSaysSo() throws Throwable
    {
        writeRGB(folder.resolve("a_rgb.png").toFile(), 40, 30);
        // Upper-case GREY against the filter grey shows that matching ignores case.
        File grey = writeGrey(folder.resolve("b_GREY.png").toFile(), 40, 30);

        ImageViewer filtered = open(folder, "grey");
        waitUntil("the matching image is loaded", () -> filtered.getImages().size() == 1);
        assertEquals(List.of(grey.getPath()), paths(filtered));

        // A filter that matches nothing leaves the list empty and shows the message instead of an
        // image.
        ImageViewer none = open(folder, "nothing");
        waitUntil("the message is shown", () -> showsLabel(none, "No images found in specified path"));
        assertTrue(none.getImages().isEmpty());
    }

    @Test
    public void stopLoadingLeavesTheRestOfAFolderUnloaded() throws Throwable
    {
        // Many files, so loading is still running when stopLoading is called right after open.
        for (int i = 0; i < 300; i++)
        {
            writeGrey(folder.resolve(i + ".png").toFile(), 40, 30);
        }
        ImageViewer viewer = open(folder, null);
        viewer.stopLoading();
        // Gives a loader that ignored the stop time to go on; fewer than 300 images then means
        // loading stopped early.
        Thread.sleep(3000);
        assertTrue(onEdt(() -> viewer.getImages().size()) < 300);
    }

    @Test
    public void viewFiftyPercentShowsTheFullSizeImageHalvedAndThumbnailGoesBack() throws Throwable
    {
        // Over both thumbnail limits of 300 x 150: 900 / 300 = 3 and 320 / 150 = 2.13 rounded up
        // to 3.
        writeGrey(folder.resolve("wide.png").toFile(), 900, 320);
        ImageViewer viewer = open(folder, null);
        waitUntil("the image is loaded", () -> viewer.getImages().size() == 1);
        // the thumbnail shrinks by the larger whole ratio, 3
        assertEquals(300, viewer.getImagePanel().width);

        // The second menu's third item; its first item, clicked below, goes back to the thumbnail.
        JMenuItem fifty = viewer.getImageViewerMenu().getMenu(1).getItem(2);
        assertEquals("50%", fifty.getText());
        onEdt(() -> fifty.doClick());
        // 50% works on the full-size image, 900 wide, and the panel shows it halved at 450.
        assertEquals(900, viewer.getImageHandler().getImage().getWidth());
        assertEquals(450, viewer.getImagePanel().width);

        onEdt(() -> viewer.getImageViewerMenu().getMenu(1).getItem(0).doClick());
        assertEquals(300, viewer.getImagePanel().width);
    }

    @Test
    public void saveResetAllRevertAllAndTheQuestionOnLeaving() throws Throwable
    {
        writeGrey(folder.resolve("grey.png").toFile(), 40, 30);
        // a range of its own for the green channel, kept by every save
        Files.writeString(Path.of("imageviewer.properties"), "min2=10\nmax2=200\n");
        ImageViewer viewer = open(folder, null);
        waitUntil("the image is loaded", () -> viewer.getImages().size() == 1);

        // The Red LUT button, then Save, which writes imageviewer.properties in the working
        // directory.
        onEdt(() -> button(viewer, "Red").doClick());
        onEdt(() -> button(viewer, "Save").doClick());
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("imageviewer.properties"))
        {
            saved.load(in);
        }
        assertEquals("red", saved.getProperty("lut"));
        // The green range from the file comes back written as a double, 10.0, so Save keeps keys
        // it did not change.
        assertEquals("10.0", saved.getProperty("min2"));
        assertFalse(asksOnLeaving(viewer), "nothing changed since Save");

        // A second viewer on the same folder reads the saved file, so the red LUT applies from the
        // start. The pixel at (39, 0) shows full red under it, and full white once the LUT is
        // reset.
        ImageViewer restarted = open(folder, null);
        waitUntil("the image is loaded", () -> restarted.getImages().size() == 1);
        assertEquals("red", restarted.getImageViewerParameters().getLutOperation());
        assertEquals(0xffff0000, restarted.getImageHandler().getImage().getBufferedImage().getRGB(39, 0));

        // Reset All gives the defaults: empty LUT name, 0..255 and slice 1.
        onEdt(() -> button(restarted, "Reset All").doClick());
        assertEquals("", restarted.getImageViewerParameters().getLutOperation());
        assertEquals(0, restarted.getImageViewerParameters().getMin());
        assertEquals(255, restarted.getImageViewerParameters().getMax());
        assertEquals(1, restarted.getImageViewerParameters().getSlice());
        assertEquals(0xffffffff, restarted.getImageHandler().getImage().getBufferedImage().getRGB(39, 0));
        assertTrue(asksOnLeaving(restarted), "Reset All changed the settings");

        // Revert All returns to the saved settings, the red LUT.
        onEdt(() -> button(restarted, "Revert All").doClick());
        assertEquals("red", restarted.getImageViewerParameters().getLutOperation());
        assertFalse(asksOnLeaving(restarted), "Revert All went back to the saved settings");
    }

    /** Runs the check made on leaving and tells whether it asked; a question is closed unanswered. */
    private boolean asksOnLeaving(ImageViewer viewer) throws Exception
    {
        // Queued rather than run through onEdt, so a modal question leaves the test thread free to
        // look for it and close it.
        EventQueue.invokeLater(viewer::checkBeforeExit);
        if (onEdt(() -> showingWindow(JDialog.class)) == null)
        {
            return false;
        }
        onEdt(() -> showingWindow(JDialog.class).dispose());
        return true;
    }

    @Test
    public void fileAddOffersImagesAndFoldersAndAddsAChosenFolderInOrder() throws Throwable
    {
        File rgb = writeRGB(folder.resolve("a.png").toFile(), 40, 30);
        File tiff = writeShort(folder.resolve("b.TIF").toFile(), 40, 30);
        File text = Files.writeString(folder.resolve("c.txt"), "not an image").toFile();
        // a file that can't be read and a stack over the thumbnail limits that can't be scaled are
        // reported, and the rest still come
        Files.writeString(folder.resolve("aa.png"), "not an image");
        // Two slices of 400 x 300, over both thumbnail limits, as the comment above describes.
        ImageStack stack = new ImageStack(400, 300);
        stack.addSlice(new ByteProcessor(400, 300));
        stack.addSlice(new ByteProcessor(400, 300));
        new FileSaver(new ImagePlus("stack", stack)).saveAsTiffStack(folder.resolve("ab.tif").toString());
        // No -i argument, so the viewer starts empty and images come only through Add.
        ImageViewer viewer = new ImageViewer(new String[0], SettingsUtil.LocalSystem, "thumbnail");

        JMenuItem add = viewer.getImageViewerMenu().getMenu(0).getItem(0);
        assertEquals("Add", add.getText());
        // Queued because the chooser is modal; the test waits for its dialog to appear instead.
        EventQueue.invokeLater(add::doClick);
        waitUntil("the chooser opens", () -> showingWindow(JDialog.class) != null);
        JFileChooser chooser = onEdt(() -> find(showingWindow(JDialog.class), JFileChooser.class, c -> true));

        // Only the chooser's own filter is offered. It passes folders and image files, the
        // upper-case .TIF included, and rejects the text file.
        assertFalse(chooser.isAcceptAllFileFilterUsed());
        assertTrue(chooser.getFileFilter().accept(folder.toFile()));
        assertTrue(chooser.getFileFilter().accept(tiff));
        assertFalse(chooser.getFileFilter().accept(text));

        // Approving the folder adds a.png and b.TIF in name order; aa.png and ab.tif fail and are
        // reported in an ErrorDialog.
        onEdt(() -> {
            chooser.setSelectedFile(folder.toFile());
            chooser.approveSelection();
        });
        waitUntil("both images are added", () -> viewer.getImages().size() == 2);
        assertEquals(List.of(rgb.getPath(), tiff.getPath()), paths(viewer));
        // The last added image, index 1, becomes current, and the viewer is left enabled.
        assertEquals(1, viewer.getCurrentImageId());
        assertTrue(viewer.isEnabled());
        assertTrue(onEdt(() -> showingWindow(ErrorDialog.class)) != null);
    }

    @Test
    public void aboutNamesTheVersion() throws Throwable
    {
        ImageViewer viewer = new ImageViewer(new String[0], SettingsUtil.LocalSystem, "thumbnail");
        // The third menu's first item opens the about box, whose message must contain the version
        // as (v followed by SettingsUtil.version and a closing bracket.
        JMenuItem about = viewer.getImageViewerMenu().getMenu(2).getItem(0);
        EventQueue.invokeLater(about::doClick);
        waitUntil("the about box opens", () -> showingWindow(JDialog.class) != null);
        JOptionPane pane = onEdt(() -> find(showingWindow(JDialog.class), JOptionPane.class, p -> true));
        assertTrue(pane.getMessage().toString().contains("(v" + SettingsUtil.version + ")"));
    }

    @Test
    public void listFilesCountsNamesContainingTheText() throws Exception
    {
        Files.writeString(folder.resolve("Plate_A.txt"), "");
        Files.writeString(folder.resolve("plate_b.png"), "");
        Files.writeString(folder.resolve("other.png"), "");
        // System.out is swapped for a buffer so the tool's printout can be compared. The finally
        // block restores it even if the tool throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            ListFiles.main(new String[] {folder.toString(), "PLATE"});
        } finally
        {
            System.setOut(out);
        }
        // PLATE matches Plate_A.txt and plate_b.png whatever their case and extension, but not
        // other.png, so the count is 2. Carriage returns are stripped so the check holds with
        // either line ending.
        assertEquals("2\nFinished\n", printed.toString().replace("\r", ""));
    }
}
