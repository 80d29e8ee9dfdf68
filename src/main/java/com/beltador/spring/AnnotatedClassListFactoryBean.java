/*
 * Spring factory bean that produces a list of classes carrying a given annotation, found under a
 * given base package. The container sets the annotation, base package and servlet context through
 * the setters before getObject runs. getObject then builds a new ClassScanner that searches both
 * the JVM classpath and the web application's WEB-INF directories. The scanner filters first by
 * package name and then by the annotation.
 */
package com.beltador.spring;

import com.beltador.utils.scanner.ClassScanner;
import com.beltador.utils.scanner.criteria.ClassAnnotationCriteria;
import com.beltador.utils.scanner.criteria.PackageNameCriteria;
import com.beltador.utils.scanner.locater.ClasspathClassLocater;
import com.beltador.utils.scanner.locater.WebappClassLocater;

import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.web.context.ServletContextAware;

public class AnnotatedClassListFactoryBean implements FactoryBean, ServletContextAware {
  private Class<?> annotation;
  private String basePackage;
  private ServletContext servletContext;

  public void setAnnotation(Class<?> annotation) {
    this.annotation = annotation;
  }

  public void setBasePackage(String basePackage) {
    this.basePackage = basePackage;
  }
  
  public void setServletContext(ServletContext servletContext) {
    this.servletContext = servletContext;
  }

  public Object getObject() throws Exception {
    // Both properties are checked only here, so a missing value fails when the container first
    // asks for the object rather than when it is set.
    if (annotation == null) {
      throw new BeanCreationException("annotation must be specified.");
    }
    if (basePackage == null) {
      throw new BeanCreationException("basePackage must be specified.");
    }

    ClassScanner scanner = new ClassScanner();
    // Classpath locations are searched before the webapp ones, so their matches come first in the
    // returned list.
    scanner.addClassLocater(new ClasspathClassLocater());
    scanner.addClassLocater(new WebappClassLocater(servletContext));
    scanner.addPackageCriteria(new PackageNameCriteria(basePackage));
    scanner.addClassCriteria(new ClassAnnotationCriteria(annotation));
    return scanner.findClasses();
  }

  /**
   * Declares List because findClasses returns a List of classes; this lets the container know the
   * type without building it.
   */
  public Class getObjectType() {
    return List.class;
  }

  /**
   * Returning true lets Spring cache the one scanned list rather than rescanning on every lookup.
   */
  public boolean isSingleton() {
    return true;
  }

}
