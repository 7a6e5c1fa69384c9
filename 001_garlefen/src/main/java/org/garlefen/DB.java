/*
 * Application-level database that stores its data file as appname plus ".dat" in the working
 * directory, and adds an ID accessor.
 */
package org.garlefen;

import java.io.File;

public class DB extends org.garlefen.lib.DB
{
    public DB() {
        if(org.garlefen.lib.ClassLoader.g!=null) this.bdd_path =System.getProperty("user.dir") + File.separator + org.garlefen.lib.ClassLoader.g.appname() + ".dat";
    }
    
    public static org.garlefen.DB load(String filename)
    {
        return org.garlefen.lib.DB.load(filename);
    }
    
    public String ID(){return ID;}
}
