// Stand-in for the class com.ibm.rational.jscrib.core.IDDocument of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * The root of a document; its style's back colour is the colour of the page.
 */
public interface IDDocument extends IDItem {
	String getTitle();
}
