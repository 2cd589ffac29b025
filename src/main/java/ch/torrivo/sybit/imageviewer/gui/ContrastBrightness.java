/*
 * Builds a Swing panel that changes an image's display range with a brightness slider and a
 * contrast slider, or in balance mode with a brightness slider for one colour channel picked from
 * a combo box, plus Reset and Auto buttons and a histogram plot. The Swing listeners never process
 * the image themselves: holding the panel's monitor, they set a reset or auto flag or store a
 * pending slider value, then call notify. A worker thread started by the constructor wakes, takes
 * one request and applies it through the ContrastBrightnessProcessor. The processor keeps min and
 * max per channel index, 0 to 2 for single colours and 3 for all channels, and slider positions
 * and the plot are derived from them. Results return to the Swing thread through
 * EventQueue.invokeLater, and finish stops the worker.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.processors.ContrastBrightnessProcessor;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.measure.Calibration;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The panel for adjustment of image contrast and brightness.
 * 
 */
public class ContrastBrightness extends JPanel 
        implements ActionListener, AdjustmentListener, MouseListener, Runnable {

    private static final long serialVersionUID = 1L;

    private ImageViewer imageViewer;
    
    private JScrollBar brightnessSlider, contrastSlider;
    /**
     * Full slider span; the scroll bars run from -128 to 127, and listeners add 128 so requests
     * arrive as 0 to 255.
     */
    private int sliderRange = 256;
    private JButton resetButton, autoButton;
    private JLabel brightnessSliderLabel, contrastSliderLabel;
    private ContrastBrightnessPlot plot = new ContrastBrightnessPlot();
    private Thread thread;
    /**
     * Pending brightness request from 0 to 255, or -1 when none is pending; written by listeners
     * and read and cleared by the worker, always under this object's monitor.
     */
    private int brightnessValue = -1;
    /**
     * Pending contrast request, using the same 0 to 255 range and -1 sentinel as brightnessValue.
     */
    private int contrastValue = -1;
    /**
     * Set by the Auto button and cleared by doUpdate once it has taken the request.
     */
    private boolean doAutoAdjust;
    private boolean doReset;
    /**
     * Channel index for an adjustment of all channels at once, one past the three RGB channel
     * indices 0 to 2.
     */
    private int ALL_CHANNELS = 3;
    /**
     * Current channel index passed to every processor call; it stays 3 outside balance mode, and
     * in balance mode it is the combo box selection, 0 to 2.
     */
    private int channels = ALL_CHANNELS;
    /**
     * Last contrast slider position computed by updateScrollBars, from -128 to 128.
     */
    private int contrast;
    private int brightness;
    
    /**
     * Action codes chosen in doUpdate; RESET outranks AUTO, which outranks CONTRAST, which
     * outranks BRIGHTNESS.
     */
    private final int RESET = 0;
    private final int AUTO = 1;
    private final int APPLY = 2;
    private final int BRIGHTNESS = 3;
    private final int CONTRAST = 4;
    
    /**
     * True for the per-channel colour balance layout: no contrast slider, no Auto button, and a
     * channel combo box.
     */
    private boolean balance;
    
    private List<String> channelLabels;
    private JComboBox colorsCombobox;
    
    private ImageViewerParameters imageViewerParameters;
    private ContrastBrightnessProcessor contrastBrightnessProcessor;
    
    /**
     * One flag per channel index 0 to 3, set when an adjustment has been applied to that channel.
     */
    private boolean modifiedChannels[];
    
    /**
     * Stop flag for the worker loop, set by finish.
     */
    private boolean done;
    
    /**
     * Constructor.
     * Initializes image viewer instance.
     */
    public ContrastBrightness(ImageViewer imageViewer, boolean balance)
    {
        // Builds the whole layout, starts the worker, then positions the sliders and draws the
        // histogram and plot from the processor's stored range.
        setPreferredSize(new Dimension(300, 100));
        setLayout(new BorderLayout());
        this.balance = balance;
        this.imageViewer = imageViewer;
        imageViewerParameters = imageViewer.getImageViewerParameters();
        
        // The processor needs the image type and the balance mode to know how the display range is
        // applied.
        contrastBrightnessProcessor = 
                new ContrastBrightnessProcessor(imageViewer.getImageHandler().getImage().getType(), 
                        balance, imageViewerParameters);
        
        // channels is still ALL_CHANNELS here, so the initial min and max are stored under index
        // 3, even in balance mode, which switches channels to 0 just after.
        contrastBrightnessProcessor.setMin(imageViewerParameters.getMin(), channels);
        contrastBrightnessProcessor.setMax(imageViewerParameters.getMax(), channels);

        // Per-channel ranges stored earlier are handed to the processor only when the parameters
        // hold any.
        if(imageViewerParameters.getMinMaxInChannels() != null)
        {
            contrastBrightnessProcessor.setMinMaxInChannels(imageViewerParameters.getMinMaxInChannels());
        }
        
        if(balance)
        {
            channels = 0;
        }
        JPanel internalPanel = new JPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));
        internalPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));
        
        JPanel plotWrapperPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        plotWrapperPanel.add(plot);
        internalPanel.add(plotWrapperPanel);
        internalPanel.add(Box.createVerticalStrut(20));
        
        // Initial value 0 is the centre; with a visible amount of 1 and maximum 128, the reachable
        // values are -128 to 127.
        brightnessSlider = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, -sliderRange/2, sliderRange/2);
        brightnessSlider.addMouseListener(this);
        brightnessSlider.addAdjustmentListener(this);
        brightnessSlider.setUnitIncrement(1);
        JButton arrowButton;
        // A click on an arrow button changes the value while the scroll bar may lack focus, and
        // adjustmentValueChanged ignores unfocused sliders; tagging the arrow buttons sends those
        // clicks to actionPerformed, which records the value itself.
        Component[] components = brightnessSlider.getComponents();
        for (int i = 0; i < components.length; i++) 
        {
            if (components[i] instanceof JButton) 
            {
                arrowButton = (JButton)components[i];
                arrowButton.setActionCommand("brightnessSlider");
                arrowButton.addActionListener(this);
            }
        }
        internalPanel.add(brightnessSlider);
      
        JPanel brightnessSliderPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        brightnessSliderLabel = new JLabel("Brightness"); 
        brightnessSliderPanel.add(brightnessSliderLabel);
        internalPanel.add(brightnessSliderPanel);
        
        // The contrast slider and its label exist only outside balance mode, so both stay null in
        // balance mode and code that reads them checks for null or is reached only from the
        // slider's own buttons.
        if(!balance)
        {
            contrastSlider = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, -sliderRange/2, sliderRange/2);
            contrastSlider.addMouseListener(this);
            contrastSlider.addAdjustmentListener(this);
            contrastSlider.setUnitIncrement(1);
            components = contrastSlider.getComponents();
            for (int i = 0; i < components.length; i++) 
            {
                if (components[i] instanceof JButton) 
                {
                    arrowButton = (JButton)components[i];
                    arrowButton.setActionCommand("contrastSlider");
                    arrowButton.addActionListener(this);
                }
            }
            internalPanel.add(contrastSlider);
            
            JPanel contrastSliderPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            contrastSliderLabel = new JLabel("Contrast");
            contrastSliderPanel.add(contrastSliderLabel);
            internalPanel.add(contrastSliderPanel);
        }
        
        // Combo box index 0, 1 and 2 maps straight onto the channel indices used for red, green
        // and blue.
        if(balance)
        {
            channelLabels = new ArrayList<String>();
            channelLabels.add("Channel Red");
            channelLabels.add("Channel Green");
            channelLabels.add("Channel Blue");
            
            colorsCombobox = new JComboBox(channelLabels.toArray());
            colorsCombobox.setSelectedIndex(0);
            colorsCombobox.addActionListener(this);

            JPanel colorsPanel = new JPanel(new BorderLayout());
            colorsPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
            colorsPanel.add(colorsCombobox, BorderLayout.NORTH);
            internalPanel.add(colorsPanel);
        } 
        
        JPanel wrappingPanel = new JPanel(new FlowLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 3));
        resetButton = new JButton("Reset");
        resetButton.addActionListener(this);
        buttonPanel.add(resetButton);
        // The Auto button always gets its listener, but it is added to the panel only outside
        // balance mode, so auto requests cannot arise in balance mode.
        autoButton = new JButton("Auto");
        autoButton.addActionListener(this);
        if(!balance)
        {
            buttonPanel.add(autoButton);
        }
        wrappingPanel.add(buttonPanel);
        internalPanel.add(wrappingPanel);
        
        add(internalPanel, BorderLayout.NORTH);

        // The worker starts before the initial refresh; with no flag set and both slider values at
        // -1, it waits at once.
        thread = new Thread(this, "ContrastBrightness");
        thread.start();
        setupNewImage(imageViewer.getImageHandler().getImage());
        
        updatePlot();
        updateLabels(imageViewer.getImageHandler().getImage());
        
        modifiedChannels = new boolean[4];
    }
    
    /**
     * Gives the plot the default range, queues a repositioning of both sliders, and draws the
     * histogram unless a reset is pending.
     */
    private void setupNewImage(ImagePlus imp) 
    {
        plot.setDefaultMin(contrastBrightnessProcessor.getDefaultMin());
        plot.setDefaultMax(contrastBrightnessProcessor.getDefaultMax());
        updateScrollBars(null, false);
        if (!doReset)
        {
            plotHistogram(imp);
        }
    }
    
    /**
     * Callback for actions.
     */
    public synchronized void actionPerformed(ActionEvent e) 
    {
        try
        {
            // Fires for buttons, the combo box and the scroll bars' arrow buttons; each branch
            // only stores a request and wakes the worker, apart from the combo box branch.
            if (e.getSource() == null)
            {
                return;
            }
            // Reset and Auto only raise a flag; doUpdate reads and clears it under this same
            // monitor.
            if (e.getSource() == resetButton)
            {
                doReset = true;
                notify();
            }
            else if (e.getSource() == autoButton)
            {
                doAutoAdjust = true;
                notify();
            }
            else if (e.getSource() == colorsCombobox)
            {
                // Switching channel refreshes sliders, labels, histogram and plot here on the
                // Swing thread. The notify finds nothing pending, so doUpdate returns early and
                // the worker waits again.
                channels = colorsCombobox.getSelectedIndex();
                updateScrollBars(null, false);
                updateLabels(imageViewer.getImageHandler().getImage());
                plotHistogram(imageViewer.getImageHandler().getImage());
                updatePlot();
                notify();
            }
            else if (e.getActionCommand().equals("contrastSlider") && !contrastSlider.hasFocus())
            {
                contrastSlider.requestFocus();
                contrastValue = contrastSlider.getValue() + sliderRange/2;
                notify();
            }
            else if (e.getActionCommand().equals("brightnessSlider") && !brightnessSlider.hasFocus())
            {
                brightnessSlider.requestFocus();
                brightnessValue = brightnessSlider.getValue() + sliderRange/2;
                notify();
            }
        }
        catch (Throwable t)
        {
            // Any failure is reported to the user instead of escaping into the Swing event thread.
            imageViewer.showErrorDialog("Error during processing image", t, true);
        }
    }
    
    /**
     * Callback for running the worker thread.
     */
    public void run()
    {
        // Runs on the worker thread until finish sets done; each pass waits for a request and then
        // calls doUpdate.
        while (!done)
        {
          synchronized (this)
          {
            try
            {
                // The worker sleeps until a listener calls notify(). doUpdate runs outside the
                // lock, so the Swing thread is not blocked while the image is processed. A notify
                // that arrives while doUpdate runs is not queued, so a request it left pending is
                // handled at once instead of waiting.
                if (!done && !doReset && !doAutoAdjust && contrastValue < 0 && brightnessValue < 0)
                {
                    wait();
                }
            }
            catch (InterruptedException e) 
            {
                // do nothing
            }
          }
          doUpdate();
        }
    }

    /**
     * Handles the update.
     */
    private void doUpdate() 
    {
        try
        {
            // Nothing is done while the viewer has no image handler.
            if(imageViewer.getImageHandler() != null)
            {
                ImagePlus imp = imageViewer.getImageHandler().getImage();
                // The values are copied and the flags cleared under the lock the listeners hold,
                // so a request that arrives meanwhile is not wiped. Priority is reset, then auto,
                // then contrast, then brightness. When several requests arrive together, only the
                // highest one is applied and the others are discarded. A value of -1 means no
                // slider request is pending.
                int bvalue;
                int cvalue;
                int action;
                synchronized (this)
                {
                    bvalue = brightnessValue;
                    cvalue = contrastValue;
                    if (doReset)
                    {
                        action = RESET;
                    }
                    else if (doAutoAdjust)
                    {
                        action = AUTO;
                    }
                    else if (contrastValue >= 0)
                    {
                        action = CONTRAST;
                    }
                    else
                    {
                        if (brightnessValue < 0)
                        {
                            return;
                        }
                        action = BRIGHTNESS;
                    }
                    contrastValue = -1;
                    brightnessValue = -1;
                    doAutoAdjust = false;
                    doReset = false;
                }
                // The processor is read here but only passed along, and none of the adjust methods
                // below use it.
                ImageProcessor ip = imp.getProcessor();
                switch (action)
                {
                    // Reset clears stored per-channel ranges itself, so it is the one branch
                    // without a call to cleanChannelsMinMax.
                    case RESET:
                    {
                        reset(imp, ip);
                        break;
                    }
                    case AUTO:
                    {
                        autoAdjust(imp, ip);
                        cleanChannelsMinMax();
                        break;
                    }
                    case BRIGHTNESS:
                    {
                        adjustBrightness(imp, ip, bvalue);
                        cleanChannelsMinMax();
                        break;
                    }
                    case CONTRAST:
                    {
                        adjustContrast(imp, ip, cvalue);
                        cleanChannelsMinMax();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                // action is one of the four handled codes by this point, so the current channel
                // index, 0 to 3, is marked as modified.
                if (action != APPLY)
                {
                    modifiedChannels[channels] = true;
                }
                // The plot and labels are refreshed from the new range before the viewer is asked
                // to redraw.
                updatePlot();
                updateLabels(imp);
        
                // For RGB images the ImagePlus lock is released before the redraw is queued.
                if(contrastBrightnessProcessor.isRGBImage())
                {
                    imp.unlock();
                }
                
                // The image is redrawn on the Swing thread, since this method runs on the worker.
                EventQueue.invokeLater(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    imageViewer.updateImage();
                                }
                                catch (Throwable t)
                                {
                                    imageViewer.showErrorDialog("Error during image updating", t, true);
                                }                        
                            }                           
                        });                
            }
        }
        catch (Throwable t)
        {
            imageViewer.showErrorDialog("Error during loading image", t, true);
        }
    }

    private boolean cleanChannelsMinMax()
    {
        // An all-channel change on an RGB image drops the stored per-channel ranges 0..2 so they
        // no longer override it. The method returns true only in that case.
        if(channels == ALL_CHANNELS && imageViewer.getImageHandler().getImage().getType() == ImagePlus.COLOR_RGB)
        {
            for(int i = 0; i < ALL_CHANNELS; i++)
            {
                if(contrastBrightnessProcessor.getMinMaxInChannels().containsKey(i))
                {
                    contrastBrightnessProcessor.getMinMaxInChannels().remove(i);
                }
            }
            return true;
        }
        return false;
    }
    
    /** 
     * Adjust the brightness.
     *
     * @param imp the image
     * @param ip image processor
     * @param bvalue value to be set for brightness
     */
    private void adjustBrightness(ImagePlus imp, ImageProcessor ip, double bvalue) 
    {
        // The slider value sets the centre of the window inside the default range, and the current
        // width is kept. Example with default 0 to 255: slider 0 gives bvalue 128 and centre 255 ×
        // 128/256 = 127.5; slider 127 gives bvalue 255 and centre about 1.0. Moving right lowers
        // the window, which makes the image brighter.
        double center = contrastBrightnessProcessor.getDefaultMin() +
                (contrastBrightnessProcessor.getDefaultMax() -
                        contrastBrightnessProcessor.getDefaultMin()) * ((sliderRange - bvalue)/sliderRange);
        double width = contrastBrightnessProcessor.getMax(channels) - contrastBrightnessProcessor.getMin(channels);
        contrastBrightnessProcessor.setMin(center - width/2, channels);
        contrastBrightnessProcessor.setMax(center + width/2, channels);
        contrastBrightnessProcessor.setMinAndMax(imp, 
                contrastBrightnessProcessor.getMin(channels), 
                contrastBrightnessProcessor.getMax(channels), 
                channels);

        // When the window has collapsed to zero width, the processor's threshold display is used.
        if (contrastBrightnessProcessor.getMin(channels) == contrastBrightnessProcessor.getMax(channels))
        {
            contrastBrightnessProcessor.setThreshold(imp);
        }
        
        // RGB images get the processor's masking step after every range change.
        if(contrastBrightnessProcessor.isRGBImage())
        {
            contrastBrightnessProcessor.doMasking(imp);
        }
        
        // Passing the brightness slider makes updateScrollBars reposition only the contrast
        // slider, so the slider being dragged is not moved under the user.
        updateScrollBars(brightnessSlider, false);
    }
    
    /**
     * Adjust the contrast.
     * 
     * @param imp the image
     * @param ip image processor
     * @param cvalue value to be set for contrast
     */
    private void adjustContrast(ImagePlus imp, ImageProcessor ip, int cvalue) 
    {
        // Contrast keeps the current centre and sets the width to the default span divided by a
        // slope, mid being 128.
        double center = contrastBrightnessProcessor.getMin(channels)
                + (contrastBrightnessProcessor.getMax(channels) - contrastBrightnessProcessor.getMin(channels))/2.0;
        double range = contrastBrightnessProcessor.getDefaultMax() - contrastBrightnessProcessor.getDefaultMin();
        double mid = sliderRange/2;
        double slope;
        // Up to 128 the slope rises linearly, and above 128 it is 128/(256 - cvalue). Example:
        // cvalue 64 gives slope 0.5 and twice the default width; 128 gives 1 and exactly the
        // default width; 192 gives 2 and half the width; 255 gives 128.
        if (cvalue<=mid)
        {
            slope = cvalue/mid;
        }
        else
        {
            slope = mid/(sliderRange-cvalue);
        }
        if (slope>0.0)
        {
            contrastBrightnessProcessor.setMin(center - 0.5 * range / slope, channels);
            contrastBrightnessProcessor.setMax(center + 0.5 * range / slope, channels);
        }
        else if (slope==0.0)
        {
            contrastBrightnessProcessor.setMin(center - 0.5 * range / 0.001, channels);
            contrastBrightnessProcessor.setMax(center + 0.5 * range / 0.001, channels);
        }

        contrastBrightnessProcessor.setMinAndMax(imp, 
                contrastBrightnessProcessor.getMin(channels), 
                contrastBrightnessProcessor.getMax(channels), 
                channels);
        
        if(contrastBrightnessProcessor.isRGBImage())
        {
            contrastBrightnessProcessor.doMasking(imp);
        }
        
        // Only the brightness slider is repositioned, since moving the window's width changes
        // neither centre nor brightness.
        updateScrollBars(contrastSlider, false);
    }
    
    /**
     * Inverts the adjust formulas to place the sliders from the stored min and max; sb names the
     * slider that caused the change and is skipped, and null updates both.
     */
    private void updateScrollBars(final JScrollBar sb, final boolean newRange)
    {
        // Runs on the Swing thread because it touches Swing components. Values set here on an
        // unfocused slider are ignored by adjustmentValueChanged, so they raise no new request.
        EventQueue.invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (sb==null || sb!=contrastSlider) 
                            {
                                double mid = sliderRange/2;// 128
                                // Inverse of adjustContrast. A width equal to the default span
                                // gives c = 128 and contrast 0. Half that width first gives 256,
                                // which is above 128, so the second form gives c = 256 - 0.5 × 128
                                // = 192 and contrast 64, the same position that produced it.
                                double c =  (contrastBrightnessProcessor.getDefaultMax()
                                        - contrastBrightnessProcessor.getDefaultMin())
                                        / (contrastBrightnessProcessor.getMax(channels) - contrastBrightnessProcessor.getMin(channels))
                                        * mid;
                                if (c>mid) 
                                {
                                    c = sliderRange - (contrastBrightnessProcessor.getMax(channels) 
                                            - contrastBrightnessProcessor.getMin(channels))
                                            / (contrastBrightnessProcessor.getDefaultMax()
                                                - contrastBrightnessProcessor.getDefaultMin()) * mid;
                                }
                                contrast = (int)c - sliderRange/2;// -128 -> 128 : range 256
                                // The contrast value is still computed in balance mode, but there
                                // is no slider to move.
                                if (contrastSlider!=null) 
                                {
                                    // With newRange the slider limits are also reset, to 0 through
                                    // sliderRange.
                                    if (newRange) 
                                    {
                                        contrastSlider.setValues(contrast, 1, 0, sliderRange);
                                    }
                                    else
                                    {
                                        contrastSlider.setValue(contrast);
                                    }
                                }
                            }
                            if (sb==null || sb!=brightnessSlider) 
                            {
                                // Inverse of adjustBrightness: the window centre is scaled into
                                // the default range and flipped. Example: centre 127.5 of 0 to 255
                                // gives 0.5, then 128 - 128 = 0.
                                double level = contrastBrightnessProcessor.getMin(channels)
                                        + (contrastBrightnessProcessor.getMax(channels) - contrastBrightnessProcessor.getMin(channels)) / 2.0;
                                double normalizedLevel = 
                                        1.0 - (level - contrastBrightnessProcessor.getDefaultMin())
                                        / (contrastBrightnessProcessor.getDefaultMax() - contrastBrightnessProcessor.getDefaultMin());
                                brightness = (int)(normalizedLevel*sliderRange)-sliderRange/2;
                                if (newRange) 
                                {
                                    brightnessSlider.setValues(brightness, 1, 0, sliderRange);
                                }
                                else
                                {
                                    brightnessSlider.setValue(brightness);
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            imageViewer.showErrorDialog("Error during updating scrollbars", t, true);
                        }
                    }
                });
        
    }
    
    
    /** Auto-adjusts minimum and maximum of the current channel. */
    private void autoAdjust(ImagePlus imp, ImageProcessor ip)
    {
        // The current channel is reset first, so the processor's auto adjustment starts from its
        // reset state, and then both sliders are repositioned.
        contrastBrightnessProcessor.reset(imp, channels);
        contrastBrightnessProcessor.autoAdjust(imp, channels);
        updateScrollBars(null, false);
    }
    
    /** Resets the display range of the current channel. */
    private void reset(ImagePlus imp, ImageProcessor ip) 
    {
        // After the processor reset, stored per-channel ranges for RGB images are removed as well.
        // For an all-channel change that is entries 0 to 2; otherwise it is only the current
        // channel's entry, for example index 1 when green is selected in balance mode.
        contrastBrightnessProcessor.reset(imp, channels);
        updateScrollBars(null, false);
        
        if(!cleanChannelsMinMax())
        {
            if(imageViewer.getImageHandler().getImage().getType() == ImagePlus.COLOR_RGB 
                    && contrastBrightnessProcessor.getMinMaxInChannels().containsKey(channels))
            {
                contrastBrightnessProcessor.getMinMaxInChannels().remove(channels);
            }
        }
    }
    
    /**
     * Make histogram plot.
     * 
     * @param imp the image
     */
    public void plotHistogram(ImagePlus imp) 
    {
        ImageStatistics stats;
        // In balance mode on an RGB image, the histogram is taken from one colour of the snapshot
        // pixels. Otherwise the viewer's statistics of the original image are used.
        if (balance && (channels == 0 || channels == 1 || channels == 2) && imp.getType() == ImagePlus.COLOR_RGB)
        {
            int[] pixels = (int[]) imp.getProcessor().getSnapshotPixels();
            // Each packed pixel keeps red in bits 16 to 23, green in bits 8 to 15 and blue in bits
            // 0 to 7. For example, 0x00336699 yields 0x33, 0x66 or 0x99.
            byte[] bytePixels = new byte[imp.getWidth()*imp.getHeight()];
            for (int i = 0; i < pixels.length; i++)
            {
                if (channels == 0)
                {
                    bytePixels[i] = (byte)((pixels[i] & 0xff0000) >> 16);
                }
                else if (channels == 1)
                {
                    bytePixels[i] = (byte)((pixels[i] & 0xff00) >> 8);
                }
                else if (channels == 2)
                {
                    bytePixels[i] = (byte)(pixels[i] & 0xff);
                }
            }
            // Wrapping the extracted bytes in an 8-bit processor lets ImageJ compute the
            // statistics of that single channel, with no extra measurement options.
            ImageProcessor ip = new ByteProcessor(imp.getWidth(), imp.getHeight(), bytePixels, null);
            stats = ImageStatistics.getStatistics(ip, 0, imp.getCalibration());
        }
        else
        {
            stats = imageViewer.getOriginalImageStatistics();
        }

        // Composite images draw the histogram in the current channel's colour; other images draw
        // it in gray.
        Color color = Color.gray;
        if (imp.isComposite())
        {
            color = ((CompositeImage)imp).getChannelColor();
        }
        
        plot.setHistogram(stats, color);
    }
    
    /**
     * Moves the plot's min and max markers to the current channel's stored range and repaints on
     * the Swing thread.
     */
    private void updatePlot()
    {
        EventQueue.invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            plot.setMin(contrastBrightnessProcessor.getMin(channels));
                            plot.setMax(contrastBrightnessProcessor.getMax(channels));
                            plot.repaint(); 
                        }
                        catch (Throwable t)
                        {
                            imageViewer.showErrorDialog("Error during drawing the plot", t, true);
                        }
                        
                    }
                });
    }

    /** Works out the calibrated min and max and updates the slider labels with the current slider values. */
    private void updateLabels(ImagePlus imp) 
    {
        // With a calibration, min and max are converted to calibrated values for this refresh
        // alone; the stored range is left as it is, so refreshing never moves it.
        Calibration calibration = imp.getCalibration();
        double min = contrastBrightnessProcessor.getMin(channels);
        double max = contrastBrightnessProcessor.getMax(channels);
        if (calibration.calibrated()) 
        {
            min = calibration.getCValue(min);
            max = calibration.getCValue(max);
        }
        
        // The labels show the sliders' current positions. This task is queued after any earlier
        // updateScrollBars task and runs after it, so it sees the values that task set.
        EventQueue.invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            brightnessSliderLabel.setText("Brightness: "+brightnessSlider.getValue());
                            if(contrastSliderLabel != null)
                            {
                                contrastSliderLabel.setText("Contrast: "+contrastSlider.getValue());
                            }
                        }
                        catch (Throwable t)
                        {
                            imageViewer.showErrorDialog("Error during updating the labels", t, true);
                        }
                    }
                });
    }
    
    /**
     * Callback for adjustments.
     */
    public synchronized void adjustmentValueChanged(final AdjustmentEvent e) 
    {
        // Only the focused slider's value is recorded, shifted by 128 into 0..255. notify is
        // called even when nothing was recorded, and the worker then finds nothing pending and
        // waits again.
        Object source = e.getSource();
        if (source==contrastSlider && contrastSlider.hasFocus()) 
        {
            contrastValue = contrastSlider.getValue() + sliderRange/2;
        }
        else if (source==brightnessSlider && brightnessSlider.hasFocus()) 
        {
            brightnessValue = brightnessSlider.getValue() + sliderRange/2;
        }
        notify();
    }
    
    /**
     * Callback for mouse click.
     */
    public synchronized void mouseClicked(MouseEvent e) 
    { 
        // do nothing
    }

    /**
     * Callback for mouse enter.
     */
    public void mouseEntered(MouseEvent e) 
    {
        // do nothing
    }

    /**
     * Callback for mouse exit.
     */
    public void mouseExited(MouseEvent e) 
    {
        // do nothing
    }

    /**
     * Callback for mouse pressed.
     */
    public synchronized void mousePressed(MouseEvent e) 
    {
        // Pressing a slider gives it focus, so the adjustment events from the drag that follows
        // pass the focus check and are recorded.
        if(e.getSource() == contrastSlider)
        {
            contrastSlider.requestFocus();
        }
        else if(e.getSource() == brightnessSlider)
        {
            brightnessSlider.requestFocus();
        }
    }
    
    /**
     * Callback for mouse released.
     */
    public void mouseReleased(MouseEvent e) 
    {
        // do nothing
    }
    
    /**
     * Setting done before the interrupt makes the worker leave its loop after waking.
     */
    public void finish()
    {
        done = true;
        // The worker is interrupted only while it is alive and not already interrupted; an
        // interrupt that lands while doUpdate runs leaves the loop to end on its next check of
        // done.
        if (thread!=null && thread.isAlive() && !thread.isInterrupted())
        {
            thread.interrupt();
        }
    }
    
    /**
     * Gives callers the processor that holds the per-channel ranges this panel changes.
     */
    public ContrastBrightnessProcessor getContrastBrightnessProcessor()
    {
        return contrastBrightnessProcessor;
    }
}
