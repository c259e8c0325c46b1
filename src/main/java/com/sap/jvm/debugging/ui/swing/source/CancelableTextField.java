/*
 * Adds two features to a text field: a round clear button drawn in its right border, and a grey
 * hint text shown while the field is empty and unfocused. A nested border class reserves the
 * button's space and paints it from the field's hover and press flags. One mouse listener updates
 * those flags and the cursor, and clears the field on a release over the button. A focus listener
 * swaps the hint in and out, caching the real text and colour so that getRealText can return them.
 */
package com.sap.jvm.debugging.ui.swing.source;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Text field that allows a one click reset by clicking the X at its right side 
 */
public final class CancelableTextField extends JTextField {

    private static final long serialVersionUID = -6935297157357070746L;

    /**
     * Diameter of the drawn button in pixels; the border reserves one pixel more than this on the
     * right.
     */
    private static final int BUTTON_SIZE = 14;  
    /**
     * The mouse listener writes the hover and press flags, and CancelButtonBorder.paintBorder
     * reads them. isShowingOverlay tells getRealText and focusGained whether focusLost put the
     * hint in; a text the program sets since then replaces it.
     */
    private boolean isMouseOverButton = false, isMouseButtonPressed = false, isShowingOverlay = false;
    private final String overlayText;
    private String textCache;
    private Color colorCache;

    /**
     * Creates a new cancelable text field.
     * @param columns number of columns to display
     * @param overlayText text that will be displayed greyed if the text field is empty
     */
    public CancelableTextField( final int columns, final String overlayText ) {
       super( columns );
       this.overlayText = overlayText;
       // The existing border stays on the outside and the button border goes inside it. The button
       // is therefore painted within the original frame, and the text ends before it.
       setBorder( new CompoundBorder( getBorder(), new CancelButtonBorder() ) );

       final MouseInputListener mouseListener = new MouseInputAdapter() {

          @Override
          public void mousePressed( final MouseEvent e ) {
             checkEvent( e, false );
          }

          @Override
          public void mouseReleased( final MouseEvent e ) {
             // cancel must run before checkEvent, because the forced reset in checkEvent clears
             // isMouseOverButton.
             if ( isMouseOverButton ) { cancel(); }
             checkEvent( e, true );
          }

          @Override
          public void mouseDragged( final MouseEvent e ) {
             checkEvent( e, false );
          }

          @Override
          public void mouseEntered( final MouseEvent e ) {
             checkEvent( e, false );
          }

          @Override
          public void mouseExited( final MouseEvent e ) {
             checkEvent( e, true );
          }
          
          @Override
          public void mouseMoved( final MouseEvent e ) {
             checkEvent( e, false );
          }


          private void checkEvent( final MouseEvent e, final boolean forceReset ) {
             final Rectangle innerArea = SwingUtilities.calculateInnerArea( CancelableTextField.this, null );
             // Example: with a left inset of 5 and an inner width of 100, buttonOffset is 86. A
             // point counts as over the button only if it is inside the field, outside the inner
             // area, and at x 86 or more. In the right inset that means x 105 and beyond.
             final int buttonOffset = innerArea.width - BUTTON_SIZE;
             final boolean wasOverButton = isMouseOverButton;
             isMouseOverButton = !forceReset && CancelableTextField.this.contains( e.getPoint() ) && !innerArea.contains( e.getPoint() ) && e.getPoint().x >= buttonOffset;
             isMouseButtonPressed = SwingUtilities.isLeftMouseButton( e );
             // The cursor changes only when the hover state flips, not on every mouse event.
             if ( wasOverButton != isMouseOverButton ) { 
                 if(wasOverButton) {
                     // setting back cursor
                     setCursor(new Cursor(Cursor.TEXT_CURSOR));
                 } else {
                     // set a cursor which is more expressive 
                     setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                 }
             }
             repaint(); // Repaint button state
          }

       };	
       addMouseListener( mouseListener );
       addMouseMotionListener( mouseListener );
       
       addFocusListener(new FocusListener() {			

			{
				//init
				focusLost(null);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				textCache = getText();
				colorCache = getForeground();
				if (textCache == null || textCache.length() == 0) {
					//we have no data --> display overlay
					isShowingOverlay = true;
					setForeground( Color.GRAY );
					setText( overlayText );
				}				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Restores the colour captured by the last focusLost and replaces the hint by the
				// real text, only if the hint was shown: a text set meanwhile stays.
				if (isShowingOverlay) {
					setForeground(colorCache);
					setText( getRealText() );
					isShowingOverlay = false;
				}
			}

		} );
       }

    /**
     * Resets the content of the text field
     */
    public void cancel() { 
       setText( "" );
       // postActionEvent notifies the field's action listeners with the same kind of event Enter
       // produces, so a clear acts like submitting an empty value.
       postActionEvent();
    }
    
    /**
     * Returns the real text of this field regardless of showing overlay text
     * that was set, e.g. by losing focus.
     * 
     * @return text of this text field
     */
    public String getRealText() {
		if (isShowingOverlay && getText().equals(overlayText)) {
			// While the hint is displayed, getText returns the hint, so the text cached by
			// focusLost is returned instead.
			return textCache;
		} else {
			return getText();
		}
	}

    /**
     * A button as border at the right side of the assigned text field
     */
    private static final class CancelButtonBorder extends EmptyBorder {

        private static final long serialVersionUID = -4104768356882637746L;

        public CancelButtonBorder() {
          // Reserves BUTTON_SIZE plus one pixel on the right and nothing on the other sides.
          super( 0, 0, 0, BUTTON_SIZE+1 );
       }

       @Override
       public void paintBorder( final Component c, final Graphics g, final int x, final int y, final int width, final int height ) {
          // Draws only for a CancelableTextField, because it reads that class's hover and press
          // flags.
          if ( !(c instanceof CancelableTextField) ) { return; }
          final CancelableTextField textField = (CancelableTextField)c;
          final Graphics2D g2d = (Graphics2D)g;
          final int x_offset, y_offset;
          g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
          final Color buttonColor;
          if ( textField.isMouseOverButton ) {
             // Dark grey while pressed over the button, grey while hovering, light grey otherwise.
             if ( textField.isMouseButtonPressed ) { buttonColor = Color.DARK_GRAY; } else { buttonColor = Color.GRAY; }
          } else { buttonColor = Color.LIGHT_GRAY; }
          x_offset = x + width - BUTTON_SIZE;
          // Centers the circle vertically. For a height of 24, y_offset is y plus (24 - 1 - 14) /
          // 2, which is 4.
          y_offset = y + (height - 1 - BUTTON_SIZE)/2;
          g2d.setColor( buttonColor );
          g2d.fillOval( x_offset, y_offset, BUTTON_SIZE, BUTTON_SIZE );
          // The cross spans a 6 pixel square inset 4 pixels into the 14 pixel circle, drawn as two
          // white diagonals.
          final int crossSize = BUTTON_SIZE-8;
          g2d.setColor( Color.WHITE );
          g2d.drawLine( x_offset+4, y_offset + 4, x_offset + 4 + crossSize,  y_offset + 4 + crossSize );
          g2d.drawLine( x_offset+4, y_offset + 4 + crossSize, x_offset + 4 + crossSize,  y_offset + 4 );
       }

    }

}
