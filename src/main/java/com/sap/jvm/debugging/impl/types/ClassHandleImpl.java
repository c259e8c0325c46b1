/*
 * Builds a ClassHandle from a ReferenceType, acting as an object handle for the type's class
 * object. The constructor does its work once: it splits the qualified name into simple name and
 * package, wraps every field in a FieldHandleImpl sorted by name, and records which field kinds
 * occur. Supertype queries instead build new ClassHandleImpl instances on each call, walking the
 * type on demand.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link ClassHandle} implementation providing a view on a reference type.
 * 
 */
public class ClassHandleImpl extends ObjectHandleImpl implements ClassHandle {

  private final String                 name;
  private final String                 packageName;
  private final FieldHandle[]          fields;
  private final ReferenceType          type;
  private final boolean                hasStaticFields;
  private final boolean                hasInstanceFields;
  private final boolean                hasConstantFields;

  /**
   * Create a new ClassHandle.
   * 
   * @param type
   *          the reference type to represent.
   * 
   */
  public ClassHandleImpl(final ReferenceType type) {
    super(type.classObject());

    // Splits at the last dot: "java.util.Map$Entry" gives name "Map$Entry" and package
    // "java.util", whose length is the full length minus the name and one dot. A name whose last
    // dot is absent or at index 0 keeps the whole name and an empty package.
    int lastDotIndex = type.name().lastIndexOf('.');

    if (lastDotIndex > 0) {
      this.name = type.name().substring(lastDotIndex + 1, type.name().length());
      this.packageName = type.name().substring(0, type.name().length() - this.name.length() - 1);
    } else {
      this.name = type.name();
      this.packageName = "";
    }

    List<Field> allFields = type.allFields();
    // Sorts the list from allFields in place by name; Collections.sort is stable, so fields
    // sharing a name keep their relative order.
    Collections.sort(allFields, new FieldComparator());

    this.fields = new FieldHandle[allFields.size()];
    boolean hasStatics = false;
    boolean hasNonStatics = false;
    boolean hasConstants = false;

    for (int i = 0; i < this.fields.length; i++) {
      this.fields[i] = new FieldHandleImpl(allFields.get(i));

      // Static final fields count only as constants, static non-final ones as static fields, and
      // every non-static field as an instance field, final or not.
      hasStatics |= this.fields[i].isStatic() && !this.fields[i].isFinal();
      hasNonStatics |= !this.fields[i].isStatic();
      hasConstants |= this.fields[i].isStatic() && this.fields[i].isFinal();
    }

    this.type = type;
    this.hasStaticFields = hasStatics;
    this.hasInstanceFields = hasNonStatics;
    this.hasConstantFields = hasConstants;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getPackage() {
    return this.packageName;
  }

  @Override
  public String getDisplayName() {
    if (this.packageName.length() > 0) {
      return this.packageName + "." + this.name;
    }

    return this.name;
  }

  @Override
  public ClassHandle getSuperClassHandle() {
    // A class answers with its direct superclass, or null at the top; an interface returns its
    // single superinterface, null when it has none, and throws UnsupportedOperationException when
    // it has several; any other type gets null.
    if (this.type instanceof ClassType) {
      ClassType clazz = (ClassType) this.type;
      ClassType superclass = clazz.superclass();

      if (superclass == null) {
        return null;
      }

      return new ClassHandleImpl(superclass);
    } else if (this.type instanceof InterfaceType) {
      InterfaceType clazz = (InterfaceType) this.type;

      List<InterfaceType> superclasses = clazz.superinterfaces();
      if (superclasses.size() == 0) {
        return null;
      } else if (superclasses.size() > 1) {
        throw new UnsupportedOperationException("More than one super class: " + superclasses);
      }

      return new ClassHandleImpl(superclasses.get(0));
    }

    return null;
  }

  @Override
  public ClassHandle[] getAllSuperClassHandles() {
    // Result order: for a class, its superclass chain nearest first, then everything allInterfaces
    // reports; for an interface, its superinterfaces level by level.
    ArrayList<ClassHandle> result = new ArrayList<>();

    if (this.type instanceof ClassType) {
      ClassType clazz = (ClassType) this.type;
      for (ClassType superclass = clazz.superclass(); superclass != null; superclass = superclass.superclass()) {
        result.add(new ClassHandleImpl(superclass));
      }

      for (InterfaceType interf : clazz.allInterfaces()) {
        result.add(new ClassHandleImpl(interf));
      }
    }

    if (this.type instanceof InterfaceType) {
      InterfaceType clazz = (InterfaceType) this.type;

      Set<InterfaceType> allInterfaces = new HashSet<>();
      Set<InterfaceType> superInterfaces = new HashSet<>();
      Set<InterfaceType> tmpInterfaces = new HashSet<>(clazz.superinterfaces());

      while (!tmpInterfaces.isEmpty()) {
        for (InterfaceType interf : tmpInterfaces) {
          if (!allInterfaces.contains(interf)) {
            result.add(new ClassHandleImpl(interf));
            allInterfaces.add(interf);
            superInterfaces.addAll(interf.superinterfaces());
          }
        }

        tmpInterfaces.clear();
        Set<InterfaceType> tmp = tmpInterfaces;
        tmpInterfaces = superInterfaces;
        superInterfaces = tmp;
      }
    }
    return result.toArray(new ClassHandle[result.size()]);
  }

  @Override
  public boolean isInterface() {
    return this.type instanceof InterfaceType;
  }

  @Override
  public boolean isEnum() {
    return this.type instanceof ClassType && ((ClassType) this.type).isEnum();
  }

  @Override
  public boolean isAnnotation() {
    return false;
  }

  @Override
  public ObjectHandle getClassLoaderHandle() {
    // A type reporting no class loader yields null rather than a handle.
    return this.type.classLoader() == null ? null : new ObjectHandleImpl(this.type.classLoader());
  }

  @Override
  public int getFieldCount() {
    return this.fields.length;
  }

  @Override
  public FieldHandle getField(int index) {
    // Valid indexes run from 0 to getFieldCount() - 1 in name order; others throw
    // ArrayIndexOutOfBoundsException.
    return this.fields[index];
  }

  @Override
  public boolean hasStaticFields() {
    return this.hasStaticFields;
  }

  @Override
  public boolean hasInstanceFields() {
    return this.hasInstanceFields;
  }

  @Override
  public boolean hasConstantFields() {
    return this.hasConstantFields;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  public ReferenceType getReferenceType() {
    return this.type;
  }

  /**
   * A comparator used to sort the fields of a class by name.
   * 
   */
  private static class FieldComparator implements Comparator<Field> {
    @Override
    public int compare(Field f1, Field f2) {
      // String.compareTo orders by UTF-16 code units, so upper-case names sort before lower-case
      // ones, e.g. "Z" before "a".
      return f1.name().compareTo(f2.name());
    }
  }

}
