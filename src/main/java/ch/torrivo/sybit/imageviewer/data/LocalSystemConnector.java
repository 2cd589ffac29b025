/*
 * Keeps the image viewer settings in a Java properties file named imageviewer.properties in the
 * working directory. getParameters creates the file if needed, reads it and fills an
 * ImageViewerParameters, using a default for each missing key. save reloads the file, overwrites
 * the settings keys and writes it back, so keys it does not touch are kept. Channel ranges use
 * 1-based keys min1 to max3, while the map in ImageViewerParameters uses 0-based indices.
 */
package ch.torrivo.sybit.imageviewer.data;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class for retrieving data from local system 
 *  
 */
public class LocalSystemConnector implements DataConnector
{
    /**
     * Returns settings for the image viewer
     */
    public ImageViewerParameters getParameters()
    {
        Properties prop = new Properties();
        ImageViewerParameters imageViewerParameters = null;
        try
        {
            // The relative path resolves against the process's working directory. Creating an
            // empty file lets the load below succeed on the first run, and save needs the file to
            // exist already.
            File file = new File("imageviewer.properties");
            if (!file.exists())
            {
                file.createNewFile();
            }

            FileInputStream fs = new FileInputStream("imageviewer.properties");
            prop.load(fs);
            fs.close();

            // Any exception from here on, such as a non-numeric min or slice, is caught below, and
            // the whole result becomes null rather than partial parameters.
            imageViewerParameters = new ImageViewerParameters();

            if (prop.containsKey("lut"))
            {
                imageViewerParameters.setLutOperation(prop.getProperty("lut"));
            }
            else
            {
                imageViewerParameters.setLutOperation("");
            }

            if (prop.containsKey("min"))
            {
                imageViewerParameters.setMin(Double.parseDouble(prop.getProperty("min")));
            }
            else
            {
                imageViewerParameters.setMin(0.0);
            }

            if (prop.containsKey("max"))
            {
                imageViewerParameters.setMax(Double.parseDouble(prop.getProperty("max")));
            }
            else
            {
                imageViewerParameters.setMax(255.0);
            }

            if (prop.containsKey("slice"))
            {
                imageViewerParameters.setSlice(Integer.parseInt(prop.getProperty("slice")));
            }
            else
            {
                imageViewerParameters.setSlice(1);
            }

            Map<Integer, MinMaxInChannel> minmax = new HashMap<Integer, MinMaxInChannel>();
            // Channel i reads keys min(i+1) and max(i+1). For i = 0 these are min1 and max1,
            // stored under map key 0. A channel is added only when both keys exist, so a lone min2
            // is ignored.
            for (int i = 0; i < 3; i++) // @TODO- Hardcoded number of channels
            {
                String param = String.valueOf(i + 1);
                if (!(prop.getProperty("min" + param) == null) && !(prop.getProperty("max" + param) == null))
                {
                    MinMaxInChannel minMaxInChannel =
                            new MinMaxInChannel(Double.parseDouble(prop.getProperty("min" + param)),
                                    Double.parseDouble(prop.getProperty("max" + param)));
                    minmax.put(i, minMaxInChannel);
                }
            }
            imageViewerParameters.setMinMaxInChannels(minmax);
        }
        catch (Exception e)
        {
            imageViewerParameters = null;
        }

        return imageViewerParameters;
    }

    /**
     * Save parameters to local system
     */
    public void save(ImageViewerParameters imageViewerParameters)
    {
        Properties prop = new Properties();
        try
        {
            // Loading first keeps keys this method does not write. This throws if the file is
            // absent, and the catch only prints it, so nothing is saved until getParameters has
            // created the file.
            FileInputStream fis = new FileInputStream("imageviewer.properties");
            prop.load(fis);
            fis.close();

            // Old channel keys are cleared first, so a channel no longer in the map does not keep
            // its previous range in the file.
            prop.remove("min1");
            prop.remove("min2");
            prop.remove("min3");
            prop.remove("max1");
            prop.remove("max2");
            prop.remove("max3");

            prop.setProperty("min", String.valueOf(imageViewerParameters.getMin()));
            prop.setProperty("max", String.valueOf(imageViewerParameters.getMax()));
            // Properties.setProperty rejects a null value, so a null LUT operation ends in the
            // catch and nothing is written.
            prop.setProperty("lut", imageViewerParameters.getLutOperation());
            prop.setProperty("slice", String.valueOf(imageViewerParameters.getSlice()));

            for (Integer key : imageViewerParameters.getMinMaxInChannels().keySet())
            {
                // Map key 0 is written as min1 and max1, matching the 1-based keys getParameters
                // reads. Keys above 2 are written, but only three channels are read back.
                int v = key + 1;
                prop.setProperty("min" + v, String.valueOf(imageViewerParameters.getMinMaxInChannels().get(key)
                        .getMin()));
                prop.setProperty("max" + v, String.valueOf(imageViewerParameters.getMinMaxInChannels().get(key)
                        .getMax()));
            }

            FileOutputStream fos = new FileOutputStream("imageviewer.properties");
            prop.store(fos, "");
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return List<BufferedImage> images to be displayed
     */
    public List<BufferedImage> getImages()
    {
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        // @TODO : retrieve images from local system
        return images;
    }
}
