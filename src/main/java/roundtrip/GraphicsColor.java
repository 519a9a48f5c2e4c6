/*
 * Holds one immutable colour entry made of a property key, a display name, a Color and a tooltip.
 * All four are set once in the constructor and are only read through the getters, so any change to
 * an entry means building a new GraphicsColor.
 */
package roundtrip;

import java.awt.Color;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * One named colour setting: the property key it is saved under, its display name (unique in the
 * colour list), its colour including alpha, and the tip shown for it. It never changes; an edit
 * replaces the whole entry.
 */
final class GraphicsColor {
	private final AnalysisProperties.Name propName;
	private final String name;
	private final Color color;
	private final String tip;

	GraphicsColor(AnalysisProperties.Name propName, String name, Color color, String tip) {
		this.propName = propName;
		this.name = name;
		this.color = color;
		this.tip = tip;
	}

	public AnalysisProperties.Name getPropName() {
		return propName;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public String getTip() {
		return tip;
	}
}
