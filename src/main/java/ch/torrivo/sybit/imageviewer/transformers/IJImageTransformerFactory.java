/*
 * Creates IJImageTransformer instances that all share this factory's parameters object. When it is
 * built with null parameters, it supplies defaults: no LUT operation, a range of 0 to 255, slice 1
 * and an empty per-channel min/max map. Any other parameters object is kept as given.
 */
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

	public IJImageTransformerFactory(ImageViewerParameters parameters)
	{
		super();
		// Without these defaults, the transformer's LUT check would have no operation string to
		// compare.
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
		// Each transformer gets the current parameters object itself, so mutating that object
		// affects existing transformers, but a later setParameters on the factory does not.
		return new IJImageTransformer(parameters);
	}

}
