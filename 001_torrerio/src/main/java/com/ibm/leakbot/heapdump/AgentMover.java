/*
 * Rewrites a heap dump's objects file so that its ids reflect the object moves recorded in one or
 * more agent heap generations. allStages runs four passes in a fixed order. Statistics scans the
 * "-objects" file for the smallest and largest id, and AccumulateObjects marks the ids of its
 * object, array and class lines in a bit set spanning that range. AccumulateMoves then reads each
 * generation's binary move records into the shared moves map. Finally Move rewrites the objects
 * file into "-movedObjects", replacing ids through a lookup table built from that map. The passes
 * share state only through the outer instance's fields (minRef, maxRef, live, moves and the
 * counters), so each stage depends on the earlier ones having run.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.BinaryFileReader;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.NewIntIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.NumberFormat;

/**
 * Leakbot Agent Generation Multi Object file Mover.
 */
public class AgentMover
{
    /**
     * Formats counts with locale digit grouping in the summary messages written to standard error.
     */
    private static final NumberFormat nf = NumberFormat.getInstance();

    private static final NumberFormat pf = NumberFormat.getPercentInstance();

    /**
     * Buffer size of 64 KiB, used for the ASCII readers and the output writer created in
     * allStages.
     */
    private static final int bufferSize = 64 * 1024;

    /**
     * Counts every move line seen across all generations, including lines with too few fields;
     * allStages skips the Move pass while it is still zero.
     */
    private int moveCount = 0;

    /**
     * moveNew counts mappings added for a live old id; moveFound counts move lines whose new id
     * already had a mapping.
     */
    private int moveNew = 0;

    private int moveFound = 0;

    /**
     * These start at opposite extremes so that the first id read sets both bounds; if no ids are
     * read they stay reversed when passed to BitMarks.
     */
    private int minRef = Integer.MAX_VALUE;

    private int maxRef = Integer.MIN_VALUE;

    /**
     * Keyed by the id after a move, with the earlier id as its value; lookups pass -1 as the value
     * meaning "absent".
     */
    private final NewIntIntHashMap moves = new NewIntIntHashMap(0.8F, 20);

    /**
     * Allocated by the AccumulateObjects constructor from minRef and maxRef, so it stays null
     * until that pass is constructed.
     */
    private BitMarks live;

    /*******************************************************************************
     * Statistics Stage Specialization *
     *******************************************************************************/

    private class Statistics extends FileConverter
    {
        /**
         * First pass: every object, array, primitive array and class line widens the id range held
         * in minRef and maxRef, which AccumulateObjects needs to size its bit set.
         */
        private Parser parser = new Parser();

        private Statistics(FileReader reader)
        {
            super(reader);
        }

        private void obase(String line) throws Parser.ParserException
        {
            parser.parse(line);
            // Field 1 is the id, read as hexadecimal; unlike the later passes, this pass makes no
            // field-count check first.
            int id = parser.getHex(1);
            minRef = Math.min(minRef, id);
            maxRef = Math.max(maxRef, id);
        }

        protected void processObject(String line) throws Parser.ParserException
        {
            obase(line);
        }

        protected void processArray(String line) throws Parser.ParserException
        {
            obase(line);
        }

        protected void processPrimArray(String line) throws Parser.ParserException
        {
            obase(line);
        }

        protected void processClass(String line) throws Parser.ParserException
        {
            obase(line);
        }
    }

    /*******************************************************************************
     * _objects stage specialization *
     *******************************************************************************/

    private class AccumulateObjects extends FileConverter
    {
        private Parser parser = new Parser();

        private AccumulateObjects(FileReader reader)
        {
            super(reader);
            // The constructor, not the processing methods, allocates the shared bit set, so minRef
            // and maxRef must already hold the Statistics result when this pass is created.
            live = new BitMarks(minRef, maxRef);
        }

        private void base(String line) throws Parser.ParserException
        {
            parser.parse(line);
            // Lines with fewer than two fields carry no id and are skipped.
            if (parser.breakCount() >= 2)
            {
                int id = parser.getHex(1);
                live.mark(id);
            }
        }

        protected void processObject(String line) throws Exception
        {
            base(line);
        }

