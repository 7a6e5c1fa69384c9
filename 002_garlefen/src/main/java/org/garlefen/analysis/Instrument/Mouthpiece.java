/*
 * Plain serializable record of a mouthpiece: the instrument type and tonality it suits, plus maker
 * details. Creation and modification dates are set at field initialisation, and the constructor
 * assigns a generated ID.
 */
package org.garlefen.analysis.Instrument;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Mouthpiece implements Serializable {
	private static final long serialVersionUID = 0;

	public String ID = "";
	public Date creation_date = Dates.now();
	public Date modification_date = Dates.now();

	public String instrument_type;
	public double instrument_tonality;

	public String manufacturer;
	public String model;
	public String complement;
	public java.util.Date manufacture_date;

	public Mouthpiece() {
		ID = Utils.generate_ID();
	}

	public String toString() {
		return instrument_type + " " + manufacturer + " " + model+" "+complement;
	}
}
