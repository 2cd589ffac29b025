// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.client.api.v1;

import ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto.PlateImageReference;

/**
 * Receives each image the server loads.
 */
public interface IPlateImageHandler
{
    public void handlePlateImage(PlateImageReference plateImageReference, byte[] imageFileBytes);
}
