/*
 * Holds the figures reported for one leak group region as plain EMF attributes: a rank, two
 * strings and five long counts. The setters write fields directly and send no notifications. The
 * reflective eGet, eSet, eUnset and eIsSet map each feature ID onto them, and eUnset and eIsSet
 * both judge against the same defaults.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds the rank and the type and sizes the analysis reported.
 */
public class TRCLeakGroupRegionImpl extends EObjectImpl implements TRCLeakGroupRegion {
	/**
	 * Has no EDEFAULT constant. The literal 0.0 here is repeated in eUnset and eIsSet, so a new
	 * default must be changed in all three places.
	 */
	protected double offlineRank = 0.0;

	/**
	 * With a null default, eIsSet treats only null as unset; an empty string counts as set.
	 */
	protected static final String UNIT_TYPE_EDEFAULT = null;
	protected String unitType = UNIT_TYPE_EDEFAULT;

	protected static final String OWNER_CHAIN_EDEFAULT = null;
	protected String ownerChain = OWNER_CHAIN_EDEFAULT;

	/**
	 * Each EDEFAULT constant is what eUnset restores and what eIsSet compares against, so changing
	 * one shifts what counts as set.
	 */
	protected static final long UNITS_EDEFAULT = 0L;
	protected long units = UNITS_EDEFAULT;

	protected static final long UNIT_GROWTH_EDEFAULT = 0L;
	protected long unitGrowth = UNIT_GROWTH_EDEFAULT;

	protected static final long OBJECTS_EDEFAULT = 0L;
	protected long objects = OBJECTS_EDEFAULT;

	protected static final long BYTES_EDEFAULT = 0L;
	protected long bytes = BYTES_EDEFAULT;

	protected static final long BYTE_GROWTH_EDEFAULT = 0L;
	protected long byteGrowth = BYTE_GROWTH_EDEFAULT;

	public TRCLeakGroupRegionImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return LeakPackage.eINSTANCE.getTRCLeakGroupRegion();
	}

	public double getOfflineRank() {
		return offlineRank;
	}

	/**
	 * Like the other setters here, it assigns with no notification, so adapters observing this
	 * object are not told of the change.
	 */
	public void setOfflineRank(double newOfflineRank) {
		offlineRank = newOfflineRank;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String newUnitType) {
		unitType = newUnitType;
	}

	public String getOwnerChain() {
		return ownerChain;
	}

	public void setOwnerChain(String newOwnerChain) {
		ownerChain = newOwnerChain;
	}

	public long getUnits() {
		return units;
	}

	public void setUnits(long newUnits) {
		units = newUnits;
	}

	public long getUnitGrowth() {
		return unitGrowth;
	}

	public void setUnitGrowth(long newUnitGrowth) {
		unitGrowth = newUnitGrowth;
	}

	public long getObjects() {
		return objects;
	}

	public void setObjects(long newObjects) {
		objects = newObjects;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long newBytes) {
		bytes = newBytes;
	}

	public long getByteGrowth() {
		return byteGrowth;
	}

	public void setByteGrowth(long newByteGrowth) {
		byteGrowth = newByteGrowth;
	}

	/**
	 * Primitive values come back boxed, the rank as Double and the counts as Long; unknown IDs go
	 * to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_GROUP_REGION__OFFLINE_RANK:
			return Double.valueOf(getOfflineRank());
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_TYPE:
			return getUnitType();
		case LeakPackage.TRC_LEAK_GROUP_REGION__OWNER_CHAIN:
			return getOwnerChain();
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNITS:
			return Long.valueOf(getUnits());
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_GROWTH:
			return Long.valueOf(getUnitGrowth());
		case LeakPackage.TRC_LEAK_GROUP_REGION__OBJECTS:
			return Long.valueOf(getObjects());
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTES:
			return Long.valueOf(getBytes());
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTE_GROWTH:
			return Long.valueOf(getByteGrowth());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Expects the boxed types eGet returns. An Integer for a count or a Float for the rank fails
	 * its cast with a ClassCastException, and a null fails on unboxing.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_GROUP_REGION__OFFLINE_RANK:
			setOfflineRank(((Double) newValue).doubleValue());
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_TYPE:
			setUnitType((String) newValue);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OWNER_CHAIN:
			setOwnerChain((String) newValue);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNITS:
			// Example: eSet with Long.valueOf(12) stores 12, after which eGet returns Long 12 and
			// eIsSet returns true; Long.valueOf(0) stores 0 and leaves eIsSet false.
			setUnits(((Long) newValue).longValue());
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_GROWTH:
			setUnitGrowth(((Long) newValue).longValue());
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OBJECTS:
			setObjects(((Long) newValue).longValue());
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTES:
			setBytes(((Long) newValue).longValue());
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTE_GROWTH:
			setByteGrowth(((Long) newValue).longValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Restores each attribute to its default through the normal setter, so eIsSet reports it unset
	 * afterwards.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_GROUP_REGION__OFFLINE_RANK:
			setOfflineRank(0.0);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_TYPE:
			setUnitType(UNIT_TYPE_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OWNER_CHAIN:
			setOwnerChain(OWNER_CHAIN_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNITS:
			setUnits(UNITS_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_GROWTH:
			setUnitGrowth(UNIT_GROWTH_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OBJECTS:
			setObjects(OBJECTS_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTES:
			setBytes(BYTES_EDEFAULT);
			return;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTE_GROWTH:
			setByteGrowth(BYTE_GROWTH_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * A count holding 0 or a rank holding 0.0 reads as unset even when set explicitly, because
	 * only the value is compared.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_GROUP_REGION__OFFLINE_RANK:
			return offlineRank != 0.0;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_TYPE:
			return unitType != null;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OWNER_CHAIN:
			return ownerChain != null;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNITS:
			return units != UNITS_EDEFAULT;
		case LeakPackage.TRC_LEAK_GROUP_REGION__UNIT_GROWTH:
			return unitGrowth != UNIT_GROWTH_EDEFAULT;
		case LeakPackage.TRC_LEAK_GROUP_REGION__OBJECTS:
			return objects != OBJECTS_EDEFAULT;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTES:
			return bytes != BYTES_EDEFAULT;
		case LeakPackage.TRC_LEAK_GROUP_REGION__BYTE_GROWTH:
			return byteGrowth != BYTE_GROWTH_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}
}
