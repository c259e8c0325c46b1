/*
 * The visibility of a variable: the access modifier of a field, or the kind of a root variable.
 */
package com.sap.jvm.debugging.presentation;

public enum VisibilityType {
    PUBLIC,
    PROTECTED,
    PACKAGE_PRIVATE,
    PRIVATE,
    LOCAL_VARIABLE,
    EXPRESSION_VARIABLE
}
