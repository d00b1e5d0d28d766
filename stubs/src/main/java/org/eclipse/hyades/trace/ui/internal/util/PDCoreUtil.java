// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil: only the
// members this project calls. A folder of this machine stands in for the workspace.
package org.eclipse.hyades.trace.ui.internal.util;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.impl.TRCNodeImpl;
import org.eclipse.hyades.models.trace.TracePackage;
import org.eclipse.hyades.trace.ui.UIPlugin;

/**
 * Makes the places profiling data is kept: folders, monitors and nodes.
 * <p>
 * The stand-in has no workspace: a workspace path ("/Project/folder") names a folder below the
 * directory given by the system property {@link #WORKSPACE_PROPERTY} (default: "workspace" in
 * the working directory). Monitors are kept in "name.trcmxmi" files there, loaded into and made
 * in UIPlugin's resource set. Loading the class registers the hierarchy and trace packages, and an
 * XMI resource factory for the file extensions of the profiling data (trcmxmi, trcnxmi, trcpxmi,
 * trcaxmi, trclxmi) unless one is registered already.
 */
public class PDCoreUtil {

	/**
	 * The system property naming the directory standing in for the workspace.
	 */
	public static final String WORKSPACE_PROPERTY = "org.eclipse.hyades.trace.ui.workspace"; //$NON-NLS-1$

	private static final String MONITOR_EXTENSION = "trcmxmi"; //$NON-NLS-1$

	static {
		// Touched so that both packages are registered before a file of them is loaded
		HierarchyPackage hierarchy = HierarchyPackage.eINSTANCE;
		TracePackage trace = TracePackage.eINSTANCE;
		Map factories = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
		String[] extensions = { MONITOR_EXTENSION, "trcnxmi", "trcpxmi", "trcaxmi", "trclxmi" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < extensions.length; i++) {
			if (!factories.containsKey(extensions[i])) {
				factories.put(extensions[i], new XMIResourceFactoryImpl());
			}
		}
	}

	/**
	 * @return the directory standing in for the workspace
	 */
	public static File getWorkspaceDirectory() {
		return new File(System.getProperty(WORKSPACE_PROPERTY, new File(System.getProperty("user.dir"), "workspace").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Makes the folder of the workspace path if it does not exist.
	 *
	 * @return the folder, as a container answering getFullPath (the workspace path), getLocation
	 *         (the folder's path), getName, getType and exists; null for an empty path or if the
	 *         folder cannot be made
	 */
	public static IContainer createContainer(IPath path) {
		if (path == null || path.segmentCount() == 0) {
			return null;
		}
		final IPath fullPath = path.makeAbsolute();
		final File folder = new File(getWorkspaceDirectory(), fullPath.toOSString());
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getFullPath")) { //$NON-NLS-1$
					return fullPath;
				} else if (name.equals("getLocation") || name.equals("getRawLocation")) { //$NON-NLS-1$ //$NON-NLS-2$
					return new Path(folder.getAbsolutePath());
				} else if (name.equals("getLocationURI")) { //$NON-NLS-1$
					return folder.toURI();
				} else if (name.equals("getName")) { //$NON-NLS-1$
					return fullPath.lastSegment();
				} else if (name.equals("getType")) { //$NON-NLS-1$
					return Integer.valueOf(fullPath.segmentCount() == 1 ? IResource.PROJECT : IResource.FOLDER);
				} else if (name.equals("exists")) { //$NON-NLS-1$
					return Boolean.valueOf(folder.isDirectory());
				} else if (name.equals("equals")) { //$NON-NLS-1$
					return Boolean.valueOf(args[0] instanceof IContainer && fullPath.equals(((IContainer) args[0]).getFullPath()));
				} else if (name.equals("hashCode")) { //$NON-NLS-1$
					return Integer.valueOf(fullPath.hashCode());
				} else if (name.equals("toString")) { //$NON-NLS-1$
					return fullPath.toString();
				} else if (name.equals("getAdapter")) { //$NON-NLS-1$
					return null;
				}
				throw new UnsupportedOperationException(name);
			}
		};
		return (IContainer) Proxy.newProxyInstance(PDCoreUtil.class.getClassLoader(), new Class[] { IContainer.class }, handler);
	}

	/**
	 * @return the monitor of that name in the container: the one in UIPlugin's resource set, else
	 *         the one its file holds, else a new one in a new resource (marked modified) added to
	 *         the resource set; null for a null container or an empty name, or if the file cannot
	 *         be read
	 */
	public static TRCMonitor createMonitor(IContainer container, String name) {
		if (container == null || name == null || name.length() == 0) {
			return null;
		}
		File file = new File(container.getLocation().toOSString(), name + "." + MONITOR_EXTENSION); //$NON-NLS-1$
		URI uri = URI.createFileURI(file.getAbsolutePath());
		ResourceSet resourceSet = UIPlugin.getDefault().getResourceSet();
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null && file.isFile()) {
			try {
				resource = resourceSet.getResource(uri, true);
			} catch (RuntimeException e) {
				// An unreadable file is left as it is
				resource = resourceSet.getResource(uri, false);
				if (resource != null) {
					resourceSet.getResources().remove(resource);
				}
				return null;
			}
		}
		if (resource != null) {
			for (Iterator it = resource.getContents().iterator(); it.hasNext();) {
				Object root = it.next();
				if (root instanceof TRCMonitor) {
					return (TRCMonitor) root;
				}
			}
		} else {
			resource = resourceSet.createResource(uri);
		}
		TRCMonitor monitor = HierarchyFactory.eINSTANCE.createTRCMonitor();
		monitor.setName(name);
		resource.getContents().add(monitor);
		resource.setModified(true);
		return monitor;
	}

	/**
	 * @return the monitor's first node of that name and port, else a new one added to the
	 *         monitor; port is a number ("0" if it is not one); null for a null monitor
	 */
	public static TRCNode createNode(TRCMonitor monitor, String name, String port) {
		if (monitor == null) {
			return null;
		}
		int portNumber;
		try {
			portNumber = Integer.parseInt(port == null ? "0" : port.trim()); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			portNumber = 0;
		}
		String nodeName = name == null ? "" : name; //$NON-NLS-1$
		for (Iterator it = monitor.getNodes().iterator(); it.hasNext();) {
			TRCNode node = (TRCNode) it.next();
			if (nodeName.equals(node.getName() == null ? "" : node.getName()) && node.getPort() == portNumber) { //$NON-NLS-1$
				return node;
			}
		}
		TRCNodeImpl node = (TRCNodeImpl) HierarchyFactory.eINSTANCE.createTRCNode();
		node.setName(nodeName);
		node.setPort(portNumber);
		monitor.getNodes().add(node);
		return node;
	}
}
