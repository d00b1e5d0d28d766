/*
 * Lets the user pick packages, classes or messages from a tree of all packages from
 * JPackage.all(), depending on the column's class. Packages always appear; classes are added when
 * the column holds JClass or JMessage values, and messages are added under their classes when it
 * holds JMessage. The constructor builds the tree with initTree and then selects the current
 * values with setState. apply copies back only the selected nodes whose objects match the column's
 * class.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JPackage;

/**
 * An editor for class and message data sets.
 *
 */
public class ValuesPackageEditor extends ValuesEditor 
	implements TreeSelectionListener
{
	protected JTree             _tree;
	protected DefaultMutableTreeNode _treeRoot;
	protected boolean           _showClasses;
	protected boolean           _showMethods;

	protected static DefaultTreeModel _treeModel;

	static Class jMessageClass;
	static Class jClassClass;


public ValuesPackageEditor(
	DataAdapter adapter, int attribute, Vector values)
{
	super(adapter, attribute, values);

	this._showMethods = this._attributeClass == (jMessageClass == null ?
												 (jMessageClass =
												  loadClass("torrerio.entities.JMessage")) :
												 jMessageClass);
	// Message columns need the classes too, because messages are placed beneath them.
	this._showClasses = this._attributeClass == (jClassClass == null ?
												 (jClassClass =
												  loadClass("torrerio.entities.JClass")) :
												 jClassClass) ||
		this._showMethods;

	this._treeRoot = new DefaultMutableTreeNode(adapter.pluralName());
	this._treeModel = new DefaultTreeModel(this._treeRoot);
	this._tree = new JTree(this._treeModel);
	// The root only holds the adapter's plural name, so it is hidden and its children show as
	// top-level entries.
	this._tree.setRootVisible(false);
	this._tree.setShowsRootHandles(true);
	this._tree.getSelectionModel().setSelectionMode(
		TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	this._tree.setCellRenderer(new PackageTreeCellRenderer());
	this._tree.addTreeSelectionListener(this);

	JScrollPane pane = new JScrollPane(this._tree);
	pane.setPreferredSize(new Dimension(240, 180));

	setLayout(new BorderLayout());
	add(pane, BorderLayout.CENTER);

	// setState searches the tree's nodes, so the tree must be filled first.
	initTree();
	setState();
}

protected void addClassToTree(
	DefaultMutableTreeNode parent, JClass jc)
{
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(jc);
	int insertAt = 0;
	int parentChildren = parent.getChildCount();

	// classes are sorted by name after the packages
	while ((insertAt < parentChildren))
	{
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)parent.getChildAt(insertAt);
		if (
			(!(child.getUserObject() instanceof JPackage) &&
			 (jc.shortName().compareTo(((JClass)child.getUserObject()).
									   shortName()) < 0)))
		{
			break;
		}
		insertAt++;
	}
	parent.insert(node, insertAt);

	if (this._showMethods)
	{
		int numberOfMethods = jc.numberOfMethods();
		for (int i = 0; i < numberOfMethods; i++)
		{
			JMessage message = jc.message(i);
			addMessageToTree(node, message);
		}
	}
}

protected void addMessageToTree(
	DefaultMutableTreeNode parent, JMessage message)
{
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(message);
	int insertAt = 0;
	int parentChildren = parent.getChildCount();

	// Inserts the message before the first child whose name compares after the message's string
	// form.
	while ((insertAt < parentChildren))
	{
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)parent.getChildAt(insertAt);
		if ((message.toString().
			 compareTo(
				 ((JMessage)child.getUserObject()).name()) < 0))
		{
			break;
		}
		insertAt++;
	}
	parent.insert(node, insertAt);
}

protected void addPackageToTree(
	DefaultMutableTreeNode parent, JPackage jPackage)
{
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(jPackage);
	int insertAt = 0;
	int parentChildren = parent.getChildCount();

	while ((insertAt < parentChildren))
	{
		DefaultMutableTreeNode child =
			(DefaultMutableTreeNode)parent.getChildAt(insertAt);
		Object childo = child.getUserObject();
		// Stops at the first class or at a package with a later short name, so packages stay
		// sorted and ahead of all classes.
		if (
			((childo instanceof JClass) ||
			 (jPackage.shortName().compareTo(
				 ((JPackage)childo).shortName()) < 0)))
		{
			break;
		}
		insertAt++;
	}
	parent.insert(node, insertAt);

	// Sub-packages are added recursively, so the whole package hierarchy is built from the
	// top-level packages.
	Enumeration subPackages = jPackage.packages().elements();
	while (subPackages.hasMoreElements())
	{
		JPackage subPackage = (JPackage)subPackages.nextElement();
		addPackageToTree(node, subPackage);
	}

	if (this._showClasses)
	{
		Enumeration subClasses = jPackage.classes().elements();
		while (subClasses.hasMoreElements())
		{
			JClass subClass = (JClass)subClasses.nextElement();
			addClassToTree(node, subClass);
		}
	}
}

public void apply()
{
	// Clear existing values
	if (_values == null)
	{
		_values = new Vector();
	}
	else
	{
		_values.removeAllElements();
	}

	TreePath[] treePaths = _tree.getSelectionPaths();
	// getSelectionPaths returns null when nothing is selected, which leaves _values empty.
	if (treePaths != null)
	{
		for (int i = 0; i < treePaths.length; i++)
		{
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
			Data data = (Data)node.getUserObject();
			// Only objects of the column's class count, so a selected package in a class editor,
			// or a selected class in a message editor, adds nothing.
			if (_attributeClass.isInstance(data))
			{
				_values.addElement(data);
			}
		}
	}
}

public void initTree()
{
	this._treeRoot.removeAllChildren();
	Enumeration packages = JPackage.all();
	while (packages.hasMoreElements())
	{
		JPackage jPackage = (JPackage)packages.nextElement();
		if (jPackage.parent() == null)
		{
			addPackageToTree(this._treeRoot, jPackage);
		}
	}

	// Classes with no package go at the root, but only when messages are not shown.
	if (
		(this._showClasses) &&
		(!this._showMethods))
	{
		Enumeration classes = JClass.all();
		while (classes.hasMoreElements())
		{
			JClass jClass = (JClass)classes.nextElement();
			if (jClass.packag() == null)
			{
				addClassToTree(this._treeRoot, jClass);
			}
		}
	}

	// Tells the JTree that the model's structure changed, because nodes were inserted into it
	// directly.
	this._treeModel.reload();
}

protected void setState()
{
	_tree.clearSelection();
	if (_values != null)
	{
		Vector selection = new Vector();
		// Every node is visited, and each node whose object is in _values is selected; values with
		// no node in the tree are dropped.
		Enumeration e = this._treeRoot.depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if (_values.contains(node.getUserObject()))
			{
				selection.addElement(new TreePath(node.getPath()));
			}
		}
		TreePath[] treePaths = new TreePath[selection.size()];
		selection.copyInto(treePaths);
		_tree.setSelectionPaths(treePaths);
	}
}

public void setValues(Vector values)
{
	_values = values;
	setState();
}

/**
 * Get called when a TreeSelectionEvent occurs, meaning User
 * selected a new node on the tree.
 *
 * @param tse the selection event
 */
public void valueChanged(TreeSelectionEvent tse)
{
}

public Vector values()
{
	Vector result = new Vector();
	// Needs _values set by apply or setValues; the caller gets its own copy.
	int size = _values.size();
	for (int i = 0; i < size; i++)
	{
		result.addElement(_values.elementAt(i));
	}

	return result;
}

static Class loadClass(String name)
{
	try
	{
		return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
