/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.util.PhysicalParameters): the
 * air properties of com.wwidesigner.util.PhysicalParameters, with the conditions and the
 * correction factors given by the caller.
 */
package optim.com.wwidesigner.util;

public class PhysicalParameters extends com.wwidesigner.util.PhysicalParameters {

    public PhysicalParameters(double temperature, Constants.TemperatureType tempType) {
        super(temperature, com.wwidesigner.util.Constants.TemperatureType.valueOf(tempType.name()));
    }

    /**
     * @param pressure    static pressure, kPa
     * @param relHumidity relative humidity, percent
     * @param xCO2        molar fraction of CO2 in dry air
     * @param factors     at least four multipliers: speed of sound, density, viscosity, thermal
     *                    conductivity; all ones give the plain constructor's air
     */
    public PhysicalParameters(double temperature, Constants.TemperatureType tempType, double pressure,
            double relHumidity, double xCO2, double[] factors) {
        super(temperature, com.wwidesigner.util.Constants.TemperatureType.valueOf(tempType.name()), pressure,
                relHumidity, xCO2, factors);
    }
}
