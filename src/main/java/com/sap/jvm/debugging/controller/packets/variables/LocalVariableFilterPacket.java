/*
 * Adds return-value options for the local-variable view to the general variable filter: an on/off
 * switch, regular expressions for methods whose return values are skipped, and three flags that
 * drop return values by how they are used.
 */
package com.sap.jvm.debugging.controller.packets.variables;

/**
 * Holds the settings for visualizing local variables.
 * 
 */
public interface LocalVariableFilterPacket extends VariableFilterPacket {

    /**
     * Flag for showing return values as local variables.
     * 
     * @return <code>true</code> if return values are visualized as local variables.
     */
    boolean includeReturnValuesAsVariables();

    /**
     * Returns an array with regular expressions for methods which return value
     * will be ignored for all invocations.
     */
    String[] getRegexpsForMethodsToIgnore();

    /**
     * Indicates if return values of method calls which are stored in local
     * variables should not be shown as synthetic local variables.
     * 
     * @return True, if return values stored in local variables should be
     * ignored.
     */
    boolean ignoreReturnValuesStoredInLocalVars();

    /**
     * Flag for return values used as a parameter; LocalVariableFilterPacketImpl returns whatever
     * its constructor or stream supplied.
     */
    boolean ignoreReturnValuesUsedAsParameter();

    /**
     * Same as above, for return values used as a receiver.
     */
    boolean ignoreReturnValuesUsedAsReceiver();

}
