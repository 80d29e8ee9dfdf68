package com.beltador.utils.scanner.criteria;

/**
 * Criteria for finding classes in a given package or its sub-packages.
 */
public class PackageNameCriteria implements IPackageCriteria {
  private String packageName;

  public PackageNameCriteria(String packageName) {
    if (packageName == null) {
      throw new NullPointerException("packageName cannot be null");
    }
    this.packageName = packageName;
  }

  /**
   * COMPLETE for the package itself and its sub-packages, PARTIAL for its parents (the root
   * included), since a deeper directory may still match, NONE otherwise.
   */
  public Match fitsCriteria(String packageName) {
    if (packageName.equals(this.packageName) || packageName.startsWith(this.packageName + ".")) {
      return Match.COMPLETE;
    }
    if (packageName.length() == 0 || this.packageName.startsWith(packageName + ".")) {
      return Match.PARTIAL;
    }
    return Match.NONE;
  }
}
