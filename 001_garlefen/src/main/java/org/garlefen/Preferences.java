package org.garlefen;

/**
 * Instantiated by name in ClassLoader.init, which tries org.garlefen.Preferencesa first.
 */
public class Preferences extends org.garlefen.lib.Preferences
{
    
}
