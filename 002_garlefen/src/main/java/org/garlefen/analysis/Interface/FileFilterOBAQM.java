/*
 * Lets a Swing file chooser show folders, so the user can browse them, and quick measurement files
 * ending in .obaqm or .obaqmz, matched in any letter case.
 */
package org.garlefen.analysis.Interface;

import java.io.File;

/**
 * File chooser filter: folders and obaqm, obaqmz files.
 */
public class FileFilterOBAQM extends javax.swing.filechooser.FileFilter {

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".obaqm") || name.endsWith(".obaqmz");
    }

    @Override
    public String getDescription() {
        return "Quick measurement files (*.obaqm, *.obaqmz)";
    }
}
