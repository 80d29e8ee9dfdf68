package com.quatetix.grUtil;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Finds the folder of the jar (or class folder) a class was loaded from.
 */
public class JarUtil
{
    private Class<?> clazz;

    public JarUtil(Class<?> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * The folder holding the jar, or the class folder itself when the class was not loaded from a
     * jar.
     */
    public String getJarPath()
    {
        File location;
        try
        {
            location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e)
        {
            location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().getPath());
        }
        if (location.isFile())
        {
            location = location.getParentFile();
        }
        return location.getAbsolutePath();
    }
}
