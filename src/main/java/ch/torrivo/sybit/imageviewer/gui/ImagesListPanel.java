/*
 * Shows the viewer's opened images as a single horizontal strip of 50x50 thumbnails and keeps that
 * strip in step with the viewer's image list and current image id. The list model and
 * imageViewer.getImages() are parallel: index i in one is index i in the other, so every add and
 * remove touches both. Selecting a thumbnail makes that image current and redraws it.
 * addImageToList and initList append images and the Delete key removes the current one. The first
 * image to arrive switches the operation tabs on, and emptying the list switches them off.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.ImageHandler;
import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;

import ij.ImagePlus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel containing list with all opened images
 * 
 */
public class ImagesListPanel extends JScrollPane implements ListSelectionListener, KeyListener
{

	private static final long serialVersionUID = 1L;

	private ImagesList list;

	/**
	 * Thumbnail icons, held at the same indexes as the viewer's images.
	 */
	private DefaultListModel listModel;

	private ImageViewer imageViewer;

	/**
	 * True once initList has made the first image current; cleanImagesList clears it so the next
	 * initList call selects again.
	 */
	private boolean wasSelected;

	/**
	 * Constructor
	 * 
	 * @param imageViewer
	 * @param mode
	 */
	public ImagesListPanel(ImageViewer imageViewer, int mode)
	{
		this.imageViewer = imageViewer;

		listModel = new DefaultListModel();

		for (ImageHandler image : imageViewer.getImages())
		{
			listModel.addElement(ImageUtil.getScaledImageIcon(image.getImage().getBufferedImage(), 50, 50, this));
		}

		list = new ImagesList(imageViewer, listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		// The initial selection is set before this listener is registered, so it does not trigger
		// valueChanged.
		list.addListSelectionListener(this);
		// One visible row with horizontal wrap lays the thumbnails out side by side in a single
		// strip.
		list.setVisibleRowCount(1);
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);

		setViewportView(list);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		setPreferredSize(new Dimension(imageViewer.getMaxImageWidth(), 80));

		// Delete-key removal is only wired up in LocalSystem mode.
		if (mode == SettingsUtil.LocalSystem)
		{
			list.addKeyListener(this);
		}
	}

	/**
	 * Handles selection from the list
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips adjusting events, an emptied selection (-1), an empty image list and a selection
		// that already matches the current id. The last case stops a setSelectedIndex call made
		// after setCurrentImageId from running the switch a second time.
		if (!e.getValueIsAdjusting() && list.getSelectedIndex() != imageViewer.getCurrentImageId() && list.getSelectedIndex() != -1
				&& imageViewer.getImages().size() > 0)
		{
			// Drops the full-size copy held by the image being left, before the current id moves.
			if (imageViewer.getImages().get(imageViewer.getCurrentImageId()).getFullSizeImage() != null)
			{
				imageViewer.getImages().get(imageViewer.getCurrentImageId()).setFullSizeImage(null);
			}

			imageViewer.setCurrentImageId(list.getSelectedIndex());

			// The loading indicator is skipped for the thumbnail scale.
			if(!imageViewer.getImageScale().equals("thumbnail"))
			{
				imageViewer.showLoading();
			}

			imageViewer.refreshGuiAfterImageSelection();
			imageViewer.updateImage();
		}

	}

	/**
	 * Adds image to the list of opened images
	 */
	public synchronized void addImageToList(ImagePlus image, String path)
	{
		try
		{

			// For the first image, re-enables every operation tab and shows the selected tab's
			// contents, undoing adjustForEmptyList.
			if (imageViewer.getImages().size() == 0)
			{
				for (int i = 0; i < imageViewer.getOperationPanel().getOperationTabPanel().getComponents().length; i++)
				{
					imageViewer.getOperationPanel().getOperationTabPanel().setEnabledAt(i, true);
				}

				Component[] componentsFromSelectedTab = ((Container) imageViewer.getOperationPanel().getOperationTabPanel()
						.getSelectedComponent()).getComponents();

				for (int i = 0; i < componentsFromSelectedTab.length; i++)
				{
					componentsFromSelectedTab[i].setVisible(true);
				}
			}

			ImageHandler imageHandler = new ImageHandler(image, null);

			imageHandler.setPath(path);

			if(imageViewer.getImages().size() > 0)
			{
				if (imageViewer.getImages().get(imageViewer.getCurrentImageId()).getFullSizeImage() != null)
				{
					imageViewer.getImages().get(imageViewer.getCurrentImageId()).setFullSizeImage(null);
				}
			}

			// The size before the add is the new image's index, so with 3 images open the new one
			// becomes id 3. Setting it before setSelectedIndex lets valueChanged see a matching id
			// and return.
			imageViewer.setCurrentImageId(imageViewer.getImages().size());

			imageViewer.getImages().add(imageHandler);

			listModel.addElement(ImageUtil.getScaledImageIcon(image.getBufferedImage(), 50, 50, this));
			list.setSelectedIndex(imageViewer.getCurrentImageId());

			imageViewer.refreshGuiAfterImageSelection();
			imageViewer.updateImage();
		}
		catch (Throwable t)
		{
			// A file that can't be read is reported, and the viewer stays open for the others.
			imageViewer.showErrorDialog("Error during loading image", t, false);
		}
	}

