/*
 * Presents a method (JMessage) as a row of numbered attribute columns through one shared instance
 * created when the class initializes. The plain getValueAt answers name, class, constructor,
 * access, return-type and leaf columns. The Slice overload answers base time, cumulative time and
 * call counts for a slice. buildMenu adds live-values menu entries when a live connection and a
 * selection both exist. Advanced features read at construction add one more viewable column.
 */
package torrerio.data;

import torrerio.entities.Access;
import torrerio.entities.JMessage;
import torrerio.main.Torrerio;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * This class specifies how to get interesting attribute data
 * from a JMessage object.
 */
public class MessageDataAdapter extends AbstractDataAdapter {

    /**
     * Column indices run from 0 to 18 with no gaps; _numAttributes must stay one past the largest.
     */
    public static final int THIS = 0;

    public static final int NAME = 1;

    public static final int SHORTNAME = 2;

    public static final int CLASS = 3;

    public static final int CLASSNAME = 4;

    public static final int SHORTCLASSNAME = 5;

    public static final int ISCONSTRUCTOR = 6;

    public static final int ISCLASSCONSTRUCTOR = 7;

    public static final int BASETIME = 8;

    public static final int ELAPSEDTIME = 9;

    public static final int NUMCALLS = 10;

    public static final int RETURN_FINALITY = 11;

    public static final int RETURN_DISTANCE = 12;

    public static final int ACCESS = 13;

    public static final int RETURN_TYPE = 14;

    public static final int SUPER = 15;

    public static final int SELF_MONITOR_CONTENTION = 16;
        
    public static final int SELF_MONITOR_CONTENTION_PER_INVOCATION = 17;

    public static final int IS_LEAF_METHOD = 18;

    private static final int _numAttributes = 19;

    /**
     * Created during class initialization through the private constructor, so the
     * advanced-features switch is read once and type() returns this instance.
     */
    protected static MessageDataAdapter _type = new MessageDataAdapter();

    private MessageDataAdapter() {
	super(_numAttributes, "torrerio.entities.JMessage", THIS);

        defineColumn(THIS,"method","torrerio.entities.JMessage");
        defineColumn(NAME,"method name","java.lang.String");
        defineColumn(SHORTNAME,"short method name","java.lang.String");
        defineColumn(CLASS,"class","torrerio.entities.JClass");
        defineColumn(CLASSNAME,"class name","java.lang.String");
        defineColumn(SHORTCLASSNAME,"short class name","java.lang.String");
        defineColumn(ISCONSTRUCTOR, "is constructor", "java.lang.Boolean");
        defineColumn(ISCLASSCONSTRUCTOR, "is class constructor", "java.lang.Boolean");
        // Of the columns defined with extra arguments, only BASETIME, ELAPSEDTIME and NUMCALLS are
        // answered, by the Slice overload; the others fall to the default null in both overloads.
        defineColumn(BASETIME,"base time", "java.lang.Long", null, true);
        defineColumn(ELAPSEDTIME,"cumulative time","java.lang.Long", null, true);
        defineColumn(NUMCALLS,"number of calls","java.lang.Integer", null, true);
        defineColumn(RETURN_FINALITY,"return value finality","java.lang.Double", null, true, true);
        defineColumn(RETURN_DISTANCE,"return value distance","java.lang.Double", null, true, true);
        defineColumn(ACCESS,"qualifiers","torrerio.entities.Access");
        defineColumn(RETURN_TYPE,"return type","java.lang.String");
        defineColumn(SUPER,"superclass","com.ibm.leakbot.entities.LBClass");
        defineColumn(SELF_MONITOR_CONTENTION,"monitor contention","java.lang.Long", null, true);
        defineColumn(SELF_MONITOR_CONTENTION_PER_INVOCATION,"monitor contention per invoke","java.lang.Long", null, true);
        defineColumn(IS_LEAF_METHOD, "is leaf method?", "torrerio.util.TrinaryLogic");


        // The base list holds 11 columns; with advanced features the copy below grows it to 12,
        // with IS_LEAF_METHOD last.
        _viewableAttributes = new int[] {
            CLASSNAME,
            SHORTCLASSNAME,
            ACCESS,
            RETURN_TYPE,
            NAME,
            SHORTNAME,
            ISCONSTRUCTOR,
            ISCLASSCONSTRUCTOR,
            BASETIME,
            ELAPSEDTIME,
            NUMCALLS
        };
        if(Torrerio.advancedFeaturesEnabled()) {
            int[] attributes = new int[_viewableAttributes.length+1];
            int a = 0;
            for(; a<_viewableAttributes.length; ++a) {
                attributes[a] = _viewableAttributes[a];
            }
            attributes[a++] = IS_LEAF_METHOD;
            _viewableAttributes = attributes;
        }

        _defaultAttributes = new int[] { CLASSNAME, NAME, ELAPSEDTIME };
    }

    /**
     * Wraps every JMessage from JMessage.all() in a DataSet tagged with this adapter's type.
     */
    public DataSet all() {
        return new DataSet(type(), JMessage.all());
    }

    public void buildMenu(MenuFactory factory, Workspace workspace, Object dataset) {

        // Menu entries are added only while the connection is live and something is selected;
        // otherwise the factory is left untouched.
        if(Torrerio.connectionIsLive()
           && !Torrerio.selectionModel().isEmpty()) {

            // The separator goes in first so the live-values entries appear after it in the same
            // dataset's menu.
            factory.addSeparator(dataset);

            Torrerio.getLiveConfiguration()
                .addLiveValuesMenuStuff(factory,
                                        dataset,
                                        Torrerio.selectionModel().numberOfSelections(),
                                        Torrerio.selectionModel().elements());
        }
    }

    public Object getValueAt(Data data, int column) {

        // The data must be a JMessage, or the cast throws ClassCastException.
        JMessage message = (JMessage) data;

        switch(column) {

	case THIS :
            return message;

        case IS_LEAF_METHOD :
            // Returned as it stands, matching the TrinaryLogic type declared for this column.
            return message.isLeaf();

	case NAME :
            // NAME uses the message's toString(), while SHORTNAME uses name().
            return message.toString();

        case SHORTNAME :
            return message.name();

	case CLASS :
            return message.implementor();

	case CLASSNAME :
            return message.implementor().name();

	case SHORTCLASSNAME :
            return message.implementor().shortName();

        case ISCONSTRUCTOR :
            return new Boolean(message.isConstructor());

        case ISCLASSCONSTRUCTOR:
            return new Boolean(message.isClassConstructor());

	case ACCESS :
            // A new Access object wrapping the message's access value is built on every call.
            return new Access(message.access());

        case RETURN_TYPE:
            return message.returnType();

        case SUPER :
            // Goes through the method's implementing class to its superclass.
            return message.implementor().superclass();

        default:
            return null;
        }
    }

    public Object getValueAt(Data data, int column, Slice slice) throws QueryEvaluationException {

        // Answers only the slice-dependent columns; cumulative time, call count and base time are
        // computed for the given slice and boxed.
        JMessage message = (JMessage) data;

        switch(column) {

        case ELAPSEDTIME:
            return new Long(message.timeOnStack(slice));

        case NUMCALLS:
            return new Integer(message.numCalls(slice));

        case BASETIME :
            return new Long(message.cpuTime(slice));

        default:
            return null;
        }
    }

    public String pluralName() {
        return "Methods";
    }

    public static MessageDataAdapter type() {
        return _type;
    }

    public String typeName() {
        return "Method";
    }
}
