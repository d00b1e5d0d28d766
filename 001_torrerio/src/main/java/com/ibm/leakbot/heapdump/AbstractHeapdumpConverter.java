package com.ibm.leakbot.heapdump;

import java.util.HashMap;

/**
 * Abstract class that contains default implementations of most of 
 * the methods in HeapdumpConverter.
 * </p>
 * 
 * To implement a HeapdumpOriginConverter:
 * - subclass this abstract class.
 * - implement the one abstract method: makeOIDFactory
 * 
 * That's all!
 */
public abstract class AbstractHeapdumpConverter extends AbstractHeapdumpProcessor {
    final HashMap _mapClassNameToClassId = new HashMap();

    /**
     * Runs while the superclass part is still being built, before any subclass field initializer
     * or constructor body. So makeOIDFactory must not read subclass fields, which still hold their
     * defaults.
     */
    protected final OIDFactory _OIDFactory = makeOIDFactory();

    final CIDFactory _CIDFactory = new CIDFactory();

    protected AbstractHeapdumpConverter() {
        super();
    }

    protected AbstractHeapdumpConverter(String output_file_name) throws java.io.IOException {
        super(output_file_name);
    }

    protected abstract OIDFactory makeOIDFactory();

    protected void outputGenerationMarker() {
        out().println('G');
    }

    /**
     * Set the identifier that corresponds to the specified class.
     * A null classId makes later lookups of the class return the unknown identifier.
     */
    public void setClassNameMapping(String className, Identifier classId) {
        _mapClassNameToClassId.put(className, classId);
    }

    /**
     * Names never mapped, or mapped to null, all get the single shared unknown instance, so every
     * miss returns the same object.
     */
    public Identifier lookupClassId(String className) {
        Identifier result = (Identifier) _mapClassNameToClassId.get(className);
        if (result == null) {
            return _CIDFactory.unknown();
        }
        return result;
    }

    /**************************************************************************
     * TYPES                                                                  *
     **************************************************************************/

    class CIDSeparateFromOIDImpl implements CID
    {
    }

    class CIDAsOIDImpl extends DefaultOIDImpl implements CID {
        CIDAsOIDImpl(long oid) {
            super(oid);
        }
    }

    public class DefaultOIDImpl implements OID {
        long _oid;

        public DefaultOIDImpl(long oid) {
            _oid = oid;
        }

        /**
         * Prints lowercase hex with no "0x" prefix, e.g. 255 gives "ff"; this is the text written
         * after the record tag.
         */
        public String toString() {
            return Long.toHexString(_oid);
        }
    }

    class CIDFactory {
        final CID _unknown = new CID() {
            public String toString() {
                return "unknown";
            }
        };

        /**
         * Only the text after the first two characters is read as base 16, e.g. "0x1f" gives 31,
         * which prints back as "1f".
         */
        CID parseCID(String token) {
            //assumes token starts with "0x";
            // I suppose it could still overflow, if necessary we could modify to get the highest and
            // lowest int separately and combine them.
            return new CIDAsOIDImpl(Long.parseLong(token.substring(2), 16));
        }

        CID unknown() {
            return _unknown;
        }
    }

    /**
     * One instance is reused for each referencing object: reinit, any number of addRef calls, then
     * flush. The header is printed only with the first reference, so an object with no references
     * writes nothing. A written line looks like "R <from> <to> <to>".
     */
    abstract class AbstractReuseableRefs implements ReuseableRefs {
        boolean _atLeastOneRef;

        OID _fromId;

        /**
         * Does not end a pending line, so flush must come first or the next header joins the
         * previous line.
         */
        public void reinit(OID fromId) {
            _atLeastOneRef = false;
            _fromId = fromId;
        }

        public void addRef(OID toId) {
            if (!_atLeastOneRef) {
                _atLeastOneRef = true;
                printHeader();
            }
            printRef(toId);
        }

        void printHeader() {
            out().print(refsType() + " " + _fromId);
        }

        void printRef(OID toId) {
            out().print(" " + toId);
        }

        /**
         * Ends the line only when something was printed, so calling it again is harmless.
         */
        public void flush() {
            if (_atLeastOneRef) {
                _atLeastOneRef = false;
                out().println();
            }
        }
    }

    public class StaticRefs extends AbstractReuseableRefs {
        public char refsType() {
            return 'Q';
        }
    }

    public class InstanceRefs extends AbstractReuseableRefs {
        public char refsType() {
            return 'R';
        }
    }

    public class ArrayRefs extends AbstractReuseableRefs {
        public char refsType() {
            return 'S';
        }
    }

    public interface ReuseableRefs extends Refs {
        void reinit(OID referencingObject);

        void flush();
    }

    interface Refs {
        void addRef(OID ref);

        char refsType();
    }

    public interface Identifier {
    }

    public interface OID extends Identifier {
    }

    public interface CID extends Identifier {
    }

    public interface OIDFactory {
        OID parseOID(String token);
    }
}
