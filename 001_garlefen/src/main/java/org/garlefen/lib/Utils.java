package org.garlefen.lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.garlefen.Global;

/**
 * Static file, CSV, ID and process helpers. I/O errors are printed or ignored rather than thrown,
 * so callers get empty or default results instead of an exception.
 */
public class Utils {
    
    /**
     * return the content of a file indicated by filename as a string
     * 
     * @param filename as string
     * @return file contents
     */
    public static String read(String filename) {
        BufferedReader br = null;
        FileReader fr = null;
        StringBuffer sb = new StringBuffer();
        try {
            String nl = null;
            fr = new FileReader(filename);
            br = new BufferedReader(fr);
            // readLine strips the line terminator and a "\n" is appended to each line, so CRLF
            // input comes back as LF. A file that cannot be read returns "".
            while ((nl = br.readLine()) != null) {
                sb.append(nl + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * read a CSV file on disk containing numerical values into a double array
     * For the syntax see readCsvOfString()
     * 
     * @param filename in the filesystem
     * @return array of doubles
     */
    public static double[][] readCsvFileOfDouble(String filename) {
        BufferedReader br = null;
        FileReader fr = null;
        StringBuffer sb = new StringBuffer();
        int xmax = 0;
        int ymax = 0;
        // This 1x1 array is returned unchanged, holding 0.0, when the file cannot be opened.
        double[][] ret = new double[1][1];
        try {
            String nl = null;
            fr = new FileReader(filename);
            br = new BufferedReader(fr);
            // The first pass only sizes the array: xmax is the widest row and ymax the row count.
            // String.split drops trailing empty fields, so "1;2;;" counts as 2 columns.
            while ((nl = br.readLine()) != null) {
                if (xmax < nl.split(";").length) {
                    xmax = nl.split(";").length;
                }
                ymax++;
            }
            br.close();
            fr.close();
            fr = new FileReader(filename);
            br = new BufferedReader(fr);
            // Every cell is prefilled with -1.0, so cells missing from short rows read as invalid.
            // For example, rows "1;2;3" and "4" give {{1,2,3},{4,-1,-1}}.
            ret = new double[ymax][xmax];
            for (int j = 0; j < ymax; j++) // -1 is invalid value in csv
                for (int k = 0; k < xmax; k++)
                    ret[j][k] = -1.0;
            // ymax is reused here as the current row index for the second pass.
            ymax = 0;
            while ((nl = br.readLine()) != null) {
                final String[] cells = nl.split(";");
                for (int i = 0; i < cells.length; i++) {
                    try {
                        // An unparseable cell becomes -1.0, the same value as a literal -1 in the
                        // file.
                        ret[ymax][i] = Double.parseDouble(cells[i]);
                    } catch (final NumberFormatException e) {
                        ret[ymax][i] = -1.0;
                    }
                    if (cells[i].length() == 0)
                        ret[ymax][i] = -1.0;
                }
                ymax++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * read a CSV file on disk into array of strings
     * For the syntax see readCsvOfString()
     * 
     * @param filename in the filesystem
     * @return array of strings
     */
    public static String[][] readCsvFileOfString(String filename) {
        BufferedReader br = null;
        FileReader fr = null;
        StringBuffer sb = new StringBuffer();
        int xmax = 0;
        int ymax = 0;
        // This 1x1 array is returned unchanged, holding null, when the file cannot be opened.
        String[][] ret = new String[1][1];
        try {
            String nl = null;
            fr = new FileReader(filename);
            br = new BufferedReader(fr);
            while ((nl = br.readLine()) != null) {
                if (xmax < nl.split(";").length) {
                    xmax = nl.split(";").length;
                }
                ymax++;
            }
            br.close();
            fr.close();
            fr = new FileReader(filename);
            br = new BufferedReader(fr);
            // This uses the same two-pass sizing as readCsvFileOfDouble, but "" marks cells
            // missing from short rows.
            ret = new String[ymax][xmax];
            for (int j = 0; j < ymax; j++) // empty string is invalid value in csv
                for (int k = 0; k < xmax; k++)
                    ret[j][k] = "";
            ymax = 0;
            while ((nl = br.readLine()) != null) {
                final String[] cells = nl.split(";");
                for (int i = 0; i < cells.length; i++) {
                    try {
                        ret[ymax][i] = cells[i];
                    } catch (final NumberFormatException e) {
                        ret[ymax][i] = "";
                    }
                    if (cells[i].length() == 0)
                        ret[ymax][i] = "";
                }
                ymax++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * read a CSV string input into array of strings
     * 
     * Format: In each row columns are separated by ";"
     * Rows are separated by \n
     * 
     * @param CSV content as string
     * @return array of strings
     */
    public static String[][] readCsvOfString(String CSV) {
        
        // Unlike the file readers, cells beyond a short row stay null. For example, "a;b\nc" gives
        // {{"a","b"},{"c",null}}. A trailing "\n" adds no empty row.
        String[] lines = CSV.split("\n");
        int max = 0;
        for (int i=0;i<lines.length;i++) {
            String[] cells = lines[i].split(";");
            if (cells.length > max) {
                max = cells.length;
            }
        }
        String[][] ret = new String[lines.length][max];
        for (int i=0;i<lines.length;i++) {
            String[] cells = lines[i].split(";");
            // Each row is allocated at full width, so every row has length max.
            ret[i] = new String[max];
            for (int j=0;j<cells.length;j++) {
                ret[i][j] = cells[j];
            }
        }
        return ret;
    }

    /**
     * write out a given filename in filesystem with content given as txt
     * @param filename as String
     * @param txt as String
     */
    public static void write(String filename, String txt) {

        BufferedWriter writer = null;
        try {
            File logFile = new File(filename);
            // The resolved absolute path is logged before writing.
            Global.db.debug(logFile.getCanonicalPath());

            // FileWriter truncates an existing file and uses the platform default charset.
            writer = new BufferedWriter(new FileWriter(logFile));
            writer.write(txt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the FileWriter could not be created, writer is null here and the resulting
                // exception is swallowed.
                writer.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * append a given filename in filesystem with content given as txt
     * @param filename as String
     * @param txt as String
     */
    public static void write_append(String filename, String txt) {
        // This opens in append mode, and try-with-resources closes all three writers. No newline
        // is added and IOException is ignored.
        try(FileWriter fw = new FileWriter(filename, true);
                BufferedWriter bw = new BufferedWriter(fw);
                PrintWriter out = new PrintWriter(bw))
        {
            out.print(txt);
        } catch (IOException e) {
        }
    }    
    
    /**
     * generate ID with arbitrary precision and return as hex string
     * @return unique ID
     */
    public static String generate_ID() {
        // This gives 256 random bits in hex. Leading zeros are dropped, so the result is at most
        // 64 characters and may be shorter.
        return new BigInteger(256, new SecureRandom()).toString(16);

    }

    /**
     * Exec a command line executable on the machine
     * @return standard output in entry 0, error output in entry 1 of array
     */
    public static String[] execmd(String cmdline) throws IOException, InterruptedException {

        // Windows hands the line to the program, which reads its quotes; elsewhere a shell splits
        // it, so quoted paths may hold spaces.
        final Process process = (File.separatorChar == '\\') ? Runtime.getRuntime().exec(cmdline) : Runtime.getRuntime().exec(new String[]{"sh", "-c", cmdline});
        // This is shared by both threads: t1 writes only entry 0 and t2 only entry 1.
        final String[] re = { "", "" };

        // Both streams are drained on their own threads so the process cannot block on a full pipe
        // while waitFor waits.
        Thread t1 = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String line = "";
                    try {

                        while ((line = reader.readLine()) != null) {
                            re[0] += line + "\n";
                        }

                    } finally {
                        reader.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        };
        t1.start();

        Thread t2 = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                    String line = "";
                    try {

                        while ((line = reader.readLine()) != null) {
                            re[1] += line + "\n";
                        }

                    } finally {
                        reader.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        };
        t2.start();

        try {
            // An interrupt here is printed, not rethrown, and the method still goes on to join the
            // readers.
            process.waitFor();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // Each join waits at most 1000 ms. A reader still running after that leaves its entry
        // possibly incomplete.
        t1.join(1000);
        t2.join(1000);

        return re;

    }

}
