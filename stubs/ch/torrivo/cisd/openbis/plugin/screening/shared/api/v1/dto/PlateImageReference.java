// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto;

/**
 * Names one image of the store: data set, well and channel.
 */
public class PlateImageReference
{
    private final String datasetCode;

    private final WellPosition wellPosition;

    private final String channel;

    public PlateImageReference(String datasetCode, WellPosition wellPosition, String channel)
    {
        this.datasetCode = datasetCode;
        this.wellPosition = wellPosition;
        this.channel = channel;
    }

    public String getDatasetCode()
    {
        return datasetCode;
    }

    public WellPosition getWellPosition()
    {
        return wellPosition;
    }

    public String getChannel()
    {
        return channel;
    }

    @Override
    public String toString()
    {
        return "Data set " + datasetCode + ", well " + wellPosition + ", channel " + channel;
    }
}
