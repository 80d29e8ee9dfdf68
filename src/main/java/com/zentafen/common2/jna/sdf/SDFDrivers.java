/*
 * Holds a static map from library name to path; registering a name again replaces its path and
 * prints a warning naming both paths.
 */
package com.zentafen.common2.jna.sdf;

import java.util.HashMap;
import java.util.Map;

public class SDFDrivers {
  static Map<String, String> _SDFLibs = new HashMap<>();

  public static void register(String libName, String libPath) {
    String prevLibPath = _SDFLibs.put(libName, libPath);
    if (prevLibPath != null) {
      System.out.println("WARN: SDFLibrary '" + prevLibPath + "' is replaced with '" + libPath + "'");
    }
  }
}
