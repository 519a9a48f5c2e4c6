/*
 * Keeps the parent's blending over the table background and changes only the colour it blends.
 */
package roundtrip;

import java.awt.Color;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Shows a Color cell as a swatch of its grey equivalent (Rec.601 luma, alpha kept), to show how
 * the colour reads without hue.
 */
class UtilTableGreyRenderer extends UtilTableColorRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	protected Color swatchColor(Color c) {
		// The weights sum to 1, so g stays in 0..255; pure red gives round(76.245) = 76.
		int g = (int) Math.round(0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue());
		return new Color(g, g, g, c.getAlpha());
	}
}
