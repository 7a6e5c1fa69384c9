/*
 * Models an instrument as descriptive text fields plus a singly linked chain of InstrumentPartList
 * nodes joined through I1, with body as the head. Instances are built empty, from a grid of CSV
 * cells, or by fromCSV from CSV text, and toInstrumentCSV writes the same column layout back, so
 * the two can round-trip. The geometry methods pass the work to the chain, and the CSV and PNG
 * writers turn the returned point arrays into text or into a mirrored outline drawing. Most
 * geometry and export methods dereference body and so need it to be non-null.
 */
package org.garlefen.lib.InstrumentMaker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

/**
 * class to describe an Instrument
 *
 */
public class InstrumentPart implements Serializable {

    /**
     * Changing it makes streams serialized with the current value fail to deserialize.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Tag suffix written after "InstrumentPart", "Polygon" and "PolygonList" in CSV headers. The
     * grid constructor treats a row as a name row only when its first cell carries the current
     * value, so changing it affects how text written with another value is read.
     */
    public static String version = "20180308";
    /**
     * Database ID of the Instrument.
     */
    public String ID = "";
    /**
     * creation date of the Instrument.
     */
    public Date creation_date;
    /**
     * modification date of the Instrument.
     */
    public Date modification_date;
    /**
     * Type of the instrument (Cornet, brass, Euphonium, Mouthpiece,...).
     */
    public String type = "Mouthpiece";
    /**
     * Type 2 of the instrument (Bach's, Yamaha,...).
     */
    public String type2 = "";
    /**
     * Type 3 of the instrument (Standard,...).
     */
    public String type3 = "";
    /**
     * Type4 of the instrument (B b, F2,...).
     */
    public String type4 = "";
    /**
     * Name of the instrument (other type,...).
     */
    public String name = "1";
    /**
     * body of the instrument, as a linked list of parts.
     */
    public InstrumentPartList body = null;

    /**
     * create empty InstrumentPart.
     */
    public InstrumentPart() {
        super();
        // A fresh ID and fresh timestamps are assigned on every construction, so instances made by
        // copy, copyNoEmpty and toInstrumentNoBezier get new ones too.
        creation_date = Dates.now();
        modification_date = Dates.now();
        // create the ID of the instrument.
        ID = Utils.generate_ID();
    }

    /**
     * create InstrumentPart (filling it from CSV file).
     *
     * @param CSVfilename file
     */
    public InstrumentPart(String CSVfilename) {
        // Reads the file into a grid of cells and delegates to the grid constructor, so the same
        // row rules apply, including skipping the first row as a description line.
        this(Utils.readCsvFileOfString(CSVfilename));
    }

