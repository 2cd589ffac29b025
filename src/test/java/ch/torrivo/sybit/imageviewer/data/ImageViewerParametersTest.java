/*
 * Checks that ImageViewerParameters equality compares each of min, max, slice, LUT name and the
 * per-channel ranges. The LUT name may be null on either side. Each case builds a variant of one
 * reference set through a helper that applies a single change after the common setup.
 */
package ch.torrivo.sybit.imageviewer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The equality the viewer's question on leaving rests on.
 */
public class ImageViewerParametersTest
{
    /**
     * Builds the reference values (fire, 10..200, slice 2, channel 0 ranging 5..6) and only then
     * applies change. Each variant therefore differs from the reference in just what change
     * touches, and every call gets its own map and range objects.
     */
    private static ImageViewerParameters parameters(Consumer<ImageViewerParameters> change)
    {
        ImageViewerParameters parameters = new ImageViewerParameters();
        parameters.setLutOperation("fire");
        parameters.setMin(10);
        parameters.setMax(200);
        parameters.setSlice(2);
        Map<Integer, MinMaxInChannel> channels = new HashMap<Integer, MinMaxInChannel>();
        channels.put(0, new MinMaxInChannel(5, 6));
        parameters.setMinMaxInChannels(channels);
        change.accept(parameters);
        return parameters;
    }

    @Test
    public void equalByEveryValueIncludingTheChannelRanges()
    {
        ImageViewerParameters reference = parameters(p -> {});
        // Two separately built sets with separate maps compare equal, so the channel map is
        // compared by its contents.
        assertEquals(reference, parameters(p -> {}));
        assertEquals(parameters(p -> p.setLutOperation(null)), parameters(p -> p.setLutOperation(null)));

        assertNotEquals(reference, parameters(p -> p.setMin(11)));
        assertNotEquals(reference, parameters(p -> p.setMax(201)));
        assertNotEquals(reference, parameters(p -> p.setSlice(-1)));
        assertNotEquals(reference, parameters(p -> p.setLutOperation("ice")));
        assertNotEquals(reference, parameters(p -> p.setLutOperation(null)));
        // The same pair in the other order, so a null LUT name is covered as the receiver of
        // equals as well as its argument.
        assertNotEquals(parameters(p -> p.setLutOperation(null)), reference);
        // Changes a range object inside the map rather than the map itself; equality must still
        // see the difference.
        assertNotEquals(reference, parameters(p -> p.getMinMaxInChannels().get(0).setMax(7)));
        assertNotEquals(reference, parameters(p -> p.setMinMaxInChannels(null)));
        assertNotEquals(reference, null);
    }
}
