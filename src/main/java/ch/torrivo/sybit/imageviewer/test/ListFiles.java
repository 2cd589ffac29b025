/*
 * Prints how many entries in directory args[0] have names that contain args[1], ignoring case, and
 * then prints "Finished".
 */
package ch.torrivo.sybit.imageviewer.test;

import java.io.File;
import java.io.FilenameFilter;

public class ListFiles
{

	public ListFiles()
	{
	}

	public static void main(String args[])
	{
		File directory = new File(args[0]);
		File[] directoryContent = directory.listFiles(new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String name)
			{
				// For example, args[1] "PNG" matches "a.png".
				if (name.toLowerCase().contains(args[1].toLowerCase()))
				{
					return true;
				} else
				{
					return false;
				}
			}
		});

		System.out.println(directoryContent.length);

		System.out.println("Finished");
	}

}
