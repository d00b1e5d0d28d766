package torrerio.entities;

import com.ibm.leakbot.ranking.LeakrootMetric;
import com.ibm.leakbot.ranking.ReducedLeakrootMetric;

import torrerio.main.Torrerio;

/**
 * Abstract base class for JObjects that have Leakroot ranks.
 */
public abstract class RankableJObject extends AbstractNonleafJObject {
  private static final byte MIN_RANK_AS_BYTE = 0;

  private static final byte MAX_RANK_AS_BYTE = 127;

  /**
   * The lowest step 2 rank that depreciation can reach.
   */
  private static final byte MIN_REDUCIBLE_RANK_AS_BYTE = 13;

  /**
   * Whether the leakroot reduction of all objects has been done.
   */
  private static boolean _leakrootReductionDone = false;

  public RankableJObject(int id) {
    super(id);
  }

  RankableJObject(int id, JClass jc, int size) {
    super(id, jc, size);
  }

  /**
   * Return the step 2 leakroot rank of this object, scaled from 0.0 to 1.0.
   * The rank is computed once and cached as a byte.
   */
  public float step2leakrootRank() {
    if (_step2leakrootRank == -1) {
      // -1 marks a rank that has not been computed. The rate is scaled to 0..127 and truncated: a
      // rate of 0.5 gives 63.
      _step2leakrootRank = (byte) (int) (LeakrootMetric.leakSharedInstance().rate(Torrerio.bot(), this) * 127.0);
    }
    // Dividing by 127 maps the stored byte back to a float: 127 gives 1.0 and 63 gives about
    // 0.496.
    return (_step2leakrootRank)/(float)127;
  }

  /**
   * Lowers this object's cached rank by 10, but not below MIN_REDUCIBLE_RANK_AS_BYTE.
   * Returns whether the rank changed.
   */
  public boolean depreciateRank() {
    byte old = _step2leakrootRank;
    // For example 20 becomes 10, is raised to 13, and returns true; 13 stays 13 and returns false.
    // An uncomputed -1 becomes 13 and is then treated as computed.
    _step2leakrootRank-=10;

    // Don't allow this object's rank to go lower than the Step2 rank reduction point.
    // A computed rank already below that point is kept as it was.
    if(_step2leakrootRank < MIN_REDUCIBLE_RANK_AS_BYTE) {
      _step2leakrootRank = (old >= MIN_RANK_AS_BYTE && old < MIN_REDUCIBLE_RANK_AS_BYTE)
          ? old : MIN_REDUCIBLE_RANK_AS_BYTE;
    }

    return _step2leakrootRank != old;
  }

  /**
   * Raises this object's cached rank by 10, but not above MAX_RANK_AS_BYTE.
   * Returns whether the rank changed.
   */
  public boolean appreciateRank() {
    byte old = _step2leakrootRank;
    // Byte arithmetic wraps: 120 + 10 gives -126, which the lower-bound test catches and sets to
    // 127. An uncomputed -1 becomes 9 and is then treated as computed.
    _step2leakrootRank+=10;

    // if you go over the max (including byte overflow), go to the max
    if (_step2leakrootRank > MAX_RANK_AS_BYTE || _step2leakrootRank < MIN_RANK_AS_BYTE) {
      _step2leakrootRank = MAX_RANK_AS_BYTE;
    }
    return _step2leakrootRank != old;
  }

  /**
   * Return whether the leakroot reduction of all objects has been done.
   */  
  boolean leakrootReductionDone() {
    return _leakrootReductionDone;
  }

  /**
   * Set the value indicating whether the leakroot reduction of all
   * objects has been done.
   */
  void leakrootReductionDone(boolean done) {
    _leakrootReductionDone = done;
  }

  /**
   * The flag is static, so the reduction over all objects runs at most once until some object
   * resets its cached properties.
   */
  void leakrootReduce() {
    if (!leakrootReductionDone()) {
      ReducedLeakrootMetric.reduce(JObject.allObjects());
      leakrootReductionDone(true);
    }
  }

  /**
   * Return the leakroot rank of this object, performing the leakroot
   * reduction of all objects first if it has not been done.
   */
  public float leakrootRank() { 
    leakrootReduce();
    return step23leakrootRank();
  }

  /**
   * Sets all cached leak properties of this object to their reset values.
   */
  public void resetCachedLeakProperties() {
    super.resetCachedLeakProperties();
    // Because the flag is shared, resetting any one object forces a full reduction on the next
    // leakrootRank call of any object.
    leakrootReductionDone(false);
    _step2leakrootRank = -1;
  }
}
