/*
 * Turns a File into its path string and back; serialize throws ClassCastException for any argument
 * that is not a File.
 */
package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

/**
 * Serializes file paths
 */
public final class FileSerializer implements Serializer {

    public String serialize( final Object obj ) {
        return ((File)obj).toString();
    }

    public Object deserialize( final String serializedObj ) {
        return new File(serializedObj);
    }
    
}
