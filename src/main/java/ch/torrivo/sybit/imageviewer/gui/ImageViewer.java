/*
 * Main application window that loads images through a data connector picked by mode: OpenBIS when
 * any command-line argument is given, otherwise the local file system. It keeps the loaded
 * ImageHandler list with a current index, plus two parameter sets: one the user edits and one last
 * saved or loaded. Closing or exiting compares the two with equals and offers to save. main either
 * starts an ImageViewerServer daemon (with -d) or builds the frame and then calls loadImages.
 * Selecting an image runs getImageHandler, which lazily loads a full-size image for non-thumbnail
 * scales, then setupImage, which resets pixels and reapplies LUT and contrast. Errors from any
 * thread go to one shared ErrorDialog.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.connectors.DataConnector;
import ch.torrivo.sybit.imageviewer.connectors.LocalSystemConnector;
import ch.torrivo.sybit.imageviewer.connectors.OpenBISConnector;
import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;
import ch.torrivo.sybit.imageviewer.processors.LutProcessor;
import ch.torrivo.sybit.imageviewer.service.ImageViewerServer;
import ch.torrivo.sybit.imageviewer.utils.ImageViewerUtils;

import ij.ImagePlus;
import ij.process.ImageStatistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * Main application class.
 */

public class ImageViewer extends JFrame implements WindowListener
{
    private static final long serialVersionUID = 1L;

    private Container content;

    private ImageViewerMenu menuBar;

    private ImagePanel imagePanel;

    private JScrollPane imagePanelScrollWraper;

    private ImagesListPanel imageList;

    private OperationPanel operationPanel;

    /**
     * Set in init by mode: an OpenBISConnector in OpenBIS mode, else a LocalSystemConnector.
     * getImageHandler casts it by mode, so mode and connector type must stay in step.
     */
    private DataConnector dataConnector;

    /**
     * Current set of parameters used in GUI applications. Controlled by user
     */
    private ImageViewerParameters imageViewerParameters;

    /**
     * Set of parameters which is for comparison with parameters controlled by
     * user. Used to check if user modified image status and if it needs to be
     * saved to metadata
     */
    private ImageViewerParameters savedImageViewerParameters;

    /**
     * Indexed by currentImageId; getImageHandler returns null when that index lies past the end.
     */
    private List<ImageHandler> images;

    /**
     * Index into images; getImageHandler treats -1 as no selection.
     */
    private int currentImageId;

    /**
     * Stays 0 in local mode; OpenBIS mode sets both maxima in init from the default thumbnail size
     * plus 250, and they only feed the frame's minimum size.
     */
    private int maxImageWidth = 0;

    private int maxImageHeight = 0;

    /**
     * Histogram and maxCount of the current image taken in setupImage right after the processor
     * reset, so they describe the pixels before any LUT or contrast change.
     */
    private ImageStatistics originalImageStatistics;

    private JPanel centerPanel;

    private JPanel imageNamePanel;

    private JLabel imageName;

    /**
     * Either "thumbnail" or a percentage string from the View menu such as "50". Any value other
     * than "thumbnail" makes getImageHandler use the full-size image.
     */
    private String imageScale = "thumbnail";

    private int mode;

    /**
     * Created on the first error and then reused, so later errors are appended to the same window
     * instead of opening new ones.
     */
    private ErrorDialog errorDialog;

    /**
     * The fields are set before init because init reads them; a non-null storedParameters means
     * the connector's getParameters is never asked. imageScale stays at its "thumbnail" default
     * here.
     */
    public ImageViewer(ImageViewerParameters storedParameters, String[] args, int mode)
            throws Throwable
    {
        savedImageViewerParameters = storedParameters;
        this.mode = mode;
        init(args);
    }

    /**
     * savedImageViewerParameters is still null here, so init takes the saved set from the
     * connector.
     */
    public ImageViewer(String[] args, int mode, String defaultImageScale) throws Throwable
    {
        this.mode = mode;
        imageScale = defaultImageScale;
        init(args);
    }

