/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.util.Constants): only the
 * temperature unit the callers pass.
 */
package optim.com.wwidesigner.util;

public class Constants {

    /**
     * Unit of the temperature given to PhysicalParameters.
     */
    public enum TemperatureType {
        C
    }
}
