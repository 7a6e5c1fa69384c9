package org.garlefen.analysis;

import java.io.File;

public class RessourcesFiles {

	/**
	 * Paths end with a separator, so file names such as Sound_Done append directly.
	 */
	public static String ResPath()
	{
    	String root = System.getProperty("user.dir");
		root += File.separator + "data" + File.separator + "AppData" + File.separator;
		return root;
	}
	public static String ResSoundsPath()
	{
    	String root = ResPath();
		root += "Sounds" + File.separator;
		return root;
	}
	public static String ResImagesPath()
	{
    	String root = ResPath();
		root += "Images" + File.separator;
		return root;
	}

	public static String Sound_Done = "Done.flac";
}
