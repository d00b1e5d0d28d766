/*
 * Exposes a count and indexed access to JObject entries.
 */
package torrerio.entities;

public interface IIdomSet
{
	int iidomSetSize();

	JObject getIIdomPointer(int i);
}
