/*
 * Holds only a generated ID and a creation timestamp, both set in the constructor, and is
 * Serializable with a fixed serialVersionUID.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class MeasurementHead_SoundCalibration implements Serializable {
    private static final long serialVersionUID = 0L;

	public String ID = "";
	public Date creation_date;
	
	//constructor
	public MeasurementHead_SoundCalibration() {
		this.creation_date = Dates.now();
		this.ID = Utils.generate_ID();
	}

}
