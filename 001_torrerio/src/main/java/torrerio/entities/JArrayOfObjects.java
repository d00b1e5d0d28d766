/*
 * Array of object references that stores its element count directly. It never ranks as a leak root
 * and is never an application object.
 */
package torrerio.entities;

public class JArrayOfObjects
	extends AbstractNonleafJObject
	implements JArray {
	JArrayOfObjects(int index, JClass type, int time, int card) {
		super(index, type, time);
		_card = card;
	}
	public int card() {
		return _card;
	}
	public void card(int cardinality) {
		_card = cardinality;
	}
	public boolean isArrayOfObjects() {
		return true;
	}
	public boolean isArrayObject() {
		return true;
	}
	public boolean isPrimitiveArrayObject() {
		return false;
	}
	/**
	 * Element size of its array class times the count. For example, 10 references of 4 bytes give
	 * 40; an object with no class gives 0.
	 */
	public int size() {
		JArrayClass type = (JArrayClass) instanceOf();
		if (type == null)
			return 0;
		return type.elementSize() * _card;
	}
	private int _card;

    public float step2leakrootRank() {
        return 0.0f;
    }

    public float leakrootRank() {
        return 0.0f;
    }

	public boolean isApplicationObject() {
		return false;
	}
}
