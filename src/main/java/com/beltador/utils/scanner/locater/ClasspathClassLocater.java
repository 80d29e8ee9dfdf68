/*
 * Turns the running JVM's classpath into a list of absolute file URIs for the class scanner to
 * search. If the surefire.test.class.path property is non-blank, its entries are appended after
 * the JVM classpath.
 */
package com.beltador.utils.scanner.locater;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClasspathClassLocater implements IClassLocater {
  private Log log = LogFactory.getLog(getClass());

  public List<URI> getClassLocations() {
    String surefireClassPath = System.getProperty("surefire.test.class.path");
    String classPath = System.getProperty("java.class.path");
    String pathSeparator = System.getProperty("path.separator");
    if (StringUtils.isNotBlank(surefireClassPath)) {
      // The two paths are joined with the platform separator, so the later split treats both
      // alike; duplicates are kept.
      classPath = classPath + pathSeparator + surefireClassPath;
    }
    
    // e.g. "lib/a.jar:classes" on a system whose separator is ":" yields "lib/a.jar" and
    // "classes".
    String[] classPathElements = classPath.split(pathSeparator);
    List<URI> locations = new ArrayList<URI>();
    for (String path : classPathElements) {
      try {
        // Each element is made absolute and percent-encoded so paths with spaces or other special
        // characters still form a valid URI.
        locations.add(URI.create("file:///" + URIUtil.encodeAll(new File(path).getAbsolutePath())));
      }
      catch (URIException e) {
        // A failing element is logged and skipped, so the remaining elements are still returned.
        log.warn("Classpath element not added to class locations.", e);
      }
    }
    return locations;
  }
}
