/*
 * Lets the user apply one named lookup table from a grid of twelve toggle buttons, pick the
 * channel it applies to, and undo it with Reset. The choice is stored in the shared
 * ImageViewerParameters as a lutOperation name and a slice. The slice is the 1-based channel
 * number shown in the combo box, or -1 for all channels. Each change first returns the image to a
 * clean base, either by a processor reset or by LutProcessor.restoreOriginalImage. It then applies
 * the table through LutProcessor.doOperation, takes a new snapshot, reapplies the stored contrast
 * and brightness and asks the viewer to redraw.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.ImageViewerParameters;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;
import ch.torrivo.sybit.imageviewer.processors.LutProcessor;

import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Panel with buttons related to lut operations
 * 
 */
public class LutPanel extends JPanel implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private JPanel buttonPanel;

	private JToggleButton fireButton;
	private JToggleButton graysButton;
	private JToggleButton iceButton;
	private JToggleButton spectrumButton;
	private JToggleButton rgb332Button;
	private JToggleButton redButton;
	private JToggleButton greenButton;
	private JToggleButton blueButton;
	private JToggleButton cyanButton;
	private JToggleButton magentaButton;
	private JToggleButton yellowButton;
	private JToggleButton redGreenButton;

	private JButton resetButton;

	private ImageViewer imageViewer;
	private ImageViewerParameters imageViewerParameters;

	private LutProcessor lutProcessor;

	/**
	 * Combo labels; a label's index plus one is the slice value for that channel.
	 */
	private List<String> channelLabels;

	private JComboBox colorsCombobox;

	/**
	 * Constructor
	 * 
	 * @param imageViewer
	 */
	public LutPanel(ImageViewer imageViewer)
	{
		this.imageViewer = imageViewer;

		channelLabels = new ArrayList<String>();

		// Four labels (three colour channels plus All channels) are offered when the original
		// image is RGB or a stack, otherwise a single Channel 1.
		if(imageViewer.getImageHandler() != null && imageViewer.getImageHandler().getImage() != null 
				&& imageViewer.getImageHandler().getOriginalImage() != null && 
				(imageViewer.getImageHandler().getOriginalImage().getType() == ImagePlus.COLOR_RGB || 
						imageViewer.getImageHandler().getOriginalImage().getStackSize() > 1))
		{
			channelLabels.add("Channel Red");
			channelLabels.add("Channel Green");
			channelLabels.add("Channel Blue");
			channelLabels.add("All channels");
		}
		else
		{
			channelLabels.add("Channel 1");
		}

		lutProcessor = new LutProcessor();
		imageViewerParameters = imageViewer.getImageViewerParameters();

		setPreferredSize(new Dimension(350, 100));

		setLayout(new BorderLayout());

		JPanel internalPanel = new JPanel();
		internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));

		colorsCombobox = new JComboBox(channelLabels.toArray());
		// The listener is registered before the initial selections below, so those setSelectedItem
		// and setSelectedIndex calls already reach actionPerformed.
		colorsCombobox.addActionListener(this);

		JPanel colorsPanel = new JPanel(new BorderLayout());
		colorsPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 20, 31));
		colorsPanel.add(colorsCombobox, BorderLayout.NORTH);
		internalPanel.add(colorsPanel);

		JPanel wrappingPanel = new JPanel(new FlowLayout());
		buttonPanel = new JPanel();
		// Four rows of three cells hold exactly the twelve toggle buttons.
		buttonPanel.setLayout(new GridLayout(4, 3));

		fireButton = new JToggleButton("Fire");
		// Action commands are the operation names passed to LutProcessor.doOperation and stored as
		// lutOperation; selectButtons matches a stored name against them to restore the pressed
		// button.
		fireButton.setActionCommand("fire");
		fireButton.addActionListener(this);
		buttonPanel.add(fireButton);

		graysButton = new JToggleButton("Grays");
		graysButton.setActionCommand("grays");
		graysButton.addActionListener(this);
		buttonPanel.add(graysButton);

		iceButton = new JToggleButton("Ice");
		iceButton.setActionCommand("ice");
		iceButton.addActionListener(this);
		buttonPanel.add(iceButton);

		spectrumButton = new JToggleButton("Spectrum");
		spectrumButton.setActionCommand("spectrum");
		spectrumButton.addActionListener(this);
		buttonPanel.add(spectrumButton);

		rgb332Button = new JToggleButton("3-3-2 RGB");
		rgb332Button.setActionCommand("3-3-2 RGB");
		rgb332Button.addActionListener(this);
		buttonPanel.add(rgb332Button);

		redButton = new JToggleButton("Red");
		redButton.setActionCommand("red");
		redButton.addActionListener(this);
		buttonPanel.add(redButton);

		greenButton = new JToggleButton("Green");
		greenButton.setActionCommand("green");
		greenButton.addActionListener(this);
		buttonPanel.add(greenButton);

		blueButton = new JToggleButton("Blue");
		blueButton.setActionCommand("blue");
		blueButton.addActionListener(this);
		buttonPanel.add(blueButton);

		cyanButton = new JToggleButton("Cyan");
		cyanButton.setActionCommand("cyan");
		cyanButton.addActionListener(this);
		buttonPanel.add(cyanButton);

		magentaButton = new JToggleButton("Magenta");
		magentaButton.setActionCommand("magenta");
		magentaButton.addActionListener(this);
		buttonPanel.add(magentaButton);

		yellowButton = new JToggleButton("Yellow");
		yellowButton.setActionCommand("yellow");
		yellowButton.addActionListener(this);
		buttonPanel.add(yellowButton);

		redGreenButton = new JToggleButton("Red/Green");
		redGreenButton.setActionCommand("redgreen");
		redGreenButton.addActionListener(this);
		buttonPanel.add(redGreenButton);

		wrappingPanel.add(buttonPanel);
		internalPanel.add(wrappingPanel);

		wrappingPanel = new JPanel(new FlowLayout());
		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);
		// Reset borrows the Red/Green button's size so it lines up with the grid.
		resetButton.setPreferredSize(redGreenButton.getPreferredSize());
		resetButton.setSize(redGreenButton.getSize());

		wrappingPanel.add(resetButton);
		internalPanel.add(wrappingPanel);

		add(internalPanel, BorderLayout.NORTH);

		// Presses the button matching the operation already stored in the parameters.
		selectButtons(imageViewerParameters.getLutOperation());

		// With no operation, the combo shows All channels and stays disabled since there is no
		// table to target.
		if (imageViewerParameters.getLutOperation().equals("") || imageViewerParameters.getLutOperation().equals("none"))
		{
			colorsCombobox.setSelectedItem("All channels");
			colorsCombobox.setEnabled(false);
		}
		else
		{
			if (imageViewerParameters.getSlice() == -1)
			{
				colorsCombobox.setSelectedItem("All channels");
			}
			else if (colorsCombobox.getItemCount() >= imageViewerParameters.getSlice())
			{
				colorsCombobox.setSelectedIndex(imageViewerParameters.getSlice() - 1);
			}
		}
	}

	/**
	 * Sets selection for given button and cancels other selections
	 * 
	 * @param command
	 */
	private void selectButtons(String command)
	{
		// Passing an empty command deselects every button, since no button carries an empty action
		// command.
		Component[] components = buttonPanel.getComponents();

		for (Component component : components)
		{
			if (component instanceof JToggleButton)
			{
				JToggleButton button = (JToggleButton) component;

				if (button.getActionCommand().equals(command))
				{
					button.setSelected(true);
				}
				else if (button.isSelected())
				{
					button.setSelected(false);
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == null)
			{
				return;
			}

			// Every LUT button and Reset first reset the processor to its last snapshot.
			if (e.getSource() instanceof JToggleButton || e.getSource() == resetButton)
			{
				imageViewer
						.getImageHandler()
						.getImage()
						.getProcessor()
						.reset();

				// Reset, or a click that unpresses the active toggle, removes the table.
				if (e.getSource() == resetButton || !((JToggleButton) e.getSource()).isSelected())
				{
					selectButtons("");
					// The operation is cleared before the combo selection, which fires
					// actionPerformed again; with an empty operation the All channels branch then
					// does nothing.
					imageViewerParameters.setLutOperation("");
					colorsCombobox.setSelectedItem("All channels");
					colorsCombobox.setEnabled(false);

					// An image that is no longer RGB while its original was RGB, and is not held
					// as an RGB stack, is rebuilt from the original; any other image gets the
					// stored original colour model back through an empty operation.
					if (imageViewer.getImageHandler().getImage().getType() != ImagePlus.COLOR_RGB
							&& imageViewer.getImageHandler().getOriginalImage() != null
							&& imageViewer.getImageHandler().getOriginalImage().getType() == ImagePlus.COLOR_RGB
							&& !imageViewer.getImageHandler().getImage().getStack().isRGB())
					{
						lutProcessor.restoreOriginalImage(imageViewer.getImageHandler());
					}
					else
					{
						lutProcessor.doOperation("", imageViewerParameters.getSlice(), imageViewer.getImageHandler().getImage(),
								imageViewer.getImageHandler().getOriginalColorModel());
					}

					// An RGB result gets a fresh snapshot and the colour panel, which is hidden
					// while a table is active.
					if (imageViewer.getImageHandler().getImage().getType() == ImagePlus.COLOR_RGB)
					{
						imageViewer
								.getImageHandler()
								.getImage()
								.getProcessor()
								.snapshot();

						imageViewer.showColorPanel();
					}
				}
				else
				{
					selectButtons(e.getActionCommand());

					// Applying a table to all channels of an RGB original first records the
					// current colour model and rebuilds the image from the original, with slice
					// set to -1.
					if (colorsCombobox.getSelectedItem().equals("All channels")
							&& imageViewer.getImageHandler().getOriginalImage() != null
							&& imageViewer.getImageHandler().getOriginalImage().getType() == ImagePlus.COLOR_RGB)
					{
						imageViewerParameters.setSlice(-1);
						imageViewer.getImageHandler().setOriginalColorModel(
								imageViewer.getImageHandler().getImage().getProcessor().getColorModel());
						lutProcessor.restoreOriginalImage(imageViewer.getImageHandler());
					}

					lutProcessor.doOperation(e.getActionCommand(), imageViewerParameters.getSlice(), 
							imageViewer.getImageHandler().getImage(), imageViewer.getImageHandler().getOriginalColorModel());
					// Stored before the combo is synced below, so the combo event fired by that
					// selection reapplies this operation.
					imageViewerParameters.setLutOperation(e.getActionCommand());

					if (imageViewerParameters.getSlice() != -1)
					{
						if (colorsCombobox.getItemCount() >= imageViewerParameters.getSlice())
						{
							colorsCombobox.setSelectedIndex(imageViewerParameters.getSlice() - 1);
						}
						else
						{
							colorsCombobox.setSelectedIndex(0);
						}
					}
					else
					{
						colorsCombobox.setSelectedItem("All channels");
					}

					colorsCombobox.setEnabled(true);

					imageViewer.hideColorPanel();
				}

				// The snapshot now holds the image with its table, so the next reset or contrast
				// change starts from it.
				imageViewer
						.getImageHandler()
						.getImage()
						.getProcessor()
						.snapshot();

				// Reapplies the stored contrast and brightness on top of the new table.
				ImageUtil.modifyContrastBrightness(imageViewer.getImageHandler().getImage(), imageViewerParameters);

				imageViewer.updateImage();
			}
			else if (e.getSource() == colorsCombobox && !colorsCombobox.getSelectedItem().equals("All channels")
					&& imageViewer.getImageHandler() != null 
					&& imageViewer.getImageHandler().getImage() != null)
			{
				// Picking a single channel first returns the image to a clean base: rebuilding
				// from the RGB original where it was converted, otherwise resetting to the
				// snapshot.
				if (imageViewer.getImageHandler().getImage().getType() != ImagePlus.COLOR_RGB
						&& imageViewer.getImageHandler().getOriginalImage() != null 
						&& imageViewer.getImageHandler().getOriginalImage().getType() == ImagePlus.COLOR_RGB
						&& !imageViewer.getImageHandler().getImage().getStack().isRGB())
				{
					lutProcessor.restoreOriginalImage(imageViewer.getImageHandler());
				}
				else
				{
					imageViewer
							.getImageHandler()
							.getImage()
							.getProcessor()
							.reset();
				}

				// The slice is the label's index plus one: Channel Blue at index 2 gives slice 3.
				imageViewerParameters.setSlice(channelLabels.indexOf(colorsCombobox.getSelectedItem()) + 1);
				
				lutProcessor.doOperation(imageViewerParameters.getLutOperation(), imageViewerParameters.getSlice(), 
						imageViewer.getImageHandler().getImage(), imageViewer.getImageHandler().getOriginalColorModel());

				if (imageViewerParameters.getSlice() != -1)
				{
					// Moves the displayed stack slice to the chosen channel.
					imageViewer.getImageHandler().getImage().setSlice(imageViewerParameters.getSlice());
				}

				imageViewer
						.getImageHandler()
						.getImage()
						.getProcessor()
						.snapshot();

				ImageUtil.modifyContrastBrightness(imageViewer.getImageHandler().getImage(), imageViewerParameters);

				imageViewer.updateImage();
			}
			else if (e.getSource() == colorsCombobox && colorsCombobox.getSelectedItem().equals("All channels")
					&& imageViewer.getImageHandler() != null 
					&& !imageViewerParameters.getLutOperation().equals(""))
			{
				if(imageViewer.getImageHandler().getImage() != null)
				{
					// Choosing All channels with an active operation rebuilds from the original,
					// records its colour model and reapplies the table to every channel with slice
					// -1.
					imageViewerParameters.setSlice(-1);

					lutProcessor.restoreOriginalImage(imageViewer.getImageHandler());
					imageViewer.getImageHandler().setOriginalColorModel(imageViewer.getImageHandler().getImage().getProcessor().getColorModel());

					lutProcessor.doOperation(imageViewerParameters.getLutOperation(), imageViewerParameters.getSlice(), 
							imageViewer.getImageHandler().getImage(), imageViewer.getImageHandler().getOriginalColorModel());

					imageViewer
							.getImageHandler()
							.getImage()
							.getProcessor()
							.snapshot();

					ImageUtil.modifyContrastBrightness(imageViewer.getImageHandler().getImage(), imageViewerParameters);

					imageViewer.updateImage();
				}
			}

		}
		catch (Throwable t)
		{
			// Any failure in the chain is shown in an error dialog instead of reaching the event
			// thread.
			imageViewer.showErrorDialog("Error during processing image", t, true);
		}

	}

	public LutProcessor getLutProcessor()
	{
		return lutProcessor;
	}

}
