/*
 * Keeps the whole application database in one object (instrument, mouthpiece, audio hardware and
 * measurement lists, instrument maker data and preferences) and stores it with Java serialization
 * in a .dat file under the working directory. load() returns the object read from that file, or a
 * new empty DBa when the file is missing or cannot be read; an unreadable file is first copied
 * aside. save() can copy the current file into a backup folder, then writes the new version to a
 * .tmp file and moves it over the old one.
 */
package org.garlefen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.garlefen.analysis.AudioHardware;
import org.garlefen.analysis.AudioHardwareCouple;
import org.garlefen.analysis.Instrument.Instrument;
import org.garlefen.analysis.Instrument.Mouthpiece;
import org.garlefen.analysis.MeasurementHead;
import org.garlefen.analysis.MeasurementSet;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class DBa extends DB {
	
	/** Adresse des fichiers d'instruments */ 	public String		bdd_instruments_path;
	/** Adresse des fichiers de calibration HPMic */ public String		bdd_hpmic_config_path;
	/** Préférences de l'application */			public Preferencesa		pref;

	/** Liste des instruments */				public Instrument[]	instruments = new Instrument[0];
	/** Liste des mouthpieces */				public Mouthpiece[]	mouthpieces = new Mouthpiece[0];
	/** Liste des hardware audio */				public AudioHardware[]	audiohardwares = new AudioHardware[0];
	public AudioHardwareCouple[]	audiohardwarecouples = new AudioHardwareCouple[0];
	public MeasurementSet[]	measurementsets = new MeasurementSet[0];
	public MeasurementHead mhead;

	public org.garlefen.lib.InstrumentMaker.Instrument[] Inst;
	public org.garlefen.lib.InstrumentMaker.InstrumentPart[] InstPart;

	public String[] InstHash;
	public String[] InstPartHash;
	public String MakerInstrumentHash_OBDatabase = "";

	/** Constructeur */
	public DBa() {

		// The paths end with the separator so a file name can be appended directly.
		bdd_instruments_path = System.getProperty("user.dir") + File.separator + "instruments" + File.separator;
		bdd_hpmic_config_path = System.getProperty("user.dir") + File.separator + "hpmic_config" + File.separator;

		pref = new Preferencesa();
		// With the default appname this is the working directory plus OB_Analysis.dat; appname is
		// static, so it is available before any Globala exists.
		bdd_path = System.getProperty("user.dir") + File.separator + Globala.appname  + ".dat";

		instruments = new Instrument[0]; 
		mouthpieces = new Mouthpiece[0];
		audiohardwares = new AudioHardware[0];
		audiohardwarecouples = new AudioHardwareCouple[0]; 


		ID = Utils.generate_ID();
		creation_date = Dates.now();
		modification_date = Dates.now();
		// A new database has no upload date.
		upload_date = null;

		mhead = new MeasurementHead();

		Inst = new org.garlefen.lib.InstrumentMaker.Instrument[0];
		InstPart = new org.garlefen.lib.InstrumentMaker.InstrumentPart[0];
	}

	/**
	 * Charger la base de données depuis un fichier
	 */
	public static DBa load(String filename) 
	{
		// This empty database is what the method returns when the file is missing or a read fails.
		DBa bdd = new DBa();
		ObjectInputStream ois = null;
		if (new File(filename).exists()) {
			try
			{
				final FileInputStream fichier = new FileInputStream(filename);
				ois = new ObjectInputStream(fichier);
				// Reading fails with an IOException, which includes a serialization version
				// mismatch, or with ClassNotFoundException when a stored class cannot be found.
				bdd = (DBa) ois.readObject();
				bdd.information("BDD loaded");
			}
			catch (final java.io.IOException e) {
				e.printStackTrace();
				bdd.error("Problem with database ?");
				keep_unreadable(bdd, filename);
			}
			catch (final ClassNotFoundException e) {
				e.printStackTrace();
				bdd.error("Problem with database 2 ?");
				keep_unreadable(bdd, filename);
			}
			finally
			{
				try
				{
					if (ois != null) ois.close();
				}
				catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return bdd;
	}

	/** Copier à côté un fichier illisible, pour que la sauvegarde de la base vide ne l'écrase pas */
	private static void keep_unreadable(DBa bdd, String filename) {
		try {
			// The copy gets the original name plus a suffix from Dates.now_tofilename;
			// REPLACE_EXISTING overwrites a copy that already has that name.
			Files.copy(new File(filename).toPath(), new File(filename + "." + Dates.now_tofilename()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception se){
			bdd.error("Copy of the unreadable database failed");
		}
	}

	/** Sauvegarder la base de données */
	public void save() {

		// Creer le dossier de backup si besoin
		if (pref.backup_database) {
			String fpath = System.getProperty("user.dir") + File.separator + "backup" + File.separator;

			File theDir = new File(fpath);
	        if (!theDir.exists()) {
	            try{
	                // The result of mkdir is not checked; if the folder is still missing, the copy
	                // below throws and is logged as a failed backup.
	                theDir.mkdir();
	            } 
	            catch(SecurityException se){
	            	error("Debug directory not created");
	            } 
	        }
			
			// Faire une copie de backup
			try {


			    // This copies the file as it was at the previous save, before the write below
			    // replaces it; when no file exists yet, the copy throws and only the error is
			    // logged.
			    Files.copy(new File( bdd_path ).toPath(), new File( fpath + "bdd"+ Dates.now_tofilename() ).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception se){
					error("Backup failed");
				} 
		}

		// Sauvegarder la nouvelle version de la base de données
		ObjectOutputStream oos = null;
		try
		{
			// Écrire à côté, et ne remplacer l'ancien fichier qu'une fois la nouvelle version complète
			final FileOutputStream fichier = new FileOutputStream(bdd_path + ".tmp");
			oos = new ObjectOutputStream(fichier);
			// Set before writeObject so the stored copy carries the new date.
			modification_date = Dates.now();

			oos.writeObject(this);
			// Closed before the move so every byte is written to the .tmp file and the file is
			// released.
			oos.close();
			Files.move(new File(bdd_path + ".tmp").toPath(), new File(bdd_path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			information("BDD saved");
		}
		catch (final java.io.IOException e)
		{
			e.printStackTrace();
			error("Database not saved");
		}
		finally
		{
			try
			{
				if (oos != null)
				{
					// On success the stream is already closed; this closes it when writing failed
					// before that point.
					oos.flush();
					oos.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}

	}
}
