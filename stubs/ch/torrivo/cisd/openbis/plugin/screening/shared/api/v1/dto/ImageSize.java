// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto;

/**
 * Size an image is scaled down to fit.
 */
public class ImageSize
{
    private final int width;

    private final int height;

    public ImageSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
