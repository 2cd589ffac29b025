/*
 * Lets directories through so the chooser can still be browsed, and otherwise accepts a file only
 * when its name ends in one of a fixed list of image extensions.
 */
package ch.torrivo.sybit.imageviewer.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting folders and the image files the viewer opens with ImageJ.
 */
public class FileTypeFilter extends FileFilter
{
    private static final String[] EXTENSIONS = {".tif", ".tiff", ".jpg", ".jpeg", ".gif", ".png", ".bmp"};

    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        // Lower-casing first makes the test ignore case, so PHOTO.JPG passes.
        String name = file.getName().toLowerCase();
        for (String extension : EXTENSIONS)
        {
            if (name.endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return "Images (*.tif, *.tiff, *.jpg, *.jpeg, *.gif, *.png, *.bmp)";
    }
}
