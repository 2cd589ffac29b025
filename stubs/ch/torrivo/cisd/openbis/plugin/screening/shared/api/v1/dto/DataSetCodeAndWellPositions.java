// Stand-in for the screening server's client API, which no registry serves (see README).
package ch.torrivo.cisd.openbis.plugin.screening.shared.api.v1.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set code with its wells, parsed from "CODE:WELL,WELL,...".
 */
public class DataSetCodeAndWellPositions
{
    private final String dataSetCode;

    private final List<WellPosition> wellPositions = new ArrayList<WellPosition>();

    public DataSetCodeAndWellPositions(String codeAndWells)
    {
        String[] parts = codeAndWells.split(":", 2);
        dataSetCode = parts[0];
        if (parts.length > 1)
        {
            for (String well : parts[1].split(","))
            {
                if (!well.isEmpty())
                {
                    wellPositions.add(new WellPosition(well));
                }
            }
        }
    }

    public String getDataSetCode()
    {
        return dataSetCode;
    }

    public List<WellPosition> getWellPositions()
    {
        return wellPositions;
    }
}
