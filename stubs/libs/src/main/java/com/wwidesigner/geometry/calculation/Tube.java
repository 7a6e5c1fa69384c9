/*
 * Stand-in for WWIDesigner (com.wwidesigner.geometry.calculation.Tube): transfer matrix of a
 * conical or cylindrical section with visco-thermal wall losses, written from textbook
 * acoustics (spherical waves in a cone; wide-tube boundary-layer losses).
 */
package com.wwidesigner.geometry.calculation;

import org.apache.commons.math3.complex.Complex;

import com.wwidesigner.math.TransferMatrix;
import com.wwidesigner.util.PhysicalParameters;

public class Tube {

    /**
     * Transfer matrix of a section of the given length (m) from radius r1 at its input to radius
     * r2 at its output: [P_in; U_in] = M [P_out; U_out].
     * <p>
     * Losses: series impedance jw rho/S (1 + (1-j) dv/a) and shunt admittance jw S/(rho c^2)
     * (1 + (gamma-1)(1-j) dt/a), with the viscous and thermal boundary layers dv = sqrt(2 eta /
     * (rho w)), dt = dv / sqrt(Pr). They give a complex wave number and a factor on the
     * characteristic impedance. The radius a is the logarithmic mean of r1 and r2, which averages
     * the 1/a losses exactly along a cone.
     * <p>
     * Cone: p = f(x)/x with x the distance from the apex (x1 = r1 L/(r2-r1), x2 = x1 + L) and f a
     * plane wave; a cylinder is its limit x1, x2 to infinity.
     */
    public static TransferMatrix calcConeMatrix(double waveNumber, double length, double r1, double r2, PhysicalParameters parameters) {
        double lossRadius = r1;
        if (Math.abs(r2 - r1) > 1e-12 * (r1 + r2)) {
            lossRadius = (r2 - r1) / Math.log(r2 / r1);
        }
        double omega = waveNumber * parameters.getSpeedOfSound();
        double viscousLayer = Math.sqrt(2.0 * parameters.getEta() / (parameters.getRho() * omega));
        double thermalLayer = viscousLayer / Math.sqrt(parameters.getPrandtl());
        Complex oneMinusJ = new Complex(1.0, -1.0);
        Complex viscous = Complex.ONE.add(oneMinusJ.multiply(viscousLayer / lossRadius));
        Complex thermal = Complex.ONE.add(oneMinusJ.multiply((parameters.getGamma() - 1.0) * thermalLayer / lossRadius));
        Complex k = viscous.multiply(thermal).sqrt().multiply(waveNumber);
        Complex lossFactor = viscous.divide(thermal).sqrt();

        // characteristic impedance at the output plane
        Complex zc2 = lossFactor.multiply(parameters.calcZ0(r2));
        Complex kl = k.multiply(length);
        Complex cos = kl.cos();
        Complex sin = kl.sin();
        Complex j = Complex.I;

        if (lossRadius == r1) {
            // cylinder
            return new TransferMatrix(cos, j.multiply(zc2).multiply(sin), j.multiply(sin).divide(zc2), cos);
        }

        double x1 = r1 * length / (r2 - r1);
        double x2 = r2 * length / (r2 - r1);
        double ratio = x2 / x1;
        // p_in = (x2/x1 cos kL - sin kL / (k x1)) p_out + j x2/x1 Zc2 sin kL U_out
        Complex pp = cos.multiply(ratio).subtract(sin.divide(k.multiply(x1)));
        Complex pu = j.multiply(zc2).multiply(sin).multiply(ratio);
        // U_in = j/Zc2 (x1/x2 sin kL - L cos kL / (k x2^2) + sin kL / (k x2)^2) p_out
        //        + (x1/x2 cos kL + sin kL / (k x2)) U_out
        Complex kx2 = k.multiply(x2);
        Complex up = sin.divide(ratio)
                .subtract(cos.multiply(length).divide(kx2.multiply(x2)))
                .add(sin.divide(kx2.multiply(kx2)))
                .multiply(j).divide(zc2);
        Complex uu = cos.divide(ratio).add(sin.divide(kx2));
        return new TransferMatrix(pp, pu, up, uu);
    }
}
