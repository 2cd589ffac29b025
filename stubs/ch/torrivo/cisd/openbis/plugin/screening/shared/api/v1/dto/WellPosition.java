// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto;

/**
 * Position of a well on a plate, such as "A1".
 */
public class WellPosition
{
    private final String well;

    public WellPosition(String well)
    {
        this.well = well;
    }

    @Override
    public String toString()
    {
        return well;
    }
}
