package ch.torrivo.sybit.imageviewer.utils;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;
import ch.torrivo.sybit.imageviewer.gui.FileTypeFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility methods shared by the viewer and its connectors.
 */
public class ImageViewerUtils
{
    /**
     * Returns a deep copy of the parameters, so that changing the copy never changes the source.
     * 
     * @param source
     * @return
     */
    public static ImageViewerParameters generateParametersCopy(ImageViewerParameters source)
    {
        ImageViewerParameters copy = new ImageViewerParameters();
        copy.setMin(source.getMin());
        copy.setMax(source.getMax());
        copy.setSlice(source.getSlice());
        copy.setLutOperation(source.getLutOperation());
        if (source.getMinMaxInChannels() != null)
        {
            Map<Integer, MinMaxInChannel> minMaxInChannels = new HashMap<Integer, MinMaxInChannel>();
            for (Map.Entry<Integer, MinMaxInChannel> entry : source.getMinMaxInChannels().entrySet())
            {
                minMaxInChannels.put(entry.getKey(),
                        new MinMaxInChannel(entry.getValue().getMin(), entry.getValue().getMax()));
            }
            copy.setMinMaxInChannels(minMaxInChannels);
        }
        return copy;
    }

    /**
     * Lists the image files directly in the directory, in name order. With a filter, only those
     * whose names contain it, ignoring case.
     * 
     * @param directory
     * @param filter
     * @return
     */
    public static List<File> listImagesInDirectory(File directory, String filter)
    {
        List<File> images = new ArrayList<File>();
        File[] files = directory.listFiles();
        if (files != null)
        {
            Arrays.sort(files);
            FileTypeFilter fileTypeFilter = new FileTypeFilter();
            for (File file : files)
            {
                if (file.isFile() && fileTypeFilter.accept(file)
                        && (filter == null || file.getName().toLowerCase().contains(filter.toLowerCase())))
                {
                    images.add(file);
                }
            }
        }
        return images;
    }
}
