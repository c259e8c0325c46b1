/*
 * Adapts a Field to FieldHandle: reads and writes go through the object behind an
 * ObjectHandleImpl, with ValueHelper converting between debugger handles and JDI values. The
 * remaining accessors pass the field's name, type name and modifiers straight through.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.tracing.Trace;

public class FieldHandleImpl implements FieldHandle {

  private final Field field;

  public FieldHandleImpl(final Field field) {
    this.field = field;
  }

  @Override
  public String getName() {
    return this.field.name();
  }

  @Override
  public ValueHandle getValue(ObjectHandle object) {
    // Only ObjectHandleImpl instances are accepted; any other ObjectHandle implementation makes
    // this cast throw ClassCastException.
    ObjectHandleImpl o = (ObjectHandleImpl) object;
    return ValueHelper.convert(o.object().getValue(this.field));
  }

  @Override
  public void setValue(ObjectHandle object, ValueHandle value, boolean throwException) {
    ObjectHandleImpl o = (ObjectHandleImpl) object;

    try {
      o.object().setValue(this.field, ValueHelper.convert(this.field.virtualMachine(), value));
    } catch (InvalidTypeException e) {
      // A type mismatch becomes an AssignmentException naming the field's type and the value's,
      // with a null value reported as java.lang.Object; without throwException it is only written
      // to the debug trace.
      if (throwException) {
        String valueType = value == null ? "java.lang.Object" : value.getTypeName();
        throw new AssignmentException(this.field.typeName(), valueType, e);
      } else {
        Trace.get("com.sap.jvm.debugging.core.types", this.field.virtualMachine().getTraceContext())
                .debug(e, () -> "Invalid type while setting field '" + getName() + "'");
      }
    } catch (ClassNotLoadedException e) {
      // A class that is not loaded is only traced, whatever throwException says, so the call
      // returns normally.
      Trace.get("com.sap.jvm.debugging.core.types", this.field.virtualMachine().getTraceContext())
              .debug(e, () -> "Class not loaded while setting field '" + getName() + "'");
    }
  }

  @Override
  public boolean isStatic() {
    return this.field.isStatic();
  }

  @Override
  public boolean isFinal() {
    return this.field.isFinal();
  }

  @Override
  public String getTypeName() {
    return this.field.typeName();
  }

  @Override
  public boolean isPublic() {
    return this.field.isPublic();
  }

  @Override
  public boolean isProtected() {
    return this.field.isProtected();
  }

  @Override
  public boolean isPackagePrivate() {
    return this.field.isPackagePrivate();
  }

  @Override
  public boolean isPrivate() {
    return this.field.isPrivate();
  }
}
