package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tree.StdInvocation;
import torrerio.util.FuzzyStringCompare;
import torrerio.views.TableView;

	/**
	 * The dialogue that allows a search for specific java elements to be posed to
	 * the system.
	 */
	public class SearchDialog extends JDialog {

	// Labels of what kind of search to do.
	static final int CLASS = 0;
	static final String CLASS_TEXT_SINGULAR = "class";
	static final String CLASS_TEXT_PLURAL = "classes";
	static final int METHOD = 1;
	static final String METHOD_TEXT_SINGULAR = "method";
	static final String METHOD_TEXT_PLURAL = "methods";
	static final int METHOD_IN_CLASS = 2;
	static final String METHOD_IN_CLASS_TEXT_SINGULAR = "method in a class";
	static final String METHOD_IN_CLASS_TEXT_PLURAL = "methods in a class";
	static final int INVOCATION = 3;
	static final String INVOCATION_TEXT_SINGULAR = "invocation";
	static final String INVOCATION_TEXT_PLURAL = "invocations";
	static final int THREAD = 4;
	static final String THREAD_TEXT_SINGULAR = "thread";
	static final String THREAD_TEXT_PLURAL = "threads";
	static final int OBJECTS_OFTYPE = 5;
	static final String OBJECTS_OFTYPE_TEXT_SINGULAR = "object of type";
	static final String OBJECTS_OFTYPE_TEXT_PLURAL = "objects of type";
	static final int ARRAYS_CONTAINING = 6;
	static final String ARRAYS_CONTAINING_TEXT_SINGULAR = "array by element type";
	static final String ARRAYS_CONTAINING_TEXT_PLURAL = "arrays by element type";
	static final int DEFAULT_SEARCH_BY = METHOD;
	/**
	 * Both label arrays are indexed by the type codes above, so their order must stay CLASS,
	 * METHOD, METHOD_IN_CLASS, INVOCATION, THREAD, OBJECTS_OFTYPE, ARRAYS_CONTAINING. plural() and
	 * the failure messages rely on that order.
	 */
	static final String[] _types = {
		CLASS_TEXT_SINGULAR, METHOD_TEXT_SINGULAR,
		METHOD_IN_CLASS_TEXT_SINGULAR,
		INVOCATION_TEXT_SINGULAR,
		THREAD_TEXT_SINGULAR, OBJECTS_OFTYPE_TEXT_SINGULAR,
		ARRAYS_CONTAINING_TEXT_SINGULAR
	};
	/**
	 * Same order as _types. These plural labels also fill the type box and are the strings the
	 * search dispatches on.
	 */
	static final String[] _pluralTypes = {
		CLASS_TEXT_PLURAL, METHOD_TEXT_PLURAL,
		METHOD_IN_CLASS_TEXT_PLURAL,
		INVOCATION_TEXT_PLURAL,
		THREAD_TEXT_PLURAL, OBJECTS_OFTYPE_TEXT_PLURAL,
		ARRAYS_CONTAINING_TEXT_PLURAL
	};
	// Labels.
	static final String TITLE_TEXT = "Search Dialog";
	static final String INTRO_TEXT = "Enter the type and name to search for";
	static final String OK_LABEL = "Search";
	static final String CANCEL_LABEL = "Cancel";
	static final String EXACT_MATCH = "Only exact matches";
	static final String ONLY_NONZERO_TIME = "Only those that have been invoked";
	static final String ONLY_NONLEAF = "Only those with children";
	static final String SLICE_FROM_RESULT = "Create a slice from result";

	/**
	 * Constructs a search dialog over all known entities.
	 *
	 *@param   workspace  workspace to search in
	 */
	public SearchDialog(final Workspace workspace) {
		this(workspace, null);
	}

	/**
	 * Constructs a search dialog.
	 *
	 *@param   workspace         workspace to search in
	 *@param   provider          searchable whose data set is searched and updated
	 *                           with the results, or null to search everything
	 */
	public SearchDialog(final Workspace workspace,
			    final Searchable provider) {
		// The owner window comes from casting to GUIWorkspace, so any other Workspace fails here
		// with ClassCastException. The title reads like "Search Dialog [name]".
		super(((GUIWorkspace)workspace).window(),
		      TITLE_TEXT + " [" + workspace.getName() + "]");

		JLabel findLabel;
		final JComboBox typesField;
		JComboBox<String> jChoice = null;
		Border myBorder;
		Border spacingBorder;
		JButton okButton, cancelButton;
		String findText;

		if (provider == null)
			findText = "Find all";
		else {
			findText = "Find";
		}

		JPanel allPanel = new JPanel();
		JLabel namedLabel = new JLabel("named");
		final JTextField nameField = new JTextField(15);
		findLabel = new JLabel(findText);
		JPanel searchPanel = new JPanel();
		// With no provider every type is offered. With a provider, only the one type matching its
		// adapter is offered. A provider holding any other adapter, objects included, makes the
		// constructor throw.
		if (provider == null) {
		     jChoice = new JComboBox<String>(_pluralTypes);
		    // Initial selection is classes in pop-lite mode and methods otherwise.
		    if (Torrerio.inPopLiteMode()) {
			jChoice.setSelectedIndex(CLASS);
		    } else {
			jChoice.setSelectedIndex(METHOD);
		    }
		} else if (provider.dataset().adapter() ==
				     ClassDataAdapter.type()) {
			final String[] classProviderItem = {_pluralTypes[CLASS]};

			jChoice = new JComboBox<String>(classProviderItem);
		} else if (provider.dataset().adapter() ==
				     MessageDataAdapter.type()) {
			final String[] methodProviderItem = {_pluralTypes[METHOD]};

			jChoice = new JComboBox<String>(methodProviderItem);
		} else if (provider.dataset().adapter() ==
				     InvocationDataAdapter.type()) {
			final String[] methodProviderItem = {_pluralTypes[INVOCATION]};

			jChoice = new JComboBox<String>(methodProviderItem);
		} else if (provider.dataset().adapter() ==
				     ThreadDataAdapter.type()) {
			final String[] methodProviderItem = {_pluralTypes[THREAD]};

			jChoice = new JComboBox<String>(methodProviderItem);
		} else {
			throw new RuntimeException("Unknown provider.");
		}
		// Copied into a final local so the anonymous listener below can capture it.
		typesField = jChoice;

		typesField.setToolTipText(
					  "Search for this type of Java element.");
		nameField.setToolTipText(
					 "Search for names containing this string " +
					 "(suffix wildcards supported).");
		myBorder = BorderFactory.createEtchedBorder();
		spacingBorder = BorderFactory.createEmptyBorder(8, 0, 8, 0);
		searchPanel.setBorder(
				      BorderFactory.createCompoundBorder(
									 BorderFactory.createTitledBorder(
													  myBorder, INTRO_TEXT), spacingBorder));

		// The invoked-only filter defaults to on unless the tree is empty.
		boolean treeNotEmpty = !TreeModel.isEmpty();
		final JCheckBox exactMatchCheckBox =
		    new JCheckBox(EXACT_MATCH, false);
		final JCheckBox nonzeroCheckBox =
		    new JCheckBox(ONLY_NONZERO_TIME, treeNotEmpty);
		final JCheckBox subtypeCheckBox =
		    new JCheckBox(ONLY_NONLEAF, false);
		final JCheckBox sliceFromResultCheckBox =
		    new JCheckBox(SLICE_FROM_RESULT, false);
		Box vBox;
		allPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		vBox = Box.createVerticalBox();
		allPanel.add(findLabel);
		allPanel.add(typesField);
		allPanel.add(namedLabel);
		allPanel.add(nameField);
		vBox.add(allPanel);
		vBox.add(exactMatchCheckBox);
		vBox.add(nonzeroCheckBox);
		searchPanel.add(vBox);

		okButton = new JButton(OK_LABEL);
		cancelButton = new JButton(CANCEL_LABEL);
		JPanel buttonPanel = new JPanel();

		ActionListener myActionListener = new ActionListener() {
			// Outcome codes: no rows at all, rows found but all removed by a filter, or a result
			// shown.
			final int NONE_FOUND = 0;
			final int NONE_INVOKED = 1;
			final int SOMETHING_FOUND = 2;

			int popupViewOnSearchResult() {
				String name = nameField.getText();
				int type = typesField.getSelectedIndex();
				String typesResult = (String)typesField.getSelectedItem();
				DataSet result = null;

				// Dispatches on the selected label rather than its index, because with a provider
				// the box holds a single item at index 0 whatever its type. Every branch passes
				// ignoreCase false, so only exact matching is left to the user. If no label
				// matches, result stays null and the search counts as not found.
				if (typesResult.equals( METHOD_TEXT_PLURAL ) )
					result = searchForSimilarMethods(workspace.base(),
									 provider,
									 name,
									 false,
									 exactMatchCheckBox.isSelected());
				else if (typesResult.equals( METHOD_IN_CLASS_TEXT_PLURAL) )
					result = Cast.cast(
							   searchForSimilarClasses(workspace.base(),
										       provider,
										       name,
										       false,
										       exactMatchCheckBox.isSelected()),
							   workspace.base(),
							   MessageDataAdapter.type());
				else if (typesResult.equals( CLASS_TEXT_PLURAL ) ) {
					result = searchForSimilarClasses(workspace.base(),
									 provider,
									 name,
									 false,
									 exactMatchCheckBox.isSelected());
				} else if (typesResult.equals( INVOCATION_TEXT_PLURAL ) ) {
					result = searchForSimilarInvocations(workspace.base(),
									     provider,
									     name,
									     false,
									     exactMatchCheckBox.isSelected());
				} else if (typesResult.equals( THREAD_TEXT_PLURAL ) ) {
					result = searchForSimilarThreads(workspace.base(),
									 provider,
									 name,
									 false,
									 exactMatchCheckBox.isSelected());
				} else if (typesResult.equals( OBJECTS_OFTYPE_TEXT_PLURAL ) ) {
					result = searchForSimilarObjects(workspace.base(),
									 provider,
									 name,
									 false,
									 false,
									 exactMatchCheckBox.isSelected());
				} else if (typesResult.equals( ARRAYS_CONTAINING_TEXT_PLURAL ) ) {
					result = searchForSimilarObjects(workspace.base(),
									 provider,
									 name,
									 true,
									 false,
									 exactMatchCheckBox.isSelected());
				}

				return popupViewOnSearchResult(result);
			}

			/**
			 * Filters the search result by the selected options and presents it,
			 * either as a new slice, a new table view or in the provider.
			 *
			 * @return NONE_FOUND, NONE_INVOKED or SOMETHING_FOUND
			 */
			int popupViewOnSearchResult(DataSet result) {
				Searchable criteriaModel = provider;

				// User's search wasn't successful.
				if (result == null || result.getRowCount() == 0)
					return NONE_FOUND;
				else {
					// When this filter removes everything, the user gets a specific message and
					// NONE_INVOKED is returned. The generic not-found message is then skipped and
					// the dialog stays open.
					if (nonzeroCheckBox.isSelected()) {
						// Prune the set if necessary by time.

						DataSet newResult = pruneNonzeros(result);

						// User's search wasn't successful.
						if (newResult.getRowCount() == 0) {
							String name = nameField.getText();
							int type = typesField.getSelectedIndex();
							JOptionPane.showMessageDialog(
										      null,
										      "I found " +
										      (result.getRowCount() == 1 ?
										       "one " + _types[type] :
										       result.getRowCount() + " " + plural(type)) +
										      " named \"" + name + "\", but" +
										      (result.getRowCount() == 1 ?
										       " it hasn't yet been invoked." :
										       " none of them have been invoked, yet."),
										      "Search Failed",
										      JOptionPane.ERROR_MESSAGE);


							return NONE_INVOKED;
						}

						// Later filters and the presentation work on the pruned set.
						result = newResult;
					}

					if (subtypeCheckBox.isSelected()) {
						// Prune the set if necessary by number of children.

						DataSet newResult = pruneBasedOnChildren(workspace.base(), result, 1, -1);

						// User's search wasn't successful.
						if (newResult.getRowCount() == 0) {
							String name = nameField.getText();
							int type = typesField.getSelectedIndex();
							JOptionPane.showMessageDialog(
										      null,
										      "I found " +
										      (result.getRowCount() == 1 ?
										       "one " + _types[type] :
										       result.getRowCount() + " " + plural(type)) +
										      " named \"" + name + "\", but" +
										      (result.getRowCount() == 1 ?
										       " it doesn't have any children." :
										       " none of them has any children."),
										      "Search Failed",
										      JOptionPane.ERROR_MESSAGE);


							// Reuses NONE_INVOKED for the children filter, with the same effect:
							// its own message is shown and the dialog is kept open.
							return NONE_INVOKED;
						}

						result = newResult;
					}

					if (sliceFromResultCheckBox.isSelected()) {
						// Announce success and get a colloquial slice name.
						String name = nameField.getText();
						int type = typesField.getSelectedIndex();
						// showInputDialog returns null on cancel, and that null is passed on as
						// the slice name.
						String sliceName =
						    (String)JOptionPane.showInputDialog(
										      null,
										      "I found " +
										      (result.getRowCount() == 1 ?
										       "one " + _types[type] :
										       result.getRowCount() + " " + plural(type)) +
										      " named \"" + name + "\".\n" +
										      "What should I name the slice (cancel to use default)?",
										      "Create a slice from Search Result",
										      JOptionPane.QUESTION_MESSAGE,
										      null,
										      null,
										      (result.getRowCount() == 1 ?
										       "one " + _types[type] :
										       result.getRowCount() + " " + plural(type)) +
										      " named \"" + name + "\"");
						final DataAdapter adapter = result.adapter();
						workspace.addSubsetFromValues(
									      sliceName, adapter, adapter.getThisAttribute(),
									      result.toVector(), false);
					} else {
						// With no provider, the result opens in a new table view. With a provider,
						// the provider's data set is replaced by the result.
						if (criteriaModel == null) {
							// No current criteria so present a new view.
							new TableView(workspace, result);
						} else {
							// Update the criteria.
							criteriaModel.setDataSet(result);
						}
					}

					return SOMETHING_FOUND;
				}
			}

			// Keeps rows whose child count lies in [min, max], where max -1 means no upper bound.
			// For example, min 1 and max -1 keep rows with at least one child. Classes count
			// subclasses, methods use their invocations in the slice, and any other adapter not
			// listed is treated as invocations.
			DataSet pruneBasedOnChildren(Slice slice,
									 DataSet dataset,
									 int min, int max) {
				Vector newPrunedVector = new Vector();

				for (int i = 0; i < dataset.getRowCount(); i++) {
					Data object = dataset.getObject(i);
					int minChildren;
					int maxChildren;
					if (dataset.adapter() == ClassDataAdapter.type()) {
						minChildren = maxChildren = ((JClass)object).numberOfSubclasses();
					} else if (dataset.adapter() == MessageDataAdapter.type()) {
						Vector invocations = ((JMessage)object).invocationsIn(slice);
						if (invocations.size() == 0)
							// A method without invocations in the slice leaves
							// the whole set unpruned.
							return dataset;

						minChildren = ((StdInvocation)invocations.elementAt(0)).numberOfChildren();
						maxChildren = minChildren;
						for (int j = 1; j < invocations.size(); j++) {
							int childCount =
							    ((StdInvocation)invocations.elementAt(j)).
							     numberOfChildren();
							if (childCount < minChildren)
								minChildren = childCount;
							if (childCount < maxChildren)
								maxChildren = childCount;
						}
					} else if (dataset.adapter() == ThreadDataAdapter.type()) {
						// Threads and objects take the bounds themselves, so they always pass the
						// test below.
						minChildren = min;
						maxChildren = max;
					} else if (dataset.adapter() == ObjectDataAdapter.type()) {
						minChildren = min;
						maxChildren = max;
					} else /* Should be JInvocation.*/ {
						minChildren = maxChildren =
							((StdInvocation)object).numberOfChildren();
					}

					if (minChildren >= min &&
						(max == -1 || maxChildren <= max))
						newPrunedVector.addElement(object);
				}

				return new DataSet(dataset.adapter(), newPrunedVector);
			}

			// Keeps rows with a positive time on stack in the base slice. Rows of any unlisted
			// adapter are treated as invocations and always kept.
			DataSet pruneNonzeros(DataSet dataset) {
				Vector newPrunedVector = new Vector();

				for (int i = 0; i < dataset.getRowCount(); i++) {
					Data object = dataset.getObject(i);
					long timeOnStack;
					if (dataset.adapter() == ClassDataAdapter.type())
						timeOnStack =
						    ((JClass)object).timeOnStack(workspace.base());
					else if (dataset.adapter() == MessageDataAdapter.type())
						timeOnStack =
						    ((JMessage)object).timeOnStack(workspace.base());
					else if (dataset.adapter() == ThreadDataAdapter.type())
						timeOnStack =
						    ((JThread)object).timeOnStack(workspace.base());
					else if (dataset.adapter() == ObjectDataAdapter.type())
						timeOnStack =
						    ((JObject)object).timeOnStack(workspace.base());
					else /* Should be JInvocation.*/ {
						timeOnStack = 1;
					}

					if (timeOnStack > 0)
						newPrunedVector.addElement(object);
				}

				return new DataSet(dataset.adapter(), newPrunedVector);
			}

			public void actionPerformed(ActionEvent e) {
				// Runs the search on its own thread so the event-dispatch thread is not held while
				// large sets are scanned.
				Thread searchThread = new Thread() {
							    public void run() {
									int result = popupViewOnSearchResult();

									// Only NONE_FOUND is reported here. The filter failures have
									// already shown their own message.
									if (result == NONE_FOUND) {
										String name = nameField.getText();
										int type = typesField.getSelectedIndex();

										JOptionPane.showMessageDialog(
													      null,
													      "Searched the currently known " +
													      plural(type) +
													      ", and couldn't find \"" +
													      name + "\"", "Search Failed",
													      JOptionPane.ERROR_MESSAGE);
									}
									// The dialog closes only on success, so after a failure the
									// user can change the name and search again.
									if (result == SOMETHING_FOUND)
										// Search was successful so close.
										dispose();
							}
						    };
				searchThread.start();
			}
		};


		// Pressing Enter in the name field runs the same search as the Search button.
		nameField.addActionListener(myActionListener);
		okButton.addActionListener(myActionListener);
		cancelButton.addActionListener(
					       new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		Box totalBox = Box.createVerticalBox();
		totalBox.add(searchPanel);
		totalBox.add(buttonPanel);

		getContentPane().add(totalBox);

		// Sizes the dialog to its contents before it is shown.
		pack();
	}

	/**
	 *  Builds a "Search by name" menu item that opens a search dialog.
	 *
	 *@param  factory       factory used to create the menu item
	 *@param  workspace     workspace to search by name with.
	 *@param  menu          menu the item is added to
	 *@param  provider      Searchable object to set with the results.
	 */
	public static void buildMenu(MenuFactory factory,
				     final Workspace workspace,
				     Object menu,
				     final Searchable provider) {
		// Each click builds a fresh dialog for the captured workspace and provider. The item is
		// always enabled.
		Object item = factory.createMenuItem("Search by name");

		factory.add(menu, item);
		factory.addActionListener(item,
				  new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SearchDialog searchDialog =
				    new SearchDialog(workspace, provider);

				searchDialog.setVisible(true);
			}
		    });
		factory.setEnabled(item, true);
	}

	/**
	 * Looks up the plural form of a type string.
	 * 
	 * @param type code of String form of type string
	 * 
	 * @return plural version of type string (e.g. 'class' --> 'classes')
	 * 
	 */	
	String plural(int type) {
		
		// type must be one of the codes 0 to 6; anything else throws
		// ArrayIndexOutOfBoundsException.
		return _pluralTypes[type];
		
	}

	/**
	 * Searches for singular Class entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching classes.
	 */
	public static DataSet searchForSimilarClasses(Slice slice,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		DataAdapter adapter = ClassDataAdapter.type();
		DataSet searchable = new DataSet(adapter, JClass.all());
		return searchForSimilarClasses(slice, searchable, criteria, ignoreCase, mustBeExactMatch);
	}

	public static DataSet searchForSimilarClasses(Slice slice,
							  Searchable searchable,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		// A null searchable means every known class is searched. The fallback builds a non-null
		// set, so this branch is taken at most once. Returns null when the searchable does not
		// hold classes.
		if (searchable == null) {
			return searchForSimilarClasses(slice, criteria, ignoreCase, mustBeExactMatch);
		}

		if (searchable.dataset().adapter() == ClassDataAdapter.type()) {
			Vector resultVector = new Vector();

			// Add all similar classes to the result vector.
			for (int i = 0; i < searchable.dataset().getRowCount(); i++) {
				JClass clazz = (JClass)searchable.dataset().getObject(i);
				if (FuzzyStringCompare.fuzzyEquals(ignoreCase, mustBeExactMatch, clazz.name(), criteria)) {
					resultVector.addElement(clazz);
				}
			}

			DataAdapter adapter = ClassDataAdapter.type();
			return new DataSet(adapter, resultVector);
		} else {
			return null;
		}
	}

	/**
	 * Searches for singular Class entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria class object whose name contains the match string
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching classes.
	 */
	public static DataSet searchForSimilarClasses(Slice slice,
							  JClass criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		// Searches all classes by criteria's name; a null criteria throws NullPointerException.
		return searchForSimilarClasses(slice, criteria.name(), ignoreCase, mustBeExactMatch);
	}
	

	/**
	 * Searches for singular Invocations entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the invocations of the matching methods.
	 */
	public static DataSet searchForSimilarInvocations(Slice slice,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {				
		// Matches methods by name, then casts that method set to invocations over the slice.
		DataSet results = searchForSimilarMethods(slice, criteria, ignoreCase, mustBeExactMatch);
		return Cast.cast(results, slice, InvocationDataAdapter.type());
	}

	/**
	 * Searches for singular Invocations entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param searchable set of methods to search for the Invocations in
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the invocations of the matching methods.
	 */
	public static DataSet searchForSimilarInvocations(Slice slice,
							  Searchable searchable,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {				
		DataSet results = searchForSimilarMethods(slice, searchable, criteria, ignoreCase, mustBeExactMatch);
		return Cast.cast(results, slice, InvocationDataAdapter.type());
	}

	/**
	 * Searches for singular Methods entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching methods.
	 */
	public static DataSet searchForSimilarMethods(Slice slice,
	                                                 String criteria,
	                                                 boolean ignoreCase,
	                                                 boolean mustBeExactMatch) {
		DataAdapter adapter = MessageDataAdapter.type();
		DataSet searchable = new DataSet(adapter, JMessage.all());
		return searchForSimilarMethods(slice, searchable, criteria, ignoreCase, mustBeExactMatch);
	}

	public static DataSet searchForSimilarMethods(Slice slice,
	                                                 Searchable searchable,
	                                                 String criteria,
					                 boolean  ignoreCase,
				                         boolean mustBeExactMatch) {
		// A null searchable means every known method is searched. Returns null when the searchable
		// does not hold methods.
		if (searchable == null) {
			return searchForSimilarMethods(slice, criteria, ignoreCase, mustBeExactMatch);
		}

		if (searchable.dataset().adapter() == MessageDataAdapter.type()) {
			Vector resultVector = new Vector();

			// Try to determine class name if it was entered.
			String implementor = null;
			String alternateImplementor = null;
			String message = criteria;
			// Splits "Class.method" at the last dot. For example, "java.util.Vector.add" gives
			// implementor "java.util.Vector", alternate "java/util/Vector" and message "add".
			// "a/b/C.m" gives alternate "a.b.C", so either separator style can match. A null
			// criteria fails here.
			int period = criteria.lastIndexOf('.');
			if (period != -1) {
				implementor = criteria.substring(0, period);

				if (implementor.indexOf('.') != -1)
					alternateImplementor = implementor.replace('.', '/');
				else {
					alternateImplementor = implementor.replace('/', '.');
				}
				message = criteria.substring(period + 1);
			}

			// Find all the similar methods.
			for (int i = 0; i < searchable.dataset().getRowCount(); i++) {
				JMessage method = (JMessage)searchable.dataset().getObject(i);
				// Without a class part, every method is checked by name alone. The class name is
				// never matched exactly, whatever mustBeExactMatch says; only the method name
				// honours that flag.
				if (implementor == null ||
					(FuzzyStringCompare.fuzzyEquals(ignoreCase, false, method.implementor().name(), implementor) ||
					 FuzzyStringCompare.fuzzyEquals(ignoreCase, false, method.implementor().name(), alternateImplementor))) {
					if (FuzzyStringCompare.fuzzyEquals(ignoreCase, mustBeExactMatch, method.name(), message)) {
						resultVector.addElement(method);
					}
				}
			}
			DataAdapter adapter = MessageDataAdapter.type();
			return new DataSet(adapter, resultVector);
		} else {
			return null;
		}
	}

	/**
	 * Searches for singular Methods entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria method object whose name contains the match string
	 *@return the matching methods.
	 */
	public static DataSet searchForSimilarMethods(Slice slice,
							  JMessage criteria) {
		// Defaults to case-sensitive, non-exact matching.
		return searchForSimilarMethods(slice, criteria, false, false);
	}
	
	/**
	 * Searches for singular Methods entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria method object whose name contains the match string
	 *@param ignoreCase flag to ignore case in string match if true
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching methods.
	 */
	public static DataSet searchForSimilarMethods(Slice slice,
							  JMessage criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		return searchForSimilarMethods(slice, criteria.name(), ignoreCase, mustBeExactMatch);
	}	

	/**
	 * Searches for singular Object entities similar in type to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria search string to match against
	 *@param objectIsArray flag to match only Object entities that are array entities if true, match all objects if false
	 *@param ignoreCase flag to ignore case in string match
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching objects.
	 */
	public static DataSet searchForSimilarObjects(Slice slice,
							  String criteria,
							  boolean objectIsArray,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		DataAdapter adapter = ObjectDataAdapter.type();
		DataSet searchable = new DataSet(adapter, JObject.all());
		return searchForSimilarObjects(slice, searchable, criteria, objectIsArray, ignoreCase, mustBeExactMatch);
	}

	/**
	 * Searches for singular Object entities similar in type to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param searchable searchable collection of objects
	 *@param criteria search string to match against
	 *@param objectIsArray flag to match only Object entities that are array entities if true, match all objects if false
	 *@param ignoreCase flag to ignore case in string match
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching objects, or null if the searchable does not hold objects.
	 */
	public static DataSet searchForSimilarObjects(Slice slice,
							  Searchable searchable,
							  String criteria,
							  boolean objectIsArray,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		// A null searchable means every known object is searched. Returns null when the searchable
		// does not hold objects.
		if (searchable == null) {
			return searchForSimilarObjects(slice, criteria, objectIsArray, ignoreCase, mustBeExactMatch);
		}

		if (searchable.dataset().adapter() == ObjectDataAdapter.type()) {
			Vector resultVector = new Vector();

			// Add all similar objects to the result vector.
			for (int i = 0; i < searchable.dataset().getRowCount(); i++) {
				JObject object = (JObject)searchable.dataset().getObject(i);
				// With objectIsArray false every object is a candidate. Matching is on the name of
				// the object's class.
				if (!objectIsArray || object.isArrayObject()) {
					if (FuzzyStringCompare.fuzzyEquals(ignoreCase, mustBeExactMatch, object.instanceOf().name(), criteria)) {
						resultVector.addElement(object);
					}
				}
			}

			DataAdapter adapter = ObjectDataAdapter.type();
			return new DataSet(adapter, resultVector);
		} else {
			return null;
		}
	}

	/**
	 * Searches for singular Threads entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching threads.
	 */
	public static DataSet searchForSimilarThreads(Slice slice,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		DataAdapter adapter = ThreadDataAdapter.type();
		DataSet searchable = new DataSet(adapter, JThread.all());
		return searchForSimilarThreads(slice, searchable, criteria, ignoreCase, mustBeExactMatch);
	}

	/**
	 * Searches for singular Threads entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param searchable  searchable collection of threads
	 *@param criteria search string to match against
	 *@param ignoreCase flag to ignore case in string match
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching threads, or null if the searchable does not hold threads.
	 */
	public static DataSet searchForSimilarThreads(Slice slice,
							  Searchable searchable,
							  String criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		// A null searchable means every known thread is searched. Returns null when the searchable
		// does not hold threads.
		if (searchable == null) {
			return searchForSimilarThreads(slice, criteria, ignoreCase, mustBeExactMatch);
		}

		if (searchable.dataset().adapter() == ThreadDataAdapter.type()) {
			Vector resultVector = new Vector();

			// Add all similar threads to the result vector.
			for (int i = 0; i < searchable.dataset().getRowCount(); i++) {
				JThread thread = (JThread)searchable.dataset().getObject(i);
				// Matches on the thread's name.
				if (FuzzyStringCompare.fuzzyEquals(ignoreCase, mustBeExactMatch, thread.getName(), criteria)) {
					resultVector.addElement(thread);
				}
			}

			DataAdapter adapter = ThreadDataAdapter.type();
			return new DataSet(adapter, resultVector);
		} else {
			return null;
		}
	}

	/**
	 * Searches for singular Threads entities similar in name to (containing)
	 * the given String.
	 *
	 *@param slice slice to search
	 *@param criteria thread object whose name contains the match string
	 *@param ignoreCase flag to ignore case in string match
	 *@param mustBeExactMatch flag to require exact string match if true
	 *@return the matching threads.
	 */
	public static DataSet searchForSimilarThreads(Slice slice,
							  JThread criteria,
							  boolean ignoreCase,
							  boolean mustBeExactMatch) {
		return searchForSimilarThreads(slice, criteria.getName(), ignoreCase, mustBeExactMatch);
	}
}
