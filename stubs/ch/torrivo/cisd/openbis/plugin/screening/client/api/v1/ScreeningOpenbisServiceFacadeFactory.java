// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.client.api.v1;

import java.io.File;
import java.net.URI;

/**
 * Connects to the store that plays the server: a folder named by a plain path or a file: URL.
 * The session token is accepted as given; sign-in is not rebuilt.
 */
public class ScreeningOpenbisServiceFacadeFactory
{
    /**
     * @return the facade, or null when the store folder does not exist
     */
    public static IScreeningOpenbisServiceFacade tryCreate(String sessionToken, String serviceURL)
    {
        File store = serviceURL.startsWith("file:") ? new File(URI.create(serviceURL)) : new File(serviceURL);
        return store.isDirectory() ? new ScreeningOpenbisServiceFacade(store) : null;
    }
}
