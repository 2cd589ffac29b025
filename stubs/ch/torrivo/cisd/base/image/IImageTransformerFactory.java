// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.base.image;

import java.io.Serializable;

/**
 * Creates the transformer the server applies to images; stored on the server, so serializable.
 */
public interface IImageTransformerFactory extends Serializable
{
    public IImageTransformer createTransformer();
}
