package org.garlefen.analysis;

public class RessourcesFiles {

	/**
	 * Paths end with a backslash, so file names such as Sound_Done append directly.
	 */
	public static String ResPath()
	{
    	String root = System.getProperty("user.dir");
		root += "\\data\\AppData\\";
		return root;
	}
	public static String ResSoundsPath()
	{
    	String root = ResPath();
		root += "Sounds\\";
		return root;
	}
	public static String ResImagesPath()
	{
    	String root = ResPath();
		root += "Images\\";
		return root;
	}

	public static String Sound_Done = "Done.flac";
}
