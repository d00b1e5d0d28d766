/*
 * Lazily builds one shared configuration from the LeakbotConfig.properties resource on the system
 * class loader, then answers whether a leak root or a region was manually discounted. The
 * constructor reads the properties once. It loads a comma-separated list of leak-root class names
 * and a comma-separated list of region specs, which are parsed into DiscountedRegionConfig
 * entries. It also loads three integer thresholds, each of which keeps its default when absent or
 * unparsable. Class names from the file have '.' changed to '/' before they are stored. Any
 * exception while reading is printed to standard error, and whatever was loaded before it stays in
 * effect.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;
import com.ibm.leakbot.regions.RegionKey;
import com.ibm.leakbot.regions.RegionView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Stores and responds to leakbot configuration settings.
 */
public class LeakbotConfig {

  // singleton LeakbotConfig
  private static LeakbotConfig _instance = null;

  public static final String FILE_NAME = "LeakbotConfig.properties";
  public static final String DISCOUNTED_LEAKROOTS_PROP = "com.ibm.leakbot.DiscountedLeakRoots";
  public static final String DISCOUNTED_REGIONS_PROP = "com.ibm.leakbot.DiscountedRegions";
  private static final String NUM_DUPLICATE_CLASS_ID_THRESHOLD_PROP = "com.ibm.leakbot.NumDupClassIdThresh";
  private static final String NUM_NEW_CLASSES_THRESHOLD_PROP = "com.ibm.leakbot.NumNewClassesThresh";
  private static final String NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD_PROP = "com.ibm.leakbot.NumSameObjIdDiffClassThresh";
  
  /**
   * These three are public and mutable. The constructor overwrites each default only when its
   * property is present and parses as an int, so a value such as "ten" leaves 10, 100 or 1000 in
   * place.
   */
  public int NUM_DUPLICATE_CLASS_ID_THRESHOLD = 10;  // threshold for number of duplicate class ids
  public int NUM_NEW_CLASSES_THRESHOLD = 100; // threshold for total number of new class ids
  public int NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD = 1000; // threshold for same object id with different class
  
  /**
   * Holds leak-root class names with '/' separators. They are matched against LBClass.name() by
   * exact string equality.
   */
  private HashSet _discountedLeakRoots = new HashSet();
  /**
   * Maps a DiscountedRegionConfig key to its entry. The key is the root, container and object
   * class names joined with no separator.
   */
  private Map _discountedRegions = new HashMap();

