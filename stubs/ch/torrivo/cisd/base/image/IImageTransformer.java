// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.base.image;

import java.awt.image.BufferedImage;

/**
 * Transforms an image before it is shown.
 */
public interface IImageTransformer
{
    public BufferedImage transform(BufferedImage image);
}
