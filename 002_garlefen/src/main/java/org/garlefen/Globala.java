/*
 * Keeps the application name, version, database and main window in static fields; init() delegates
 * to the library Global, and the two instance methods return the static name and version.
 */
package org.garlefen;

import org.garlefen.analysis.Interface.MainFlat;

public class Globala extends Global {

	// ### APPLICATION ###
	public static String appname = "OB_Analysis";
	public static String appversion = "20180930";

	public static DBa db = null;
	public static MainFlat mainf = null;
	
	public static String ID = ""; 
	
	public static void init()
	{
		org.garlefen.lib.Global.init();
	}
	

	public String appname() {
		return Globala.appname;
	}

	public String appversion() {
		return Globala.appversion;
	}
	
}
