package org.garlefen;

import java.io.File;

public class AppLoader {

	public static AppGlobal g;

	/**
	 * Chargement de la BDD
	 */
	public static void init() {

		org.garlefen.lib.ClassLoader.init();

		g = new AppGlobal();
		g.db = new AppDB();
		g.db.pref = new AppPreferences();

		// Chargement de la base de données
		if (new File(g.db.bdd_path).exists()) {
			g.db = AppDB.load(g.db.bdd_path);
			g.db.bdd_path = System.getProperty("user.dir") + File.separator + g.appname  + ".dat";

			g.db.debug("BDD Loaded");
		}

		org.garlefen.lib.ClassLoader.g.replace(g);
		org.garlefen.lib.ClassLoader.g.db.replace(g.db);
		org.garlefen.lib.ClassLoader.g.db.pref.replace(g.db.pref);
		
		
	}
}
