/*
 * Common base for the variable types that shows field metadata: it stores the name, static and
 * final flags and visibility given at construction. It also supplies defaults that subclasses may
 * override: synthetic is true and directly settable is false. The static counter is shared by all
 * subclasses for generating ids.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;

/**
 * General superclass for all variables to reduce code duplication.
 */
public abstract class AbstractVariable implements Variable {
    
    /**
     * One counter for every subclass, starting at 1. ArrayVariable post-increments it to give an
     * id to a variable that has no backing array.
     */
    protected static long uniqueIdentifier = 1;
    
    private final String name;
    private final boolean isStatic;
    private final boolean isFinal;
    private final VisibilityType visibility;
    
    /**
     * Creates a new sub entry with the given name.
     * 
     * @param name the name of the entry
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     * @param visibility the visibility of the variable
     */
    public AbstractVariable(final String name, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        this.name = name;
        this.isStatic = isStatic;
        this.isFinal = isFinal;
        this.visibility = visibility;
    }
    
    /** 
     * @see Variable#getName()
     */
    public String getName() {
        return name;
    }

    /** 
     * @see Variable#isStatic()
     */
    public boolean isStatic() {
        return isStatic;
    }

    /** 
     * @see Variable#isFinal()
     */
    public boolean isFinal() {
        return isFinal;
    }

    /** 
     * By default a variable is synthetic.
     * 
     * @see Variable#isSynthetic()
     */
    public boolean isSynthetic() {
        // Subclasses that wrap a real value override this; ArrayVariable, for example, is
        // synthetic only when its array is null.
        return true;
    }

    /**
     * As default any variable is not settable.
     */
    public boolean isDirectlySettable() {
        return false;
    }
    
    /** 
     * @see Variable#getVisibility()
     */
    public VisibilityType getVisibility() {
        return visibility;
    }
}
