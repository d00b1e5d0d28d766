// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCOptionImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;

/**
 * Holds a key and a value. The configuration is the container, so setting it also adds the option
 * to the configuration's list.
 */
public class TRCOptionImpl extends EObjectImpl implements TRCOption {
	protected static final String KEY_EDEFAULT = null;
	protected String key = KEY_EDEFAULT;

	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	public TRCOptionImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCOption();
	}

	public String getKey() {
		return key;
	}

	/**
	 * Only assigns the field, unlike the EMF-generated TPTP setter, which also sends a SET
	 * notification to attached adapters when one is required. setValue below behaves the same way,
	 * so only a change of configuration reaches adapters.
	 */
	public void setKey(String newKey) {
		key = newKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		value = newValue;
	}

	public TRCConfiguration getConfiguration() {
		if (eContainerFeatureID() != HierarchyPackage.TRC_OPTION__CONFIGURATION)
			return null;
		return (TRCConfiguration) eInternalContainer();
	}

	public NotificationChain basicSetConfiguration(TRCConfiguration newConfiguration, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newConfiguration, HierarchyPackage.TRC_OPTION__CONFIGURATION, msgs);
	}

	public void setConfiguration(TRCConfiguration newConfiguration) {
		if (newConfiguration != eInternalContainer()
				|| (eContainerFeatureID() != HierarchyPackage.TRC_OPTION__CONFIGURATION && newConfiguration != null)) {
			if (EcoreUtil.isAncestor(this, newConfiguration))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newConfiguration != null)
				msgs = ((InternalEObject) newConfiguration).eInverseAdd(this, HierarchyPackage.TRC_CONFIGURATION__OPTIONS, TRCConfiguration.class, msgs);
			msgs = basicSetConfiguration(newConfiguration, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_OPTION__CONFIGURATION, newConfiguration, newConfiguration));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetConfiguration((TRCConfiguration) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			return basicSetConfiguration(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			return eInternalContainer().eInverseRemove(this, HierarchyPackage.TRC_CONFIGURATION__OPTIONS, TRCConfiguration.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__KEY:
			return getKey();
		case HierarchyPackage.TRC_OPTION__VALUE:
			return getValue();
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			return getConfiguration();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__KEY:
			setKey((String) newValue);
			return;
		case HierarchyPackage.TRC_OPTION__VALUE:
			setValue((String) newValue);
			return;
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			setConfiguration((TRCConfiguration) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__KEY:
			setKey(KEY_EDEFAULT);
			return;
		case HierarchyPackage.TRC_OPTION__VALUE:
			setValue(VALUE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			setConfiguration((TRCConfiguration) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_OPTION__KEY:
			return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
		case HierarchyPackage.TRC_OPTION__VALUE:
			return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		case HierarchyPackage.TRC_OPTION__CONFIGURATION:
			return getConfiguration() != null;
		}
		return super.eIsSet(featureID);
	}
}
