/*
 * Presents an object reference, which may be null, as a variable whose children are the fields of
 * its class. Field queries go to the ClassHandle, and values are read from or written to this
 * object through each FieldHandle. Each child is turned back into a Variable by
 * VariableHelper.convert. A null reference shows as "null", has no fields and counts as synthetic.
 * release hands the underlying handle back.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public class ObjectVariable extends AbstractVariable {

    private final ObjectHandle object;
    private final ClassHandle clazz;
    private final long id;
    private final String typeName;

    public ObjectVariable(String name, String typeName, ObjectHandle object, ClassHandle clazz, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        this.object = object;
        this.clazz = clazz;
        // A live object uses its own id, so two variables for the same object share one id. A null
        // reference has no id, so it takes the next value of the uniqueIdentifier counter.
        this.id = object == null ? uniqueIdentifier++ : object.getId();
        this.typeName = typeName;
    }

    public ObjectHandle object() {
        return object;
    }
    
    @Override
    public long getObjectId() {
        return id;
    }
    
    @Override
    public boolean mayHaveFields() {
        // Checks the object first, so a null reference reports no fields even when its class has
        // some.
        return object != null && getFieldCount() > 0;       
    }
    
    @Override
    public boolean hasStaticFields() {
        return object != null && clazz != null && clazz.hasStaticFields();
    }

    @Override
    public boolean hasInstanceFields() {
        return object != null && clazz != null && clazz.hasInstanceFields();
    }

    @Override
    public boolean hasConstantFields() {
        return object != null && clazz != null && clazz.hasConstantFields();
    }

    @Override
    public int getFieldCount() {
        return clazz == null ? 0 : clazz.getFieldCount();
    }

    @Override
    public Variable getField(int index) {
        // The index refers to the class's field list, the same list getFieldCount counts. The
        // visibility checks run in a fixed order, and a field matching none of them raises
        // IllegalStateException.
        final FieldHandle field = clazz.getField(index);
        final VisibilityType visibility;
        if (field.isPrivate()) {
            visibility = VisibilityType.PRIVATE;
        } else if (field.isPackagePrivate()) {
            visibility = VisibilityType.PACKAGE_PRIVATE;
        } else if (field.isProtected()) {
            visibility = VisibilityType.PROTECTED;
        } else if (field.isPublic()) {
            visibility = VisibilityType.PUBLIC;
        } else {
            throw new IllegalStateException("Field '" + field.getName() + "'" + " has unknown visibility");
        }
        // Reads the field's current value from this object and wraps it in a variable of the
        // matching kind.
        return VariableHelper.convert(field.getName(), field.getValue(object), field.getTypeName(), field.isStatic(), field.isFinal(), visibility);
    }

    public void setField(int index, ValueHandle value, boolean throwException) {
        final FieldHandle field = clazz.getField(index);
        // Writes through to the debugged object. The throwException flag is passed on unchanged to
        // the field handle.
        field.setValue(object, value, throwException);
    }

    @Override
    public boolean isSynthetic() {
        return object == null;
    }

    @Override
    public String getValue() {
        if (object == null) {
            return "null";
        }
        // For example, a display name "Foo" with id 42 gives "Foo (id=42)".
        return clazz.getDisplayName() + " (id=" + id + ")";
    }

    @Override
    public ValueHandle parse(Mirror mirror, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
        if (object == null) {
            return "null";
        }
        // Runs the object's toString in the given debuggee thread, passing along the detail
        // formatters.
        return object.invokeToString(thread, detailFormatters);
    }

    @Override
    public String getDeclaredTypeName() {
        return this.typeName;
    }

    @Override
    public String getConcreteTypeName() {
        // The runtime type may be a subclass of the declared type. A null reference falls back to
        // the declared type.
        return object == null ? typeName : object.getTypeName();
    }

    @Override
    public void release() {
        if (object != null) {
            object.release();
        }
    }

}
