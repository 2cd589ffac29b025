package ch.torrivo.sybit.imageviewer.transformers;

import ch.torrivo.cisd.base.image.IImageTransformer;
import ch.torrivo.cisd.base.image.IImageTransformerFactory;
import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;

import java.util.HashMap;
import java.util.Map;

public class IJImageTransformerFactory implements IImageTransformerFactory
{

    private static final long serialVersionUID = 1L;
    private ImageViewerParameters parameters;

    public ImageViewerParameters getParameters()
    {
        return parameters;
    }

    public void setParameters(ImageViewerParameters parameters)
    {
        this.parameters = parameters;
    }

    /**
     * With null, builds defaults: no LUT operation, range 0 to 255, slice 1 and an empty
     * per-channel map.
     */
    public IJImageTransformerFactory(ImageViewerParameters parameters)
    {
        if (parameters == null)
        {
            this.parameters = new ImageViewerParameters();
            this.parameters.setLutOperation("");
            this.parameters.setMin(0.0);
            this.parameters.setMax(255.0);
            this.parameters.setSlice(1);
            Map<Integer, MinMaxInChannel> minmax = new HashMap<Integer, MinMaxInChannel>();
            this.parameters.setMinMaxInChannels(minmax);
        } else
        {
            this.parameters = parameters;
        }
    }

    @Override
    public IImageTransformer createTransformer()
    {
        // Every transformer shares this factory's parameters object rather than a copy.
        return new IJImageTransformer(parameters);
    }

}
