package com.beltador.utils.scanner;

import com.beltador.utils.scanner.criteria.IClassCriteria;
import com.beltador.utils.scanner.criteria.IPackageCriteria;
import com.beltador.utils.scanner.criteria.IPackageCriteria.Match;
import com.beltador.utils.scanner.locater.IClassLocater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class scanning tool.
 */
public class ClassScanner {
  private static final Log LOG = LogFactory.getLog(ClassScanner.class);
  private List<IClassCriteria> classCriteria = new ArrayList<IClassCriteria>();
  private List<IPackageCriteria> packageCriteria = new ArrayList<IPackageCriteria>();
  private List<IClassLocater> classLocaters = new ArrayList<IClassLocater>();
  private FilenameFilter classFilter = new ClassFilter();
  private FilenameFilter directoryFilter = new DirectoryFilter();
  private FilenameFilter jarFilter = new JarFilter();

  /**
   * Adds a criteria to the search.
   * 
   * @param criteria
   *          criteria
   */
  public void addClassCriteria(IClassCriteria criteria) {
    classCriteria.add(criteria);
  }

  /**
   * Adds a class locater implementation to find class locations.
   * @param locater
   */
  public void addClassLocater(IClassLocater locater) {
    classLocaters.add(locater);
  }

  public void addPackageCriteria(IPackageCriteria criteria) {
    packageCriteria.add(criteria);
  }

  /**
   * Looks for classes that meet all of the criteria and returns them.
   * @return list of classes that fit the criteria.
   */
  public List<Class<?>> findClasses() {
    // Results from all locaters are appended in order and duplicates are never removed, so a class
    // reachable through two locations appears twice.
    List<Class<?>> classes = new ArrayList<Class<?>>();
    for (IClassLocater locater : classLocaters) {
      for (URI locationUri : locater.getClassLocations()) {
        File location = new File(locationUri);
        // Locations that do not exist are skipped; a directory is scanned as a package root, and a
        // plain file is handled only if it is a .class or .jar.
        if (location.exists()) {
          if (location.isDirectory()) {
            classes.addAll(scanDirectory(location, ""));
          } else {
            classes.addAll(scanFile(location, ""));
          }
        }
      }
    }
    return classes;
  }

  /**
   * Loads a class file and checks it against the criteria. If it passes,
   * returns the loaded class otherwise null.
   * 
   * @param classFile
   *          file for the class
   * @param packageName
   *          package name of the class
   * @return the loaded class if it fits the criteria, otherwise null
   */
  private Class<?> scanClass(File classFile, String packageName) {
    InputStream classInputStream;
    try {
      classInputStream = new FileInputStream(classFile);
    }
    catch (FileNotFoundException e) {
      LOG.warn("Couldn't get InputStream for classFile. classFile = " + classFile);
      return null;
    }
    String className = StringUtils.isEmpty(packageName) ? "" : packageName + ".";
    // The class name is the file name up to its first dot, e.g. "Foo.class" in package "a.b" gives
    // "a.b.Foo".
    className += classFile.getName().substring(0, classFile.getName().indexOf("."));
    try {
      for (IClassCriteria criteria : classCriteria) {
        // Every class criterion must pass; the first failure rejects the class.
        if (!criteria.fitsCriteria(className, classInputStream)) {
          return null;
        }
      }
    }
    finally {
      try {
        classInputStream.close();
      }
      catch (IOException e) {
        LOG.warn("Couldn't close InputStream for classFile. classFile = " + classFile);
      }
    }
    try {
      // Class.forName runs the class's static initializers and uses this scanner's class loader.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      LOG.warn("Class that fits criteria found but could not be loaded. className = " + className);
      return null;
    }
  }

  private Match packageMatch(String packageName) {
    // go through all of the package criteria and find the lowest match return
    // from all of them.
    Match minMatch = Match.COMPLETE;
    for (IPackageCriteria criteria : packageCriteria) {
      Match match = criteria.fitsCriteria(packageName);
      // The least favourable match wins; with no package criteria every package counts as
      // COMPLETE.
      if (match.compareTo(minMatch) < 0) {
        minMatch = match;
      }
      if (minMatch == Match.NONE) {
        // no point in checking any more if one fails.
        break;
      }
    }
    return minMatch;
  }

