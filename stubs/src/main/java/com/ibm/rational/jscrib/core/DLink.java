// Stand-in for the class com.ibm.rational.jscrib.core.DLink of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A link in the flow of a document; its children (texts, images) are what is shown. Pointing at
 * it fires the viewer's linkHighlighted, clicking it linkActivated. A link of the kind
 * {@link #TOOLTIP} shows, while pointed at, the texts of the popup whose name is its target.
 */
public class DLink extends DItem implements IDLink {
	/**
	 * The kind of links that show a popup as the tool tip.
	 */
	public static final String TOOLTIP = "jscrib-tooltip"; //$NON-NLS-1$

	private final String kind;
	private final String target;

	public DLink(String kind, String target) {
		this.kind = kind;
		this.target = target;
	}

	public String getKind() {
		return kind;
	}

	public String getTarget() {
		return target;
	}
}
