/*
 * Constructor entry that is a static initializer exactly when its name is "<clinit>";
 * isConstructor always answers true.
 */
package torrerio.entities;

public class JConstructor extends JMessage {
	public JConstructor(
		JClass implementor,
		int index,
		short access,
		String name,
		String signature) {
		super(implementor, index, access, name, signature);
		_classconstructor = (name.equals("<clinit>"));
	}

	public boolean isClassConstructor() {
		return _classconstructor;
	}

	public boolean isConstructor() {
		return true;
	}

	private final boolean _classconstructor;
}
