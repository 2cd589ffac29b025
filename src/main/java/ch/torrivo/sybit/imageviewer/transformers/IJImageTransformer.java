/*
 * Turns a BufferedImage into an adjusted copy through ImageJ. The image is wrapped in an
 * ImagePlus, and the LUT operation is applied when the parameters name one. The processor's pixels
 * are then snapshotted, and contrast and brightness are changed from the parameters. The result is
 * read back as a BufferedImage. The parameters object is held by reference, so changes to it or a
 * call to setParameters affect later transform calls.
 */
package ch.torrivo.sybit.imageviewer.transformers;

import ch.torrivo.cisd.base.image.IImageTransformer;
import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;
import ch.torrivo.sybit.imageviewer.processors.LutProcessor;

import ij.ImagePlus;

import java.awt.image.BufferedImage;

public class IJImageTransformer implements IImageTransformer
{

	private ImageViewerParameters parameters;

	public ImageViewerParameters getParameters()
	{
		return parameters;
	}

	public void setParameters(ImageViewerParameters parameters)
	{
		this.parameters = parameters;
	}

	public IJImageTransformer(ImageViewerParameters parameters)
	{
		super();
		this.parameters = parameters;
	}

	@Override
	public BufferedImage transform(BufferedImage image)
	{
		ImagePlus imagePlus = new ImagePlus("name", image);

		// An empty operation name means that no LUT is applied.
		if (!parameters.getLutOperation().equals(""))
		{
			LutProcessor lutProcessor = new LutProcessor();
			lutProcessor.doOperation(parameters.getLutOperation(), parameters.getSlice(), imagePlus, imagePlus.getChannelProcessor().getColorModel());
		}

		// The snapshot saves the pixels after the LUT step, before contrast and brightness change
		// them.
		imagePlus.getProcessor().snapshot();

		ImageUtil.modifyContrastBrightness(imagePlus, parameters);

		return imagePlus.getBufferedImage();
	}

}
