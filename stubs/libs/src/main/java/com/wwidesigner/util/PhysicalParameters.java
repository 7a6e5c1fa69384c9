/*
 * Stand-in for WWIDesigner (com.wwidesigner.util.PhysicalParameters): properties of moist air
 * at a given temperature, written from textbook physics (ideal gas mixture of dry air with CO2
 * and water vapour, Sutherland's law for the viscosity).
 */
package com.wwidesigner.util;

/**
 * Immutable, so one instance may be shared by several threads.
 */
public class PhysicalParameters {

    private static final double GAS_CONSTANT = 8.314462618; // J/(mol K)
    private static final double MOLAR_MASS_WATER = 0.01801528; // kg/mol

    private final double speedOfSound; // m/s
    private final double rho; // kg/m^3
    private final double eta; // dynamic viscosity, Pa s
    private final double gamma; // ratio of specific heats
    private final double prandtl; // Prandtl number

    /**
     * Air at the given temperature, at standard pressure, 45 % relative humidity and 390 ppm CO2.
     */
    public PhysicalParameters(double temperature, Constants.TemperatureType tempType) {
        this(temperature, tempType, 101.325, 45.0, 0.00039, new double[]{1.0, 1.0, 1.0, 1.0});
    }

    /**
     * @param pressure    static pressure, kPa
     * @param relHumidity relative humidity, percent
     * @param xCO2        molar fraction of CO2 in dry air
     * @param factors     multipliers of the speed of sound, the density, the viscosity and the
     *                    thermal conductivity, in this order; entries past the fourth are not used
     */
    protected PhysicalParameters(double temperature, Constants.TemperatureType tempType, double pressure,
            double relHumidity, double xCO2, double[] factors) {
        double celsius = temperature;
        double kelvin = celsius + 273.15;
        double pascal = pressure * 1000.0;

        // molar fraction of water vapour, from the saturation pressure (Magnus-Buck formula, kPa)
        double saturation = 0.61121 * Math.exp((18.678 - celsius / 234.5) * (celsius / (257.14 + celsius)));
        double xWater = relHumidity / 100.0 * saturation / pressure;

        // molar mass of dry air, corrected for its CO2 content, then of the moist mixture
        double molarMassDry = (28.9635 + 12.011 * (xCO2 - 0.0004)) / 1000.0;
        double molarMass = (1.0 - xWater) * molarMassDry + xWater * MOLAR_MASS_WATER;

        // diatomic dry air (cp = 7/2 R) mixed with water vapour (cp = 4 R), per mole
        double cpMolar = GAS_CONSTANT * (3.5 * (1.0 - xWater) + 4.0 * xWater);
        gamma = cpMolar / (cpMolar - GAS_CONSTANT);

        double density = pascal * molarMass / (GAS_CONSTANT * kelvin);
        double sound = Math.sqrt(gamma * GAS_CONSTANT * kelvin / molarMass);
        // Sutherland's law for air
        double viscosity = 1.458e-6 * Math.pow(kelvin, 1.5) / (kelvin + 110.4);
        // thermal conductivity of air, linear in temperature near room conditions, W/(m K)
        double conductivity = 0.02414 + 7.7e-5 * celsius;

        speedOfSound = sound * factors[0];
        rho = density * factors[1];
        eta = viscosity * factors[2];
        double cpMass = cpMolar / molarMass;
        prandtl = eta * cpMass / (conductivity * factors[3]);
    }

    /**
     * Characteristic impedance rho c / S of a tube of the given radius (m).
     */
    public double calcZ0(double radius) {
        return rho * speedOfSound / (Math.PI * radius * radius);
    }

    /**
     * Wave number 2 pi f / c of a frequency in Hz.
     */
    public double calcWaveNumber(double freq) {
        return 2.0 * Math.PI * freq / speedOfSound;
    }

    public double getSpeedOfSound() {
        return speedOfSound;
    }

    public double getRho() {
        return rho;
    }

    public double getEta() {
        return eta;
    }

    public double getGamma() {
        return gamma;
    }

    public double getPrandtl() {
        return prandtl;
    }
}
