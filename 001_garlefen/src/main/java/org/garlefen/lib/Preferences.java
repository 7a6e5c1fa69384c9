/*
 * Holds the software's settings as one serializable set of public fields with defaults: identity,
 * logging and debug switches, tuning, audio line settings and update flags. The constructor stamps
 * each new instance with a date and a generated ID. replace copies every field from another
 * instance in place, so code holding a reference to this object sees the new values without
 * swapping it.
 */
package org.garlefen.lib;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * Save preferences, for configuring the software
 *
 */
public class Preferences implements Serializable{

	/**
	 * Java matches serialized forms against this value, so changing it stops previously saved
	 * instances from deserializing.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * Database Settings
	 */
	public String ID = "";
	public Date creation_date;

	/**
	 * Logging Settings
	 */
	public int verbose = 3;	
	public String language = "EN";
	public boolean backup_database = false;
	public boolean log_file = false;
	public boolean log_file_overwrite = true;
	public int debug = 0;
	public boolean debug_add_date = false;


	/**
	 * Where to save Bitmaps
	 */
	public int debug_img = 0;

	/**
	 * Where to save audio
	 */
	public int debug_wav = 0;

	/**
	 * Where to save CSV
	 */
	public int debug_csv = 0;

	/**
	 * Send Stats
	 */
	public boolean send_stats = true;

	/**
	 * Tunning
	 */
	public double a3 = 440;

	/**
	 * First Run
	 */
	public boolean first_run = true;
	
	/**
	 * Audio Settings (Playback)
	 */
	public String line_out;
	/**
	 * line_out and line_in have no default and stay null until set.
	 */
	public String line_in;
	public int line_out_audio_samplerate = 44100;
	public int line_out_audio_samplesize = 16;
	public int line_in_audio_samplerate = 44100;
	public int line_in_audio_samplesize = 16;
	
	/**
	 * Update
	 */
	public boolean UpdateCheck = true;
	
	/**
	 * Update Debug
	 */
	public boolean UpdateStatsDebug = false;


	/**
	 * Default Constructor
	 */
	public Preferences() {
		// Runs on every construction, including the temporary instance a caller may build before
		// calling replace.
		this.creation_date = Dates.now();
		this.ID = Utils.generate_ID();
	}

	/**
	 * Replace current parameters with that one
	 * @param that Parameters to load
	 */
	public void replace(Preferences that)
	{
		// Identity is copied too, so afterwards this instance carries the source's ID and date
		// rather than the ones its constructor generated.
		this.ID = that.ID;
		this.creation_date = that.creation_date;

		this.verbose = that.verbose;
		this.language = that.language;
		this.backup_database = that.backup_database;
		this.log_file = that.log_file;
		this.log_file_overwrite = that.log_file_overwrite;
		this.debug = that.debug;
		this.debug_add_date = that.debug_add_date;
		this.debug_img = that.debug_img;
		this.debug_wav = that.debug_wav;
		this.debug_csv = that.debug_csv;
		this.send_stats = that.send_stats;

		this.a3 = that.a3;
		this.first_run = that.first_run;
		
		// A null line name in the source is copied as null.
		this.line_out = that.line_out;
		this.line_in = that.line_in;
		this.line_out_audio_samplerate = that.line_out_audio_samplerate;
		this.line_out_audio_samplesize = that.line_out_audio_samplesize;
		this.line_in_audio_samplerate = that.line_in_audio_samplerate;
		this.line_in_audio_samplesize = that.line_in_audio_samplesize;
		
		this.UpdateCheck = that.UpdateCheck;
		this.UpdateStatsDebug = that.UpdateStatsDebug;
	}
}
