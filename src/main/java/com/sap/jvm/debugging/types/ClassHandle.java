/*
 * Handle for a class or interface of the debuggee, also standing for its class object: names,
 * supertypes, class loader and the fields sorted by name.
 */
package com.sap.jvm.debugging.types;

public interface ClassHandle extends ObjectHandle {

    /**
     * @return the simple name, e.g. "Map$Entry"
     */
    String getName();

    /**
     * @return the package name, empty for the default package
     */
    String getPackage();

    /**
     * @return the fully qualified name
     */
    String getDisplayName();

    ClassHandle getSuperClassHandle();

    ClassHandle[] getAllSuperClassHandles();

    boolean isInterface();

    boolean isEnum();

    boolean isAnnotation();

    ObjectHandle getClassLoaderHandle();

    int getFieldCount();

    FieldHandle getField(int index);

    boolean hasStaticFields();

    boolean hasInstanceFields();

    boolean hasConstantFields();

}
