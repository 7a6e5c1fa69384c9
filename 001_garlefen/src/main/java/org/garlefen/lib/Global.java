package org.garlefen.lib;

/**
 * 
 * Key components & parameters common to several projects of OB
 *
 * 
 */
public class Global {

	/**
	 * App name
	 */
	public static String appname = "OB_Library";
	/**
	 * App version
	 */
	public static String appversion = "20171010";
	/**
	 * Database
	 */
	public static org.garlefen.DB db = null;
	/**
	 * 
	 * Usage Stats
	 *
	 */
	public static UsageStats US = null;	
	/**
	 * Debug
	 */
	public static boolean debug = false;

	public Global() {
		db = new org.garlefen.DB();
		US = new UsageStats();
	}
	
	public static void init() {
		db = new org.garlefen.DB();
		US = new UsageStats();
	}

	/**
	 * Replace current parameters with that one
	 * @param that Parameters to load
	 */
	public void replace(Global that)
	{
		this.appname = that.appname;
		this.appversion = that.appversion;
		this.db = that.db;
		this.US = that.US;
		this.debug = that.debug;
	}
}