    /**
     * create InstrumentPart (filling it from table of String).
     *
     * @param tes table of String file
     */
    public InstrumentPart(String tes[][]) {
        // initialise creation date.
        creation_date = Dates.now();
        // initialise modification date.
        modification_date = Dates.now();
        // create the ID of the instrument.
        ID = Utils.generate_ID();
        // create current InstrumentPartList;
        InstrumentPartList lstinspart = null;
        // Row 0 is never parsed. Each later row gives one part, read cell by cell in the fixed
        // order L, d1, d2, BezierType, BezierPoints, Ld, Ls, d1d, d1s, d2d, d2s. k advances past
        // every cell that exists, even an empty one, so a blank cell keeps its column position.
        for (int i = 0; i < tes.length; i++) {
            if (i != 0) { // first line contains description of following data.
                // Defaults are used when a cell is missing, empty or not a number: d1 and d2 of
                // -1, which the CSV column header describes as taking d1 from the previous part,
                // zero for the scalars, and one-element zero arrays for the list columns.
                double L = 0;
                double d1 = -1;
                double d2 = -1;
                double BezierType = 0;
                double BezierPoints = 0;
                double[] Ld = new double[1];
                Ld[0] = 0;
                double Ls = 0;
                double[] d1d = new double[1];
                d1d[0] = 0;
                double d1s = 0;
                double[] d2d = new double[1];
                d2d[0] = 0;
                double d2s = 0;
                int k = 0;
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        // line starting info with the name of the Instrument
                        if (tes[i][k].equals("InstrumentPart" + version)) {
                            name = tes[i][k + 1] + ";" + tes[i][k + 2] + ";" + tes[i][k + 3] + ";" + tes[i][k + 4] + ";" + tes[i][k + 5] + ";" + tes[i][k + 6];
                            continue;
                        }
                        // Parse failures are swallowed so the default stays; for example "abc"
                        // leaves L at 0.
                        try {
                            L = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) { // if a pb, then do nothing
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            d1 = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            d2 = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            BezierType = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            BezierPoints = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            // A comma list such as "1.5,2,3" gives {1.5, 2, 3}. The array is
                            // replaced before its values are parsed, so "1,x" leaves {1.0, 0.0},
                            // while a bad single value leaves {0} because the new one-element
                            // array is already assigned.
                            String st[] = tes[i][k].split(",");
                            if (st.length > 1) {
                                Ld = new double[st.length];
                                for (int l = 0; l < st.length; l++) {
                                    Ld[l] = Double.parseDouble(st[l]);
                                }
                            } else {
                                Ld = new double[1];
                                Ld[0] = Double.parseDouble(tes[i][k]);
                            }
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            Ls = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            // Parsed by the same comma-list rule as Ld, into the d1 list.
                            String st[] = tes[i][k].split(",");
                            if (st.length > 1) {
                                d1d = new double[st.length];
                                for (int l = 0; l < st.length; l++) {
                                    d1d[l] = Double.parseDouble(st[l]);
                                }
                            } else {
                                d1d = new double[1];
                                d1d[0] = Double.parseDouble(tes[i][k]);
                            }
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            d1s = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            String st[] = tes[i][k].split(",");
                            if (st.length > 1) {
                                d2d = new double[st.length];
                                for (int l = 0; l < st.length; l++) {
                                    d2d[l] = Double.parseDouble(st[l]);
                                }
                            } else {
                                d2d = new double[1];
                                d2d[0] = Double.parseDouble(tes[i][k]);
                            }
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                if (tes[i].length > k) {
                    if ((tes[i][k] != null) && (tes[i][k].length() > 0)) {
                        try {
                            d2s = Double.parseDouble(tes[i][k]);
                        } catch (Exception e) {
                        }
                    }
                    k++;
                }
                // create the new InstrumentPartList
                InstrumentPartList inspart = new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, Ld, Ls, d1d, d1s, d2d, d2s);
                // The first part becomes body and each later one is linked after the previous one
                // through I1. lstinspart tracks the tail, so each row is appended without walking
                // the chain.
                if (body == null) {
                    body = inspart;
                } else if (lstinspart != null) {
                    lstinspart.I1 = inspart;
                }
                lstinspart = inspart;
            }
        }
    }

    /**
     * string containing information about the instrument.
     *
     */
    public String nametoString() {
        // Semicolon-joined label with ID last; add stores it on the first node of each appended
        // chain. For type "Cornet", name "1", empty type2 to type4 and ID "X" it yields
        // "Cornet;1;;;;X".
        return type + ";" + name + ";" + type2 + ";" + type3 + ";" + type4 + ";" + ID;
    }

    /**
     * append a copy of the parts of another InstrumentPart
     *
     * @param ins InstrumentPart to append
     */
    public void add(InstrumentPart ins) {
        // There is nothing to append when ins or its chain is null, and this instrument is left
        // unchanged.
        if ((ins == null) || (ins.body == null)) {
            return;
        }
        if ((body == null) && (ins.body != null)) {
            // With no chain of its own, this instrument takes the copy of the other chain as its
            // body, labelled with the other instrument's name string.
            body = ins.body.CopyAll();
            body.name = ins.nametoString();
            return;
        }
        // Otherwise the copy is hung after the current tail found by last(), and its first node
        // carries the other instrument's nametoString label.
        InstrumentPartList ip1 = ins.body.CopyAll();
        InstrumentPartList ip2 = body.last();
        ip2.I1 = ip1;
        ip2.I1.name = ins.nametoString();
    }

