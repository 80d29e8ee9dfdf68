package com.beltador.utils.scanner.criteria;

import java.io.InputStream;

/**
 * A filter on individual classes; the name is fully qualified with dots, and the stream holds the
 * class-file bytes.
 */
public interface IClassCriteria {
  /**
   * Checks to see if the class fits a given criteria. 
   * @param classInputStream contents of class file
   * @return true if it fits.
   */
  public boolean fitsCriteria(String className, InputStream classInputStream);
}
