/*
 * User settings, held in DBa.pref and so saved and loaded with the database; each initializer is
 * the default for new preferences.
 */
package org.garlefen;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Preferencesa extends Preferences {

	/**
	 * Kept fixed so stored preferences still read after fields are added; a field missing from the
	 * stored data comes back as 0, false or null, not its initializer.
	 */
	private static final long serialVersionUID = 7545844575506356476L;

	public double a3 = 440.0;

	public boolean measurements_save_sync_buffer = false;
	public int measurement_means = 4;

	public int high_precision = 2; 
	public double high_precision_step = 1.0;
	public int nb_resonances = 8;
	public boolean search_pedal_resonance = true;

	public boolean advanced_informations = false;
	public boolean export_measurements = true;

	public int visualisation_points = 5000;
	public int number_max_of_resonance = 11;

	public boolean experimental = false;
	
	public boolean exportInstrumentHash = false;
	public boolean UpdateCheckMakerInstrument = true;
	public boolean warning_IM_TM_Method = false;
	
	// Paramètre pour la simulation
	public double Simulation_f0 = 5.;
	public double Simulation_f1 = 2000.;
	public double Simulation_temp = 31.2;
	public double Simulation_tempTM = 26.;
	public boolean activate_FEM = false;
	public int MeshInst = 3;
	public int MeshRoom = 5;
	public double MeshInsthmax = 2.;
	public double MeshRoomhmax = -1;
	
	
	
	public Preferencesa() {

		// Runs only for a new object; preferences read from the database keep their stored ID and
		// creation date.
		creation_date = Dates.now();
		ID = Utils.generate_ID();
	}



}