    /**
     * Polygon of the full instrument.
     *
     * @return the points of the polygon
     *
     */
    public double[][] toPolygon() {
        // Delegates to the chain returned by CopyAll rather than calling body directly, and throws
        // NullPointerException when body is null. The conversion methods up to toBezierW follow
        // the same pattern.
        return body.CopyAll().toPolygon();
    }

    /**
     * Polygon of the full instrument without Bezier.
     *
     * @return double[i][2] with [i][0]=y ; [i][1]=x
     *
     */
    public double[][] toPolygonNoBezier() {
        return body.CopyAll().toPolygonNoBezier();
    }

    /**
     * Polygon (Bezier points) of the full instrument.
     *
     * @return double[2][i] with [0][i]=y ; [1][i]=x
     *
     */
    public double[][] toBezierPolygon() {
        return body.CopyAll().toBezierPolygon();
    }

    /**
     * Polygon (Bezier points) of the full instrument without Bezier.
     *
     * @return double[2][i] with [0][i]=y ; [1][i]=x
     *
     */
    public double[][] toBezierPolygonNoBezier() {
        return body.CopyAll().toBezierPolygonNoBezier();
    }

    /**
     *
     * @return the Bezier degree of the points of the instrument int[i] where i
     * is the index of the Bezier point, 0 if not a Bezier point
     *
     */
    public int[] toBezierDegree() {
        return body.CopyAll().toBezierDegree();
    }

    /**
     *
     * @return the Bezier number of intermediate points
     *
     */
    public int[] toBezierPoints() {
        return body.CopyAll().toBezierPoints();
    }

    /**
     *
     * @return the Bezier weights
     *
     */
    public String[] toBezierW() {
        return body.CopyAll().toBezierW();
    }

    /**
     * polygon of the full instrument, split in its different parts if some
     * combine
     *
     * @return one polygon per combined part
     *
     */
    public double[][][] toPolygonList() {
        // Unlike the other polygon methods, this calls combin on body itself, not on a copy. Each
        // returned chain becomes its own polygon, one array per entry, in the same order.
        InstrumentPartList cb[] = body.combin();
        double cbp[][][] = new double[cb.length][][];
        for (int i = 0; i < cb.length; i++) {
            cbp[i] = cb[i].toPolygon();
        }
        return cbp;
    }

    /**
     * Polygon of the full instrument.
     *
     * @return String CSV with a (Polygon) header line then one point per line
     *
     */
    public String toPolygonCSV() {
        // Writes the header line first, then one "value;value;" line per point in toPolygon order,
        // each ending with a semicolon.
        String st = "Polygon" + version + "\n";
        double cbp[][] = toPolygon();
        for (int i = 0; i < cbp.length; i++) {
            st += cbp[i][0] + ";" + cbp[i][1] + ";";
            st += "\n";
        }
        return st;
    }

    /**
     * Polygon list of the instrument.
     *
     * @return String CSV with a (PolygonList) header line then, on each line,
     * the point of each polygon side by side
     *
     */
    public String toPolygonListCSV() {
        String st = "PolygonList" + version + "\n";
        double cbp[][][] = toPolygonList();
        // The row count is the point count of the longest polygon, and shorter polygons are padded
        // with ";;" so each keeps its two columns. With polygons of 3 and 2 points there are three
        // rows, and the third ends in ";;".
        int max = 0;
        for (int i = 0; i < cbp.length; i++) {
            if (cbp[i].length > max) {
                max = cbp[i].length;
            }
        }
        for (int j = 0; j < max; j++) {
            for (int i = 0; i < cbp.length; i++) {
                if (j >= cbp[i].length) {
                    st += ";;";
                } else {
                    st += cbp[i][j][0] + ";" + cbp[i][j][1] + ";";
                }
            }
            st += "\n";
        }
        return st;
    }

