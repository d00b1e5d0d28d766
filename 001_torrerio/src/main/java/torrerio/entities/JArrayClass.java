/*
 * Describes an array type by a J_* element type code and builds its instances through makeFromSize
 * or makeFromCard, which JArrayPrimitive overrides to make primitive arrays. Each created instance
 * gets the running instance counter as its time and is kept in _instances unless in pop-lite mode.
 * Byte totals come from summed cardinalities times the per-element size for the type code.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBArrayClass;

import torrerio.main.Torrerio;

public class JArrayClass extends JClass implements LBArrayClass {
	/**
	 * Only the display name depends on the code here; the code stays in _type for sizing and the
	 * primitive checks.
	 */
	public JArrayClass(int index, int type) {
		super(index);
		_type = type;
		switch (_type) {
			case J_BYTE :
				name("[Byte");
				break;
			case J_INT :
				name("[Integer");
				break;
			case J_LONG :
				name("[Long");
				break;
			case J_FLOAT :
				name("[Float");
				break;
			case J_DOUBLE :
				name("[Double");
				break;
			case J_BOOLEAN :
				name("[Boolean");
				break;
			case J_CHAR :
				name("[Char");
				break;
			case J_SHORT :
				name("[Short");
				break;
			case J_OBJECT :
				name("[Object");
				break;
			default :
				name("[Unknown");
		}
	}

	/**
	 * Built from an element class name; the element type is always treated as an object reference.
	 */
	public JArrayClass(String elementClass) {
		super(elementClass);
		_type = J_OBJECT;
	}

	/**
	 * Stores the descriptor form, e.g. element java.lang.String gives "[Ljava.lang.String;".
	 */
	public JArrayClass(int index, JClass elementClass) {
		super(index);
		_type = J_OBJECT;
		name("[L" + elementClass.name() + ";");
	}

	public String shortName() {
		return "[" + super.shortName();
	}

	public String name() {
		return "[" + super.name();
	}

	public boolean isPrimitiveByteArray() {
		return (_type == J_BYTE);
	}

	public boolean isPrimitiveCharArray() {
		return (_type == J_CHAR);
	}

	public boolean isPrimitiveShortArray() {
		return (_type == J_SHORT);
	}

	public boolean isPrimitiveIntegerArray() {
		return (_type == J_INT);
	}

	public boolean isPrimitiveLongArray() {
		return (_type == J_LONG);
	}

	public boolean isPrimitiveBooleanArray() {
		return (_type == J_BOOLEAN);
	}

	public boolean isPrimitiveDoubleArray() {
		return (_type == J_DOUBLE);
	}

	public boolean isPrimitiveFloatArray() {
		return (_type == J_FLOAT);
	}

	/**
	 * True for any of the eight primitive codes; J_OBJECT and unrecognised codes give false.
	 */
	public boolean isPrimitiveArray() {
		return (isPrimitiveFloatArray()
			|| isPrimitiveDoubleArray()
			|| isPrimitiveBooleanArray()
			|| isPrimitiveLongArray()
			|| isPrimitiveIntegerArray()
			|| isPrimitiveShortArray()
			|| isPrimitiveCharArray() || isPrimitiveByteArray());
	}

	// NOTE - this doesn't work on arrays
	public JObject createJObject(int loadOrder,
	JThread thread) {
		// Returns the shared unknown placeholder; real array instances come from the overloads
		// taking a size or a cardinality.
		return JObject.unknown;
	}

	JObject makeFromSize(int index, int time, int size) {
		return new JArrayOfObjectsFromSize(index, this, time, size);
	}

	JObject makeFromCard(int index, int time, int card) {
		return new JArrayOfObjects(index, this, time, card);
	}

	/**
	 * size is a byte size, so the instance derives its element count from it. The overload below
	 * takes the element count directly.
	 */
	public JObject createJObjectWithSize(int loadOrder,
	JThread thread,
	int size) {
		// Post-increment means the first instance gets time 0, the next 1, and so on. In pop-lite
		// mode the object is created but not added to _instances.
		JObject jobj = makeFromSize(loadOrder, _nrInstances++, size);
		if (!Torrerio.inPopLiteMode())
			_instances.addElement(jobj);
		jobj.creatingThread(thread);
		return jobj;
	}

	public JObject createJObject(int loadOrder,
	JThread thread,
	int card) {
		JObject jobj = makeFromCard(loadOrder, _nrInstances++, card);
		if (!Torrerio.inPopLiteMode())
			_instances.addElement(jobj);
		jobj.creatingThread(thread);
		return jobj;
	}

	/**
	 * Object references count 4 bytes, or 16 when JAVA2_ARRAYS is set. Unrecognised codes give 0,
	 * which makes both size totals below 0.
	 */
	public int elementSize() {
		switch (_type) {
			case J_BYTE :
				return 1;
			case J_BOOLEAN :
				return 1;
			case J_SHORT :
				return 2;
			case J_CHAR :
				return 2;
			case J_INT :
				return 4;
			case J_LONG :
				return 8;
			case J_FLOAT :
				return 4;
			case J_DOUBLE :
				return 8;
			case J_OBJECT :
				if (_java2Correction) {
					return 16;
				} else {
					return 4;
				}
		}
		return 0;
	}

	public int instanceSize() {
		return 0;
	}
	/**
	 * Sums the element counts of live instances, then multiplies by element size. For example,
	 * live int arrays of 3 and 5 elements give (3+5)*4 = 32 bytes.
	 */
	public int liveSize() {
		int nrInstances = numberOfInstances();
		int instanceSize = 0;
		for (int i = 0; i < nrInstances; i++) {
			JArray obj = (JArray) instance(i);
			if (obj.isLive())
				instanceSize += obj.card();
		}
		return instanceSize * elementSize();
	}

	public int size() {
		return 0;
	}

	/**
	 * Same as liveSize, but counts every instance, live or not.
	 */
	public int totalSize() {
		// live + trash
		int nrInstances = numberOfInstances();
		int instanceSize = 0;
		for (int i = 0; i < nrInstances; i++) {
			JArray obj = (JArray) instance(i);
			instanceSize += obj.card();
		}
		return instanceSize * elementSize();
	}

	public boolean isArray() {
		return true;
	}

	/**
	 * Read once when the class loads; any value of the property, even an empty one, switches it
	 * on.
	 */
	static final boolean _java2Correction = System.getProperty("JAVA2_ARRAYS") != null;
	int _type;
}
