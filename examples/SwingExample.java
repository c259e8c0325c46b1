/*
 * Shows the Swing parts for a frontend in one window: a CancelableTextField with its hint text, a
 * label per EditorType with its icon, and a button opening the About dialog.
 * Run after building: java -cp target/classes examples/SwingExample.java
 */
import com.sap.jvm.debugging.ui.swing.dialog.AboutDialog;
import com.sap.jvm.debugging.ui.swing.source.CancelableTextField;
import com.sap.jvm.debugging.ui.swing.source.EditorType;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwingExample {

    public static void main( final String[] args ) {
        SwingUtilities.invokeLater( () -> {
            final JFrame frame = new JFrame( "Swing example" );
            frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

            // The hint shows while the field is empty and unfocused; the round button clears it.
            final CancelableTextField field = new CancelableTextField( 20, "Type a filter" );
            frame.add( field, BorderLayout.NORTH );

            final JPanel types = new JPanel( new GridLayout( 0, 1, 0, 4 ) );
            types.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
            for ( final EditorType type : EditorType.values() ) {
                types.add( new JLabel( type.name(), type.getIcon(), JLabel.LEADING ) );
            }
            frame.add( types, BorderLayout.CENTER );

            final JButton about = new JButton( "About..." );
            about.addActionListener( e -> AboutDialog.show( frame ) );
            frame.add( about, BorderLayout.SOUTH );

            frame.pack();
            frame.setLocationRelativeTo( null );
            frame.setVisible( true );
            // Focus on the button, so that the empty field shows its hint.
            about.requestFocusInWindow();
        } );
    }
}