        protected void processArray(String line) throws Parser.ParserException
        {
            base(line);
        }

        protected void processPrimArray(String line) throws Parser.ParserException
        {
            base(line);
        }

        protected void processClass(String line) throws Parser.ParserException
        {
            base(line);
        }
    }

    /*******************************************************************************
     * objMoved stage specialization * O 2de6feb8 0000003f 2eefcc98 00000068 2eeff240 2de6feb8 00000000 * *
     *******************************************************************************/

    private class AccumulateMoves extends FileConverter
    {
        /**
         * Third pass, run once per heap generation over binary records, filling the shared moves
         * map and the move counters.
         */
        private Parser parser = new Parser();

        private AccumulateMoves(FileReader reader)
        {
            super(reader);
        }

        private void moveOld(int oid, int newId)
        {
            /*
             * When a live object moves, the existing mappings are inverted. If oid has no entry,
             * map[newId] -> oid is added. If it already has map[oid] -> id2, this becomes
             * map[newId] -> id2 and map[oid] is deleted. So 0 -> 1 -> 2 ends up as 2 -> 0.
             */
            if (live.marked(oid))
            {
                live.mark(newId);
                live.unmark(oid);
                int alreadyExists = moves.get(oid, -1);
                if (alreadyExists == -1)
                {
                    moves.put(newId, oid);
                    moveNew++;
                }
                else
                {
                    moves.put(newId, alreadyExists);
                    moves.delete(oid);
                    moveFound++;
                }
            }
        }

        /**
         * If newId is already a key, its stored value is kept and any entry keyed by oid is
         * removed; otherwise a mapping is added only when oid was marked live. For example, with
         * {200:100} stored, a move from 150 to 200 leaves 200 mapped to 100, deletes any entry for
         * 150 and counts one moveFound.
         */
        private void move(int oid, int newId)
        {
            // first we check to see if the new id already has an entry
            int alreadyExists = moves.get(newId, -1);

            // if it does then keep it and remove the entry of the old id.
            if (alreadyExists != -1)
            {
                // Re-putting the same value leaves the entry unchanged; only the delete below
                // alters the map.
                moves.put(newId, alreadyExists);
                moves.delete(oid);
                moveFound++;
            }
            // otherwise, if the old id is a marked live object, add the mapping entry.
            else if (live.marked(oid))
            {
                moves.put(newId, oid);
                moveNew++;
            }
        }

        protected void processMove(String line) throws Parser.ParserException
        {
            ++moveCount;
            parser.parse(line);
            if (parser.breakCount() >= 2)
            {
                // Both ids pass through RefConverter.convert before the map and the bit set see
                // them.
                int id1 = RefConverter.convert(parser.getHex(1));
                int newId = RefConverter.convert(parser.getHex(2));
                move(id1, newId);
            }

            // Progress is printed every million move lines, for instance at 1,000,000 and
            // 2,000,000.
            if (moveCount % 1000000 == 0)
            {
                System.out.println("moveCount: " + moveCount);
                System.out.println("moveNew: " + moveNew);
                System.out.println("moveFound: " + moveFound);
            }
        }

        protected void finish()
        {
            // The counters are outer fields, so each generation's summary shows totals accumulated
            // over all generations processed so far.
            System.err.println("Move Count: " + nf.format(moveCount));
            System.out.println("moveNew: " + moveNew);
            System.out.println("moveFound: " + moveFound);
        }
    }

    /*******************************************************************************
     * moved stage specialization *
     *******************************************************************************/

    private class Move extends FileConverter implements RootConstants
    {
        /**
         * Final pass: copies each line of the objects file to this writer, with object, class and
         * referenced ids replaced through moveMap. The writer is closed in finish.
         */
        private final BufferedWriter objects;

        private int movedObjectCount;

        private int movedReferenceCount;

        /**
         * Built in start as packed key/value longs plus a trailing sentinel, then consulted
         * through TableMap for each id.
         */
        private long[] moveMap;

        private final Parser parser = new Parser();

        public Move(FileReader reader, BufferedWriter objects)
        {
            super(reader);
            this.objects = objects;
        }

