/*
 * Lets a Swing file chooser show folders, so the user can browse them, and images ending in .png
 * in any letter case.
 */
package org.garlefen.analysis.Interface;

import java.io.File;

/**
 * File chooser filter: folders and png files.
 */
public class FileFilterPNG extends javax.swing.filechooser.FileFilter {

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".png");
    }

    @Override
    public String getDescription() {
        return "PNG images (*.png)";
    }
}
