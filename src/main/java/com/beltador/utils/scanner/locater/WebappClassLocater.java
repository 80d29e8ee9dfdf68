/*
 * Supplies the web application's WEB-INF/classes and WEB-INF/lib directories as file URIs. The
 * servlet context resolves each context-relative path to a filesystem path.
 */
package com.beltador.utils.scanner.locater;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebappClassLocater implements IClassLocater {
  private static final Log LOG = LogFactory.getLog(WebappClassLocater.class);
  private ServletContext servletContext;
  
  public WebappClassLocater(ServletContext servletContext) {
    this.servletContext = servletContext;
  }

  @Override
  public List<URI> getClassLocations() {
    List<URI> locations = new ArrayList<URI>();
    
    // Each directory is added in its own try block, so a failure on one still lets the other be
    // added. The list therefore holds at most two URIs.
    try {
      locations.add(URI.create("file:///" + URIUtil.encodeAll(servletContext.getRealPath("/WEB-INF/classes"))));
    }
    catch (URIException e) {
      LOG.warn("Could not add /WEB-INF/classes to class locations.", e);
    }
    try {
      locations.add(URI.create("file:///" + URIUtil.encodeAll(servletContext.getRealPath("/WEB-INF/lib"))));
    }
    catch (URIException e) {
      LOG.warn("Could not add /WEB-INF/lib to class locations.", e);
    }
    return locations;
  }

}
