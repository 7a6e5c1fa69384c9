/*
 * Describes one microphone or loudspeaker as a serializable record; each new instance gets a
 * freshly generated ID and the current time as its creation date.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class AudioHardware implements Serializable {

	private static final long serialVersionUID = 0L;

	public String	ID = "";
	public Date		creation_date;
	public String	model;
	public String	type;
	public boolean	is_microphone = true;
	public String	manufacturer;
	public Date		manufacture_date;

	public AudioHardware() {
		creation_date	= Dates.now();
		ID = Utils.generate_ID();
	}

	public String toString()
	{
		String toR = "";
		// Prints the device kind, then the model, manufacturer and manufacture date, separated by
		// spaces; a text field that is unset prints as null.
		toR += is_microphone ? "Microphone" : "Loudspeaker";
		toR +=" " + model;
		toR +=" " + manufacturer;
		toR +=" " + Dates.toString(manufacture_date);
		return toR;
	}
}
