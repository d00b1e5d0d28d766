/*
 * An object seen as an array, whose cardinality (element count) can be read and set.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;

public interface JArray extends LBObject {
	public int card();

	public void card(int cardinality);
}