        private int moveOid(int oid)
        {
            // Returns the value paired with oid when TableMap finds an entry; otherwise the id
            // passes through unchanged.
            int at = TableMap.lookupIndex(moveMap, oid);
            if (at != -1)
            {
                int newId = IntPair.getValue(moveMap[at]);
                return newId;
            }
            else
            {
                return oid;
            }
        }

        /**
         * Object ids and references are counted separately; references include class ids, roots
         * and the ids in ref lists.
         */
        private int moveObject(int oid)
        {
            int newId = moveOid(oid);
            if (newId != oid)
            {
                ++movedObjectCount;
            }
            return newId;
        }

        private int moveReference(int ref)
        {
            int newRef = moveOid(ref);
            if (newRef != ref)
            {
                ++movedReferenceCount;
            }
            return newRef;
        }

        protected void start() throws Exception
        {
            // The base start runs first; the table is then filled from the map, which
            // AccumulateMoves must already have completed.
            super.start();
            // One extra slot beyond the map's entries holds the sentinel.
            moveMap = new long[moves.size() + 1];
            moves.apply(new NewIntIntHashMap.Apply()
            {
                // Starts at zero and advances once per entry, so the entries fill slots 0 to
                // size-1 and leave the last slot for the sentinel.
                int index;

                public boolean apply(int entry, int key, int value)
                {
                    moveMap[index] = IntPair.makeKeyValue(key, value);
                    ++index;
                    return true;
                }
            });
            moveMap[moveMap.length - 1] = DFS.EMPTY; // sentinel: Integer.MAX_VALUE in both halves
            // Done after the sentinel is written, so the sentinel takes part in the rearrangement
            // too.
            TableMap.swapAll(moveMap);
        }

        protected void processObject(String line) throws Exception
        {
            parser.parse(line);
            // Object lines need more than three fields: the id, field 2 and a class id.
            if (parser.breakCount() > 3)
            {
                int id = parser.getHex(1);
                // The decimal value is discarded; the output copies field 2's original text
                // through getString(2).
                parser.getDecimal(2);
                int clazz = parser.getHex(3);

                int newId = moveObject(id);
                int newReferenceId = moveReference(clazz);

                // Ids are written back in hexadecimal after RefConverter.unconvert, giving "O <new
                // id> <field 2> <new class id>".
                objects.write("O " + Integer.toHexString(RefConverter.unconvert(newId)) + " "
                        + parser.getString(2) + " " + Integer.toHexString(RefConverter.unconvert(newReferenceId)));
                objects.newLine();
            }
        }

        protected void processPrimArray(String line) throws Exception
        {
            parser.parse(line);
            if (parser.breakCount() > 3)
            {
                int id = parser.getHex(1);
                parser.getDecimal(2);

                int newId = moveObject(id);

                // Field 3 of a primitive array line is copied as is and is not treated as an id.
                objects.write("P " + Integer.toHexString(RefConverter.unconvert(newId)) + " "
                        + parser.getString(2) + " " + parser.getString(3));
                objects.newLine();
            }
        }

        protected void processArray(String line) throws Exception
        {
            parser.parse(line);
            if (parser.breakCount() > 3)
            {
                int id = parser.getHex(1);
                int clazz = parser.getHex(3);
                parser.getDecimal(2);

                int newId = moveObject(id);
                int newReferenceId = moveReference(clazz);

                objects.write("A " + Integer.toHexString(RefConverter.unconvert(newId)) + " "
                        + parser.getString(2) + " " + Integer.toHexString(RefConverter.unconvert(newReferenceId)));
                objects.newLine();
            }
        }

        protected void processClass(String line) throws Exception
        {
            parser.parse(line);
            // Class lines need only an id and one further field, which is copied unchanged.
            if (parser.breakCount() > 2)
            {
                int id = parser.getHex(1);
                parser.getString(2);

                int newId = moveObject(id);
                objects.write("C " + Integer.toHexString(RefConverter.unconvert(newId)) + " "
                        + parser.getString(2));
                objects.newLine();
            }
        }

