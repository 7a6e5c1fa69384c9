/*
 * Builds the startup state: an empty DBa, or the stored one when its file exists, then passes it
 * to the library's ClassLoader.g through replace().
 */
package org.garlefen;

import java.io.File;

public class ClassLoadera {

	public static Globala g;

	/**
	 * Chargement de la BDD
	 */
	public static void init() {

		org.garlefen.lib.ClassLoader.init();

		g = new Globala();
		g.db = new DBa();
		g.db.pref = new Preferencesa();

		// Chargement de la base de données
		if (new File(g.db.bdd_path).exists()) {
			g.db = DBa.load(g.db.bdd_path);
			// The loaded object carries the path it was saved with; this sets it again from the
			// working directory.
			g.db.bdd_path = System.getProperty("user.dir") + File.separator + g.appname  + ".dat";

			g.db.debug("BDD Loaded");
		}

		org.garlefen.lib.ClassLoader.g.replace(g);
		org.garlefen.lib.ClassLoader.g.db.replace(g.db);
		org.garlefen.lib.ClassLoader.g.db.pref.replace(g.db.pref);
		
		
	}
}
