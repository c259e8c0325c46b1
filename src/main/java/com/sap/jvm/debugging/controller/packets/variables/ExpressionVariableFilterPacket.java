/*
 * Filter settings of the watch expression tree; it has only the general variable filter flags.
 */
package com.sap.jvm.debugging.controller.packets.variables;

/**
 * Holds the settings for visualizing expressions.
 */
public interface ExpressionVariableFilterPacket extends VariableFilterPacket {
}