    /**
     * List of double to string.
     *
     */
    public static String DoubleToList(double r[]) {
        // Joins the values with commas and no trailing comma: {1.0, 2.5} gives "1.0,2.5" and an
        // empty array gives an empty result. This is the text the grid constructor splits back on
        // commas.
        String st = "";
        for (int i = 0; i < r.length - 1; i++) {
            st += r[i] + ",";
        }
        if (r.length > 0) {
            st += r[r.length - 1];
        }
        return st;
    }

    /**
     * instrument to CSV.
     *
     * @return st
     */
    public String toInstrumentCSV() {
        String st = "";
        // The ID is written wrapped as =("...") and fromCSV strips that wrapper again when
        // reading.
        st += "InstrumentPart" + version + ";" + type + ";" + name + ";" + type2 + ";" + type3 + ";" + type4 + ";=(\"" + ID + "\")\n";
        // The second line names the columns; it is the row the grid constructor skips, because
        // fromCSV has already removed the first line.
        st += "L;d1 (-1 = from previous part);d2 (0 = cylinder);BezierType (2: Quadratic, 3 : Cubic);BezierPoints;L_search;L_type;d1_search;d1_type;d2_search;d2_type\n";
        if (body != null) {
            // Writing runs on the copy, on which calcAll has been called, so calculated values
            // appear in the output without body itself being the receiver of calcAll.
            InstrumentPartList t = body.CopyAll();
            t.calcAll();
            InstrumentPartList t0 = null;
            // Values equal to what reading would infer are left blank. d1 is written only for the
            // first part or when it differs from the previous part's d2, and d2 only when it is
            // not -1 and differs from d1; blanks read back as -1. For parts (d1=10, d2=12) then
            // (d1=12, d2=12), the second row has both diameter cells empty. Zero or -1 Bezier
            // values, zero Lt, d1t and d2t, and lists holding only {0} are blanked too.
            while (t != null) {
                st
                        += t.L + ";"
                        + ((t0 == null) || (t.d1 != t0.d2) ? t.d1 : "") + ";" + ((t.d2 == -1) || (t.d1 == t.d2) ? "" : t.d2) + ";" + ((t.BezierType == 0) || (t.BezierType == -1) ? "" : t.BezierType) + ";" + ((t.BezierPoints == 0) || (t.BezierPoints == -1) ? "" : t.BezierPoints) + ";"
                        + ((t.Ld.length == 0) || ((t.Ld.length == 1) && (t.Ld[0] == 0)) ? "" : DoubleToList(t.Ld)) + ";" + ((t.Lt == 0) ? "" : t.Lt) + ";"
                        + ((t.d1d.length == 0) || ((t.d1d.length == 1) && (t.d1d[0] == 0)) ? "" : DoubleToList(t.d1d)) + ";" + ((t.d1t == 0) ? "" : t.d1t) + ";"
                        + ((t.d2d.length == 0) || ((t.d2d.length == 1) && (t.d2d[0] == 0)) ? "" : DoubleToList(t.d2d)) + ";" + ((t.d2t == 0) ? "" : t.d2t)
                        + "\n";
                // t0 keeps the previous part for the d1 comparison on the next row.
                t0 = t;
                t = t.I1;
            }
        }
        return st;
    }

