/*
 * Turns an object into a string and back, so editor keys can be stored as text.
 */
package com.sap.jvm.debugging.ui.swing.source;

/**
 * Converts objects to and from their string form.
 */
public interface Serializer {

    String serialize(Object obj);

    Object deserialize(String serializedObj);

}
