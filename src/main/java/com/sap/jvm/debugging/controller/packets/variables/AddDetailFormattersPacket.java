/*
 * Sets detail formatters: per class name an expression, evaluated with the object as this, whose
 * value is the detail text of the objects of that class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Adds detail formatters.
 */
public interface AddDetailFormattersPacket extends DebuggingPacket {

    /**
     * @return the number of formatters
     */
    int getNumberOfFormatters();

    /**
     * @return the class name at the index
     */
    String getClassName(int index);

    /**
     * @return the expression at the index
     */
    String getExpression(int index);
}
