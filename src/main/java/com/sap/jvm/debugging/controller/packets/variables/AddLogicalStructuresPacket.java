/*
 * Adds logical structure definitions. A logical structure shows the objects of a class through an
 * expression evaluated with the object as this, for example a java.util.List through toArray(),
 * in place of their fields.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

/**
 * Adds logical structures for the variable trees.
 */
public interface AddLogicalStructuresPacket extends DebuggingPacket {

	/**
	 * @return the number of definitions
	 */
	int getNumberOfLogicalStructures();

	/**
	 * @return the definition at the index
	 */
	LogicalStructureDefinition getStructure(int index);
}