	/**
	 * Adds images to the list of opened images
	 */
	public synchronized void initList(ImageHandler imageHandler)
	{
		try
		{
			if (imageViewer.getImages().size() == 0)
			{
				for (int i = 0; i < imageViewer.getOperationPanel().getOperationTabPanel().getComponents().length; i++)
				{
					imageViewer.getOperationPanel().getOperationTabPanel().setEnabledAt(i, true);
				}

				Component[] componentsFromSelectedTab = ((Container) imageViewer.getOperationPanel().getOperationTabPanel()
						.getSelectedComponent()).getComponents();

				for (int i = 0; i < componentsFromSelectedTab.length; i++)
				{
					componentsFromSelectedTab[i].setVisible(true);
				}
			}

			// Later images are appended without changing the current image; only the first call
			// (wasSelected false) makes image 0 current, shows it and selects its thumbnail.
			imageViewer.getImages().add(imageHandler);

			listModel.addElement(ImageUtil.getScaledImageIcon(imageHandler.getImage().getBufferedImage(), 50, 50, this));

			if (!wasSelected)
			{
				list.revalidate();
				revalidate();

				imageViewer.setCurrentImageId(0);

				imageViewer.refreshGuiAfterImageSelection();
				imageViewer.updateImage();

				list.setSelectedIndex(0);
				wasSelected = true;
			}
		}
		catch (Throwable t)
		{
			imageViewer.showErrorDialog("Error during loading image", t, true);
		}
	}

	/**
	 * Handles pressing delete key to remove image
	 */
	public void keyPressed(KeyEvent e)
	{
		try
		{
			// Removes the current image from both the viewer list and the model at the same index,
			// so they stay parallel.
			if (e.getKeyCode() == KeyEvent.VK_DELETE && listModel.size() > 0)
			{
				imageViewer.getImages().remove(imageViewer.getCurrentImageId());

				listModel.removeElementAt(imageViewer.getCurrentImageId());

				if (imageViewer.getImages().size() > 0)
				{
					// The previous image becomes current: deleting id 2 of 4 makes id 1 current,
					// while deleting id 0 keeps id 0, which now holds what was id 1.
					if(imageViewer.getCurrentImageId() > 0)
					{
						imageViewer.setCurrentImageId(imageViewer.getCurrentImageId() - 1);
					}
					else
					{
						imageViewer.setCurrentImageId(0);
					}
					// The removal cleared the selection; the new current image is highlighted again.
					list.setSelectedIndex(imageViewer.getCurrentImageId());

					imageViewer.refreshGuiAfterImageSelection();
					imageViewer.updateImage();
				}
				else
				{
					adjustForEmptyList();
				}
			}
		}
		catch (Throwable t)
		{
			imageViewer.showErrorDialog("Error during removing image", t, true);
		}
	}

	public void keyReleased(KeyEvent e)
	{

	}

	public void keyTyped(KeyEvent e)
	{
	}

	public JList getList()
	{
		return list;
	}

	/**
	 * Cleans all already loaded images
	 */
	public void cleanImagesList()
	{
		imageViewer.getImages().clear();
		listModel.removeAllElements();

		adjustForEmptyList();

		wasSelected = false;
	}

	/**
	 * Resets to id 0, clears the displayed image, disables every operation tab and hides the
	 * selected tab's contents; addImageToList and initList reverse this when the first image
	 * arrives.
	 */
	public void adjustForEmptyList()
	{
		imageViewer.setCurrentImageId(0);
		imageViewer.cleanImage();

		for (int i = 0; i < imageViewer.getOperationPanel().getOperationTabPanel().getComponents().length; i++)
		{
			imageViewer.getOperationPanel().getOperationTabPanel().setEnabledAt(i, false);
		}

		Component[] componentsFromSelectedTab = ((Container) imageViewer.getOperationPanel().getOperationTabPanel()
				.getSelectedComponent()).getComponents();

		for (int i = 0; i < componentsFromSelectedTab.length; i++)
		{
			componentsFromSelectedTab[i].setVisible(false);
		}
	}

}
