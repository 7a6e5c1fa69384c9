/*
 * Loads the application classes from the code-source jar through a URLClassLoader and stores the
 * resulting Global, with its DB and Preferences, in the static field g. If the data file at the
 * DB's path already exists, that DB is replaced by the one deserialized from it. Lookups go
 * through forName, which tries a name with "a" appended before the plain name, so a variant class
 * can take over from the default.
 */
package org.garlefen.lib;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassLoader
{
    /**
     * Shared application state that other code reaches as ClassLoader.g.db; it stays null until
     * init has run.
     */
    public static org.garlefen.Global g;
    
    public static void init()
    {
        // get JAR CODE Source
        File jarFile = new File(org.garlefen.lib.ClassLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        try
        {
            URL fileURL = jarFile.toURI().toURL();
            // The "jar:" prefix and "!/" suffix make the URL point at the root entry inside the
            // jar.
            String jarURL = "jar:" + fileURL + "!/";
            URL[] urls = {new URL(jarURL)};
            URLClassLoader ucl = new URLClassLoader(urls);
            // load the application classes at runtime
            g=(org.garlefen.Global)forName("org.garlefen.Global", true, ucl).newInstance();
            g.db=(org.garlefen.DB)forName("org.garlefen.DB", true, ucl).newInstance();
            g.db.pref=(org.garlefen.Preferences)forName("org.garlefen.Preferences", true, ucl).newInstance();

            g.db=(org.garlefen.DB)forName("org.garlefen.DB", true, ucl).newInstance();
            g=(org.garlefen.Global)forName("org.garlefen.Global", true, ucl).newInstance();
            
            // bdd_path was filled by the DB constructor from g.appname(), so the file checked here
            // is the working directory's appname.dat.
            if(new File(g.db.bdd_path).exists())
            {
                g.db=org.garlefen.DB.load(g.db.bdd_path);
                g.db.debug("BDD Loaded");
            }
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }

        
    }
    
    // prefers a class named className + "a" when present, else className itself
    public static Class<?> forName (String className,boolean initialize,java.lang.ClassLoader loader)
    {
        try
        {
            // A failed lookup of the suffixed name falls through to the plain name; when neither
            // exists the method returns null rather than throwing.
            return Class.forName(className+"a", initialize, loader);
        }
        catch(ClassNotFoundException e)
        {
            try {
            return Class.forName(className, initialize, loader);
            }
            catch(ClassNotFoundException e2){return null;}
        }
    }
}
