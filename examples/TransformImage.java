import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.data.MinMaxInChannel;
import ch.torrivo.sybit.imageviewer.transformers.IJImageTransformerFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Does the screening server's part in OpenBIS mode: transforms an image with the factory the
 * viewer saves. Run from the repository root after mvn package:
 * java -cp target/imageviewer.jar examples/TransformImage.java IN.png OUT.png LUT MIN MAX
 * where LUT is a LUT panel operation such as red or fire, or "" for none, applied to all channels.
 */
public class TransformImage
{
    public static void main(String[] args) throws Exception
    {
        ImageViewerParameters parameters = new ImageViewerParameters();
        parameters.setLutOperation(args[2]);
        parameters.setMin(Double.parseDouble(args[3]));
        parameters.setMax(Double.parseDouble(args[4]));
        parameters.setSlice(-1);
        parameters.setMinMaxInChannels(new HashMap<Integer, MinMaxInChannel>());

        BufferedImage image = ImageIO.read(new File(args[0]));
        BufferedImage result = new IJImageTransformerFactory(parameters).createTransformer().transform(image);
        ImageIO.write(result, "png", new File(args[1]));
    }
}
