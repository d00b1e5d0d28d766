/*
 * Array class for a primitive type code at index -1 whose two factories build primitive array
 * instances; it answers primitive whatever the code.
 */
package torrerio.entities;

public class JArrayPrimitive extends JArrayClass {
	public JArrayPrimitive(int type) {
		super(-1, type);
	}

	JObject makeFromSize(int index, int time, int size) {
		return new JArrayOfPrimitivesFromSize(index, this, time, size);
	}

	JObject makeFromCard(int index, int time, int card) {
		return new JArrayOfPrimitives(index, this, time, card);
	}

	public boolean isPrimitiveArray() {
		return true;
	}
}
