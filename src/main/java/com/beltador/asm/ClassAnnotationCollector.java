package com.beltador.asm;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * ASM class visitor that collects the descriptors of a class's own annotations, e.g.
 * "Lcom/x/Foo;".
 */
public class ClassAnnotationCollector extends ClassVisitor {
  private List<String> annotations = new ArrayList<String>();

  public ClassAnnotationCollector() {
    super(Opcodes.ASM9);
  }

  @Override
  public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
    annotations.add(descriptor);
    return null;
  }

  public List<String> getAnnotations() {
    return annotations;
  }
}
