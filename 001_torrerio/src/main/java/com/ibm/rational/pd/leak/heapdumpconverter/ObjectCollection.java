package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpConverter;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Buffers class, object and reference definitions,
 * then generates the xml fragments for them.
 */
public class ObjectCollection {
	//Maps of definitions
	static final HashMap mapClassIdToClass = new HashMap();
	/**
	 * These maps are static, so every ObjectCollection shares them, and entries outlive any one
	 * instance.
	 */
	static final HashMap mapObjectIdToObject = new HashMap();
	static final Vector objectRefs = new Vector();
	
	//Map class object ids to generated ids
	static final HashMap mapClassObjectIdToClassId = new HashMap();
	/**
	 * Generated class ids start at 10, the first value above the range that printXMLFrag treats as
	 * a primitive type id.
	 */
	static long currClassId = 9;
	static int currHeapId = 1;

	/**
	 * Null until printHeapDump or printObjectRefs assigns it, including during fillClassIds.
	 */
	PrintStream errStream; //set when printing
	
	//records the number of elements we wrote down, for control message
	int numLinesOutput = 0;
	
	/**
	 * Struct to hold object definition info
	 */
	class ObjectInfo {
		public long objId;
		public long classId; //must be read in later for top level objects
		public String className;
		public boolean isArray; //boolean to designate if this type is an array
		public long size;
		
		public boolean hasBeenPrinted;
		
		public ObjectInfo(long objId, long classId, String className, 
				boolean isArray, long size) {
			super();
			this.objId = objId;
			this.classId = classId;
			this.className = className;
			this.isArray = isArray;
			this.size = size;
			this.hasBeenPrinted = false;
		}
		
		public void printXMLFrag(PrintStream stream) {
			if (hasBeenPrinted) {
				return;
			}
			
			// Ids of 9 or less are primitive type ids and are written unchanged. Larger ids are
			// raw class addresses that must first be mapped to a generated id.
			if (classId > 9) { //id not equivalent to manual primitive type
				//we should have remapped this to a generated id 
				Long genClassId = (Long)mapClassObjectIdToClassId.get(new Long(classId));
				if (genClassId == null) {
					XMLFragGenerator.PrintErrorMsg(errStream, "Class  " + classId + " not defined");
					// Marked printed so the missing class is reported once and no allocation is
					// written for this object.
					hasBeenPrinted = true;
					return;
				}
				
				// classId now holds the generated id, which is why equals compares printed and
				// pending objects differently. The hasBeenPrinted guard keeps it from being
				// remapped twice.
				classId = genClassId.longValue();
				ClassInfo cinfo = (ClassInfo)mapClassIdToClass.get(new Long(classId));
				// The class definition must come before the first allocation that refers to it.
				if (!cinfo.hasBeenPrinted) {
					cinfo.printXMLFrag(stream);
				}
			}
			
			XMLFragGenerator.GenerateObjAlloc(stream, 0, 
					0,
					objId, //object address
					classId, //class definition
					(isArray)?1:0, 
					size);
			
			hasBeenPrinted = true;
		}
		
		/**
		 * This overloads rather than overrides Object.equals. objId and className are not
		 * compared.
		 */
		public boolean equals(ObjectInfo otherObj) {
			if (otherObj.hasBeenPrinted == hasBeenPrinted) {
				return (otherObj.isArray == isArray &&
						otherObj.classId == classId &&
						otherObj.size == size);
			} else {
				Long classId1;
				Long classId2;
				//one of them has been printed and the other is pending output
				if (otherObj.hasBeenPrinted) {
					//get its mapped value
					classId1 = (Long)mapClassObjectIdToClassId.get(new Long(classId));
					// A printed object's classId is already a generated id, so only the pending
					// side's raw address is mapped.
					classId2 = new Long(otherObj.classId);
				} else {
					//get its mapped value
					classId1 = (Long)mapClassObjectIdToClassId.get(new Long(otherObj.classId));
					classId2 = new Long(classId);
				}
				// With no mapping, fall back to comparing the raw ids directly.
				if (classId1 == null) {
					return (otherObj.isArray == isArray &&
							otherObj.classId == classId &&
							otherObj.size == size);
				}
				return (otherObj.isArray == isArray &&
						classId2.longValue() == classId1.longValue() &&
						otherObj.size == size);
			}
		}
	}
	
	/**
	 * Struct to hold class definition info
	 */
	class ClassInfo {
		public long classId;
		public String name;
		public String sourceName;
		public long size;
		
