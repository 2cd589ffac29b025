package ch.torrivo.sybit.imageviewer.test;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Prints how many entries in the directory named by args[0] have names containing args[1],
 * ignoring case. Both arguments are required.
 */
public class ListFiles
{

    public ListFiles()
    {
    }

    public static void main(String args[])
    {
            File directory = new File(args[0]);
            // Accepts names containing args[1], ignoring case
            FilenameFilter filter = new FilenameFilter() 
            {
                public boolean accept(File dir, String name) 
                {
                    if (name.toLowerCase().contains(args[1].toLowerCase())) 
                    {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            };

            // listFiles returns null if args[0] is not a readable directory, so the length call
            // would then throw.
            File[] list = directory.listFiles(filter);
            System.out.println(list.length);
            System.out.println("Finished");
    }
    

}
