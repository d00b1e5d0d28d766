package torrerio.values;

import torrerio.entities.JObject;

/**
 * Something that stands for a JObject.
 */
public interface JObjectValue {

	public JObject getJObject();
}
