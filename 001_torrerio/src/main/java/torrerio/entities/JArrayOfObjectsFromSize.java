/*
 * Object array built from a byte size: the inherited count field holds bytes, the element count is
 * derived from them, and setting the count does nothing.
 */
package torrerio.entities;

public class JArrayOfObjectsFromSize extends JArrayOfObjects {

	JArrayOfObjectsFromSize(
		int index,
		JClass type,
		int time,
		int card) {
		super(index, type, time, card);
	}

	public int card() {
		JArrayClass type = (JArrayClass) instanceOf();
		if (type == null)
			return 0;

		// Uses the 16-byte header here. For example, 56 bytes with 4-byte references give
		// (56-16)/4 = 10 elements.
		return (size() - sizeOfArrayHeader()) / type.elementSize();
	}

	public void card(int cardinality) {
	}

	public int size() {
		return super.card();
	}

	public int sizeOfArrayHeader() {
		return isPrimitiveArrayObject() ? 4 : 16;
	}

}
