/*
 * Passes string keys through unchanged in both directions, so the stored form is the key itself.
 */
package com.sap.jvm.debugging.ui.swing.source;

/**
 * Identity used for anything represented by a String-key
 */
public final class IdentitySerializer implements Serializer {

    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.ui.swing.source.Serializer#serialize(java.lang.Object)
     */
    @Override
    public String serialize(Object obj) {
        // The cast throws ClassCastException for a non-String argument; null passes through as
        // null.
        return (String)obj;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.ui.swing.source.Serializer#deserialize(java.lang.String)
     */
    @Override
    public Object deserialize(String serializedObj) {
        return serializedObj;
    }

}
