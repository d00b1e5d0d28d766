/*
 * Primitive array that stores its element count directly. It reports no references, never ranks as
 * a leak root, and is never an application object.
 */
package torrerio.entities;

public class JArrayOfPrimitives extends JObject implements JArray {
	JArrayOfPrimitives(int index, JClass type, int time, int card) {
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
		return false;
	}

	public boolean isArrayObject() {
		return true;
	}

	public boolean isPrimitiveArrayObject() {
		return true;
	}

	/**
	 * Element size times count. For example, 6 chars give 2*6 = 12 bytes; an object with no class
	 * gives 0.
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

    // //////////////////////////////////////////////////////////////////
    // Ref information
    //
	public int numRefs() {
		return 0;
	}

	public boolean isApplicationObject() {
		return false;
	}

}
