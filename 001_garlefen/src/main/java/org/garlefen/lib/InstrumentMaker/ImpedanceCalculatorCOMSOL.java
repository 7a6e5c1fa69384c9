/*
 * Gets resonances by running an external finite-element solver in a separate Java process.
 * calcResonances finds the install plugins folder through ComsolPath and writes the part as a
 * fingering CSV under data/tmp. It then builds a command line with the frequency range,
 * temperature and mesh settings, runs it, and reads back the fingering CSV the child writes. The
 * four result rows are frequencies, magnitudes, phases and peak factors, and every failure path
 * returns four empty rows. The swept calcZ throws.
 */
package org.garlefen.lib.InstrumentMaker;

import static org.garlefen.lib.ClassLoader.g;

import java.io.File;
import java.io.IOException;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class ImpedanceCalculatorCOMSOL extends ImpedanceCalculator {

    /**
     * Sent unchanged to the child as -MeshInst and -MeshRoom.
     */
    public int MeshInst = 3;
    public int MeshRoom = 3;
    /**
     * The two hmax limits reach the child only when above zero, so the default -1 leaves them off
     * the command line.
     */
    public double MeshInsthmax = -1;
    public double MeshRoomhmax = -1;

    /**
     * Returns an empty path when the plugin folder is missing or no listed install folder exists.
     * Each later match overwrites the earlier one, so the last existing folder in the list wins.
     * On Unix the folder is the system property comsol.plugins, by default the installed one; the
     * Mac check leaves the result unchanged.
     */
    public static String ComsolPath() {
        // The local plugin jar folder is checked first; without it, no install folder is looked up
        // at all.
        String path = System.getProperty("user.dir") + File.separator + "plugin" + File.separator + "OB_Library_Comsol" + File.separator;
        
        if (!new File(path).exists()) {
            g.db.debug("No Comsol Plugin");
            return "";
        }
        
        String addlib = "";

        //WIN
        if (new File("E:\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\").exists()) {
            addlib = "E:\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files (x86)\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files (x86)\\COMSOL\\COMSOL53\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL52\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL52\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files (x86)\\COMSOL\\COMSOL52\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files (x86)\\COMSOL\\COMSOL52\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL52a\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL52a\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files (x86)\\COMSOL\\COMSOL52a\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files (x86)\\COMSOL\\COMSOL52a\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL51\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL51\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL50\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL50\\Multiphysics\\plugins\\";
        }
        if (new File("C:\\Program Files\\COMSOL\\COMSOL50\\Multiphysics\\plugins\\").exists()) {
            addlib = "C:\\Program Files\\COMSOL\\COMSOL50\\Multiphysics\\plugins\\";
        }

        //UNIX
        String unixPlugins = System.getProperty("comsol.plugins", "/usr/local/comsol52a/multiphysics/plugins/");
        // The Unix check runs after every Windows check, so an existing folder named by
        // comsol.plugins or its default replaces any Windows match.
        if (new File(unixPlugins).exists()) {
            addlib = unixPlugins;
        }

        //Mac OS X
        if (new File("/Applications/COMSOL52a/Server").exists()) {
        }

        // Each listed folder ends with a separator, which lets calcResonances append * to it
        // directly as a classpath wildcard.
        return addlib;
    }

    @Override
    public double[][] calcZ(InstrumentPart ins, double f0, double f1, double fs) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[][] calcResonances(InstrumentPart ins, double f0, double f1) {
        String addlib = ComsolPath();

        // An empty path from ComsolPath, or any path shorter than 3 characters, gives four empty
        // rows before any temp file is written.
        if (addlib.length() < 3) {
            return new double[][]{new double[0], new double[0], new double[0], new double[0]};
        }

        String tmpfilepath = System.getProperty("user.dir") + File.separator + "data" + File.separator + "tmp" + File.separator;

        // One timestamp names all four temp files of this run, so they can be found and deleted
        // together.
        String now = Dates.now_tofilename();

        String MPHFile = tmpfilepath + "tmpinst_" + now + ".mph";
        String outfile = tmpfilepath + "tmpinst2_" + now + ".csv";
        String infile = tmpfilepath + "tmpinst_" + now + ".csv";
        String ExportFile = tmpfilepath + "tmpinst_" + now + ".txt";

        // The copied part goes into the Mouthpiece slot of a fresh fingering, so the fingering CSV
        // format carries it to the child process.
        InstrumentFingering infi = new InstrumentFingering();
        infi.Mouthpiece = ins.copy();

        // The temp folder is created before the input file is written, giving that file a folder
        // to go into.
        new File(tmpfilepath).mkdirs();

        Utils.write(infile, infi.toCSV());

        String path = System.getProperty("user.dir") + File.separator + "plugin" + File.separator + "OB_Library_Comsol" + File.separator;

        // This is the same plugin folder check as in ComsolPath; path2 is its absolute form and
        // locates the plugin jar on the classpath.
        if (new File(path).exists()) {
            String path2 = new File(path).getAbsolutePath();
            g.db.debug(tmpfilepath);
            // Adds the lib and dist/lib folders under the working directory to the child's
            // classpath.
            String mainlib = "\"" + System.getProperty("user.dir") + "\\lib\\*\";"
                    + "\"" + System.getProperty("user.dir") + "\\dist\\lib\\*\";";

            // The classpath lists several relative lib folders so the child finds its jars from
            // either working layout. It is written with Windows ';' and backslashes, turned into
            // this system's separators, and the install plugins folder comes from addlib.
            String exec = "java -cp " + ("\".\";\".\\lib\\*\";\"..\\..\\lib\\*\";\"..\\..\\dist\\lib\\*\";\".\\dist\\lib\\*\";\".\\lib\\lib\\*\";"
                    + mainlib
                    + "\"" + addlib + "*\";\""
                    + path2 + "\\OB_Library_Comsol.jar\"").replace('\\', File.separatorChar).replace(';', File.pathSeparatorChar) + " org.garlefen.lib.comsol.ImpedanceCalculatorCOMSOL"
                    + " -debug"
                    + " -infile \"" + infile.replace("\\\\", "\\") + "\""
                    + " -mphfile \"" + MPHFile.replace("\\\\", "\\") + "\""
                    + " -outfile \"" + outfile.replace("\\\\", "\\") + "\""
                    + " -exportfile \"" + ExportFile.replace("\\\\", "\\") + "\""
                    + " -fmin " + Double.toString(f0)
                    + " -fmax " + Double.toString(f1)
                    + " -temp " + Double.toString(temp) + " ";
            // The two mesh levels are always sent, even at their defaults of 3.
            exec += " -MeshInst " + Integer.toString(this.MeshInst) + " ";
            exec += " -MeshRoom " + Integer.toString(this.MeshRoom) + " ";
            if (this.MeshInsthmax > 0) {
                exec += " -MeshInsthmax " + Double.toString(this.MeshInsthmax) + " ";
            }
            if (this.MeshRoomhmax > 0) {
                exec += " -MeshRoomhmax " + Double.toString(this.MeshRoomhmax) + " ";
            }

            g.db.debug(exec);

            try {
                // Runs the command and logs each returned output line.
                String ret[] = Utils.execmd(exec);

                for (int i = 0; i < ret.length; i++) {
                    g.db.debug(ret[i]);
                }

                // The child is judged only by whether it wrote outfile; a missing file falls
                // through to four empty rows.
                if (new File(outfile).exists()) {
                    InstrumentFingering infiResult = InstrumentFingering.fromCSV(Utils.read(outfile));

                    // When the debug preference is anything but 0, all four temp files stay on
                    // disk.
                    if (g.db.pref.debug == 0) {
                        new File(infile).delete();
                        new File(outfile).delete();
                        new File(ExportFile).delete();
                        new File(MPHFile).delete();
                    }

                    // The rows follow the base class layout: frequency, magnitude, phase and peak
                    // factor, taken from the FEM fields of the result fingering.
                    return new double[][]{infiResult.FrequenciesFEM, infiResult.MagnitudesFEM, infiResult.PhasesFEM, infiResult.MagnitudesPFactorsFEM};
                }
            } catch (IOException ex) {
                // I/O and interrupt errors are only logged, and control falls through to the empty
                // result below.
                g.db.debug(ex.toString());
            } catch (InterruptedException ex) {
                g.db.debug(ex.toString());
            }
        }
        return new double[][]{new double[0], new double[0], new double[0], new double[0]};
    }

}
