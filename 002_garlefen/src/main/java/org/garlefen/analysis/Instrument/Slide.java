/*
 * Describes one tuning slide or rotary valve loop: its length range in mm, the fingering that
 * engages it, and flags that Instrument reads when enumerating and pricing combinations.
 */
package org.garlefen.analysis.Instrument;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Slide implements Serializable {
	private static final long serialVersionUID = 0;
	
	public String ID = "";
	public Date creation_date;
	
	public String valves_combination;
	public double max_length = 60.;
	public double min_length = 0.;
	/**
	 * When true, Instrument treats the slide as always engaged and counts its position from the
	 * middle of its range.
	 */
	public boolean general_tuning = false;
	public boolean water_key = false;
	/**
	 * When false, Instrument doubles the position before turning it into a frequency factor.
	 */
	public boolean is_leadpipe = false;

	public Slide() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
	}

	public String toString() {
		return Double.toString(min_length) + "mm "+Double.toString(max_length)+"mm "+(general_tuning == true ? "general tuning" : " ");
	}
}
