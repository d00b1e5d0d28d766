/*
 * Describes one class of the dumped JVM by reading the class structure at address from the
 * AddressSpace. Most fields are found at address+8 plus a CType.offsetof offset. Declared fields
 * are 24-byte blocks read through the fb helpers, and HeapField uses these same helpers. The
 * superclass, the Reference test, the static references and object_offsets are computed lazily and
 * cached on the instance. javaLangClass and javaLangString are shared by all instances. Array
 * classes are built from a component class, and primitive array classes have no jvm, which is what
 * isPrimitive tests.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;
import com.ibm.jvm.util.IntegerArray;

public class HeapClass extends Base {
  Jvm           jvm;
  int           address;
  String type;
  String name;
  int []staticReferences;
  AddressSpace  space;
  static HeapClass javaLangClass;
  static HeapClass javaLangString;

  HeapClass( Jvm jvm, int address, String name ) {
    this.jvm = jvm;
    this.address = address;
    // Names are interned so that equals can compare them by reference.
    this.name = name.intern();
    this.space = jvm.space;
    heap = jvm.getHeap();
  }

  boolean     doneReferenceCheck;    // 'reference' is the base class of softreference, weakreference, etc.
  boolean     isInstanceOfReference; // 'reference' is the base class of softreference, weakreference, etc.
  boolean     doneSuperClassCheck;
  HeapClass   superClass;

  Heap heap;

  HeapClass arrayClass;

  boolean isArray;

  public boolean isArray() { return isArray; }

  /**
   * Only instance fields declared in this class are searched before moving up to the superclass.
   * When no class in the chain declares the field, each level catches the Error from the level
   * above, so the Error that finally comes out names the class where the search began.
   */
  public HeapField getField( String name ) {
    try {
      return new HeapField( this, getFieldPointer( name ) );
    }
    catch ( Exception e ) {
      // not declared here, so try the superclass
      try {
        if ( cbSuperclass() != null ) return cbSuperclass().getField( name );
      } catch ( Throwable t ) {}
      throw new Error( "field " + name + " not found in class " + this.name );
    }
  }

  void check() throws Exception {
    if ( jvm != null && !isArray ) {
      if ( !jvm.isLiveChunk( address - 4 ) ) { }
      // These are the two words just before the cbMainSpace address. jvm.expect is consulted only
      // when the first word is positive and differs from the second.
      int anchor = space.readInt( cbMainSpace() - 8 );
      int next = space.readInt( cbMainSpace() - 4 );
      if ( anchor > 0 && next != anchor ) {
        jvm.expect( anchor, "HANC", false );
      }
    }
  }

  HeapClass getArrayClass() {
    // The array class is created on first use and then reused for this component class.
    if ( arrayClass == null ) {
      arrayClass = new HeapClass( jvm, this );
    }
    return arrayClass;
  }

  HeapClass( String name ) { // ctor for primitive array class
    this.name = name.intern();
  }

  HeapClass( Jvm jvm, HeapClass componentClass ) { // ctor for array class
    isArray = true;
    name = "array of "+componentClass.getName();
    name = name.intern();
    this.jvm = jvm;
    this.space = jvm.space;
    heap = jvm.getHeap();
  }

  static HeapClass primitiveArrayClasses[] = new HeapClass [16];

  /**
   * The type code indexes both primitiveArrayClasses and arrayName, so it must be 0 to 15. Each
   * type code gets one shared instance, created the first time it is asked for.
   */
  static HeapClass getPrimitiveArrayClass( int type ) {
    if ( primitiveArrayClasses[type] == null ) {
      primitiveArrayClasses[type] = new HeapClass( arrayName[type] );
    }
    return primitiveArrayClasses[type];
  }

  public boolean isPrimitive() {
    return jvm == null;
  }

  // the address of the class in the VM, or 0 in the case of
  // a primitive array class
  public int getAddress() {
    // A primitive array class has no jvm and so reports address 0.
    if ( jvm == null ) return 0;
    Assert(address != 0);
    return address;
  }

  boolean isJavaLangClass() {
    // Once a match is recorded, only that exact instance is recognised, even if another instance
    // has the same name. isJavaLangString below works the same way.
    if ( javaLangClass != null ) return this == javaLangClass;
    if ( name.equals( "java/lang/Class" ) ) {
      javaLangClass = this;
      return true;
    }
    return false;
  }

  boolean isJavaLangString() {
    if ( javaLangString != null ) return this == javaLangString;
    if ( name.equals( "java/lang/String" ) ) {
      javaLangString = this;
      return true;
    }
    return false;
  }

  static final int CCMS_IsInitialized = 4;

  public int mirrored_state() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "MirroredClassData", "mirrored_state", -1 ) );
  }

  public int initial_static_variable_values() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "initial_static_variable_values", 208 ) );
  }

  public int shared_class_id() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "shared_class_id", 48 ) );
  }

  public int attribute_flags() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "attribute_flags", 156 ) );
  }

  public int instance_size() {
    try {
      return space.readUnsignedShort( address + 8 + CType.offsetof( "Classjava_lang_Class", "instance_size", -1 ) );
    } catch (Throwable t) {
      return -1;
    }

  }

  public boolean cbIsInitialized() {
    try {
      // For a class whose mirrored_state is 0x5, masking with 4 gives a nonzero result, so the
      // class counts as initialized.
      return cbMirroredStateIs( CCMS_IsInitialized );
    } catch (Exception e) {
      throw new Error("unexpected exception: "+e);
    }
  }

  public boolean cbMirroredStateIs(int statusBit) throws Exception {
    if ( cbIsShared() ) {
      throw new Error( "to be completed" );
    }
    return (mirrored_state() & statusBit) != 0;
  }

  public boolean cbIsShared() throws Exception {
    return shared_class_id() != 0;
  }

  int cbGetClassMirror(int sharedClassID) throws Exception {
    Assert( jvm.mirrored_data_map != 0 );
    // The class_mirrors table is reached through jvm.mirrored_data_map and has 4-byte entries
    // indexed by the shared class id. For example, id 3 is read from mirror+12.
    int mirror = space.readInt( jvm.mirrored_data_map + CType.offsetof( "mirrored_data_map", "class_mirrors", 0 ) );
    Assert( mirror != 0 );
    return space.readInt( mirror + 4 * sharedClassID );
  }

  int eeClStaticMirrorForClass(int sharedClassID) throws Exception {
    Assert( jvm.mirrored_data_map != 0 );
    int mirror = space.readInt( jvm.mirrored_data_map + CType.offsetof( "mirrored_data_map", "static_variable_mirrors", 4 ) );
    Assert( mirror != 0 );
    return space.readInt( mirror + 4 * sharedClassID );
  }

  int eeClStaticMirrorsSlot(int sharedClassID, int offset) throws Exception {
    // The field's offset is added to the start of the class's static mirror to give the address of
    // one static slot.
    return eeClStaticMirrorForClass(sharedClassID)+offset;
  }

  int cbMirroredData() throws Exception {
    if ( cbIsShared() ) {
      // the mirror is the class header address, so skip the header and add the offset of mirrored_data
      return cbGetClassMirror(shared_class_id()) + 8 + CType.offsetof( "Classjava_lang_Class", "mirrored_data", 0 );
    }
    // An unshared class keeps its mirrored_data in its own structure.
    return address + 8 + CType.offsetof( "Classjava_lang_Class", "mirrored_data", 0 );
  }

  public HeapClass cbGetNextLoadedClass() throws Exception {
      int cmAddr = space.readInt( cbMirroredData() + CType.offsetof( "MirroredClassData", "memory_table", 24 ) );
      // A zero memory_table word means there is no next class, so null is returned.
      return cmAddr==0?null:jvm.getClass(cmAddr); 
  }

  int []staticReferences() throws Exception {
    // The array is cached once it is built, and an empty array is cached too. If reading the field
    // array or the count throws, nothing is cached and the next call tries again.
    if ( staticReferences != null ) return staticReferences;
    int fieldArray = cbDeclaredFields();
    int nFields = cbFieldsCount();
    IntegerArray array = null;
    if ( fieldArray != 0 && nFields > 0 ) {
      for ( int i = 0; i < nFields; i++ ) {
	// Field blocks are 24 bytes apart, so field i starts at fieldArray + 24*i.
	int fieldBlock = fieldArray + i * 24;
	if ( fbIsStatic( fieldBlock ) && fbIsReference( fieldBlock ) ) {
	  int staticValueAddress = fbStaticValueAddress( fieldBlock );
	  try {
	    int obj = space.readInt( staticValueAddress );
	    if ( obj != 0 ) {
	      // Only values that jvm.stIsValidHandle accepts are kept. Other nonzero values are
	      // reported through jvm.handler when one is set. Zero values are skipped.
	      if ( jvm.stIsValidHandle( obj ) ) {
		if ( array == null ) array = new IntegerArray();
		array.add( obj );
	      }
	      else if ( jvm.handler != null ) {
		jvm.handler.error( "found bad reference " + hex( obj ) + " in class " + hex( address ) );
	      }
	    }
	  }
	  catch ( Exception e ) {
	    // A slot that cannot be read is reported and skipped, and the scan goes on with the next
	    // field.
	    if ( jvm.handler != null ) {
	      jvm.handler.error( "found bad static reference pointer " + hex( staticValueAddress ) + " in class " + hex( address ) );
	    }
	  }
	}
      }
    }
    staticReferences = ( array == null ) ? new int [0] : array.toArray();
    return staticReferences;
  }

  int fbSharedClassID(int fieldBlock) throws Exception {
    return space.readInt( fieldBlock + CType.offsetof( "fieldblock", "shared_class_id", 16 ) );
  }

  boolean fbIsShared( int fieldBlock ) throws Exception {
    return fbSharedClassID(fieldBlock) != 0;
  }

  /**
   * Only static reference fields declared in this class are searched. The result is -1 when the
   * field is not found, when its value is invalid, and also when its value is zero, because a zero
   * value falls through the loop.
   */
  public int getStaticField( String name ) throws Exception {
    int fieldArray = cbDeclaredFields();
    int nFields = cbFieldsCount();
    if ( fieldArray != 0 && nFields > 0 ) {
      for ( int i = 0; i < nFields; i++ ) {
	int fieldBlock = fieldArray + i * 24;
	if ( fbIsStatic( fieldBlock ) && fbIsReference( fieldBlock ) ) {
	  if ( fbName(fieldBlock).equals( name ) ) {
	    int staticValueAddress = fbStaticValueAddress( fieldBlock );
	    int obj = space.readInt( staticValueAddress );
	    if ( obj != 0 ) {
	      if ( jvm.stIsValidHandle( obj ) ) {
		return obj;
	      }
	      // some classes have fields that are not addresses even though the field required it!
	      System.out.println( "Warning: field " + name + " has strange value " + hex(obj) );
	      return -1;
	    }
	  }
	}
      }
    }
    return -1;
  }

  /**
   * Only instance fields declared in this class are searched, and the value returned is the word
   * that fbStaticValueAddress gives for that block.
   */
  int getFieldOffset( String name ) throws Exception {
    int fieldArray = cbDeclaredFields();
    int nFields = cbFieldsCount();
    if ( fieldArray != 0 && nFields > 0 ) {
      for ( int i = 0; i < nFields; i++ ) {
	int fieldBlock = fieldArray + i * 24;
	if ( !fbIsStatic( fieldBlock ) ) {
	  if ( fbName(fieldBlock).equals( name ) ) {
	    return fbStaticValueAddress( fieldBlock );
	  }
	}
      }
    }
    throw new Exception( "Field not found: " + name );
  }

  /**
   * The type is the first character of the field's signature string.
   */
  char getFieldType( String name ) throws Exception {
    int fieldArray = cbDeclaredFields();
    int nFields = cbFieldsCount();
    if ( fieldArray != 0 && nFields > 0 ) {
      for ( int i = 0; i < nFields; i++ ) {
	int fieldBlock = fieldArray + i * 24;
	if ( !fbIsStatic( fieldBlock ) ) {
	  if ( fbName(fieldBlock).equals( name ) ) {
	    return fbFieldType( fieldBlock );
	  }
	}
      }
    }
    throw new Exception( "Field not found: " + name );
  }

  int getFieldPointer( String name ) throws Exception {
    int fieldArray = cbDeclaredFields();
    int nFields = cbFieldsCount();
    if ( fieldArray != 0 && nFields > 0 ) {
      for ( int i = 0; i < nFields; i++ ) {
	int fieldBlock = fieldArray + i * 24;
	if ( !fbIsStatic( fieldBlock ) ) {
	  if ( fbName(fieldBlock).equals( name ) ) {
	    return fieldBlock;
	  }
	}
      }
    }
    throw new Exception( "Field not found: " + name );
  }

  int objectOffsets = -1;
  int cbObjectOffsets() throws Exception {
    // -1 means not yet read. A stored value of -1 is therefore read again on every call.
    if ( objectOffsets == -1 ) {
      objectOffsets = space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "object_offsets", 176 ) );
    }
    return objectOffsets;
  }

  int cbMainSpace() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "main", 180 ) );
  }

  int cbDeclaredMethods() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "methods", 92 ) );
  }

  int cbDeclaredFields() throws Exception {
    return space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "fields", 96 ) );
  }

  int cbMethodsCount() throws Exception {
    return space.readUnsignedShort( address + 8 + CType.offsetof( "Classjava_lang_Class", "methods_count", 138 ) );
  }

  int cbFieldsCount() throws Exception {
    return space.readUnsignedShort( address + 8 + CType.offsetof( "Classjava_lang_Class", "fields_count", 140 ) );
  }

  public HeapClass cbSuperclass() throws Exception {
    // The flag is set before the read. If the read throws, superClass stays null and later calls
    // return null without trying again.
    if ( doneSuperClassCheck ) return superClass;
    doneSuperClassCheck = true;
    int n = space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "superclass", 68 ) );
    if ( n != 0 ) superClass = jvm.getClass(n);
    return superClass;
  }

  boolean isInstanceOfReference() throws Exception {
    if ( doneReferenceCheck ) return isInstanceOfReference;
    doneReferenceCheck = true;
    // Each class walks up its superclass chain once, and the answer is cached at every level it
    // visits.
    if ( name.equals( "java/lang/ref/Reference" ) ) {
      if ( verbose() ) System.out.println( "found reference subclass: " + name );
      isInstanceOfReference = true;
    }
    else if ( cbSuperclass() != null ) {
      if ( cbSuperclass().isInstanceOfReference() ) {
	if ( verbose() ) System.out.println( "found reference subclass: " + name );
	isInstanceOfReference = true;
      }
    }
    return isInstanceOfReference;
  }

  boolean isInstanceOfString() throws Exception {
    return name.equals( "java/lang/String" );
  }

  boolean fbIsStatic( int fieldBlock ) throws Exception {
    // Bit 0x8 of the short at +12 marks a static field, and bit 2 of the short at +14 marks a
    // reference field. HeapField tests the same bits.
    return ( space.readUnsignedShort( fieldBlock + 12 ) & 0x8 ) != 0;
  }

  boolean fbIsReference( int fieldBlock ) throws Exception {
    return ( space.readUnsignedShort( fieldBlock + 14 ) & 2 ) != 0;
  }

  int fbStaticValueOffset( int fieldBlock ) throws Exception {
    return space.readInt( fieldBlock + 20 );
  }

  int fbStaticValueAddress( int fieldBlock ) throws Exception {
    // A shared field's slot is found through the static mirrors. If that lookup fails for any
    // reason, the raw word at +20 is used instead.
    if ( fbIsShared( fieldBlock ) ) {
      try {
	return eeClStaticMirrorsSlot( fbSharedClassID(fieldBlock), fbStaticValueOffset( fieldBlock ) );
      } catch (Throwable t) {}
    }
    return space.readInt( fieldBlock + 20 );
  }

  String cbSourceName() throws Exception {
    int sourceNameOffset = CType.offsetof( "Classjava_lang_Class", "source_name", 64 );
    int address = space.readInt( this.address + 8 + sourceNameOffset );
    try {
      return space.readString( address );
    }
    catch ( Exception e ) {
      // An unreadable source name comes back as an empty string instead of an exception.
      return "";
    }
  }

  String fbSignature( int fieldBlock ) throws Exception {
    int address = space.readInt( fieldBlock + 4 );
    return space.readString( address );
  }

  char fbFieldType( int fieldBlock ) throws Exception {
    return fbSignature( fieldBlock ).charAt( 0 );
  }

  String mbName( int methodBlock ) throws Exception {
    int address = space.readInt( methodBlock + 8 );
    return space.readString( address );
  }

  String fbName( int fieldBlock ) throws Exception {
    // Field and method blocks both keep their name pointer at +8, so one reader serves both.
    return mbName(fieldBlock);
  }

  public String toString() {
    return getName();
  }

  public String getName() {
    return name;
  }

  public HeapMethod[] getMethods() throws Exception {
    int nmeths = cbMethodsCount();
    HeapMethod []methods = new HeapMethod[nmeths];
    int methodStart = cbDeclaredMethods();
    // The methodblock size from CType is used as the stride when it is known, and 100 otherwise.
    int cmbSize = 100;
    CType cmethodblockstruct = CType.find("methodblock");
    if (cmethodblockstruct != null) {
      cmbSize = cmethodblockstruct.getSize();
    }
    for ( int i = 0; i < nmeths; i++ ) {
      methods[i] = new HeapMethod( this, methodStart + i * cmbSize );
    }
    return methods;
  }

  public HeapField[] getFields() throws Exception {
    int nfields = cbFieldsCount();
    HeapField []fields = new HeapField[nfields];
    int fieldStart = cbDeclaredFields();
    for ( int i = 0; i < nfields; i++ ) {
      // Each HeapField reads its type and value address when it is constructed, so an unreadable
      // block fails here.
      fields[i] = new HeapField( this, fieldStart + i * 24 );
    }
    return fields;
  }

  public boolean equals( Object o ) {
    if ( ! ( o instanceof HeapClass ) ) return false;
    // Reference comparison works because every constructor interns the name. hashCode uses the
    // same name, so the two stay consistent.
    return ((HeapClass)o).name == name;
  }

  public int hashCode() {
    return name.hashCode();
  }

  /**
   * Indexed by the type code given to getPrimitiveArrayClass. Codes with no specific entry get
   * "unknown array type".
   */
  static String arrayName[] = {
	  "unknown array type",
	  "unknown array type",
          "array of references",
	  "unknown array type",
	    "array of boolean",
	    "array of char",
	    "array of float",
	    "array of double",
	    "array of byte",
	    "array of short",
	    "array of int",
	    "array of long",
	  "array of unsigned byte",
	  "array of unsigned char",
	  "array of unsigned int",
	  "array of unsigned long"
  };
}
