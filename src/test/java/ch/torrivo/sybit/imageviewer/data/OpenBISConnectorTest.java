/*
 * Runs OpenBISConnector against a temporary folder laid out as its store. Saving the default
 * parameters creates no transformer file and reads back an empty LUT name. Saving changed
 * parameters lets a new connector on the same arguments read the same values back. A store path
 * that does not exist makes the constructor throw IllegalStateException.
 */
package ch.torrivo.sybit.imageviewer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older openBIS connector against the store that stands in for the screening server.
 */
public class OpenBISConnectorTest
{
    @TempDir
    Path store;

    @Test
    public void settingsSavedAfterTheDefaultsAreStoredAndReadBack() throws Exception
    {
        Files.createDirectories(store.resolve("DS1"));
        // Store path, a token, the channel DAPI and DS1:A1, whose DS1 part names the folder
        // created above.
        String[] args = {store.toString(), "token", "DAPI", "DS1:A1"};
        OpenBISConnector connector = new OpenBISConnector(args, null);
        connector.save(connector.getParameters());
        assertFalse(Files.exists(store.resolve("DS1/DAPI.transformer")), "the defaults are saved as none");
        assertEquals("", connector.getParameters().getLutOperation());

        ImageViewerParameters red = new ImageViewerParameters();
        red.setLutOperation("red");
        red.setMax(255);
        red.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());
        connector.save(red);
        // A fresh connector reads what was saved, so equality shows every value survived the round
        // trip.
        assertEquals(red, new OpenBISConnector(args, null).getParameters());
    }

    @Test
    public void aServerThatCanNotBeReachedFailsTheConnector()
    {
        // The folder none is never created, so the connector has no store to reach.
        assertThrows(IllegalStateException.class, () -> new OpenBISConnector(
                new String[] {store.resolve("none").toString(), "token", "DAPI", "DS1:A1"}, null));
    }
}
