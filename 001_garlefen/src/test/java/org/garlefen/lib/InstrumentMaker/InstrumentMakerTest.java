package org.garlefen.lib.InstrumentMaker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class InstrumentMakerTest {

    /** a bore from an instrument part CSV table (row 0 is the column description) */
    private static InstrumentPart bore(String... rows) {
        String[][] table = new String[rows.length + 1][];
        table[0] = new String[]{"L", "d1", "d2"};
        for (int i = 0; i < rows.length; i++) table[i + 1] = rows[i].split(";", -1);
        return new InstrumentPart(table);
    }

    @Test
    public void cylinderResonancesAreOddHarmonicsBelowTheLosslessOnes() {
        // 1 m, 12 mm bore, open far end, 26 C: c/4L is about 87 Hz, the wall losses pull it down
        ImpedanceCalculatorWWIDesignerOptim ic = new ImpedanceCalculatorWWIDesignerOptim();
        ic.temp = 26;
        double[][] res = ic.calcResonances(bore("1000;12;"), 5, 700);
        assertArrayEquals(new double[]{84, 255, 426, 598}, res[0], 2.0);
    }

    @Test
    public void peakFactorsCompareEachPeakWithItsNeighbours() {
        // each resonance of the cylinder stands above the impedance 5 cents either side of it
        ImpedanceCalculatorWWIDesigner ic = new ImpedanceCalculatorWWIDesigner();
        ic.temp = 26;
        double[][] res = ic.calcResonances(bore("1000;12;"), 5, 700);
        for (int i = 0; i < 4; i++) {
            assertTrue(res[3][i] > 1);
        }
    }

    @Test
    public void partWithoutDiametersContinuesThePreviousOne() {
        // 100 mm of 10 mm bore, then 50 mm with both diameters left empty: one 150 mm cylinder
        InstrumentPart ip = InstrumentPart.fromCSV(bore("100;10;", "50;;").toInstrumentCSV());
        assertEquals(Math.PI / 4 * 10 * 10 * 150, ip.body.VolumeNoBezier(), 1e-6);
    }

    /** the same single resonance whatever the bore, so that only the area counts */
    private static final ImpedanceCalculator ONE_RESONANCE = new ImpedanceCalculator() {
        public double[][] calcZ(InstrumentPart ins, double f0, double f1, double fs) {
            return null;
        }

        public double[][] calcResonances(InstrumentPart ins, double f0, double f1) {
            return new double[][]{{100}, {0}, {0}, {0}};
        }
    };

    @Test
    public void areaIsThatOfTheBoreLastCalculated() {
        InstrumentFingering f = new InstrumentFingering();
        f.WantedArea = 1000;
        f.Mouthpiece = bore("100;10;");
        f.calc(ONE_RESONANCE);
        f.Mouthpiece = bore("150;10;");
        f.calc(ONE_RESONANCE);
        assertEquals(1500, f.Area, 1e-9);
    }

    @Test
    public void mainSlideSearchFollowsTheWantedAreaWithinTheSlide() {
        // a 10 mm slide searched from 50 to 150 mm: 10 mm² of axial section per mm of slide
        ImpedanceCalculator ic = ONE_RESONANCE;
        InstrumentFingering f = new InstrumentFingering();
        f.Mouthpiece = bore("100;10;;;;50,150;10");
        f.GlobalAreaCoeff = 1;
        f.WantedArea = 1200;
        f.calc_MS(ic, 0.1);
        assertEquals(120, f.MS_Lbest, 0.5);
        // 400 mm² would need 40 mm: the search stops at the slide's shortest
        f.WantedArea = 400;
        f.calc_MS(ic, 0.1);
        assertEquals(50, f.MS_Lbest, 1e-9);
    }

    @Test
    public void outlineRowRepeatedAtTheEndIsDropped() {
        double[][] outline = {{0, 0}, {5, 0}, {5, 100}, {5, 100}};
        assertArrayEquals(new double[][]{{0, 0}, {5, 0}, {5, 100}}, new InstrumentPartList(100, 10, 10, 0, 0).RemoveDuplicatesPolygon(outline));
    }

    @Test
    public void removeDoublonKeepsOneOfEachChain() {
        org.garlefen.lib.ClassLoader.init();
        InstrumentPartList a = new InstrumentPartList(100, 10, 10, 0, 0);
        InstrumentPartList[] r = InstrumentPartList.RemoveDoublon(new InstrumentPartList[]{a, a.Copy(), new InstrumentPartList(50, 10, 10, 0, 0)});
        assertEquals(2, r.length);
        assertEquals(100, r[0].L);
        assertEquals(50, r[1].L);
        assertEquals(1, InstrumentPartList.RemoveDoublon(new InstrumentPartList[]{a, a.Copy(), a.Copy()}).length);
    }

    @Test
    public void tuningQualityOfACylinderIsThatOfOddHarmonics() {
        org.garlefen.lib.ClassLoader.init();
        ImpedanceCalculator ic = new ImpedanceCalculatorWWIDesigner();
        double[][] res = ic.calcResonances(bore("1000;12;"), 10, 2000);
        // resonances 1:3:5:...:19 scored against the brass series give 3451.3 cents; the wall
        // losses flatten the low resonances against the high ones by up to about 25 cents each
        assertEquals(3451.3, Double.parseDouble(ResonancesTuning.tuningCSV(res)[1]), 200);
    }
}
