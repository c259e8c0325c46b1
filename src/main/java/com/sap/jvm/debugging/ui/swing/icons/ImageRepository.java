/*
 * Loads the images named by the IconKeys constants from the class path. A key is a path relative
 * to this package, so "resources/debugger.png" is read from
 * com/sap/jvm/debugging/ui/swing/icons/resources/debugger.png. A missing image is an error.
 */
package com.sap.jvm.debugging.ui.swing.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Access to the images of the Swing parts.
 */
public final class ImageRepository {

    private ImageRepository() {
    }

    /**
     * Loads an image.
     * 
     * @param key
     *            one of the IconKeys constants: a path relative to this package
     * @param description
     *            the description of the returned icon
     * @return the image as icon
     * @throws IllegalArgumentException
     *             if no image exists for the key
     */
    public static ImageIcon getImage( final String key, final String description ) {
        final URL url = ImageRepository.class.getResource( key );
        if ( url == null ) {
            throw new IllegalArgumentException( "No image " + key );
        }
        return new ImageIcon( url, description );
    }
}
