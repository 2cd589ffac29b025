/*
 * Reads and writes the viewer parameters in an imageviewer.properties file in the working
 * directory, and loads preview images from a list of local paths. getParameters fills defaults for
 * absent keys and creates the file when missing; save reads that file back before rewriting it, so
 * it expects getParameters to have run first. loadImages expands directories through
 * ImageViewerUtils with the filter and hands the resulting paths to one background thread, which
 * scales each image and adds it to the viewer's image list on the event queue. stopLoading
 * interrupts that thread, and loadFullSizeImage reads a single path at full size.
 */
package ch.torrivo.sybit.imageviewer.connectors;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;
import ch.torrivo.sybit.imageviewer.gui.ImageViewer;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;
import ch.torrivo.sybit.imageviewer.utils.ImageViewerUtils;

import ij.ImagePlus;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Local system data connector.
 * 
 */
public class LocalSystemConnector implements DataConnector
{
    
    /** Local images source. */
    private String[] files;
    
    /** Image viewer instance. */
    private ImageViewer imageViewer;

    /** Thread for loading preview images. */
    private Thread loadingThread;
    
    /**
     * The file array may be null or empty, in which case loadImages does nothing; it can also be
     * replaced later through setFiles.
     */
    public LocalSystemConnector(final ImageViewer imageViewer, final String[] files)
    {
        this.imageViewer = imageViewer;
        this.files = files; 
    }
    
    /**
     * Absent keys get fixed defaults: empty LUT operation, min 0, max 255, slice 1 and no
     * per-channel ranges. A value that is not a number makes parseDouble or parseInt throw, and
     * that exception reaches the caller.
     */
    @Override
    public ImageViewerParameters getParameters() throws Throwable
    {
        FileInputStream fileInputStream = null;
        Properties properties = new Properties();
        ImageViewerParameters imageViewerParameters = null;
        
        try
        {
            // The relative name resolves against the working directory. Creating an empty file
            // lets the load below succeed on a first run and lets save open the same file for
            // reading later.
            File file = new File("imageviewer.properties");
            if (!file.exists())
            {
                file.createNewFile();
            }
            
            fileInputStream = new FileInputStream("imageviewer.properties");
            properties.load(fileInputStream);
            
            imageViewerParameters = new ImageViewerParameters();
            if (properties.containsKey("lut"))
            {
                imageViewerParameters.setLutOperation(properties.getProperty("lut"));
            } else
            {
                imageViewerParameters.setLutOperation("");
            }
            
            if (properties.containsKey("min"))
            {
                imageViewerParameters.setMin(Double.parseDouble(properties.getProperty("min")));
            } else
            {
                imageViewerParameters.setMin(0);
            }
            if (properties.containsKey("max"))
            {
                imageViewerParameters.setMax(Double.parseDouble(properties.getProperty("max")));
            } else
            {
                imageViewerParameters.setMax(255);
            }
            
            if (properties.containsKey("slice"))
            {
                imageViewerParameters.setSlice(Integer.parseInt(properties.getProperty("slice")));
            } else
            {
                imageViewerParameters.setSlice(1);
            }
            
            // Only the keys min1/max1 through min3/max3 are read, and a channel is kept only when
            // both of its keys exist. For example, min2=10 and max2=200 become map key 1 holding
            // the range 10 to 200, while a lone min3 is ignored.
            Map<Integer, MinMaxInChannel> minmax = new HashMap<Integer, MinMaxInChannel>();
            for (int i = 0; i < 3; i++)
            {
                String param = String.valueOf(i + 1);
                if (properties.getProperty("min" + param) != null
                        && properties.getProperty("max" + param) != null)
                {
                    MinMaxInChannel minMaxInChannel =
                            new MinMaxInChannel(Double.parseDouble(properties
                                    .getProperty("min" + param)), Double.parseDouble(properties
                                    .getProperty("max" + param)));
                    minmax.put(i, minMaxInChannel);
                }
            }
            imageViewerParameters.setMinMaxInChannels(minmax);
            
        } finally
        {
            // Close failures are only printed, so they neither hide an exception from the load nor
            // stop the parameters from being returned.
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                
            }
        }
        
