/*
 * Pairs a JObject with its java.awt.Color, keeping the color as the detailed value that color()
 * casts back and toString renders through ColorNamer.
 */
package torrerio.values;

import java.awt.Color;

import torrerio.entities.JObject;
import torrerio.util.ColorNamer;

/**
 * ColorJObjectValue represents a JObjectValue which represents a
 * java.awt.Color.
 */

public class ColorJObjectValue extends DetailedJObjectValue {
    public ColorJObjectValue (JObject o, Color c) {
        super(o, c);
    }

    public Color color () {
        return (Color) value();
    }
    
    public String toString () {
        return ColorNamer.name(color());
    }
}