        protected void processRoot(String line) throws Exception
        {
            // Root lines keep their tag from field 0 and everything from field 2 on through
            // rest(2); only field 1 is moved.
            parser.parse(line);
            if (parser.breakCount() > 1)
            {
                int id = parser.getHex(1);
                int newRef = moveReference(id);

                objects.write(parser.getString(0) + " " + Integer.toHexString(RefConverter.unconvert(newRef))
                        + " " + parser.rest(2));
                objects.newLine();
            }
        }

        protected void processRef(String line) throws Exception
        {
            parser.parse(line);
            int breakCount = parser.breakCount();
            // Lines with only a tag and no from-id are dropped from the output.
            if (breakCount < 2) return;

            int fromId = parser.getHex(1);
            int newRef = moveReference(fromId);

            objects.write(parser.getString(0) + " " + Integer.toHexString(RefConverter.unconvert(newRef)));
            // Every field after the from-id is a referenced id that is looked up separately, so a
            // line "R a b c" makes three lookups.
            for (int i = 2; i < breakCount; ++i)
            {
                int ref = parser.getHex(i);

                int newSubRef = moveReference(ref);

                objects.write(" " + Integer.toHexString(RefConverter.unconvert(newSubRef)));
            }
            objects.newLine();
        }

        protected void finish() throws Exception
        {
            System.err.println("Moved objects: " + nf.format(movedObjectCount));
            System.err.println("Moved references: " + nf.format(movedReferenceCount));
            // Closing the writer flushes the buffered output before the base finish runs.
            objects.close();
            super.finish();
        }
    }

    /*
     * Collects the object moves of the given heap generations and writes the moved objects file.
     */
    public void allStages(String objects, String agentMap, int[] gens) throws Exception
    {
        // Statistics must run before AccumulateObjects, because that constructor reads minRef and
        // maxRef.
        System.err.println("Statistics...");
        FileReader reader1 = new AsciiFileReader(objects + "-objects", bufferSize);
        new Statistics(reader1).doit();

        System.err.println("Accumulate Objects...");
        FileReader reader2 = new AsciiFileReader(objects + "-objects", bufferSize);
        new AccumulateObjects(reader2).doit();

        System.err.println("Accumulate Moves...");
        // Each generation opens the agent map through its own BinaryFileReader; moves accumulate
        // in the shared map in array order.
        for (int i = 0; i < gens.length; i++)
        {
            FileReader reader3 = new BinaryFileReader(gens[i]);
            reader3.open(agentMap);
            System.err.println("Accumulate...from heap generation " + gens[i]);
            new AccumulateMoves(reader3).doit();
        }

        // When no move lines were read, no "-movedObjects" file is created.
        if (moveCount == 0)
        {
            System.err.println("No moves to process");
            return;
        }

        System.err.println("Move...");
        FileReader reader4 = new AsciiFileReader(objects + "-objects", bufferSize);
        BufferedWriter writer = new BufferedWriter(new FileWriter(objects + "-movedObjects"), bufferSize);
        new Move(reader4, writer).doit();
    }

    public static void main(String[] args)
    {
        long startTime = System.currentTimeMillis();
        System.err.println("\n*** Leakbot Object Move Handler");

        try
        {
            String usage = "Usage: mover <file-root> <agentDump> n0 [n1 n2 ...]";
            String fileRoot = null;
            String agentDump = null;
            int[] gens = null;

            // args[0] is the file root, args[1] the agent dump, and the rest are decimal
            // generation numbers.
            if (args.length >= 1) fileRoot = args[0];
            if (args.length >= 2) agentDump = args[1];
            if (args.length >= 3)
            {
                gens = new int[args.length - 2];
                for (int i = 2; i < args.length; i++)
                {
                    gens[i - 2] = Integer.parseInt(args[i]);
                }
            }

            if (args.length < 3)
            {
                // Execution continues into allStages after the usage line is printed.
                System.err.println(usage);
            }

            AgentMover mover = new AgentMover();
            mover.allStages(fileRoot, agentDump, gens);
        }
        catch (FileNotFoundException fnf)
        {
            // A missing file exits with -1; any other exception prints its trace and exits with
            // -2.
            System.err.println(fnf.getMessage());
            System.exit(-1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.err.println(ex.getMessage());
            System.exit(-2);
        }

        long endTime = System.currentTimeMillis();
        System.err.println("Done - time: " + (endTime - startTime) + "ms");
    }
}
