/*
 * Pairs a microphone with a loudspeaker and the calibration measured for that pair, stamped like
 * the devices with a generated ID and a creation time.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class AudioHardwareCouple implements Serializable {

	private static final long serialVersionUID = 0L;
	
	public String					ID = "";
	public Date						creation_date;
	public AudioHardware			microphone;
	public AudioHardware			loudspeaker;
	public AudioHardwareCoupleCalibration	calibration;
	
	public AudioHardwareCouple() {
		creation_date	= Dates.now();
		ID = Utils.generate_ID();
	}
	
	public String toString()
	{
		String toR = "";
		// Both devices must be set first, or this throws NullPointerException.
		toR += microphone.toString();
		toR +=" " + loudspeaker.toString();
		return toR;
	}
}
