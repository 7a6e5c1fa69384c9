/*
 * Records one playing setup of an instrument: the pressed valves as a "+"-joined fingering string
 * and the slide positions as a "+"-joined number string, both built and parsed by Instrument. Each
 * construction gets a fresh timestamp and a generated ID.
 */
package org.garlefen.analysis.Instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.garlefen.analysis.Measurement;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Combination implements Serializable {
	private static final long serialVersionUID = 0;
	
	public String ID = "";
	public Date creation_date;

	public String valves_combination;
	public String slides_set_position;
	public double external_parameter1 = -1;
	public double external_parameter2 = -1;
	public double external_parameter3 = -1;
	public String comment = "";
	
	public Combination() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
	}


	public String toString() {
		return valves_combination + " "+slides_set_position+" "+external_parameter1+" "+external_parameter2+" "+external_parameter3+" "+ comment;
	}
	
	/**
	 * Stays null until assigned; nothing here creates the list.
	 */
	public ArrayList<Measurement> measurements;
}
