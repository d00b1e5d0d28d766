/*
 * Rates a container by walking the objects it uniquely owns, dead ones included, and gathering
 * ownership statistics that a subclass's combine turns into a score. expensiveRate creates a
 * MetricsFromOwnershipHandler for the container and passes it to the uniquely-owned traversal,
 * which calls handle for each owned object. It then reads the totals back through the
 * MetricSummary interface. The handler's counters are mutable state filled during that traversal,
 * so the getters and the cached class counts are meaningful only after it finishes.
 * Elided-ownership totals carried by the owner are added when the handler is constructed.
 */
package com.ibm.leakbot.ranking;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBArrayClass;
import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.graph.DominatorsHelper;
import com.ibm.leakbot.graph.ReachabilityLite;
import com.ibm.leakbot.transformations.UniquelyOwnedByTransformation;

import java.util.BitSet;

public abstract class AbstractMetricsBasedContainerMetric
  extends AbstractContainerMetric
{
  /**
   * Returns 0.0 for a container that owns nothing when ignoreEmpties() says so; otherwise the
   * subclass's combine decides the rate. numOwned already includes the owner's elided object
   * count, so a container whose owned objects were all elided is not treated as empty.
   */
  double expensiveRate(Leakbot pBot,
                       LBObject pContainer)
  {
    MetricsFromOwnershipHandler metrics = createMetricsHandler(pBot,pContainer);

    // Must run before numOwned is checked or combine is called, because the handler's counters are
    // filled only as the traversal calls handle for each owned object.
    getOwnedObjects(pBot,pContainer,metrics);

    if (metrics.numOwned()==0 && ignoreEmpties())
    { return 0.0;
    }

    double rate = combine(pBot,pContainer,metrics);

    return rate; // we don't gate all together. gate each metric
  }

  abstract double combine(Leakbot pBot,LBObject pContainer,MetricSummary pMetrics);

  /**
   * The filter adds an elided summary only for the owner itself and never subtracts one, so the
   * elided counts of objects visited later leave the totals unchanged.
   */
  MetricsFromOwnershipHandler createMetricsHandler(Leakbot pBot,LBObject pOwner)
  { return new MetricsFromOwnershipHandler(pBot,pOwner,new ElidedObjectsFilter() { public boolean includeElidedObjects(LBObject p) { return p == pOwner; } public boolean excludeElidedObjects(LBObject p) { return false; } }); }

  void getOwnedObjects(Leakbot pBot,LBObjectSet pOwner,LBObjectHandler pHandler)
  { UniquelyOwnedByTransformation.sharedInstance().uniquelyOwnedByIncludingDead(pBot,pOwner,pHandler);
  }

  /**
   * Accumulates statistics one owned object at a time; counters and the two cached class counts
   * are never reset, so each container needs a fresh instance.
   */
  class MetricsFromOwnershipHandler
    implements LBObjectHandler, MetricSummary
  {
    final LBObject        _owner;
    /**
     * Class objects are never treated as new, so for them every newest-generation owned object
     * counts as newer than the owner.
     */
    final boolean         _ownerIsNew;
    final int             _ownerNumParents;
    long             _totalSizeOwned, _totalNewerSizeOwned, _arraySizeOwned = 0, _objectArraySizeOwned = 0,_olderObjectArraySizeOwned = 0;
    long             _numDifferentTypes = 0, _numDifferentTypesOnFringe = 0;
    long             _numOwned;
    long             _numOwnedOneHopAway = 0, _sizeOwnedOneHopAway = 0; 
    long             _numNewerThanMe; 
    long             _numApplicationNewerThanMe = 0;
    long             _numArraysOwned = 0;
    long             _numArrayNewerThanMe = 0;
    long             _numOnFringe = 0; 
    long             _numApplicationOwned = 0; 
    long             _numObjectArraysOwned = 0; 
    long             _numDanglingEntries = 0;
    long             _numNonDanglingEntries = 0;
    long             _numJDKRootsOwned = 0;
    /**
     * Number of owned objects that have at least one referent not dominated by the owner through
     * that object.
     */
    long             _notownedPeriphery = 0;
    long             _numArrayOnFringe = 0;
    long             _numOwnedNotStrong = 0;
    long             _numOwnedNotLive = 0;
    /**
     * -1 marks a count as not yet computed; once computed it is cached and not refreshed by later
     * handle calls.
     */
    int              _classIntersection = -1;
    int              _classNonIntersection = -1;
    final BitSet     _classes = new BitSet(), _fringeclasses = new BitSet(), _notNewerClasses = new BitSet(), _newerClasses = new BitSet();
    final ReachabilityLite _reachers;
    final ElidedObjectsFilter _elidedFilter;
    public MetricsFromOwnershipHandler(Leakbot pBot,LBObject pOwner,ElidedObjectsFilter pFilter)
    { _reachers = pBot.graphAnalyses().getReachabilityLite();
      _owner = pOwner;
      _ownerIsNew = _owner.isClassObject() ? false : _owner.isFromNewestGeneration();
      _ownerNumParents = _owner.numReferands();
      _elidedFilter = pFilter;
      // Zeroing must precede handleElidedObjects, which adds the owner's elided summary onto these
      // same counters.
      _totalNewerSizeOwned = _totalSizeOwned = _numOwned = _numNewerThanMe = _numObjectArraysOwned =0;
      
      
// if trimming tons of data, we'll be checking each object we visit, and NEVER see these objects
// other objects have a list, but here we are going it on the owner, which
// also the ONLY one which will express all of these
      handleElidedObjects(pOwner);
    }

    /**
     * Adds an object's elided totals to the five matching counters when the filter includes it, or
     * subtracts them when the filter excludes it. Include is checked first, so an object that
     * matches both is only added.
     */
    void handleElidedObjects(LBObject pObject)
    { if (_elidedFilter.includeElidedObjects(pObject))
      { _totalNewerSizeOwned += pObject.getElidedOwnershipSummary().numElidedNewestBytesContained();
        _totalSizeOwned += pObject.getElidedOwnershipSummary().numElidedBytesContained();
        _numOwned += pObject.getElidedOwnershipSummary().numElidedObjectsContained();
        _numNewerThanMe += pObject.getElidedOwnershipSummary().numElidedNewestObjectsContained();
        _numObjectArraysOwned += pObject.getElidedOwnershipSummary().numElidedArraysOfObjectsContained();
        // Diagnostic output appears only when the owner's class name equals DEBUG.
        if (_owner.instanceOf().name().equals(DEBUG)){
          System.err.println("ELIDED: "+Integer.toHexString(_owner.jvmID())+" "+Integer.toHexString(pObject.jvmID())+" ("+_totalNewerSizeOwned+" "+pObject.getElidedOwnershipSummary().numElidedNewestBytesContained()+") ("+_totalSizeOwned+" "+pObject.getElidedOwnershipSummary().numElidedBytesContained()+") ("+_numOwned+" "+pObject.getElidedOwnershipSummary().numElidedObjectsContained()+") ("+_numNewerThanMe+" "+pObject.getElidedOwnershipSummary().numElidedNewestObjectsContained()+") ("+_numObjectArraysOwned+" "+pObject.getElidedOwnershipSummary().numElidedArraysOfObjectsContained()+")");
            
        }        
      } else if (_elidedFilter.excludeElidedObjects(pObject))
      { _totalNewerSizeOwned -= pObject.getElidedOwnershipSummary().numElidedNewestBytesContained();
        _totalSizeOwned -= pObject.getElidedOwnershipSummary().numElidedBytesContained();
        _numOwned -= pObject.getElidedOwnershipSummary().numElidedObjectsContained();
        _numNewerThanMe -= pObject.getElidedOwnershipSummary().numElidedNewestObjectsContained();
        _numObjectArraysOwned -= pObject.getElidedOwnershipSummary().numElidedArraysOfObjectsContained();
      }        
    }

    /**
     * Counts classes seen among newer fringe objects or among older ones but not both, the bits of
     * the symmetric difference; for example newer {1,3} and older {3,5} give {1,5}, so 2.
     */
    public int classNonIntersection()
    { if (_classNonIntersection == -1)
      { BitSet xor = (BitSet)_newerClasses.clone();
        xor.xor(_notNewerClasses);
        int count = 0;
        for (int i = 0; i < xor.length(); i++)
        { if (xor.get(i))
          { count++;
          }
        }
        _classNonIntersection = count;
      }
      return _classNonIntersection;
    }
    
    /**
     * Counts classes seen both among newer and older fringe objects; newer {1,3} and older {3,5}
     * give {3}, so 1.
     */
    public int classIntersection()
    { if (_classIntersection == -1)
      { BitSet and = (BitSet)_newerClasses.clone();
        and.and(_notNewerClasses);
        int count = 0;
        for (int i = 0; i < and.length(); i++)
        { if (and.get(i))
          { count++;
          }
        }
        _classIntersection = count;
      }
      return _classIntersection;
    }
    
    public boolean reachableFromReferenceRoots()
    { return _reachers.reachableFromReferenceRoots(_owner);
    }

    public boolean reachableFromJDKRoots()
    { return _reachers.reachableFromJDKRoots(_owner);
    }
    
    public long numOwned()
    { return _numOwned;
    }

    public long numOwned_Arrays()
    { return _numArraysOwned;
    }

    public long numOwned_Application()
    { return _numApplicationOwned;
    }

    public long numOwned_ObjectArrays()
    { return _numObjectArraysOwned;
    }

    public long numOwned_DifferentClasses()
    { return _numDifferentTypes;
    }

    public long numOwned_DifferentClassesOnFringe()
    { return _numDifferentTypesOnFringe;
    }
    
    public long sizeOwned()
    { return _totalSizeOwned;
    }

    public long sizeOwned_Newer()
    { return _totalNewerSizeOwned;
    }

    public long sizeOwned_Arrays()
    { return _arraySizeOwned;
    }

    public long sizeOwned_ObjectArrays()
    { return _objectArraySizeOwned;
    }

    public long sizeOwned_OlderObjectArrays()
    { return _olderObjectArraySizeOwned;
    }

    public long numOwned_OneHopAway()
    { return _numOwnedOneHopAway;
    }

    public long sizeOwned_OneHopAway()
    { return _sizeOwnedOneHopAway;
    }

    public long numParents()
    { return _ownerNumParents;
    }

    public long numOwned_NewerThanMe()
    { return _numNewerThanMe;
    }

    public long numOwned_ApplicationNewerThanMe()
    { return _numApplicationNewerThanMe;
    }

    public long numOwned_ArrayNewerThanMe()
    { return _numArrayNewerThanMe;
    }

    public long numOwned_JDKRoots()
    { return _numJDKRootsOwned;
    }

    public long numNotOwned_OnPeriphery()
    { return _notownedPeriphery;
    }

    public long numOwned_OnFringe()
    { return _numOnFringe;
    }

    public long numOwned_ArraysOnFringe()
    { return _numArrayOnFringe;
    }

    public long numOwned_NotStrong()
    { return _numOwnedNotStrong;
    }

    public long numOwned_NotLive()
    { return _numOwnedNotLive;
    }
    
    /**
     * Each visited object adds to numOwned and sizeOwned, and its elided summary passes through
     * the filter. A dead or collectable object that is not an array of objects stops there,
     * counted only in numOwned_NotLive, while all other objects go on to update the remaining
     * counters.
     */
    public boolean handle(LBObject p)
    { boolean appObject = p.isApplicationObject();
      int size = p.size();
      int refs = p.numRefs();
      LBClass clazz = p.instanceOf();
      int classID = clazz.id();
      boolean array = p.isArrayOfObjects();
      boolean fringe = p.isOnFringe();
      boolean newerObject = p.isFromNewestGeneration();
      handleElidedObjects(p);
      _totalSizeOwned += size;
      _numOwned++;
      
      // This check precedes all category counters, so the not-strong, array, fringe and class
      // counts cover only live objects plus dead object arrays.
      if (!p.isLive() || p.isCollectable())
      { if (!(p.isArrayOfObjects())) // hack to retain element count of (dead) object arrays
        { _numOwnedNotLive++;
          return false;
        }
      }
      
      if (clazz.isNotStrong())
      { _numOwnedNotStrong++;
      }

      // check for periphery/reachability. If any of its children are not dominated by us, we are on the periphery
      for (int i = 0; i < refs; i++)
      { LBObject ref = p.ref(i);
        if (ref != null && !DominatorsHelper.isDominatedBy(ref,_owner,p) )
        { _notownedPeriphery++;
          break;
        }
      }
      if (p.isOnStackRoot())
      { _numJDKRootsOwned++;
      }
      
      if (p.isArrayObject())
      { _numArraysOwned++;
        _arraySizeOwned += size;
        // Object arrays are also counted in the general array totals above; older ones, those not
        // in the newest generation, also add their size to a third total.
        if (!((LBArrayClass)clazz).isPrimitiveArray())
        { _numObjectArraysOwned++;
          _objectArraySizeOwned += size;
          if (!newerObject) _olderObjectArraySizeOwned += size;
        }
      }
      if (appObject) 
      { _numApplicationOwned++;
      }
      if (_owner.pointsTo(p))
      { _numOwnedOneHopAway++;
        _sizeOwnedOneHopAway += size;
      } 
      // Nothing counts as newer when the owner itself is in the newest generation. Among newer
      // objects, application objects and arrays are tallied separately, and an application array
      // counts only as application.
      if (newerObject && !_ownerIsNew)
      { _numNewerThanMe++;
        _totalNewerSizeOwned += size;
        if (appObject)
        { _numApplicationNewerThanMe++;
        } else
          if (p.isArrayObject()) _numArrayNewerThanMe++;
      }

      // Only objects other than arrays of objects, on the current or historic fringe, feed the two
      // class sets read by classIntersection and classNonIntersection; when the owner is new,
      // every such object lands in the older set.
      if (p.isOnHistoricFringe() || p.isOnFringe())
      { if (newerObject && !_ownerIsNew)
        { if (!array)
          { if (_owner.instanceOf().name().equals(DEBUG))
            { System.err.println("NEWY  "+p.instanceOf()+" "+p.jvmID());
            }
            _newerClasses.set(classID);
          }
        } else
        { if (!array)
          { if (_owner.instanceOf().name().equals(DEBUG))
            { System.err.println("OLDY  "+p.instanceOf()+" "+p.jvmID());
            }
            _notNewerClasses.set(classID);
          }
        }
      } 
      
      // Each class counts once in the distinct-on-fringe tally, with _fringeclasses as the seen
      // set; the same pattern over _classes counts the distinct classes below.
      if (fringe)
      { _numOnFringe++;
        if (!_fringeclasses.get(classID))
        { _numDifferentTypesOnFringe++;
          _fringeclasses.set(classID);
        }
        if (p.isArrayObject())
        { _numArrayOnFringe++;
        }
      }
      
      if (!array)
      { if (!_classes.get(classID)) 
        { _numDifferentTypes++;
          _classes.set(classID);
        }
      }

      return false;
    }
  }
}
