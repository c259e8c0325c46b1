/*
 * A field of a parsed class file: its name and its type descriptor.
 */
package com.sap.jvm.debugging.impl.decompiler;

public class FieldInfo {
	public final String name;
	public final String type;

	public FieldInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
