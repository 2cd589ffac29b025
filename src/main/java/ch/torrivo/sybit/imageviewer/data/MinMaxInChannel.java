package ch.torrivo.sybit.imageviewer.data;

import java.io.Serializable;

/**
 * Display range (minimum and maximum) of one colour channel. Equal by value, so that two parameter
 * sets holding the same ranges are equal.
 */
public class MinMaxInChannel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private double min;

    private double max;

    public MinMaxInChannel(double min, double max)
    {
        this.min = min;
        this.max = max;
    }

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

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MinMaxInChannel))
        {
            return false;
        }
        MinMaxInChannel that = (MinMaxInChannel) obj;
        return that.getMin() == this.getMin() && that.getMax() == this.getMax();
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(min) * 31 + Double.hashCode(max);
    }
}
