/*
 * Stand-in for WWIDesigner (com.wwidesigner.geometry.Termination): the open end of a bore,
 * diameters in metres.
 */
package com.wwidesigner.geometry;

public class Termination {

    private double flangeDiameter;
    private double boreDiameter;

    public Termination() {
    }

    public void setFlangeDiameter(double flangeDiameter) {
        this.flangeDiameter = flangeDiameter;
    }

    public void setBoreDiameter(double boreDiameter) {
        this.boreDiameter = boreDiameter;
    }

    public double getFlangeDiameter() {
        return flangeDiameter;
    }

    public double getBoreDiameter() {
        return boreDiameter;
    }
}
