/*
 * Callback that takes one object and answers a boolean to its caller.
 */
package torrerio.entities;

public interface JObjectHandler
{
	public boolean handle(JObject obj);
}