        return imageViewerParameters;
    }
    
    /**
     * The existing properties are loaded first so that keys this method does not write survive the
     * rewrite. If the file is missing, opening it throws and nothing is written.
     */
    @Override
    public void save(ImageViewerParameters imageViewerParameters) throws Throwable
    {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        Properties properties = new Properties();
        
        try
        {
            fileInputStream = new FileInputStream("imageviewer.properties");
            properties.load(fileInputStream);
            
            // All per-channel keys are dropped before the current map is written, so channels no
            // longer in the map do not linger. If the file held min3/max3 and the map now has only
            // key 0, the file ends with just min1/max1.
            properties.remove("min1");
            properties.remove("min2");
            properties.remove("min3");
            
            properties.remove("max1");
            properties.remove("max2");
            properties.remove("max3");
            
            properties.setProperty("min", String.valueOf(imageViewerParameters.getMin()));
            properties.setProperty("max", String.valueOf(imageViewerParameters.getMax()));
            properties.setProperty("lut", imageViewerParameters.getLutOperation());
            properties.setProperty("slice", String.valueOf(imageViewerParameters.getSlice()));
            
            for (Integer key : imageViewerParameters.getMinMaxInChannels().keySet())
            {
                // Map keys count from 0 but the property suffixes count from 1, the inverse of the
                // mapping in getParameters: key 0 is written as min1 and max1.
                int value = key + 1;
                
                properties.setProperty("min" + value, String.valueOf(imageViewerParameters
                        .getMinMaxInChannels().get(key).getMin()));
                properties.setProperty("max" + value, String.valueOf(imageViewerParameters
                        .getMinMaxInChannels().get(key).getMax()));
            }
            
            // The output stream is opened only after the input has been read, because opening it
            // truncates the file.
            fileOutputStream = new FileOutputStream("imageviewer.properties");
            properties.store(fileOutputStream, "");
        } finally
        {
            
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        
    }

    @Override
    public void loadImages(String filter) throws Throwable
    {
        // A null or empty file list does nothing at all: no thread is started and the viewer is
        // not cleared.
        if (files != null && files.length > 0)
        {
            final List<String> filesToAdd = new ArrayList<String>();
            
            for (int i = 0; i < files.length; i++)
            {
                File fileToInsert = new File(files[i]);
                // A directory is replaced by the absolute paths of the matching images it lists,
                // and a null listing adds nothing. A plain path is kept as given only if it
                // exists, so missing paths are dropped silently and the filter does not apply to
                // them.
                if (fileToInsert.isDirectory())
                {
                    final List<File> filesInDirectory = ImageViewerUtils.listImagesInDirectory(fileToInsert, filter);
                    if (filesInDirectory != null)
                    {
                        for (File fileInDirectory : filesInDirectory)
                        {
                            filesToAdd.add(fileInDirectory.getAbsolutePath());
                        }
                    }
                } else
                {
                    if (fileToInsert.exists())
                    {
                        filesToAdd.add(files[i]);
                    }
                }
            }
            
            // One thread handles the files in list order. The list is complete before start() and
            // is only read from here on, so the thread and the caller never change it at the same
            // time.
            loadingThread = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // stopLoading interrupts this thread, which then adds no further image.
                        for (String fileToAdd : filesToAdd)
                        {
                            if (Thread.currentThread().isInterrupted())
                            {
                                return;
                            }
                            try
                            {
                                // Scaling and building the handler happen on this background
                                // thread. Only the list update is queued with invokeLater, so the
                                // viewer's components are touched on the event thread and images
                                // are added in the order they were loaded.
                                ImagePlus imagePlus = ImageUtil.createScaledImagePlus(fileToAdd);
                                final ImageHandler imageHandler = new ImageHandler(imagePlus, null);
                                imageHandler.setPath(fileToAdd);
                                EventQueue.invokeLater(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        imageViewer.getImagesList().initList(imageHandler);
                                    }
                                });
                            } catch (final Throwable t)
                            {
                                // An image that can't be read or scaled is reported on the event queue,
                                // where Swing windows belong, and the rest are still loaded.
                                EventQueue.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        imageViewer.showErrorDialog("Error during loading image", t, false);
                                    }
                                });
                            }
                        }
                    }
                });
            loadingThread.start();
            // The thread is started even when no file was found; it then ends at once, and the
            // viewer is cleared and shows a message instead.
            if (filesToAdd.size() == 0)
            {
                EventQueue.invokeLater(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            imageViewer.cleanImage();
                            imageViewer.setImageName("No images found in specified path");
                        }
                    });
            }
        }
    }
    
    /**
     * Loads a full size image from local source.
     * 
     * @param path
     *            Path to image to load.
     * @return Full size image.
     */
    public ImageHandler loadFullSizeImage(final String path)
    {
        // Unlike the previews, the image is not scaled. The path is stored on the handler so the
        // image can be found again from its handler.
        ImagePlus imagePlus = new ImagePlus(path);
        ImageHandler imageHandler = new ImageHandler(imagePlus, null);
        imageHandler.setPath(path);
        return imageHandler;
    }

    public String[] getFiles()
    {
        return files;
    }
    
    public void setFiles(String[] files)
    {
        this.files = files;
    }

    @Override
    public void stopLoading()
    {
        // Only a live thread that has not yet been interrupted is interrupted, so calling this
        // before loadImages, after loading ends, or twice does nothing more. The flag is checked
        // only between files, so the current image still finishes and its queued list update still
        // runs.
        if(loadingThread != null && loadingThread.isAlive() && loadingThread.isInterrupted() == false)
        {
            loadingThread.interrupt();
        }
    }
    
}
