/*
 * The hint of CancelableTextField: shown while the field is empty and unfocused, and replaced by
 * the real text on focus, also when the program set the text while the field was unfocused. Runs
 * headless.
 */
package com.sap.jvm.debugging.ui.swing.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.junit.jupiter.api.Test;

class CancelableTextFieldTest {

    static {
        // Set before the test creates any Swing component.
        System.setProperty( "java.awt.headless", "true" );
    }

    /**
     * Calls the field's focus listeners directly, since a headless field cannot take real focus.
     */
    private static void focus( final CancelableTextField field, final boolean gained ) {
        for ( final FocusListener listener : field.getFocusListeners() ) {
            if ( gained ) {
                listener.focusGained( new FocusEvent( field, FocusEvent.FOCUS_GAINED ) );
            } else {
                listener.focusLost( new FocusEvent( field, FocusEvent.FOCUS_LOST ) );
            }
        }
    }

    @Test
    void hintGivesWayToTheRealText() {
        final CancelableTextField field = new CancelableTextField( 10, "hint" );
        assertEquals( "hint", field.getText() );
        // While the hint shows, it is gray and getRealText gives the empty string.
        assertEquals( Color.GRAY, field.getForeground() );
        assertEquals( "", field.getRealText() );
        focus( field, true );
        assertEquals( "", field.getText() );
        // Kept so the last check can prove text set over the hint gets the normal color, not gray.
        final Color color = field.getForeground();
        field.setText( "typed" );
        focus( field, false );
        // Set while unfocused, the text must survive the next focus gain instead of being cleared
        // as a hint.
        field.setText( "set by the program" );
        assertEquals( "set by the program", field.getRealText() );
        focus( field, true );
        assertEquals( "set by the program", field.getText() );
        field.setText( "" );
        // Losing focus with empty text shows the hint again.
        focus( field, false );
        assertEquals( "hint", field.getText() );
        field.setText( "set over the hint" );
        assertEquals( "set over the hint", field.getRealText() );
        focus( field, true );
        assertEquals( "set over the hint", field.getText() );
        assertEquals( color, field.getForeground() );
    }
}
