/*
 * Lets a Swing file chooser show folders, so the user can browse them, and files ending in .csv in
 * any letter case.
 */
package org.garlefen.analysis.Interface;

import java.io.File;

/**
 * File chooser filter: folders and csv files.
 */
public class FileFilterCSV extends javax.swing.filechooser.FileFilter {

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".csv");
    }

    @Override
    public String getDescription() {
        return "CSV files (*.csv)";
    }
}
