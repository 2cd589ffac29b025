// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto;

/**
 * Identifies a data set of the store.
 */
public interface IDatasetIdentifier
{
    public String getDatasetCode();
}