		boolean hasBeenPrinted;
		
		public ClassInfo(long id, String name, String source, long size) {
			super();
			this.classId = id;
			this.name = name;
			this.sourceName = source;
			this.size = size;
			this.hasBeenPrinted = false;
		}
		
		public void printXMLFrag(PrintStream stream) {
			if (hasBeenPrinted) {
				return;
			}
			
			XMLFragGenerator.GenerateClassDef(stream, 0, 
					this.name, //class name (fully qualified)
					this.sourceName, 
					classId, //class definition
					0); //size
			
			hasBeenPrinted = true;
		}
	}
	
	/**
	 * Struct to hold Object reference pairs
	 */
	class ObjRef {
		public long ownerObjId;
		public long targetObjId;
		public long fieldIdRef;
		/**
		 * Also set from the constructor. Values of 0 and up are element indexes.
		 */
		public long objArrayIndex; //negative means is not an array reference
		
		public ObjRef(long ownerObjId, long targetObjId,
				long fieldIdRef, long objArrayIndex) {
			super();
			this.ownerObjId = ownerObjId;
			this.targetObjId = targetObjId;
			this.fieldIdRef = fieldIdRef;
			this.objArrayIndex = objArrayIndex;
		}
		/**
		 * Owner and target allocations, with their classes, are written before the reference. A
		 * missing owner is reported and given class id 0.
		 */
		public void printXMLFrag(PrintStream stream) {
			
			long ownerClassId = 0;
			ObjectInfo ownerObj = (ObjectInfo) mapObjectIdToObject.get((new Long(ownerObjId)));
			ObjectInfo targetObj = (ObjectInfo) mapObjectIdToObject.get((new Long(targetObjId)));
			if (ownerObj != null) {
				if (!ownerObj.hasBeenPrinted) {
					ownerObj.printXMLFrag(stream);
				}
				// This is read after printing, so it is the generated class id.
				ownerClassId = ownerObj.classId;
			} else {
				XMLFragGenerator.PrintErrorMsg(errStream, "Owner Object  " + ownerObjId + " not defined");
			}
			if (targetObj != null) {
				if (!targetObj.hasBeenPrinted) {
					targetObj.printXMLFrag(stream);
				}
			} else {
				XMLFragGenerator.PrintErrorMsg(errStream, "Target Object  " + targetObjId + " not defined");
			}
			if (objArrayIndex < 0) {
				XMLFragGenerator.GenerateObjReference(stream, 
						ownerObjId, //owner 
						targetObjId, //target 
						fieldIdRef, //relative field id
						ownerClassId,
						currHeapId);
				
			} else {
				XMLFragGenerator.GenerateArrayObjReference(stream, 
						ownerObjId, //owner 
						targetObjId, //target 
						objArrayIndex, //field index
						ownerClassId,
						currHeapId);
			}
		}
	}
	
	/**
	 * The first new address gets 10, the next new one 11, and a repeated address gets its earlier
	 * id back.
	 */
	long getClsId(long classAddress) {
		Long clsAddrObj = new Long(classAddress);
		Long retObj = (Long)mapClassObjectIdToClassId.get(clsAddrObj);
		if (retObj == null) {
			mapClassObjectIdToClassId.put(clsAddrObj, new Long(++currClassId));
			return currClassId;
		}
		return retObj.longValue();
	}
	
	public boolean addClassInfo(long id, 
			String strName, String strSourcePath, long size) {
		//get a uniquely generated mapped id
		long mappedId = getClsId(id);
		
		//If we have a duplicate, well.. I guess we just have to rewrite
		ClassInfo info = (ClassInfo)mapClassIdToClass.get(new Long(mappedId));
		ClassInfo newInfo = new ClassInfo(mappedId, 
				strName, strSourcePath, size);
		if (info == null) {
			mapClassIdToClass.put(new Long(mappedId), newInfo);
			numLinesOutput++;
		} else {
			// ClassInfo does not override equals, so this is an identity check against a fresh
			// object and is always true. Any repeat definition replaces the stored one and is
			// counted.
			if (!info.equals(newInfo)) {
				mapClassIdToClass.put(new Long(mappedId), newInfo);
				numLinesOutput++;
			}
		}
		return true;
	}
	