    /**
     * Method prepares all elements of the GUI.
     */
    public void init(String[] args) throws Throwable
    {
        setTitle("ImageViewer" + " (v" + SettingsUtil.version + ")");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // In OpenBIS mode args[2] and args[3] go into the title, so at least four arguments are
        // needed; a shorter array throws ArrayIndexOutOfBoundsException after the connector is
        // built.
        if (mode == SettingsUtil.OpenBIS)
        {
            try
            {
                dataConnector = new OpenBISConnector(args, this);
            } catch (Throwable t)
            {
                throw t;
            }
            setTitle("ImageViewer" + ": Experiment: " + args[2] + ", Channel: " + args[3]);
        } else
        {
            dataConnector = new LocalSystemConnector(this, args);
        }

        // Explicitly passed parameters take precedence; the connector is consulted only as a
        // fallback.
        if (savedImageViewerParameters == null)
        {
            savedImageViewerParameters = dataConnector.getParameters();
        }

        // The working set is generated from the saved set; the two are compared with equals in
        // checkBeforeExit. When neither source yields parameters, imageViewerParameters is left
        // null.
        if (savedImageViewerParameters != null)
        {
            // Get current parameters user by the system which are available to
            // the user
            // If there are not stored parameters from database they are
            // automatically fetched from saved
            // parameters of the software
            imageViewerParameters =
                    ImageViewerUtils.generateParametersCopy(savedImageViewerParameters);
        }

        images = new ArrayList<ImageHandler>();

        // Only OpenBIS mode reserves room for a thumbnail. Example: with default thumbnail 300 by
        // 200, the maxima become 550 by 450.
        if (mode == SettingsUtil.OpenBIS)
        {
            maxImageWidth = SettingsUtil.defaultThumbnailWidth + 250;
            maxImageHeight = SettingsUtil.defaultThumbnailHeight + 250;
        }
        // Starts at the first image, so once images holds any entry, getImageHandler returns
        // images.get(0).
        currentImageId = 0;

        addWindowListener(this);
        content = getContentPane();
        content.setBackground(Color.white);
        content.setLayout(new BorderLayout());

        imageList = new ImagesListPanel(this, mode);
        centerPanel = new JPanel(new BorderLayout());
        imageNamePanel = new JPanel();
        imageName = new JLabel();
        imageName.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        imageNamePanel.setBackground(Color.white);
        imageNamePanel.add(imageName);
        centerPanel.add(imageNamePanel, BorderLayout.NORTH);

        imagePanelScrollWraper = new JScrollPane();
        // The panel shows a loading image until images arrive.
        imagePanel = new ImagePanel(this);
        imagePanel.setLoadingImage();
        centerPanel.add(imagePanel, BorderLayout.CENTER);
        imagePanelScrollWraper.setViewportView(centerPanel);
        imagePanelScrollWraper.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        imagePanelScrollWraper.setBackground(Color.white);
        imagePanelScrollWraper.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        content.add(imagePanelScrollWraper, BorderLayout.CENTER);
        content.add(imageList, BorderLayout.SOUTH);

        menuBar = new ImageViewerMenu(this, mode, imageScale);
        content.add(menuBar, BorderLayout.NORTH);

        operationPanel = new OperationPanel(this);
        content.add(operationPanel, BorderLayout.EAST);

        // Example in local mode, where both maxima are 0: the minimum width is 0 + 400 = 400 and
        // the height is max(0 + 100, 450) + 40 = 490.
        setMinimumSize(new Dimension(maxImageWidth + 400, Math.max(maxImageHeight + 100, 450) + 40));

        pack();

        // Local mode fills the screen and maximises; OpenBIS mode keeps the packed size.
        if (mode != SettingsUtil.OpenBIS)
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setSize(screenSize.width, screenSize.height);
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
    }

