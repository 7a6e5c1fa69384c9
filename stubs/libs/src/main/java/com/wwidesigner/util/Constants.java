/*
 * Stand-in for WWIDesigner (com.wwidesigner.util.Constants): only the temperature unit the
 * callers pass.
 */
package com.wwidesigner.util;

public class Constants {

    /**
     * Unit of the temperature given to PhysicalParameters.
     */
    public enum TemperatureType {
        C
    }
}
