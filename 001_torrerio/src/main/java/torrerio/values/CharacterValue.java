package torrerio.values;

/**
 * CharacterValue represents a character value in the target Java system.
 */

public class CharacterValue extends AbstractValue {
    static final CharacterValue[] _values = new CharacterValue[256];

    static {
        for (int i = 0; i < 256; i++) {
            _values[i] = new CharacterValue((char) i);
        }
    }
    char _value;

    public CharacterValue(char c) {
        _value = c;
    }

    public char charValue () {
        return _value;
    }

    public static CharacterValue create (char c) {
        if (c < 256)
            return _values[c];
        return new CharacterValue(c);
    }

    public boolean equals(Object o) {
        if (o instanceof Character)
            return ((Character) o).charValue() == charValue();
        else if (o instanceof CharacterValue)
            return ((CharacterValue) o)._value == _value;
        else
            return false;
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size() {
        return 2;
    }

    public String toString() {
        if (_value == '\u0000')
            return "`NUL'";
        else if (_value == '\n')
            return "`NEWLINE'";
        else if (_value == '\r')
            return "`RETURN'";
        else if (_value == '\t')
            return "`TAB'";
        else if (_value < '\u001a')
            return "`Control-" + (char) (_value + 96) + "'";
        else
            return "`" + _value + "'";
    }

    public Object value() {
        return new Character(_value);
    }
}
