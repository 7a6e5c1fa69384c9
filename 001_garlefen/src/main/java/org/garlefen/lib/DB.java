/*
 * Serializable base for the application database, holding the path, preferences, identity, dates
 * and launch count, plus console and file output. save writes the whole object with Java
 * serialization after an optional timestamped backup, and load reads it back as the
 * org.garlefen.DB subclass. The logging methods print to the console and append to log files only
 * when the matching preference level is high enough. The debugCSV, debugIMG and debugWAV overloads
 * write arrays as files under per-kind folders in the working directory; overloads without
 * add_date take it from the global DB's preferences.
 */
package org.garlefen.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.garlefen.lib.graph.Curve;
import org.garlefen.lib.sound.Util;
import org.garlefen.lib.sound.WrapperAudio;

/**
 * Base DB :
 * - saved to a file
 * - logging and debug output
 * 
 */
public class DB implements Serializable
{

    
    /**
     * Serialized copies are read back only while this value and the class layout stay compatible.
     */
    private static final long serialVersionUID = 0L;
    /**
     * database save path
     */
    public String bdd_path;
    /**
     * preference
     */
    public org.garlefen.Preferences pref;
    /**
     * Filled by Utils.generate_ID in the constructor; replace copies it from another DB.
     */
    public String ID = "";
    /**
     * database creation date
     */
    public Date creation_date;
    /**
     * database modification date
     */
    public Date modification_date;
    /**
     * database upload date
     */
    public Date upload_date;
    public int launches=0;
    
    /**
     * Every new DB gets a fresh Preferences, ID and creation/modification time; bdd_path stays
     * null if ClassLoader.g is not yet set.
     */
    public DB()
    {
        pref=new org.garlefen.Preferences();
        if(ClassLoader.g!=null) bdd_path =System.getProperty("user.dir") + File.separator + ClassLoader.g.appname() + ".dat";
        ID = Utils.generate_ID();
        creation_date = Dates.now();
        modification_date = Dates.now();
        upload_date = null;
    }
    
