package com.beltador.utils.scanner.locater;

import java.net.URI;
import java.util.List;

/**
 * Every returned URI must be a file: URI, because ClassScanner passes it to new File(URI), which
 * rejects anything else.
 */
public interface IClassLocater {
  /**
   * Returns a list of URIs of classpath elements to scan for classes.
   * @return list of classpath element locations.
   */
  public List<URI> getClassLocations();
}
