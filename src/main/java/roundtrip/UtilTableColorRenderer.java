/*
 * Renders Color cells of a JTable as flat swatches. One label is reused for every cell, and
 * swatchColor is the hook a subclass overrides to change the colour shown.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Shows a Color cell as a swatch with no text. A translucent colour is shown as it would look over
 * the table background, so the cell is always painted opaque. Selection is not shown here: the
 * table draws its own border round the selected row. Anything that is not a Color shows as plain
 * table background.
 */
class UtilTableColorRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	UtilTableColorRenderer() {
		// A JLabel is not opaque by default, so without this the background set per cell would
		// never be painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Color base = table.getBackground();
		if (value instanceof Color) {
			Color c = swatchColor((Color) value);
			// Composite the colour over the table background by its alpha.
			double a = c.getAlpha() / 255.0;
			// The new Color has no alpha, so the swatch is opaque; for example, red (255, 0, 0) at
			// alpha 128 over white gives about (255, 127, 127).
			setBackground(new Color(
					(int) Math.round(a * c.getRed() + (1 - a) * base.getRed()),
					(int) Math.round(a * c.getGreen() + (1 - a) * base.getGreen()),
					(int) Math.round(a * c.getBlue() + (1 - a) * base.getBlue())));
		} else {
			setBackground(base);
		}
		// Only the background changes per call; no text is ever set, so the label stays empty.
		return this;
	}

	/**
	 * The colour to show for the cell's colour; here the colour itself.
	 */
	protected Color swatchColor(Color c) {
		return c;
	}
}
