/*
 * Works on imageviewer.properties in the working directory, which is deleted before each test, so
 * every test starts without a file. The connector is built with null for both arguments, and only
 * its getParameters and save are used here.
 */
package ch.torrivo.sybit.imageviewer.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * imageviewer.properties as the local connector reads and writes it.
 */
public class LocalSystemConnectorTest
{
    private final LocalSystemConnector connector = new LocalSystemConnector(null, null);

    @BeforeEach
    public void noFile()
    {
        new File("imageviewer.properties").delete();
    }

    @Test
    public void aNewFileGivesTheDefaults() throws Throwable
    {
        ImageViewerParameters parameters = connector.getParameters();
        // Reading with no file present writes one holding the defaults.
        assertTrue(new File("imageviewer.properties").exists());
        assertEquals("", parameters.getLutOperation());
        assertEquals(0, parameters.getMin());
        assertEquals(255, parameters.getMax());
        assertEquals(1, parameters.getSlice());
        assertTrue(parameters.getMinMaxInChannels().isEmpty());
    }

    @Test
    public void savedSettingsReadBackWithChannelKeysOneBasedAndOldChannelsDropped() throws Throwable
    {
        ImageViewerParameters first = connector.getParameters();
        // Map keys are zero-based, but the file keys are one-based: key 0 is written as min1 and
        // key 2 as max3.
        first.setMinMaxInChannels(Map.of(0, new MinMaxInChannel(1, 2), 2, new MinMaxInChannel(3, 4)));
        connector.save(first);
        String text = Files.readString(Path.of("imageviewer.properties"));
        assertTrue(text.contains("min1=1.0") && text.contains("max3=4.0"), text);

        ImageViewerParameters second = connector.getParameters();
        second.setLutOperation("fire");
        second.setMin(10.5);
        second.setMax(200);
        second.setSlice(-1);
        // This save holds only key 1, so the read below shows that the keys 0 and 2 saved earlier
        // are not kept in the file.
        second.setMinMaxInChannels(Map.of(1, new MinMaxInChannel(5, 6)));
        connector.save(second);

        ImageViewerParameters read = connector.getParameters();
        // Depends on value equality of the parameters, including the MinMaxInChannel entries.
        assertEquals(second, read);
        assertEquals(Map.of(1, new MinMaxInChannel(5, 6)), read.getMinMaxInChannels());
    }
}
