/*
 * Checks that every EditorType constant initialises with its 16x16 icon, which fails if
 * ImageRepository or one of the images is missing. Runs headless.
 */
package com.sap.jvm.debugging.ui.swing.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.MediaTracker;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class EditorTypeTest {

    static {
        System.setProperty( "java.awt.headless", "true" );
    }

    @Test
    void constantsHaveTheirIcons() {
        for ( final EditorType type : EditorType.values() ) {
            final ImageIcon icon = (ImageIcon)type.getIcon();
            assertEquals( MediaTracker.COMPLETE, icon.getImageLoadStatus(), type.name() );
            assertEquals( 16, icon.getIconWidth(), type.name() );
            assertEquals( 16, icon.getIconHeight(), type.name() );
        }
    }
}
