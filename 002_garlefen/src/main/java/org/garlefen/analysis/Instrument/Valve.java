/*
 * Describes one valve: the fingering label matched against "+"-separated fingering strings, and
 * the pitch drop in cents, which Instrument turns into a factor of 2^(cents/1200) when the valve
 * is pressed.
 */
package org.garlefen.analysis.Instrument;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Valve implements Serializable {
	private static final long serialVersionUID = 0;

	public String ID = "";
	
	public Date creation_date;
	
	public String type = "valve";
	public String fingering_number = "1";
	public double cents = 0.0;
	public double compensating_cents = 0.0;
	public String compensating_valve = "";
	
	public Valve() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();
	}
	
	public String toString() {
		return fingering_number + " " + type + " "+ Double.toString(cents)+ " "+  compensating_valve+" "+ Double.toString(compensating_cents);
	}
}