    public void save()
    {
        // The backup copies the file on disk before it is overwritten, so it holds the previous
        // save, named "bdd" plus a 14-digit timestamp.
        if (pref.backup_database)
        {
            String f = System.getProperty("user.dir") + File.separator + "backup" + File.separator;
            File theDir = new File(f);
            if (!theDir.exists())
            {
                try
                {
                    theDir.mkdir();
                } catch (SecurityException se)
                {
                    error("Debug directory not created");
                }
            }
            try
            {
                Files.copy(new File(bdd_path).toPath(), new File(f + "bdd" + Dates.now_tofilename()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception se)
            {
                // Any copy failure, including a missing data file, is only reported and the save
                // still goes on.
                error("Backup failed");
            }
        }
        ObjectOutputStream oos = null;
        try
        {
            FileOutputStream fichier = new FileOutputStream(bdd_path);
            oos = new ObjectOutputStream(fichier);
            // The modification date is updated before writeObject so the stored copy carries the
            // new value.
            modification_date = Dates.now();
            oos.writeObject(this);
            information("BDD saved");
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (oos != null)
                {
                    oos.flush();
                    oos.close();
                }
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * A fresh org.garlefen.DB is the fallback: it is returned unchanged when the file does not
     * exist, and read or class errors are only printed and reported.
     */
    public static org.garlefen.DB load(String filename)
    {
        org.garlefen.DB bdd = new org.garlefen.DB();
        ObjectInputStream ois = null;
        if (new File(filename).exists())
        {
            try
            {
                FileInputStream fichier = new FileInputStream(filename);
                ois = new ObjectInputStream(fichier);
                // The stored object must be an org.garlefen.DB, the subclass written by save.
                bdd = (org.garlefen.DB)ois.readObject();
                bdd.information("BDD loaded");
            } catch (IOException e)
            {
                e.printStackTrace();
                bdd.error("Problem with database ?");
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                bdd.error("Problem with database 2 ?");
            } finally
            {
                try
                {
                    if (ois != null)
                    {
                        ois.close();
                    }
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return bdd;
    }
    
    /**
     * error, warning and information need pref.verbose above 0, 1 and 2 respectively, so verbose 2
     * prints errors and warnings but not information.
     */
    public void error(String txt)
    {
        if (pref.verbose > 0)
        {
            System.out.println(txt);
            if (pref.log_file)
            {
                logfile_add(txt + "\n");
            }
        }
    }
    public void warning(String txt)
    {
        if (pref.verbose > 1)
        {
            System.out.println(txt);
            if (pref.log_file)
            {
                logfile_add(txt + "\n");
            }
        }
    }
    public void information(String txt)
    {
        if (pref.verbose > 2)
        {
            System.out.println(txt);
            if (pref.log_file)
            {
                logfile_add(txt + "\n");
            }
        }
    }
    /**
     * debug output depends only on pref.debug, not on verbose.
     */
    public void debug(String txt)
    {
        if (pref.debug > 0)
        {
            System.out.println(txt);
            if (pref.log_file)
            {
                logfile_add(txt + "\n");
            }
        }
    }
    /**
     * The text goes to the console as usual, but the log line goes to the named file
     * log_<name>.txt instead of log.txt.
     */
    public void debug(String name, String txt)
    {
        if (pref.debug > 0)
        {
            System.out.println(txt);
            if (pref.log_file)
            {
                logfile_add(name, txt + "\n");
            }
        }
    }
    /**
     * The default for add_date comes from the global DB at ClassLoader.g.db, not from this
     * instance, so ClassLoader.init must have run first.
     */
    public void debugCSV(String filename, double[] x, double[] y)
    {
        debugCSV(filename, x, y, ClassLoader.g.db.pref.debug_add_date);
    }
    /**
     * Writes one tab-separated row per index of x, so x={1,2} and y={3,4} give
     * "1.0\t3.0\n2.0\t4.0\n"; y must be at least as long as x.
     */
    public void debugCSV(String filename, double[] x, double[] y, boolean add_date)
    {
        StringBuffer txt = new StringBuffer();
        for (int i = 0; i < x.length; i++)
        {
            txt.append(x[i] + "\t" + y[i] + "\n");
        }
        debugCSV(filename, txt.toString(), add_date);
    }
    public void debugCSV(String filename, double[] x)
    {
        debugCSV(filename, x, ClassLoader.g.db.pref.debug_add_date);
    }
    public void debugCSV(String filename, double[] x, boolean add_date)
    {
        StringBuffer txt = new StringBuffer();
        for (int i = 0; i < x.length; i++)
        {
            txt.append(x[i] + "\n");
        }
        debugCSV(filename, txt.toString(), add_date);
    }
    public void debugCSV(String filename, String txt)
    {
        debugCSV(filename, txt, ClassLoader.g.db.pref.debug_add_date);
    }
    /**
     * With add_date, "spectrum" becomes "spectrum_" plus a 17-digit millisecond timestamp, so
     * repeated calls do not overwrite each other.
     */
    public void debugCSV(String filename, String txt, boolean add_date)
    {
        // Nothing is written unless pref.debug_csv is positive.
        if (pref.debug_csv > 0)
        {
            if (add_date)
            {
                filename += "_" + Dates.now_tofilename_ms();
            }
            String f = System.getProperty("user.dir") + File.separator + "debug_csv" + File.separator;
            File theDir = new File(f);
            if (!theDir.exists())
            {
                try
                {
                    theDir.mkdir();
                } catch (SecurityException se)
                {
                    error("Debug directory not created");
                }
            }
            Utils.write(f + filename + ".csv", txt);
        }
    }
    public void debugIMG(String filename, double[] x)
    {
        debugIMG(filename, x, ClassLoader.g.db.pref.debug_add_date);
    }
    public void debugIMG(String filename, double[] x, boolean add_date)
    {
        // An empty y array is passed on to Curve.generate when only x is given.
        debugIMG(filename, x, new double[]
                {
                }, add_date);
    }
    public void debugIMG(String filename, double[] x, double[] y)
    {
        debugIMG(filename, x, y, ClassLoader.g.db.pref.debug_add_date);
    }
    public void debugIMG(String filename, double[] x, double[] y, boolean add_date)
    {
        if (pref.debug_img > 0)
        {
            if (add_date)
            {
                filename += "_" + Dates.now_tofilename_ms();
            }

            String f = System.getProperty("user.dir") + File.separator + "debug_img" + File.separator;
            File theDir = new File(f);
            if (!theDir.exists())
            {
                try
                {
                    theDir.mkdir();
                } catch (SecurityException se)
                {
                    error("Debug directory not created");
                }
            }
            // x is normalised on a copy, so the caller's array keeps its values.
            double[] xx = x.clone();
            Util.normalise(xx);
            // Any earlier image with the same name is deleted before Curve.generate writes the new
            // one.
            if (new File(f + filename + ".png").exists())
            {
                new File(f + filename + ".png").delete();
            }
            Curve.generate(xx, y.clone(), f + filename + ".png");
            xx = null;
            // The written path is logged through the global DB, so it appears only when that DB's
            // pref.debug is positive.
            ClassLoader.g.db.debug(f + filename + ".png");
        }
    }
    public void debugWAV(String filename, double[] x)
    {
        debugWAV(filename, x, ClassLoader.g.db.pref.debug_add_date);
    }
    public void debugWAV(String filename, double[] x, boolean add_date)
    {
        if (pref.debug_wav > 0)
        {
            if (add_date)
            {
                filename += "_" + Dates.now_tofilename_ms();
            }
            String f = System.getProperty("user.dir") + File.separator + "debug_wav" + File.separator;
            File theDir = new File(f);
            if (!theDir.exists())
            {
                try
                {
                    theDir.mkdir();
                } catch (SecurityException se)
                {
                    error("Debug directory not created");
                }
            }
            WrapperAudio wa = new WrapperAudio();
            // The audio buffer receives a copy of x, so the caller's array stays independent of
            // the wrapper.
            wa.setBuffer(x.clone());
            if (new File(f + filename + ".wav").exists())
            {
                new File(f + filename + ".wav").delete();
            }

            try
            {
                wa.save(f + filename + ".wav");
            } catch (IOException ex)
            {
                // A failed WAV save is logged at SEVERE, and the path is still reported below.
                Logger.getLogger(DB.class.getName()).log(Level.SEVERE, null, ex);
            }
            ClassLoader.g.db.debug(f + filename + ".wav");
        }
    }
    
    /**
     * Base path without extension; logfile_add appends ".txt", or "_" plus a name and ".txt".
     */
    public static String logfilename()
    {
        return System.getProperty("user.dir") + File.separator + "log";
    }

    public void logfile_add(String name, String txt)
    {
        Utils.write_append(logfilename() + "_" + name + ".txt", txt);
    }
    public void logfile_add(String txt)
    {
        Utils.write_append(logfilename() + ".txt", txt);
    }
    
    /**
     * Copies every field that DB itself declares from db1 into this object. pref, the dates and
     * bdd_path are assigned by reference, so both objects then share the same Preferences and Date
     * objects.
     */
    public void replace(DB db1) {
        this.bdd_path = db1.bdd_path;
        this.pref = db1.pref;
        this.ID = db1.ID;
        this.creation_date = db1.creation_date;
        this.modification_date = db1.modification_date;
        this.upload_date = db1.upload_date;
        this.launches=db1.launches;
    }

}