    /**
     * String CSV into instrument.
     *
     */
    public static InstrumentPart fromCSV(String CSV) {
        // Returns null when parsing gives null or when the first line has four cells or fewer.
        String sts[][] = Utils.readCsvOfString(CSV);
        if ((sts != null) && (sts[0].length > 4)) {
            // The first line is removed before the rest goes to the grid constructor, which then
            // skips the column-description line as its own row 0. So text from toInstrumentCSV is
            // read with both header lines dropped, and with only a header line the grid is empty
            // and body stays null.
            String sts2[][] = new String[sts.length - 1][];
            for (int i = 1; i < sts.length; i++) {
                sts2[i - 1] = sts[i];
            }
            InstrumentPart ii = new InstrumentPart(sts2);
            // Header cells 1 to 6 fill type, name, type2, type3, type4 and ID in the order
            // toInstrumentCSV writes them. A null cell becomes an empty string, and a missing one
            // leaves the value set by the constructor.
            int cnt = 1; //first column = object name
            if (sts[0].length > cnt) {
                ii.type = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            cnt++;
            if (sts[0].length > cnt) {
                ii.name = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            cnt++;
            if (sts[0].length > cnt) {
                ii.type2 = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            cnt++;
            if (sts[0].length > cnt) {
                ii.type3 = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            cnt++;
            if (sts[0].length > cnt) {
                ii.type4 = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            cnt++;
            if (sts[0].length > cnt) {
                ii.ID = ((sts[0][cnt] == null) ? "" : sts[0][cnt]);
            }
            // The length test runs on the raw cell, before the =("...") wrapper is removed, and a
            // cell shorter than six characters is replaced by a newly generated ID.
            if (ii.ID.length() < 6) {
                ii.ID = Utils.generate_ID();
            }
            ii.ID = ii.ID.replace("=(\"", "");
            ii.ID = ii.ID.replace("\")", "");
            return ii;
        }
        return null;
    }

    /**
     * Writes a reduced CSV. Its header carries only type, name and type2 to type4, without the tag
     * or ID, and each part row has just the first five columns, blanked by the same rules as
     * toInstrumentCSV. Unlike that method, it needs body to be non-null.
     */
    public String toInstrument0CSV() {
        String st = "";
        st
                += type + ";" + name + ";" + type2 + ";" + type3 + ";" + type4 + "\n";
        st += "L;d1 (-1 = from previous part);d2 (0 = cylinder);BezierType (2: Quadratic, 3 : Cubic);BezierPoints\n";
        InstrumentPartList t = body.CopyAll();
        t.calcAll();
        InstrumentPartList t0 = null;
        while (t != null) {
            st
                    += t.L + ";"
                    + ((t0 == null) || (t.d1 != t0.d2) ? t.d1 : "") + ";"
                    + ((t.d2 == -1) || (t.d1 == t.d2) ? "" : t.d2) + ";"
                    + ((t.BezierType == 0) || (t.BezierType == -1) ? ""
                            : t.BezierType) + ";"
                    + ((t.BezierPoints == 0) || (t.BezierPoints == -1) ? ""
                            : t.BezierPoints) + "\n";
            t0 = t;
            t = t.I1;
        }
        return st;
    }

    /**
     * Print Polygon of the full instrument Bezier into PNG file.
     *
     * @param filename Name of the PNG file
     */
    public void toPNG(String filename) {
        // cbp[0] holds y values and cbp[1] holds x values. bez and bez2 give, for each point, the
        // Bezier degree and the sample count used below.
        double cbp[][] = toBezierPolygon();
        int bez[] = toBezierDegree();
        int bez2[] = toBezierPoints();
        // The maxima start at 0, so negative coordinates never raise them.
        double xmax = 0;
        double ymax = 0;
        for (int i = 0; i < cbp[0].length; i++) {
            if (cbp[0][i] > ymax) {
                ymax = cbp[0][i];
            }
            if (cbp[1][i] > xmax) {
                xmax = cbp[1][i];
            }
        }
        // Each unit becomes four pixels, and the image is twice the height plus one so the outline
        // can be mirrored about the centre row. For xmax 100 and ymax 10, the image is 401 by 81
        // pixels with the axis at row 40.
        double mult = 4;
        int width = (int) (xmax * mult);
        int height = (int) (ymax * mult);
        BufferedImage bi = new BufferedImage(width + 1, height * 2 + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig2 = bi.createGraphics();
        ig2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = new Font("SansSerif", Font.BOLD, 20);
        ig2.setFont(font);
        String message = "GarleFen.org";
        FontMetrics fontMetrics = ig2.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(message);
        int stringHeight = fontMetrics.getAscent();
        ig2.setPaint(Color.decode("#008946"));
        ig2.fillRect(0, 0, width, height * 2);
        ig2.setPaint(Color.decode("#ffd700"));
        // The caption is centred horizontally, with its baseline a quarter of the ascent below the
        // centre row.
        ig2.drawString(message, (width - stringWidth) / 2, height + stringHeight / 4);
        ig2.setPaint(Color.decode("#ffd700"));
        ig2.setStroke(new BasicStroke(2));
        // h2 is the centre row. Each segment is drawn at h2+y and mirrored at h2-y, so in the
        // example above a point with y 5 scales to 20 and lands on rows 60 and 20.
        double h2 = height;
        // Each step handles the segment from point i-1 to point i. Coordinates are scaled by
        // width/xmax and height/ymax, so the largest x and y map to the image edge.
        for (int i = 1; i < cbp[0].length - 1; i++) {
            int x = (int) ((cbp[1][i - 1]) * width / xmax);
            int y = (int) ((cbp[0][i - 1]) * height / ymax);
            int x1 = (int) ((cbp[1][i]) * width / xmax);
            int y1 = (int) ((cbp[0][i]) * height / ymax);
            int x2, y2, x3, y3;
            // A degree of 3 at the start point, with two more points available, draws a cubic
            // curve using points i-1 to i+2 as start, two control points and end.
            if (((i - 1) < bez.length) && (bez[i - 1] == 3) && (cbp[1].length > (i + 2))) {
                x2 = (int) ((cbp[1][i + 1]) * width / xmax);
                y2 = (int) ((cbp[0][i + 1]) * height / ymax);
                x3 = (int) ((cbp[1][i + 2]) * width / xmax);
                y3 = (int) ((cbp[0][i + 2]) * height / ymax);
                double yt = 0, yto = 0, xt = 0, xto = 0;
                // Uses at least 3 steps, giving nbPoints+1 samples with t running from 0 to 1.
                int nbPoints = FastMath.max(3, bez2[i - 1]);
                // cubic Bezier curve with 4 points;
                for (int j = 0; j <= nbPoints; j++) {
                    double t = (double) j / nbPoints;
                    xt = (1 - t) * (1 - t) * (1 - t) * x + 3 * (1 - t) * (1 - t) * t * x1 + 3 * (1 - t) * t * t * x2 + t * t * t * x3;
                    yt = (1 - t) * (1 - t) * (1 - t) * y + 3 * (1 - t) * (1 - t) * t * y1 + 3 * (1 - t) * t * t * y2 + t * t * t * y3;
                    if (xt > x) { // skip the start point, no previous point yet
                        ig2.drawLine((int) xto, (int) (yto + h2), (int) xt, (int) (yt + h2));
                        ig2.drawLine((int) xto, (int) (-yto + h2), (int) xt, (int) (-yt + h2));
                    }
                    yto = yt;
                    xto = xt;
                }
                // Skipping two more points makes the next step start at i+2, the curve's end
                // point, once the loop's own increment is added.
                i++;
                i++;
            } else if (((i - 1) < bez.length) && (bez[i - 1] == 2) && (cbp[1].length > (i + 1))) {
                x2 = (int) ((cbp[1][i + 1]) * width / xmax);
                y2 = (int) ((cbp[0][i + 1]) * height / ymax);
                double yt = 0, yto = 0, xt = 0, xto = 0;
                int nbPoints = FastMath.max(4, bez2[i - 1]);
                // quadratic Bezier curve with 3 points;
                for (int j = 0; j <= nbPoints; j++) {
                    double t = (double) j / (double) nbPoints;
                    // Y = (1-t)^2 * Y0 + 2*t*(1-t) * Y1+ t^2 * Y2
                    yt = (1 - t) * (1 - t) * y + 2 * t * (1 - t) * y1 + t * t * y2;
                    xt = (1 - t) * (1 - t) * x + 2 * t * (1 - t) * x1 + t * t * x2;
                    if (xt > x) { // skip the start point, no previous point yet
                        ig2.drawLine((int) xto, (int) (yto + h2), (int) xt, (int) (yt + h2));
                        ig2.drawLine((int) xto, (int) (-yto + h2), (int) xt, (int) (-yt + h2));
                    }
                    yto = yt;
                    xto = xt;
                }
                i++;
            } else { // direct line
                // draw line
                ig2.drawLine(x, (int) (y + h2), x1, (int) (y1 + h2));
                // A straight segment is drawn on both halves, like the curves.
                ig2.drawLine(x, (int) (-y + h2), x1, (int) (-y1 + h2));
                if (i == cbp[0].length - 1) {
                    ig2.drawLine(x, (int) (y + h2), x1, (int) (y1 + h2));
                }
            }
        }
        try {
            // Write errors are logged at SEVERE and not rethrown, so callers get no failure
            // signal.
            ImageIO.write(bi, "PNG", new File(filename));
        } catch (IOException ex) {
            Logger.getLogger(InstrumentPart.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Print Polygon of the full instrument no Bezier into PNG file.
     *
     * @param filename Name of the PNG file
     */
    public void toPNGNoBezier(String filename) {
        // Uses the same frame, scaling and mirroring as toPNG, but takes the polygon without
        // curves and draws every segment as a straight line.
        double cbp[][] = toBezierPolygonNoBezier();
        toBezierDegree();
        toBezierPoints();
        double xmax = 0;
        double ymax = 0;
        for (int i = 0; i < cbp[0].length; i++) {
            if (cbp[0][i] > ymax) {
                ymax = cbp[0][i];
            }
            if (cbp[1][i] > xmax) {
                xmax = cbp[1][i];
            }
        }
        double mult = 4;
        int width = (int) (xmax * mult);
        int height = (int) (ymax * mult);
        BufferedImage bi = new BufferedImage(width + 1, height * 2 + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig2 = bi.createGraphics();
        ig2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = new Font("SansSerif", Font.BOLD, 20);
        ig2.setFont(font);
        String message = "GarleFen.org";
        FontMetrics fontMetrics = ig2.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(message);
        int stringHeight = fontMetrics.getAscent();
        ig2.setPaint(Color.decode("#008946"));
        ig2.fillRect(0, 0, width, height * 2);
        ig2.setPaint(Color.decode("#ffd700"));
        ig2.drawString(message, (width - stringWidth) / 2, height + stringHeight / 4);
        ig2.setPaint(Color.decode("#ffd700"));
        ig2.setStroke(new BasicStroke(2));
        double h2 = height;
        for (int i = 1; i < cbp[0].length - 1; i++) {
            int x = (int) ((cbp[1][i - 1]) * width / xmax);
            int y = (int) ((cbp[0][i - 1]) * height / ymax);
            int x1 = (int) ((cbp[1][i]) * width / xmax);
            int y1 = (int) ((cbp[0][i]) * height / ymax);
            // draw line
            ig2.drawLine(x, (int) (y + h2), x1, (int) (y1 + h2));
            ig2.drawLine(x, (int) (-y + h2), x1, (int) (-y1 + h2));
            if (i == cbp[0].length - 1) {
                ig2.drawLine(x, (int) (y + h2), x1, (int) (y1 + h2));
            }
        }
        try {
            ImageIO.write(bi, "PNG", new File(filename));
        } catch (IOException ex) {
            Logger.getLogger(InstrumentPart.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * create an instrument with straight parts based on the instrument.
     *
     * @return ins
     */
    public InstrumentPart toInstrumentNoBezier() {
        // The new instrument gets its own ID and timestamps; only the descriptive fields are
        // copied.
        InstrumentPart ins = new InstrumentPart();
        ins.name = new String(name);
        ins.type = new String(type);
        ins.type2 = new String(type2);
        ins.type3 = new String(type3);
        ins.type4 = new String(type4);
        // Polygon rows hold y in column 0 and x in column 1, and the y values are doubled. The
        // first part takes row 2's x as its length, with rows 1 and 2 giving its end values. Each
        // later part spans from row i-1 to row i, with the x difference as its length. Row 0 and
        // the last row are never used as part ends.
        double pol[][] = toPolygonNoBezier();
        ins.body = new InstrumentPartList(pol[2][1], pol[1][0] * 2, pol[2][0] * 2, 0, 0);
        InstrumentPartList ip = ins.body;
        for (int i = 3; i < pol.length - 1; i++) {
            InstrumentPartList ip2 = new InstrumentPartList(pol[i][1] - pol[i - 1][1], pol[i - 1][0] * 2, pol[i][0] * 2, 0, 0);
            ip.I1 = ip2;
            ip = ip.I1;
        }
        return ins;
    }

    /**
     * clone instrument
     *
     * @return ip
     */
    public InstrumentPart copy() {
        // ID and timestamps are not copied, because the new instance generates its own. So
        // copy().equal(this) can hold while the IDs differ.
        InstrumentPart ip = new InstrumentPart();
        if (body != null) {
            ip.body = body.CopyAll();
        }
        ip.name = new String(name);
        ip.type = new String(type);
        ip.type2 = new String(type2);
        ip.type3 = new String(type3);
        ip.type4 = new String(type4);
        return ip;
    }

    /**
     * clone instrument, copying its body with CopyAllNoEmpty
     *
     * @return ip
     */
    public InstrumentPart copyNoEmpty() {
        InstrumentPart ip = new InstrumentPart();
        if (body != null) {
            // Works the same as copy, but the chain comes from CopyAllNoEmpty.
            ip.body = body.CopyAllNoEmpty();
        }
        ip.name = new String(name);
        ip.type = new String(type);
        ip.type2 = new String(type2);
        ip.type3 = new String(type3);
        ip.type4 = new String(type4);
        return ip;
    }

    /**
     * equal without calculated values
     *
     * @param ip InstrumentPart
     * @return true if equal
     * @return false if not equal
     */
    public boolean equalNoOptim(InstrumentPart ip) {
        // Returns false for null, and a body present on only one side is unequal. ID and
        // timestamps are never compared.
        if (ip == null) {
            return false;
        }
        if ((ip.body != null) && (body == null)) {
            return false;
        } else if ((ip.body == null) && (body != null)) {
            return false;
        }
        // When the descriptive fields match and both chains are null, the result is equal;
        // otherwise the chains decide through their own equalNoOptim.
        if (ip.name.equals(name) && ip.type.equals(type) && ip.type2.equals(type2) && ip.type3.equals(type3) && ip.type4.equals(type4)) {
            if ((ip.body == null) && (body == null)) {
                return true;
            }
            if (!ip.body.equalNoOptim(body)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * equal including calculated values
     *
     * @param ip InstrumentPart
     * @return true if equal
     * @return false if not equal
     */
    public boolean equal(InstrumentPart ip) {
        if (ip == null) {
            return false;
        }
        if ((ip.body != null) && (body == null)) {
            return false;
        } else if ((ip.body == null) && (body != null)) {
            return false;
        }
        // Same structure as equalNoOptim, but the chains are compared with equal.
        if (ip.name.equals(name) && ip.type.equals(type) && ip.type2.equals(type2) && ip.type3.equals(type3) && ip.type4.equals(type4)) {
            if ((ip.body == null) && (body == null)) {
                return true;
            }
            if (!ip.body.equal(body)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * to string without the type of the instrument.
     *
     */
    public String toStringNoType() {
        String st = "";
        // Each non-empty field is followed by one space, so any non-empty result ends with a
        // trailing space.
        if (name.length() > 0) {
            st += name + " ";
        }
        if (type2.length() > 0) {
            st += type2 + " ";
        }
        if (type3.length() > 0) {
            st += type3 + " ";
        }
        if (type4.length() > 0) {
            st += type4 + " ";
        }
        return st;
    }

    /**
     * to string.
     *
     */
    @Override
    public String toString() {
        // Works like toStringNoType with type added first: type "Cornet", name "1" and the other
        // fields empty give "Cornet 1 ".
        String st = "";
        if (type.length() > 0) {
            st += type + " ";
        }
        if (name.length() > 0) {
            st += name + " ";
        }
        if (type2.length() > 0) {
            st += type2 + " ";
        }
        if (type3.length() > 0) {
            st += type3 + " ";
        }
        if (type4.length() > 0) {
            st += type4 + " ";
        }
        return st;
    }
}
