/*
 * Menu bar whose items depend on mode. Every item sends its action command to actionPerformed. The
 * View menu's radio group holds "thumbnail" and the percentages 25, 50, 75 and 100; choosing one
 * sets the viewer's imageScale and, when an image is selected, re-runs selection and redraw. The
 * File menu's Add, present only in local mode, reads a file or every image in a directory on a
 * background thread. It passes each scaled image to the viewer's list on the event dispatch
 * thread. Exit asks about saving, stops loading and disposes the frame.
 */
package ch.torrivo.sybit.imageviewer.gui;

import ch.torrivo.sybit.imageviewer.data.SettingsUtil;
import ch.torrivo.sybit.imageviewer.processors.ImageUtil;
import ch.torrivo.sybit.imageviewer.utils.ImageViewerUtils;

import ij.ImagePlus;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Main menu of the application.
 */

public class ImageViewerMenu extends JMenuBar implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private JMenu fileMenu;

    private JMenu viewMenu;

    private JMenu helpMenu;

    private ButtonGroup viewType;

    private ImageViewer imageViewer;

    private JFileChooser imageSelector;

    /**
     * defaultSize is matched against the radio items' action commands, so it must be "thumbnail"
     * or one of "25", "50", "75", "100" for an item to start selected.
     */
    public ImageViewerMenu(ImageViewer imageViewer, int mode, String defaultSize)
    {
        this.imageViewer = imageViewer;

        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.getAccessibleContext().setAccessibleDescription("");
        // Add exists only in local mode.
        if (mode == SettingsUtil.LocalSystem)
        {
            JMenuItem menuItem = new JMenuItem("Add", KeyEvent.VK_A);
            menuItem.setActionCommand("open");
            menuItem.addActionListener(this);
            fileMenu.add(menuItem);
        }
        // In LMCWorkflow mode the whole File menu, including Exit, is left out of the bar.
        if (mode != SettingsUtil.LMCWorkflow)
        {
            JMenuItem menuItem = new JMenuItem("Exit", KeyEvent.VK_E);
            menuItem.setActionCommand("exit");
            menuItem.addActionListener(this);
            fileMenu.add(menuItem);

            add(fileMenu);
        }

        viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);
        viewMenu.getAccessibleContext().setAccessibleDescription("");
        add(viewMenu);

        viewType = new ButtonGroup();

        JRadioButtonMenuItem sizeMenuItem = new JRadioButtonMenuItem("Thumbnail");
        sizeMenuItem.setActionCommand("thumbnail");
        if (defaultSize.equals("thumbnail"))
        {
            sizeMenuItem.setSelected(true);
        }
        sizeMenuItem.addActionListener(this);
        viewType.add(sizeMenuItem);
        viewMenu.add(sizeMenuItem);

        // i from 1 to 4 gives items 25%, 50%, 75% and 100%, whose commands "25" to "100" become
        // the viewer's imageScale.
        for (int i = 1; i < 5; i++)
        {
            sizeMenuItem = new JRadioButtonMenuItem(i * 25 + "%");
            sizeMenuItem.setActionCommand(String.valueOf(i * 25));
            if (defaultSize.equals(String.valueOf(i * 25)))
            {
                sizeMenuItem.setSelected(true);
            }
            sizeMenuItem.addActionListener(this);
            viewType.add(sizeMenuItem);
            viewMenu.add(sizeMenuItem);
        }

        helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        helpMenu.getAccessibleContext().setAccessibleDescription("");
        add(helpMenu);

        JMenuItem menuItem = new JMenuItem("About", KeyEvent.VK_A);
        menuItem.setActionCommand("about");
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);
    }

    // This method reacts to menu selections.
    public void actionPerformed(ActionEvent e)
    {
        // Any failure in a handler goes to the error dialog with closeApplication set, which
        // disables the main frame.
        try
        {
            if (e.getActionCommand().equals("exit"))
            {

                // Asking about saving comes first, while the working parameters still exist;
                // loading is then stopped before the frame is disposed.
                imageViewer.checkBeforeExit();
                imageViewer.finish();
                imageViewer.dispose();

            } else if (e.getActionCommand().equals("open"))
            {
                // The chooser is built once and reused, so it keeps its last folder. Turning off
                // the accept-all filter leaves FileTypeFilter as the only choice.
                if (imageSelector == null)
                {
                    imageSelector = new JFileChooser();
                    imageSelector.addChoosableFileFilter(new FileTypeFilter());
                    imageSelector.setAcceptAllFileFilterUsed(false);
                    // Add the preview pane.
                    imageSelector.setAccessory(new ImagePreview(imageSelector));
                    imageSelector.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                }

                int returnVal = imageSelector.showDialog(imageViewer, "Select");
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    final File file = imageSelector.getSelectedFile();

                    if (file != null)
                    {

                        List<File> filesToAdd = new ArrayList<File>();

                        if (file.isDirectory())
                        {
                            // A chosen directory is expanded through
                            // ImageViewerUtils.listImagesInDirectory with a null second argument;
                            // a single file is added as is.
                            filesToAdd = ImageViewerUtils.listImagesInDirectory(file, null);
                        } else
                        {
                            filesToAdd.add(file);
                        }

                        final List<File> filesToLoad = filesToAdd;

                        // Scaling runs off the event dispatch thread so the window stays
                        // responsive. invokeLater runs tasks in posting order, so images join the
                        // list in file order.
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                for (final File fileToAdd : filesToLoad)
                                {
                                    try
                                    {
                                        final ImagePlus imagePlus =
                                                ImageUtil.createScaledImagePlus(fileToAdd
                                                        .getAbsolutePath());
                                        EventQueue.invokeLater(new Runnable()
                                        {
                                            public void run()
                                            {
                                                imageViewer.getImagesList().addImageToList(imagePlus,
                                                        fileToAdd.getAbsolutePath());
                                            }
                                        });
                                    } catch (final Throwable t)
                                    {
                                        // A file that can't be read or scaled is reported on the event
                                        // queue, where Swing windows belong, and the rest are still added.
                                        EventQueue.invokeLater(new Runnable()
                                        {
                                            public void run()
                                            {
                                                imageViewer.showErrorDialog("Error during loading image", t, false);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();

                    }
                }
                // Clearing the selection means the next dialog opens with no file preselected.
                imageSelector.setSelectedFile(null);

            } else if (e.getActionCommand().equals("about"))
            {
                JOptionPane.showMessageDialog(imageViewer,
                        "ImageViewer" + " (v" + SettingsUtil.version
                                + ") - application for processing images", "ImageViewer",
                        JOptionPane.INFORMATION_MESSAGE);

            } else if (e.getActionCommand().equals("thumbnail"))
            {
                // Thumbnails need no full-size load, so no loading image is shown. The view
                // refreshes only when an image is selected.
                imageViewer.setImageScale("thumbnail");
                if (imageViewer.getImageHandler() != null)
                {
                    imageViewer.refreshGuiAfterImageSelection();
                    imageViewer.updateImage();
                }

            } else if (e.getSource() instanceof JRadioButtonMenuItem)
            {
                // Repaints the scroll pane at once before the possibly slow full-size load.
                imageViewer.getImagePanelScrollWraper().update(
                        imageViewer.getImagePanelScrollWraper().getGraphics());
                // The scale must be set before getImageHandler so that it takes the full-size
                // path. A failed load switches the viewer's scale back to "thumbnail".
                imageViewer.setImageScale(e.getActionCommand());
                imageViewer.showLoading();
                if (imageViewer.getImageHandler() != null)
                {
                    imageViewer.refreshGuiAfterImageSelection();
                    imageViewer.updateImage();
                } else
                {
                    // No selected image, so the panel is cleared instead of left showing the
                    // loading image.
                    imageViewer.cleanImage();
                }
            }
        } catch (Throwable t)
        {
            imageViewer.showErrorDialog("Error during processing image", t, true);
        }
    }

    /**
     * Every element of viewType is a JRadioButtonMenuItem, since only those are added to the
     * group, so the cast holds. The item whose command matches selectedSize is selected and the
     * others are set to false.
     */
    public void selectSizeItem(String selectedSize)
    {
        Enumeration<AbstractButton> buttons = viewType.getElements();
        while (buttons.hasMoreElements())
        {
            JRadioButtonMenuItem button = (JRadioButtonMenuItem) buttons.nextElement();

            if (button.getActionCommand().equals(selectedSize))
            {
                button.setSelected(true);
            } else
            {
                button.setSelected(false);
            }
        }
    }
}
