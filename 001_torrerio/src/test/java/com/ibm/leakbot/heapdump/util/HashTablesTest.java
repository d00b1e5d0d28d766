/*
 * Checks the open-addressing int tables against java.util collections used as oracles. Seeded
 * random puts and deletes over a fixed key pool drive each table through growth and removal, then
 * every pool key is looked up in both. The apply tests check that a visitor sees each live entry
 * once, at a distinct slot, and that IntHashSet.apply stops as soon as the visitor returns false.
 */
package com.ibm.leakbot.heapdump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/** The open-addressing int tables, checked against java.util collections. */
public class HashTablesTest {

  /** 600 random ints (and 0): consecutive keys would spread too evenly to collide. */
  static int[] pool(long seed) {
    // A fixed seed, so a failing run repeats exactly.
    Random r = new Random(seed);
    int[] keys = new int[600];
    // Index 0 is left at 0, so key 0 is always in the pool; any repeated random value is harmless
    // since the oracle sees the same operations.
    for (int i = 1; i < keys.length; i++) keys[i] = r.nextInt();
    return keys;
  }

  /** Random puts and deletes from a small pool, so probe runs collide, wrap and shrink. */
  @Test
  public void newIntIntHashMapMatchesAHashMapThroughGrowthAndDeletes() {
    NewIntIntHashMap map = new NewIntIntHashMap(0.7f, 2);
    Map<Integer, Integer> oracle = new HashMap<Integer, Integer>();
    int[] keys = pool(42);
    Random r = new Random(42);
    for (int i = 0; i < 20000; i++) {
      int key = keys[r.nextInt(keys.length)];
      // About one operation in three deletes, so entries are removed often enough to break probe
      // runs.
      if (r.nextInt(3) == 0) {
        map.delete(key);
        oracle.remove(key);
      } else {
        map.put(key, i);
        oracle.put(key, i);
      }
    }
    assertEquals(oracle.size(), map.size());
    for (int key : keys) {
      Integer want = oracle.get(key);
      // -1 safely means absent here, since every stored value is a loop index from 0 to 19999.
      assertEquals("key " + key, want == null ? -1 : want.intValue(), map.get(key, -1));
    }
  }

  @Test
  public void intHashSetMatchesAHashSetThroughGrowthDeletesAndClear() {
    IntHashSet set = new IntHashSet(0.8f, 2);
    Set<Integer> oracle = new HashSet<Integer>();
    int[] keys = pool(7);
    Random r = new Random(7);
    for (int i = 0; i < 20000; i++) {
      int e = keys[r.nextInt(keys.length)];
      if (r.nextInt(3) == 0) {
        set.delete(e);
        oracle.remove(e);
      } else {
        set.put(e);
        oracle.add(e);
      }
    }
    assertEquals(oracle.size(), set.size());
    for (int e : keys) {
      assertEquals("element " + e, oracle.contains(e), set.get(e));
    }
    set.clear();
    // After clear the set is empty, a former element is gone, and it accepts new elements again.
    assertEquals(0, set.cardnality());
    // The oracle still holds the former elements, so its first one is a known former member.
    assertFalse(set.get(oracle.iterator().next()));
    set.add(5);
    assertTrue(set.get(5));
  }

  @Test
  public void intHashSetApplyVisitsEachElementOnceAndStopsOnFalse() {
    IntHashSet set = new IntHashSet(0.8f, 2);
    IntHashSet other = new IntHashSet(0.8f, 2);
    for (int i = 0; i < 100; i++) {
      // Multiples of 7 from 0 to 693; other then gains 1, so it strictly contains set.
      set.put(i * 7);
      other.put(i * 7);
    }
    other.put(1);
    assertTrue(set.containedIn(other));
    assertFalse(other.containedIn(set));

    final Set<Integer> seen = new HashSet<Integer>();
    final Set<Integer> slots = new HashSet<Integer>();
    set.apply(new IntHashSet.Apply() {
      public boolean apply(int slot, int element) {
        assertTrue("twice: " + element, seen.add(element));
        slots.add(slot);
        return true;
      }
    });
    assertEquals(100, seen.size());
    assertEquals(100, slots.size());
    // The visitor returns true on calls 1 and 2 and false on call 3, so exactly three calls show
    // apply stopping there.
    final int[] calls = { 0 };
    set.apply(new IntHashSet.Apply() {
      public boolean apply(int slot, int element) {
        return ++calls[0] < 3;
      }
    });
    assertEquals(3, calls[0]);
  }

  /** DFS, IbmDfs and DefaultMatchSummaryImpl read Apply as (slot, key, value). */
  @Test
  public void intIntHashMapApplyPassesSlotKeyValueForEveryEntryAfterGrowth() {
    IntIntHashMap map = new IntIntHashMap(0.7f, 2);
    // A missing key returns the default passed in, here -9.
    assertEquals(-9, map.get(3, -9));
    for (int k = 1; k <= 300; k++) {
      map.put(k * 1000, k);
    }
    map.put(5000, 55); // overwrite, not a second entry
    final Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
    final Set<Integer> slots = new HashSet<Integer>();
    map.apply(new IntIntHashMap.Apply() {
      public boolean apply(int slot, int key, int value) {
        // Each entry must come at its own slot and each key only once.
        assertTrue(slots.add(slot));
        assertEquals(null, seen.put(key, value));
        return true;
      }
    });
    // 300 keys, not 301: the put on 5000 replaced its value.
    assertEquals(300, seen.size());
    assertEquals(Integer.valueOf(55), seen.get(5000));
    assertEquals(Integer.valueOf(300), seen.get(300000));
    assertEquals(7, map.get(7000, -1));
    assertEquals(-1, map.get(7001, -1));
  }

  @Test
  public void objectIntHashMapKeysByEqualsCountsAndGrows() {
    ObjectIntHashMap map = new ObjectIntHashMap(0.8f, 2);
    assertEquals(-1, map.get("absent", -1));
    for (int i = 0; i < 200; i++) {
      map.put("k" + i, i);
    }
    // A distinct String equal to "k5" raises k5 from 5 to 6, so keys match by equals; "new" is
    // absent and counts from zero, so two increments give 2.
    map.increment(new String("k5"));
    map.increment("new");
    map.increment("new");
    final Map<Object, Integer> seen = new HashMap<Object, Integer>();
    final Set<Integer> slots = new HashSet<Integer>();
    map.apply(new ObjectIntHashMap.Apply() {
      public void apply(int slot, Object key, int value) {
        assertTrue(slots.add(slot));
        seen.put(key, value);
      }
    });
    // 200 "k" keys plus "new".
    assertEquals(201, seen.size());
    assertEquals(Integer.valueOf(6), seen.get("k5"));
    assertEquals(Integer.valueOf(2), seen.get("new"));
    assertEquals(199, map.get("k199", -1));
  }
}