    /**
     * Connector failures are shown without closing the application, and the list focus is still
     * attempted. invokeAndWait throws when called on the event dispatch thread, so the caller must
     * be another thread; main calls it from the main thread.
     */
    public void loadImages(final String fileNameFilter)
    {
        try
        {
            dataConnector.loadImages(fileNameFilter);
        } catch (Throwable t)
        {
            showErrorDialog("Error during loading image", t, false);
        }

        try
        {
            EventQueue.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    // after all images are loaded the focus is set on the list
                    // of images
                    imageList.getList().grabFocus();
                }
            });
        } catch (Throwable t)
        {
            showErrorDialog("Error during trying to focus on list", t, false);
        }
    }

    /**
     * Main method of the application.
     * 
     * @param args main parameters of the application
     * @throws Throwable
     */
    public static void main(String[] args) throws Throwable
    {
        // default settings
        int mode = SettingsUtil.LocalSystem;
        final String defaultScale = "thumbnail";
        String fileNameFilter = null;
        boolean daemonMode = false;
        // Port used by the daemon unless -p supplies another.
        int port = SettingsUtil.daemonPort;
        String topPath = null;

        // -d starts the daemon, -p <port> chooses its port
        for (int i = 0; args != null && i < args.length; i++)
        {
            // "-d" anywhere switches on daemon mode. "-p" consumes the next argument as the port,
            // so "-d -p 8080" gives port 8080. A non-numeric value throws NumberFormatException
            // out of main.
            daemonMode |= args[i].equals("-d");
            if (args[i].equals("-p") && i + 1 < args.length)
            {
                port = Integer.parseInt(args[++i]);
            }
        }

        // Any argument at all, including -d or -p, sets OpenBIS mode.
        if (args != null && args.length > 0)
        {
            // Set mode OpenBIS means that images come from openbis database and
            // are opened automatically
            mode = SettingsUtil.OpenBIS;
        }

        // check if application checker in demon mode
        if (daemonMode)
        {
            // set the server running in demon mode
            ImageViewerServer server = null;
            try
            {
                // The constructor failing, for instance on a busy port, is reported on the console
                // and rethrown.
                server = new ImageViewerServer(port, topPath);
            } catch (Throwable t)
            {
                System.out.println("Could not start server - check if port: " + port
                        + " is not used by the other applicatons or is blocked by firewall. "
                        + "If you need to change port please start the application with "
                        + "parameters: -d -p 8080 , where 8080 is selected port number.\n");
                throw t;
            }
            try
            {
                server.run();

            } catch (Throwable t)
            {
                System.out.println("Error during connection to the server");
                throw t;
            }
            // Printed only after server.run() returns.
            System.out.println("Daemon started");
        } else
        {
            try
            {
                // Look-and-feel failures are only printed; the GUI starts with the default look
                // and feel.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (UnsupportedLookAndFeelException e)
            {
                e.printStackTrace();
            }
            try
            {
                final ImageViewer imageViewer = new ImageViewer(args, mode, defaultScale);

                // Installed after the viewer exists, so an uncaught exception on any thread opens
                // the viewer's error dialog with closeApplication set, which disables the frame.
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
                {
                    public void uncaughtException(Thread t, Throwable e)
                    {
                        imageViewer.showErrorDialog("Default handler", e, true);
                        e.printStackTrace();
                    }
                });

                imageViewer.setVisible(true);

                // The loading image is shown on the event dispatch thread before the blocking
                // load; the test is true whenever args is non-empty.
                if (mode == SettingsUtil.OpenBIS
                        || (args != null && args.length > 0))
                {
                    EventQueue.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            imageViewer.showLoading();
                        }
                    });
                }
                // Runs on the main thread, which is the precondition loadImages has for its
                // invokeAndWait call.
                imageViewer.loadImages(fileNameFilter);

            } catch (Throwable t)
            {
                t.printStackTrace();
                // A standalone ErrorDialog is used because the viewer may not exist when
                // construction itself failed.
                new ErrorDialog("Error during initialization", t, true).setVisible(true);
            }
        }
    }

    /**
     * @return the imageViewerParameters
     */
    public ImageViewerParameters getImageViewerParameters()
    {
        return imageViewerParameters;
    }

    /**
     * @param imageViewerParameters the imageViewerParameters to set
     */
    public void setImageViewerParameters(ImageViewerParameters imageViewerParameters)
    {
        this.imageViewerParameters = imageViewerParameters;
    }

    /**
     * Saves modified parameters of the current image
     */
    public void saveModifiedParameters()
    {
        try
        {
            // The saved set is replaced only after the connector's save returns. If saving fails,
            // the old saved set stays, so checkBeforeExit still sees the changes.
            dataConnector.save(imageViewerParameters);
            savedImageViewerParameters =
                    ImageViewerUtils.generateParametersCopy(imageViewerParameters);
        } catch (Throwable t)
        {
            showErrorDialog("Parameters can not be saved", t, false);
        }
    }

    /**
     * Update main image. Used whenever any parameters of the image are changed.
     */
    public void updateImage()
    {
        imagePanel.updateImage();
    }

    /**
     * Clean image panel
     */
    public void cleanImage()
    {
        imagePanel.cleanImagePanel();
    }

    public void setImageName(final String text)
    {
        imageName.setText(text);
    }

    public void showLoading()
    {
        imagePanel.showLoadingImage();
    }

    /**
     * Returns the current handler, or null when there is no selection or the index is past the
     * end. Example: with 3 images, index 2 passes (3 >= 3) and index 3 fails (3 >= 4).
     */
    public ImageHandler getImageHandler()
    {
        if (images.size() >= currentImageId + 1 && currentImageId != -1)
        {
            // For any scale other than "thumbnail", the full-size handler is loaded once and
            // stored on the thumbnail handler. Later calls return the stored one.
            if (!imageScale.equals("thumbnail"))
            {
                if (images.get(currentImageId).getFullSizeImage() == null)
                {
                    ImageHandler fullSizeImage = null;

                    try
                    {
                        // OpenBIS images are fetched by their image reference, local ones by file
                        // path. Each cast relies on mode matching the connector built in init.
                        if (mode == SettingsUtil.OpenBIS)
                        {
                            fullSizeImage =
                                    ((OpenBISConnector) dataConnector).loadFullSizeImage(images.get(
                                            currentImageId).getImageReference());
                        } else
                        {
                            fullSizeImage =
                                    ((LocalSystemConnector) dataConnector)
                                            .loadFullSizeImage(images.get(currentImageId).getPath());
                        }
                    } catch (Throwable t)
                    {
                        showErrorDialog("Error during loading full size image", t, false);
                    }

                    // The result is stored even when null. Combined with the scale fallback below,
                    // the next call does not retry the load.
                    images.get(currentImageId).setFullSizeImage(fullSizeImage);

                    // If loading fails, the viewer falls back to thumbnail scale and returns the
                    // thumbnail handler, and stays usable. Later calls then skip the full-size path.
                    if (fullSizeImage == null)
                    {
                        imageScale = "thumbnail";
                        showErrorDialog("Full size image can not be loaded", new Throwable(
                                "Full size image can not be loaded"), false);
                        return images.get(currentImageId);
                    }
                }
                return images.get(currentImageId).getFullSizeImage();

            } else
            {
                return images.get(currentImageId);
            }
        }
        // Callers such as setupImage dereference the result, so they must only run when an image
        // is selected.
        return null;
    }

    /**
     * @return the originalImageStatistics
     */
    public ImageStatistics getOriginalImageStatistics()
    {
        return originalImageStatistics;
    }

    /**
     * Method is used when a new image is selected. Resets the image, applies
     * the LUT operation and the contrast and brightness settings.
     */
    public void setupImage()
    {
        // Set the image processor as snapshot and reset to the original state
        // this allows enhance contrast works not from the modified version but
        // from original
        // That means first histogram from not modified version is collected
        getImageHandler().getImage().getProcessor().reset();
        // The histogram array is cloned so that later processing of the image cannot change the
        // stored histogram. The statistics are computed from the freshly reset processor.
        originalImageStatistics = new ImageStatistics();
        originalImageStatistics.histogram =
                getImageHandler().getImage().getStatistics().histogram.clone();
        originalImageStatistics.maxCount = getImageHandler().getImage().getStatistics().maxCount;

        LutProcessor lutProcessor = new LutProcessor();
        // First branch: the shown image is not RGB but its original was, the stack is not RGB, and
        // no LUT is chosen, so the original colours are restored. Second branch: the image is not
        // RGB or a LUT is chosen, so that LUT is applied to the chosen slice using the original
        // colour model. An RGB image with an empty LUT operation is left as is.
        if (getImageHandler().getImage().getType() != ImagePlus.COLOR_RGB
                && getImageHandler().getOriginalImage() != null
                && getImageHandler().getOriginalImage().getType() == ImagePlus.COLOR_RGB
                && !getImageHandler().getImage().getStack().isRGB()
                && imageViewerParameters.getLutOperation().equals(""))
        {
            lutProcessor.restoreOriginalImage(getImageHandler());
        } else if (getImageHandler().getImage().getType() != ImagePlus.COLOR_RGB
                || !imageViewerParameters.getLutOperation().equals(""))
        {
            lutProcessor.doOperation(imageViewerParameters.getLutOperation(),
                    imageViewerParameters.getSlice(), getImageHandler().getImage(),
                    getImageHandler().getOriginalColorModel());
        }
        // ImageJ's snapshot records the post-LUT pixels as the state a later reset returns to.
        // Contrast and brightness are then applied on top of that state.
        getImageHandler().getImage().getProcessor().snapshot();
        ImageUtil.modifyContrastBrightness(getImageHandler().getImage(), imageViewerParameters);
    }

    /**
     * Method is called whenever new image is selected from list. Name of the
     * image is changed.
     */
    public void refreshGuiAfterImageSelection()
    {
        // set data in internal handlers
        setupImage();

        // The image reference wins over the path. When both are null, the label keeps the previous
        // image's name.
        if (getImageHandler().getImageReference() != null)
        {
            imageName.setText(getImageHandler().getImageReference().toString());

        } else if (getImageHandler().getPath() != null)
        {
            imageName.setText(getImageHandler().getPath());
        }

        operationPanel.refreshGuiAfterImageSelection();
    }

    /**
     * Hiding before showing makes the operation panel rebuild its colour panel with the current
     * image state.
     */
    public void refreshColorPanel()
    {
        hideColorPanel();
        showColorPanel();
    }

    public void showColorPanel()
    {
        operationPanel.showColorPanel();
    }

    public void hideColorPanel()
    {
        operationPanel.hideColorPanel();
    }

    // Standard window listener methods
    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    /**
     * The save question comes before the operation panel is finished. Because the close operation
     * is DISPOSE_ON_CLOSE, the frame is disposed after this returns.
     */
    public void windowClosing(WindowEvent arg0)
    {
        // check if parameters was modified and if should be saved
        checkBeforeExit();
        operationPanel.finish();
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    // Getters and setters
    public void setCurrentImageId(int currentImageId)
    {
        // No range check; an out-of-range value makes getImageHandler return null.
        this.currentImageId = currentImageId;
    }

    public int getCurrentImageId()
    {
        return currentImageId;
    }

    public List<ImageHandler> getImages()
    {
        return images;
    }

    public int getMaxImageWidth()
    {
        return maxImageWidth;
    }

    public int getMaxImageHeight()
    {
        return maxImageHeight;
    }

    /**
     * @return the operationPanel
     */
    public OperationPanel getOperationPanel()
    {
        return operationPanel;
    }

    /**
     * @return the imageList
     */
    public ImagesListPanel getImagesList()
    {
        return imageList;
    }

    /**
     * @return the imagePanel
     */
    public ImagePanel getImagePanel()
    {
        return imagePanel;
    }

    /**
     * Resets only the working set: min 0, max 255, no per-channel ranges, slice 1, no LUT. The
     * saved set is untouched, so checkBeforeExit asks about saving if the two now differ. The
     * image is redrawn only when images are loaded.
     */
    public void resetAll()
    {
        imageViewerParameters.setMin(0.0);
        imageViewerParameters.setMax(255.0);
        imageViewerParameters.setMinMaxInChannels(new HashMap<>());
        imageViewerParameters.setSlice(1);
        imageViewerParameters.setLutOperation("");
        if (imageList != null && images.size() > 0)
        {
            refreshGuiAfterImageSelection();
            updateImage();
        }
    }

    /**
     * If copying fails, the working set is kept and the image is still redrawn with it.
     */
    public void restoreLastSaved()
    {
        try
        {
            imageViewerParameters =
                    ImageViewerUtils.generateParametersCopy(savedImageViewerParameters);
        } catch (Throwable t)
        {
            showErrorDialog("Can not restored last saved parameters", t, false);
        }
        if (imageList != null && images.size() > 0)
        {
            refreshGuiAfterImageSelection();
            updateImage();
        }
    }

    public void checkBeforeExit()
    {
        // Asks only when the current parameters differ from the last saved or loaded set; closing
        // the prompt without choosing also skips the save.
        if (!imageViewerParameters.equals(savedImageViewerParameters))
        {
            // A null parent centres the dialog on the screen rather than on the frame.
            int decision =
                    JOptionPane.showConfirmDialog(null, "Do you want to save modifications?",
                            "Exit", JOptionPane.YES_NO_OPTION);
            if (decision == JOptionPane.YES_OPTION)
            {
                saveModifiedParameters();
            }
        }
    }

    public JScrollPane getImagePanelScrollWraper()
    {
        return imagePanelScrollWraper;
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * @return the menuBar
     */
    public ImageViewerMenu getImageViewerMenu()
    {
        return menuBar;
    }

    public void setImageScale(String imageScale)
    {
        this.imageScale = imageScale;
    }

    public void selectImageScaleItem(String imageScale)
    {
        menuBar.selectSizeItem(imageScale);
    }

    public String getImageScale()
    {
        return imageScale;
    }

    public void stopLoading()
    {
        if (dataConnector != null)
        {
            dataConnector.stopLoading();
        }
    }

    public void cleanImagesList()
    {
        imageList.cleanImagesList();
    }

    /**
     * Ignored unless the connector is a LocalSystemConnector; OpenBIS sources cannot take a file
     * list.
     */
    public void updateInputFiles(String[] files)
    {
        if (dataConnector != null && dataConnector instanceof LocalSystemConnector)
        {
            ((LocalSystemConnector) dataConnector).setFiles(files);
        }
    }

    /**
     * Stops background loading and the operation panel. The File menu's Exit calls this before
     * disposing the frame.
     */
    public void finish()
    {
        if (dataConnector != null)
        {
            dataConnector.stopLoading();
        }

        if (operationPanel != null)
        {
            operationPanel.finish();
        }
    }

    /**
     * Synchronized on the viewer so that worker threads and the uncaught-exception handler calling
     * together share one dialog. A later call appends its error and sets the close flag to its own
     * value. A fatal error disables the frame, blocking further input.
     */
    public synchronized void showErrorDialog(String title, Throwable t, boolean closeApplication)
    {

        if (errorDialog == null)
        {
            errorDialog = new ErrorDialog(title, t, closeApplication);
        } else
        {
            errorDialog.addErrorMessage(t);
            errorDialog.setCloseApplication(closeApplication);
        }
        errorDialog.setVisible(true);
        t.printStackTrace();
        if (closeApplication)
        {
            this.setEnabled(false);
        }
    }
}
