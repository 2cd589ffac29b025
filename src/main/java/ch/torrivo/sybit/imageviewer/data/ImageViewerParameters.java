/*
 * Holds serializable viewer display settings: a display range, the shown slice, per-channel ranges
 * keyed by integer, and a lookup-table operation name. equals compares all five, so instances are
 * equal only when every setting matches.
 */
package ch.torrivo.sybit.imageviewer.data;

import java.io.Serializable;
import java.util.Map;

public class ImageViewerParameters implements Serializable
{
    private static final long serialVersionUID = 1L;

    //valid minimum
    private double min;

    //valid maximum
    private double max;

    /**
     * Defaults to 1, while min and max default to 0.0, so two freshly built instances with nothing
     * set are equal.
     */
    private int slice = 1;

    /**
     * Null until set; the setter stores the caller's map itself, so later changes to that map show
     * up here.
     */
    private Map<Integer, MinMaxInChannel> minMaxInChannels ;

    private String lutOperation;

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public Map<Integer, MinMaxInChannel> getMinMaxInChannels()
    {
        return minMaxInChannels;
    }

    public void setMinMaxInChannels(Map<Integer, MinMaxInChannel> minMaxInChannels)
    {
        this.minMaxInChannels = minMaxInChannels;
    }

    public String getLutOperation()
    {
        return lutOperation;
    }

    public void setLutOperation(String lutOperation)
    {
        this.lutOperation = lutOperation;
    }

    public int getSlice()
    {
        return slice;
    }

    public void setSlice(int slice)
    {
        this.slice = slice;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || !(obj instanceof ImageViewerParameters))
        {
            return false;
        }
        
        ImageViewerParameters that = (ImageViewerParameters)obj;
        
        // Exact double comparison: 0.0 and -0.0 match, while a NaN bound makes the instance
        // unequal even to itself.
        if(that.getMin() != this.getMin())
        {
            return false;
        }
        
        if(that.getMax() != this.getMax())
        {
            return false;
        }
        
        if(that.getSlice() != this.getSlice())
        {
            return false;
        }
        
        // Two nulls match and one null does not; otherwise String.equals decides, so "invert" and
        // "Invert" differ.
        if((that.getLutOperation() == null && this.getLutOperation() != null) ||
           (that.getLutOperation() != null && this.getLutOperation() == null) ||
           (that.getLutOperation() != null && !that.getLutOperation().equals(this.getLutOperation())))
        {
            return false;
        }
        
        // Same null rule; non-null maps match when they hold the same keys with values equal under
        // MinMaxInChannel's equals.
        if((that.getMinMaxInChannels() == null && this.getMinMaxInChannels() != null) ||
           (that.getMinMaxInChannels() != null && this.getMinMaxInChannels() == null) ||
           (that.getMinMaxInChannels() != null && !that.getMinMaxInChannels().equals(this.getMinMaxInChannels())))
        {
            return false;
        }
        return true;
    }
}
