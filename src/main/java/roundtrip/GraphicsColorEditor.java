/*
 * Lets the user pick one colour in a blocking dialog and reports whether the choice was accepted.
 * The constructor builds a JColorChooser that starts at the given colour, adds OK and Cancel
 * buttons and shows the dialog. The OK listener copies the chooser's colour and sets the result
 * before disposing. Cancel and closing the window only dispose, leaving both fields at their
 * defaults.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Modal dialog that edits one colour with a colour chooser, transparency included. The
 * constructor returns only after the dialog has closed, so the caller reads getResult and
 * getResultColor on the next line. Closing the window counts as Cancel.
 */
final class GraphicsColorEditor extends JDialog {
	private static final long serialVersionUID = 1L;

	private JColorChooser chooser;
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	/**
	 * Defaults to Cancel, so any way of closing other than OK reports Cancel.
	 */
	private String result = "Cancel";
	private Color resultColor;

	GraphicsColorEditor(FRTmain owner, String colorName, Color initial) {
		// Application modal, so the separate Settings frame is blocked too.
		super(owner, "Edit colour: " + colorName, true);
		// Set before the dialog opens, so getResultColor returns the initial colour if the user
		// does not press OK.
		resultColor = initial;
		chooser = new JColorChooser(initial);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser keeps the alpha set in its panels.
				resultColor = chooser.getColor();
				result = "OK";
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		add(chooser, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack runs before setLocationRelativeTo so that centring uses the dialog's final size.
		pack();
		setLocationRelativeTo(owner);
		// Blocks until the dialog is disposed.
		setVisible(true);
	}

	/**
	 * "OK" if the user confirmed, otherwise "Cancel".
	 */
	public String getResult() {
		return result;
	}

	/**
	 * The chosen colour with its alpha after OK, otherwise the initial colour.
	 */
	public Color getResultColor() {
		return resultColor;
	}
}