  private LeakbotConfig() {
    InputStream in = null;
    try {
      in = ClassLoader.getSystemClassLoader().getResourceAsStream(FILE_NAME);
      if (in != null) {
        new GenericLeakbotStatusEvent("Reading LeakBot configuration from file: " + FILE_NAME).deliver();
        Properties props = new Properties();
        props.load(in);
        loadDiscountedLeakRoots(props);
        loadDiscountedRegions(props);
        
        String numDupClassIdThresholdString = (String)props.get(NUM_DUPLICATE_CLASS_ID_THRESHOLD_PROP);
        if(numDupClassIdThresholdString!=null) {
        	try {
        		NUM_DUPLICATE_CLASS_ID_THRESHOLD = Integer.parseInt(numDupClassIdThresholdString);
        	} catch(NumberFormatException nfe) {
        		//bad config value
        	}
        }
        
        String numNewClassesThresholdString = (String)props.get(NUM_NEW_CLASSES_THRESHOLD_PROP);
        if(numNewClassesThresholdString!=null) {
        	try {
        		NUM_NEW_CLASSES_THRESHOLD = Integer.parseInt(numNewClassesThresholdString);
        	} catch(NumberFormatException nfe) {
        		//bad config value
        	}
        }
        
        String numSameObjDiffClassIdThresholdString = (String)props.get(NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD_PROP);
        if(numSameObjDiffClassIdThresholdString!=null) {
        	try {
        		NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD = Integer.parseInt(numSameObjDiffClassIdThresholdString);
        	} catch(NumberFormatException nfe) {
        		//bad config value
        	}
        }

      }
    }
    catch(Exception e) {
      // Catches any exception, including a malformed properties file. Settings parsed before the
      // failure are kept.
      System.err.println("Error while reading LeakBot configuration file: " + e.getMessage());
    }
    finally {
      // Closing runs in finally so the stream is released whether loading succeeded, failed or
      // threw.
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          // nothing more to do
        }
      }
    }
  }

  private void loadDiscountedLeakRoots(Properties props) {
    String discountedLeakRoots = (String)props.get(DISCOUNTED_LEAKROOTS_PROP);
    if (discountedLeakRoots == null) return;
    
    // Tokens are not trimmed. For example, "a.B, c.D" yields "a/B" and " c/D", and the second
    // keeps its leading space.
    StringTokenizer st = new StringTokenizer(discountedLeakRoots, ",");
    while (st.hasMoreTokens()) {
      String leakRoot = st.nextToken();
      leakRoot = leakRoot.replace('.', '/'); // internal representation uses "/" for package separators
      _discountedLeakRoots.add(leakRoot);
    }
  }

  private void loadDiscountedRegions(Properties props) {
    String discountedRegions = (String)props.get(DISCOUNTED_REGIONS_PROP);
    if (discountedRegions == null) return;

    // Each comma-separated spec is split again on whitespace inside DiscountedRegionConfig. A
    // later spec with the same key replaces an earlier one in the map.
    StringTokenizer st = new StringTokenizer(discountedRegions, ",");
    while (st.hasMoreTokens()) {
      String region = st.nextToken();
      DiscountedRegionConfig drc = new DiscountedRegionConfig(region);
      _discountedRegions.put(drc.key(), drc);
    }
  }

  /**
   * The first call constructs the instance, and that is when the properties file is read. Later
   * calls return the same object.
   */
  public static LeakbotConfig instance() {
    if (_instance == null) {
      _instance = new LeakbotConfig();
    }
    return _instance;
  }

  /**
   * Compares the root object's class name exactly against the configured names. Every match sends
   * a status event, not just the first.
   */
  public boolean checkIfLeakrootManuallyDiscounted(LBObject leakRoot) {
    if (_discountedLeakRoots.contains(leakRoot.instanceOf().name())) {
      // TODO: should probably have a different event
      new GenericLeakbotStatusEvent("Discounting leak root : " + leakRoot.instanceOf().name()).deliver();
      return true;
    }
    return false;
  }

  public boolean checkIfRegionManuallyDiscounted(RegionView regionView) {
    RegionKey key = regionView.key();
    Leakroot leakRoot = key.leakroot();
    OwnerProxy ownerProxy = key.ownerProxy();
    ChangeProxy changeProxy = key.changeProxy();

    // Builds the same concatenation as DiscountedRegionConfig.key(). For example, root a/Root,
    // owner a/Map and proxy a/Entry give "a/Roota/Mapa/Entry".
    String configKey = leakRoot.rootObject().instanceOf().name()
                     + ownerProxy.ownerType().name()
                     + changeProxy.proxyClass().name();
    DiscountedRegionConfig drc = (DiscountedRegionConfig)_discountedRegions.get(configKey);
    // Discounts only while the region's current change-proxy size is below the configured maximum.
    // For example, a maximum of 50 discounts size 49 but not size 50. A spec with a missing or
    // non-numeric count has maximum 0.
    if (drc != null && drc.leakObjMaxNum() > regionView.currentChangeProxySize()) {
      // The status message is sent only the first time this entry matches. Later matches still
      // return true, but silently.
      if (!drc.foundOnce()) {
        drc.setFound(true);
        new GenericLeakbotStatusEvent("Discounting region " + key.toString(new ObjectPrinter(true))).deliver();
      }
      return true;
    }
    return false;
  }

  // inner class used to hold discounted region. Note: not thread-safe
  private static class DiscountedRegionConfig {
    private String _leakRoot = "";
    private String _leakContainer = "";
    private String _leakObj = "";
    private int _leakObjMaxNum = 0;
    private boolean _foundOnce = false;

    /**
     * Splits one spec on whitespace into up to four fields: the leak-root, container and object
     * class names, then an integer maximum. For example, "a.Root a.Map a.Entry 50" gives a/Root,
     * a/Map, a/Entry and 50. Missing fields stay "" or 0, and tokens beyond the fourth are
     * ignored.
     */
    DiscountedRegionConfig(String region) {
      // replace all '.' with '/'
      StringTokenizer st = new StringTokenizer(region);
      if (st.hasMoreTokens()) {
        _leakRoot = st.nextToken();
        _leakRoot = _leakRoot.replace('.','/');
      }
      if (st.hasMoreTokens()) {
        _leakContainer = st.nextToken();
        _leakContainer = _leakContainer.replace('.', '/');
      }
      if (st.hasMoreTokens()) {
        _leakObj = st.nextToken();
        _leakObj = _leakObj.replace('.', '/');
      }
      if (st.hasMoreTokens()) {
        try {
          _leakObjMaxNum = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
          // config is invalid
          _leakObjMaxNum = 0;
        }
      }
    }

    void setFound(boolean foundOnce) {
      _foundOnce = foundOnce;
    }

    boolean foundOnce() {
      return _foundOnce;
    }

    String leakRoot() {
      return _leakRoot;
    }
    String leakContainer() {
      return _leakContainer;
    }
    String leakObj() {
      return _leakObj;
    }
    /**
     * Must join the fields in the same order as checkIfRegionManuallyDiscounted builds its lookup
     * string, or no region would ever match.
     */
    String key() {
      return _leakRoot + _leakContainer + _leakObj;
    }
    int leakObjMaxNum() {
      return _leakObjMaxNum;
    }
  }

}