	public boolean addObjectInfo(long id, long classAddress, 
			String strClassType, String strName, boolean isArray, long size) {
		//If we have a duplicate, well.. I guess we just have to rewrite
		long clsId = classAddress;
		// A class address of 0 marks a primitive, resolved from strName.
		if (clsId == 0) {
			clsId = XMLFragGenerator.GetPrimitiveClassId(strName);
		}
		ObjectInfo info = (ObjectInfo)mapObjectIdToObject.get(new Long(id));
		ObjectInfo newInfo = new ObjectInfo(id, clsId, strClassType, isArray, size);
		if (info == null) {
			mapObjectIdToObject.put(new Long(id), newInfo);
			numLinesOutput++;
		} else {
			//if we find a match, ignore
			if (!info.equals(newInfo)) {
				mapObjectIdToObject.put(new Long(id), newInfo);
				numLinesOutput++;
			}
		}
		return true;
	}
	
	public boolean addObjectReference(long ownerObjId, long targetObjId, long fieldIdRef,
			long objArrayIndex) {
		//references to a null target are skipped
		if (targetObjId != 0) {
			objectRefs.add(new ObjRef(ownerObjId, targetObjId, fieldIdRef, objArrayIndex));
			numLinesOutput++;
		}
		return true;
	}
	
	/**
	 * Only references and the counter are reset. Class and object definitions stay buffered.
	 */
	public void clearObjectReferences() {
		objectRefs.clear();
		numLinesOutput = 0;
	}
	
	public void fillClassIds(AbstractXMLHeapdumpConverter converter) {
		Set set = mapObjectIdToObject.entrySet();
		Iterator iter = set.iterator();
		
		String unknown = "unknown";
		
		//list of all objects we have
		while (iter.hasNext()) {
			//Object
			Map.Entry obj = (Map.Entry)iter.next();
			ObjectInfo objInfo = (ObjectInfo)obj.getValue();
			//if we have a missing classId and missing class definition
			if (objInfo.classId < 0) {
				//attempt to find its mapping
				AbstractHeapdumpConverter.Identifier id = converter.lookupClassId(objInfo.className);
				// The text "unknown" means the converter has no mapping. Any other text must parse
				// as a long, or parseLong throws.
				if (!id.toString().equals(unknown)) {
					objInfo.classId = Long.parseLong(id.toString());
				} else {
					XMLFragGenerator.PrintErrorMsg(errStream, "Class Name  " + objInfo.className + " not defined");
				}
			}
		}
	}
	
	public ClassInfo isClassPresent(long addr) {
		return (ClassInfo)mapClassIdToClass.get(new Long(addr));
	}
	
	public ObjectInfo isObjectPresent(long addr) {
		return (ObjectInfo)mapObjectIdToObject.get(new Long(addr));
	}
	
	
	/**
	 * Output is driven only by references, so objects and classes that no reference reaches are
	 * never written.
	 */
	public void printHeapDump(PrintStream stream, PrintStream errStream) {
		int i;
		
		this.errStream = errStream;
		
		//We'll print definitions, as we encounter them
		//Print out references, top to bottom
		for (i = 0; i < objectRefs.size(); i++) {
			ObjRef ref = (ObjRef)objectRefs.elementAt(i);
			ref.printXMLFrag(stream);
		}
	}
	
	
	/**
	 * Writes references only, with class 0, and no definitions. The receiving side must already
	 * have the objects.
	 */
	public void printObjectRefs(PrintStream stream, PrintStream errStream) {
		int i;
		
		this.errStream = errStream;
		//Print out references, top to bottom
		for (i = 0; i < objectRefs.size(); i++) {
			ObjRef ref = (ObjRef)objectRefs.elementAt(i);
			if (ref.objArrayIndex < 0) {
				XMLFragGenerator.GenerateObjReference(stream, 
						ref.ownerObjId, //owner 
						ref.targetObjId, //target 
						ref.fieldIdRef, //relative field id
						0, //0 for unknown class type
						currHeapId);
				
			} else {
				XMLFragGenerator.GenerateArrayObjReference(stream, 
						ref.ownerObjId, //owner 
						ref.targetObjId, //target 
						ref.objArrayIndex, //field index 
						0, //0 for unknown class type 
						currHeapId);
			}
		}
	}

	public int getCurrHeapId() {
		return currHeapId;
	}

	/**
	 * The heap id is static, so this changes it for every instance.
	 */
	public void setCurrHeapId(int currHeapId) {
		ObjectCollection.currHeapId = currHeapId;
	}
	
	
}
