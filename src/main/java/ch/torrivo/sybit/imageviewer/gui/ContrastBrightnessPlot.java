/*
 * Holds a histogram and display range handed in by its owner and draws only from those values; the
 * setters just store and never repaint, so a caller must ask for a repaint itself. Every value is
 * placed on the x axis relative to the default range, not to the image's own range, so the sloped
 * line shows where min and max sit within that default span.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ij.process.ImageStatistics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Histogram of the image with the current display range drawn over it as a line rising from the
 * minimum at the bottom to the maximum at the top.
 */
public class ContrastBrightnessPlot extends JComponent
{
    private static final long serialVersionUID = 1L;

    private static final int WIDTH = 256;

    private static final int HEIGHT = 128;

    private double defaultMin = 0;

    private double defaultMax = 255;

    private double min = 0;

    private double max = 255;

    private int[] histogram;

    private int maxCount;

    private Color color = Color.gray;

    public ContrastBrightnessPlot()
    {
        // One pixel is added on each side because drawRect(0, 0, WIDTH, HEIGHT) reaches column
        // WIDTH and row HEIGHT, which would otherwise be clipped.
        setPreferredSize(new Dimension(WIDTH + 1, HEIGHT + 1));
    }

    public void setDefaultMin(double defaultMin)
    {
        this.defaultMin = defaultMin;
    }

    public void setDefaultMax(double defaultMax)
    {
        this.defaultMax = defaultMax;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public void setHistogram(ImageStatistics stats, Color color)
    {
        this.color = color;
        histogram = stats.histogram;
        // maxCount is the height that a full-height bar stands for.
        maxCount = stats.maxCount;
    }

    /**
     * x position of a value on the default axis.
     */
    private int toX(double value)
    {
        // Maps defaultMin to 0 and defaultMax to WIDTH; with 0 and 255, the value 128 gives
        // round(128 * 256 / 255) = round(128.5) = 129.
        return (int) Math.round((value - defaultMin) * WIDTH / (defaultMax - defaultMin));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(Color.white);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        // A zero maxCount would divide by zero below, so no bars are drawn then.
        if (histogram != null && maxCount > 0)
        {
            g.setColor(color);
            for (int i = 0; i < histogram.length; i++)
            {
                int x = i * WIDTH / histogram.length;
                // Counts above maxCount are clipped to full height; the long cast keeps HEIGHT *
                // count from overflowing int. For a count of 50 with maxCount 200, h is 128 * 50 /
                // 200 = 32.
                int h = (int) ((long) HEIGHT * Math.min(histogram[i], maxCount) / maxCount);
                g.drawLine(x, HEIGHT, x, HEIGHT - h);
            }
        }
        g.setColor(Color.black);
        g.drawLine(toX(min), HEIGHT, toX(max), 0);
        g.drawRect(0, 0, WIDTH, HEIGHT);
    }
}