  private List<Class<?>> scanDirectory(File pathElement, String packageName) {
    List<Class<?>> matched = new ArrayList<Class<?>>();
    // Jars are picked up only at the top level of a location (empty package name), such as
    // WEB-INF/lib.
    if (StringUtils.isEmpty(packageName)) {
      for (File jar : pathElement.listFiles(jarFilter)) {
        matched.addAll(scanJar(jar));
      }
    }
    Match minMatch = packageMatch(packageName);
    // PARTIAL means a deeper package may still match, so subdirectories are searched but classes
    // here are not loaded.
    if (minMatch.compareTo(Match.PARTIAL) >= 0) {
      // if nothing fails or if some pass, then scan subdirectories.
      for (File directory : pathElement.listFiles(directoryFilter)) {
        matched.addAll(scanDirectory(
            directory,
            StringUtils.isEmpty(packageName) ? directory.getName() : packageName + "." + directory.getName()));
      }
    }
    if (minMatch == Match.COMPLETE) {
      // if everything checks out, scan the classes in this directory.
      for (File classFile : pathElement.listFiles(classFilter)) {
        Class<?> clazz = scanClass(classFile, packageName);
        if (clazz != null) {
          matched.add(clazz);
        }
      }
    }
    return matched;
  }

  private List<Class<?>> scanFile(File file, String packageName) {
    List<Class<?>> matched = new ArrayList<Class<?>>();
    if (file.getName().endsWith(".class")) {
      Class<?> clazz = scanClass(file, packageName);
      if (clazz != null) {
        matched.add(clazz);
      }
    }
    else if (file.getName().endsWith(".jar")) {
      matched.addAll(scanJar(file));
    }
    return matched;
  }

  /**
   * Loads matching classes from jar library.
   * @param jar
   *          reference to jar library
   * @return loaded classes
   */
  private List<Class<?>> scanJar(File jar) {
    List<Class<?>> matched = new ArrayList<Class<?>>();
    JarFile jarFile = null;
    try {
      jarFile = new JarFile(jar);
      Enumeration<JarEntry> entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        String name = entry.getName();
        // Names containing '$' (nested and anonymous classes) are skipped, as in ClassFilter.
        if (name.endsWith(".class") && name.indexOf("$") == -1) {
          try {
            // E.g. entry "a/b/C.class" has package "a.b"; an entry at the root has package "".
            String packageName = name.lastIndexOf("/") == -1 ? ""
                : name.substring(0, name.lastIndexOf("/")).replace("/", ".");
            if (packageMatch(packageName) == Match.COMPLETE) {
              InputStream classInputStream = jarFile.getInputStream(entry);
              // replace keeps the length, so the last dot's index from the original name is still
              // valid: "a/b/C.class" gives "a.b.C".
              String className = name.replace("/", ".").substring(0, name.lastIndexOf("."));
              boolean fits = true;
              for (IClassCriteria criteria : classCriteria) {
                if (!criteria.fitsCriteria(className, classInputStream)) {
                  fits = false;
                  break;
                }
              }
              if (fits) {
                Class<?> clazz = Class.forName(className);
                matched.add(clazz);
              }
            }
          }
          catch (Exception e) {
            LOG.warn("Class entry in jar could not be scanned. jar = " + jar + ", entry = " + name);
          }
        }
      }
    }
    catch (Exception e) {
      LOG.warn("Couldn't scan jar. jar = " + jar);
    }
    finally {
      if (jarFile != null) {
        try {
          jarFile.close();
        }
        catch (IOException e) {
          LOG.warn("Couldn't close jar. jar = " + jar);
        }
      }
    }
    return matched;
  }

  /**
   * Filename filter implementation for jar files.
   */
  private class JarFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      return name.endsWith(".jar");
    }
  }

  /**
   * Filename filter implementation for class files.
   */
  private class ClassFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      if (name.endsWith(".class") && name.indexOf("$") == -1) {
        return true;
      }
      return false;
    }
  }

  /**
   * Filename filter implementation for directories.
   */
  private class DirectoryFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      // The filter receives only the bare name, so the full path is rebuilt to test for a
      // directory.
      File test = new File(dir.getAbsolutePath() + File.separator + name);
      return test.isDirectory();
    }
  }
}
