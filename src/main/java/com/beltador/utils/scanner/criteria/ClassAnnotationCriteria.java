/*
 * Decides whether a class file carries one given annotation. It reads the class bytes with ASM and
 * compares each string gathered by ClassAnnotationCollector against the annotation's type
 * descriptor.
 */
package com.beltador.utils.scanner.criteria;

import com.beltador.asm.ClassAnnotationCollector;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.objectweb.asm.ClassReader;

/**
 * Criteria for finding classes with a given annotation.
 */
public class ClassAnnotationCriteria implements IClassCriteria {
  private static final Log LOG = LogFactory.getLog(ClassAnnotationCriteria.class);
  private String annotation;

  public ClassAnnotationCriteria(Class<?> annotation) {
    if (annotation == null) {
      throw new NullPointerException("annotation cannot be null");
    }
    // Stores the JVM descriptor form so it can be compared directly, e.g. com.x.Marker becomes
    // Lcom/x/Marker;.
    this.annotation = "L" + annotation.getName().replace(".", "/") + ";";
  }

  public boolean fitsCriteria(String className, InputStream classInputStream) {
    try {
      ClassAnnotationCollector collector = new ClassAnnotationCollector();
      ClassReader reader = new ClassReader(classInputStream);
      // The skip flags leave out method bodies, debug data and frames, so only the class structure
      // is visited.
      reader.accept(collector, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
      List<String> annotations = collector.getAnnotations();
      for (String annotation : annotations) {
        if (this.annotation.equals(annotation)) {
          return true;
        }
      }
    }
    catch (Exception e) {
      // A read or parse failure is logged and the class counts as not matching; the stream is not
      // closed here.
      LOG.error("Exception scanning class for annotation '" + this.annotation + "'.", e);
    }
    return false;
  }

}
