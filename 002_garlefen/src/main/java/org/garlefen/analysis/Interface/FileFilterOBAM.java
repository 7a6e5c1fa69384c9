/*
 * Lets a Swing file chooser show folders, so the user can browse them, and measurement files
 * ending in .obam or .obamz, matched in any letter case.
 */
package org.garlefen.analysis.Interface;

import java.io.File;

/**
 * File chooser filter: folders and obam, obamz files.
 */
public class FileFilterOBAM extends javax.swing.filechooser.FileFilter {

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".obam") || name.endsWith(".obamz");
    }

    @Override
    public String getDescription() {
        return "Measurement files (*.obam, *.obamz)";
    }
}
