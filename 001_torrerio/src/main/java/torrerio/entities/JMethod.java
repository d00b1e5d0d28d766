/*
 * Method entry that is not a constructor; all behaviour comes from JMessage.
 */
package torrerio.entities;

public class JMethod extends JMessage
{
	public JMethod(
		JClass implementor,
		int index,
		short access,
		String name,
		String signature
	)
	{
		super(implementor, index, access, name, signature );
	}
}
