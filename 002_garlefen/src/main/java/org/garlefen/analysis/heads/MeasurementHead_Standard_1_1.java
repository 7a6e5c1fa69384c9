/*
 * Describes hardware version 1, version 1: the name becomes Standard_1_1 from both numbers, the
 * current date and a fresh ID are stamped, and new impedance and sound calibration objects are
 * attached.
 */
package org.garlefen.analysis.heads;

import org.garlefen.analysis.MeasurementHead;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

//hardware 1, version 1
public class MeasurementHead_Standard_1_1 extends MeasurementHead {

public MeasurementHead_Standard_1_1() {
	super();
	this.hardware_version=1;
	this.version=1;
	this.name="Standard_"+this.hardware_version+"_"+this.version;
	this.creation_date=Dates.now();
	this.ID=Utils.generate_ID();
	this.imp_cal=new MeasurementHead_Standard_1_1_ImpedanceCalibration();
	this.snd_cal=new MeasurementHead_Standard_1_1_SoundCalibration();
}
}
