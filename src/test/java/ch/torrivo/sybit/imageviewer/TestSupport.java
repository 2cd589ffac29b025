/*
 * Writes small images with known pixel values, runs code on the AWT event dispatch thread and
 * searches component trees. Both onEdt forms block the test thread until the work has run, so
 * whatever the test reads afterwards already shows its effect. waitUntil polls through onEdt, so
 * its condition reads Swing state on that thread. find walks the tree depth first and stops at the
 * first match, so a predicate has to single out one component.
 */
package ch.torrivo.sybit.imageviewer;

import static org.junit.jupiter.api.Assertions.fail;

import ch.torrivo.sybit.imageviewer.gui.ImageViewer;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ShortProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Test images, waiting for the event queue and finding components, shared by the GUI tests.
 */
public class TestSupport
{
    /** 8-bit grey, from 0 in the first column to 255 in the last. */
    public static File writeGrey(File file, int width, int height) throws Exception
    {
        return writeGrey(file, width, height, 0, 255);
    }

    /** 8-bit grey, from low in the first column to high in the last. */
    public static File writeGrey(File file, int width, int height, int low, int high) throws Exception
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // A linear ramp with integer division: with width 640, column 320 gets 320 * 255 /
                // 639 = 127, and only the last column reaches high exactly. Width must be at least
                // 2, since width - 1 is the divisor.
                image.getRaster().setSample(x, y, 0, low + x * (high - low) / (width - 1));
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** RGB with red 200, green 100 and blue 50 everywhere. */
    public static File writeRGB(File file, int width, int height) throws Exception
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                image.setRGB(x, y, 0xc86432);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** 16-bit grey TIFF, values 1000 to 3000 across the columns. */
    public static File writeShort(File file, int width, int height)
    {
        ShortProcessor processor = new ShortProcessor(width, height);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // Column 0 holds 1000 and the last column 3000; with width 64, column 32 gets 1000
                // + 64000 / 63 = 2015.
                processor.set(x, y, 1000 + x * 2000 / (width - 1));
            }
        }
        new FileSaver(new ImagePlus("short", processor)).saveAsTiff(file.getPath());
        return file;
    }

    public static void onEdt(Runnable runnable) throws Exception
    {
        EventQueue.invokeAndWait(runnable);
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception
    {
        // A lambda can't assign a local, so the value goes through a list; once invokeAndWait
        // returns normally, it holds exactly one element.
        List<T> result = new ArrayList<T>();
        EventQueue.invokeAndWait(() -> {
            try
            {
                result.add(callable.call());
            } catch (Exception e)
            {
                // A checked exception from the callable is wrapped so the Runnable can throw it;
                // invokeAndWait then passes it on as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get(0);
    }

    /** Waits, letting the event queue run, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception
    {
        // The condition is checked every 50 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            if (onEdt(() -> condition.getAsBoolean()))
            {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting until " + what);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> predicate)
    {
        for (Component component : root.getComponents())
        {
            // A matching component is returned before its own children are searched.
            if (type.isInstance(component) && predicate.test((T) component))
            {
                return (T) component;
            }
            if (component instanceof Container)
            {
                T found = find((Container) component, type, predicate);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public static AbstractButton button(Container root, String text)
    {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    public static boolean showsLabel(Container root, String text)
    {
        return find(root, JLabel.class, l -> text.equals(l.getText())) != null;
    }

    /** The showing window of the given type, or null. */
    public static <T extends Window> T showingWindow(Class<T> type)
    {
        // getWindows also lists hidden and disposed windows, hence the isShowing check.
        for (Window window : Window.getWindows())
        {
            if (type.isInstance(window) && window.isShowing())
            {
                return type.cast(window);
            }
        }
        return null;
    }

    public static void disposeAll() throws Exception
    {
        onEdt(() -> {
            for (Window window : Window.getWindows())
            {
                // A viewer gets finish before dispose, and every window is disposed, so the next
                // test starts with none showing.
                if (window instanceof ImageViewer)
                {
                    ((ImageViewer) window).finish();
                }
                window.dispose();
            }
        });
    }
}
