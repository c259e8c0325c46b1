/*
 * Builds a modal dialog showing a product image, name, version and optional free text, and closes
 * it with a button, the window close box or Escape. The static show method passes fixed strings to
 * the constructor. The constructor lays out the content, then sizes and positions the dialog. The
 * root pane override adds the Escape binding while the superclass constructor is still running.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.icons.IconKeys;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Provides basic information about a product.
 */
public class AboutDialog extends JDialog {

	/** SerialVersionUID */
	private static final long serialVersionUID = 3052002107195969630L;

	/**
	 * Creates and shows the About Dialog
	 * 
	 * @param owner
	 *            the frame to be used as base to center the dialog
	 */
	public static void show(final Frame owner) {
		final AboutDialog dialog = new AboutDialog(owner,
				"About Example JVM Debugger", "Example JVM Debugger", "Version: 2.4.3",
				"Copyright \u00A9 Example Corp 2017.  All rights reserved.");
		// The dialog is modal, so this call blocks until the dialog is disposed by Close, Escape
		// or the window close box.
		dialog.setVisible(true);
	}

	/**
	 * Creates an AboutDialog parented by the given Frame. The About Dialog will
	 * not be shown until AboutDialog.setVisible( true ) is called.
	 * 
	 * @param owner
	 *            the frame to be used as base to center this dialog
	 * @param title
	 *            title of the dialog
	 * @param name
	 *            name of the product, to be displayed in the product info
	 *            section
	 * @param version
	 *            version of the product, to be displayed in the product info
	 *            section
	 * @param text
	 *            detailed information about the product to be displayed in the
	 *            lower text area
	 */
	public AboutDialog(final Frame owner, final String title,
			final String name, final String version, final String text) {
		// The true argument makes the dialog modal.
		super(owner, title, true);

		final JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);

		// setup main panel
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A vertical BoxLayout stacks the components top to bottom. Every label gets alignment
		// 0.5, so each one is centered horizontally.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		final ImageIcon image = ImageRepository.getImage(
				IconKeys.ICON_DEBUGGER_BIG, "title image");
		final JLabel imageLabel = new JLabel(image);
		imageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		contentPanel.add(imageLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		final JLabel nameLabel = new JLabel(name);
		final Font defaultFont = nameLabel.getFont();
		final int fontSize = defaultFont.getSize();
		nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		// The name is bold at one and a half times the default label font size, so a 12 point
		// default becomes 18.
		nameLabel.setFont(defaultFont.deriveFont(Font.BOLD, fontSize * 1.5f));
		contentPanel.add(nameLabel);
		final JLabel versionLabel = new JLabel(version);
		versionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		contentPanel.add(versionLabel);

		if (text != null) {
			contentPanel.add(Box.createRigidArea(new Dimension(0, 20)));
			// The regex is an escaped newline character, so a text holding a, newline, b yields
			// two centered labels. A text without newlines yields one label. A null text skips
			// this whole section, including its 20 pixel gap.
			final String[] lines = text.split("\\\n");
			for (String line : lines) {
				final JLabel label = new JLabel(line);
				label.setAlignmentX(Component.CENTER_ALIGNMENT);
				contentPanel.add(label);
			}
		}
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		final Box buttonPanel = Box.createVerticalBox();
		buttonPanel.add(new JSeparator());
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		final JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				dispose();
			}
		});
		close.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonPanel.add(close);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		// The separator and Close button sit in the south region, so they stay below the content
		// panel.
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// setup size and position
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The preferred size is read only after every component is added, then padded by 50 pixels
		// each way. A 300 by 200 layout therefore gives a 350 by 250 dialog.
		final Dimension size = getPreferredSize();
		size.height += 50;
		size.width += 50;
		setSize(size);
		// The dialog is centered on the owner; with a null owner Swing centers it on the screen.
		setLocationRelativeTo(owner);
	}

	@Override
	protected JRootPane createRootPane() {
		// JDialog calls this from its own constructor, so the override must not rely on instance
		// fields of this class. It binds Escape to dispose while any component in the window has
		// focus.
		final JRootPane rPane = super.createRootPane();
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rPane.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rPane;
	}
}
