package com.beltador.utils.scanner.criteria;

public interface IPackageCriteria {
  /**
   * Indicates how well a package name matches a criteria.
   */
  static enum Match {
    /**
     * ClassScanner compares these by declaration order (NONE < PARTIAL < COMPLETE), so the order
     * must not change.
     */
    NONE, PARTIAL, COMPLETE
  };
  
  /**
   * Checks to see if the package name fits the criteria.
   * @param packageName full package name.
   * @return match status. 
   */
  public Match fitsCriteria(String packageName);
}
