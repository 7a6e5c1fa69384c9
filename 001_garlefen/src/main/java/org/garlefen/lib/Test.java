package org.garlefen.lib;

/**
 * 
 * This class is just used as a test in order to verify the object declarations
 *
 * 
 */
public class Test {

	public static void main(String[] args) {
		
		// Initialize
		org.garlefen.lib.ClassLoader.init();
		
		// Test Debug Off
		org.garlefen.Global.db.pref.debug = 0;
		org.garlefen.Global.db.debug("test");
		
		// Test Debug On
		org.garlefen.Global.db.pref.debug = 1;
		org.garlefen.Global.db.debug("test");
		
	}
}
