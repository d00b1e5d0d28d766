/*
 * Primitive array built from a byte size: the inherited count field holds bytes, the element count
 * is derived from them, and setting the count does nothing.
 */
package torrerio.entities;

public class JArrayOfPrimitivesFromSize extends JArrayOfPrimitives {

	JArrayOfPrimitivesFromSize(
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

		// Uses the 4-byte header here. For example, a long array of 28 bytes gives (28-4)/8 = 3
		// elements.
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
