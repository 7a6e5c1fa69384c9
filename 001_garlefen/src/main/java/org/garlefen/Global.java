/*
 * Application globals, exposing the inherited name and version through public accessors.
 */
package org.garlefen;

public class Global extends org.garlefen.lib.Global
{
    public static void init()
    {
        org.garlefen.lib.Global.init();
    }
    public String appname(){return appname;}
    public String appversion(){return appversion;}
}
