/*
 * Sound calibration record for this head, serializable with a fixed serialVersionUID of 0, which
 * stamps the current date and a newly generated ID when constructed.
 */
package org.garlefen.analysis.heads;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.analysis.MeasurementHead_SoundCalibration;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class MeasurementHead_Standard_1_1_SoundCalibration extends MeasurementHead_SoundCalibration implements Serializable {
	private static final long serialVersionUID = 0L;

	public String ID="";
	public Date creation_date;

	public MeasurementHead_Standard_1_1_SoundCalibration() {
		super();
		this.creation_date=Dates.now();
		this.ID=Utils.generate_ID();

	}

}
