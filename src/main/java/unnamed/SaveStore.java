/*
 * Saves game options and per-slot progress to MIDP record stores and loads them back. Static Game
 * fields and the scoreboard's stage state are written with DataOutputStream and read with
 * DataInputStream. Each save deletes its store, creates it again and adds one record. Each load
 * reads the record with the highest ID issued, which after a save is that single record. A load
 * must read fields in exactly the order and types its save writes, including array lengths taken
 * from the live objects on both sides. All four public methods share the one static store handle
 * and set it to null after each close.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static RMS persistence helper. Stores the options in the "FL_Options" store
 * and each save slot in a store named by the slot prefix plus the slot number.
 * The read and write order of every record must match.
 */
public final class SaveStore {
    /** Store handle used by both the options and the slot paths. */
    private static RecordStore store = null;

    /** Record-store name for the options. */
    private static String optionsStoreName = "FL_Options";

    /** Record-store name prefix; the actual store is prefix + slot number. */
    private static String slotStorePrefix = "FL_RiverRush";

    /** Closes the current store handle if one is held, ignoring close errors. */
    private static void closeStore() {
        // The guard lets this run after a path that already closed and cleared the handle, and
        // then it does nothing.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            // Cleared even when the close throws, so the next open does not see a stale handle.
            store = null;
        }
    }

    /**
     * Loads the options from the last record. If nothing could be read and the
     * options were never saved, a set of defaults is applied.
     */
    public static void loadOptions() {
        // Probe open whose handle is closed at once and whose errors are dropped; a missing store
        // fails again on the open below and is handled there.
        try {
            store = RecordStore.openRecordStore(optionsStoreName, false);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }

        try {
            store = RecordStore.openRecordStore(optionsStoreName, false);
            // Record IDs start at 1 and saveOptions leaves one record in a new store, so
            // getNextRecordID() returns 2 and record 1 is read. An empty store makes getRecord
            // fail into the RecordStoreException handler.
            byte[] record = store.getRecord(store.getNextRecordID() - 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            // Order and types must mirror saveOptions exactly. With n levels the record is 21
            // bytes of flags and ints, then n level bytes, 3 flag bytes and 24 bytes of doubles,
            // so 48 + n bytes in total.
            Game.optionsSaved = dis.readBoolean();
            Game.soundOn = dis.readBoolean();
            Game.volume = dis.readInt();
            Game.sfxOn = dis.readBoolean();
            Game.screenType = dis.readInt();
            Game.language = dis.readInt();
            Game.tiltEnabled = dis.readBoolean();
            Game.sensorEnabled = dis.readBoolean();
            Game.minimapEnabled = dis.readBoolean();
            Game.pendingSwitch = dis.readBoolean();
            Game.modelsDirty = dis.readBoolean();
            Game.vibrateEnabled = dis.readBoolean();

            int i;
            // The count comes from the live array length, so a record written with a different
            // levelsCleared length is misread from here on.
            for(i = 0; i < Game.levelsCleared.length; ++i) {
                Game.levelsCleared[i] = dis.readBoolean();
            }

            Game.introShown = dis.readBoolean();
            Game.optionsLoaded = dis.readBoolean();
            Game.debugKeys = dis.readBoolean();

            // Three doubles are handed to SensorReader by index 0, 1 and 2.
            for( i = 0; i < 3; ++i) {
                SensorReader.setValue(i, dis.readDouble());
            }

            dis.close();
            bais.close();
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException e) {
            // Fields read before the failure keep their new values. Defaults apply only while
            // optionsSaved is still false, as on a first run with no store.
            closeStore();
            if (!Game.optionsSaved) {
                Game.pendingSwitch = true;
                Game.modelsDirty = false;
                Game.sensorEnabled = false;
                Game.minimapEnabled = false;
                Game.vibrateEnabled = true;
                // Setting this stops a later failed load from applying the defaults again over the
                // current values.
                Game.optionsSaved = true;
            }

        } catch (IOException e) {
            // Same default path, taken for a truncated or unreadable record.
            closeStore();
            if (!Game.optionsSaved) {
                Game.pendingSwitch = true;
                Game.modelsDirty = false;
                Game.sensorEnabled = false;
                Game.minimapEnabled = false;
                Game.vibrateEnabled = true;
                Game.optionsSaved = true;
            }

        }
    }

    /** Replaces the options store with a record of the current options. */
    public static void saveOptions() {
        try {
            // Deleting first leaves only the record added below; the error when no store exists
            // yet is ignored.
            RecordStore.deleteRecordStore(optionsStoreName);
        } catch (RecordStoreException e) {
        }

        try {
            // If the store cannot be created, nothing is written and the previous options are
            // already deleted.
            store = RecordStore.openRecordStore(optionsStoreName, true);
        } catch (RecordStoreException e) {
            return;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Must match loadOptions field for field, including the loop counts.
            dos.writeBoolean(Game.optionsSaved);
            dos.writeBoolean(Game.soundOn);
            dos.writeInt(Game.volume);
            dos.writeBoolean(Game.sfxOn);
            dos.writeInt(Game.screenType);
            dos.writeInt(Game.language);
            dos.writeBoolean(Game.tiltEnabled);
            dos.writeBoolean(Game.sensorEnabled);
            dos.writeBoolean(Game.minimapEnabled);
            dos.writeBoolean(Game.pendingSwitch);
            dos.writeBoolean(Game.modelsDirty);
            dos.writeBoolean(Game.vibrateEnabled);

            int i;
            for(i = 0; i < Game.levelsCleared.length; ++i) {
                dos.writeBoolean(Game.levelsCleared[i]);
            }

            dos.writeBoolean(Game.introShown);
            dos.writeBoolean(Game.optionsLoaded);
            dos.writeBoolean(Game.debugKeys);

            for(i = 0; i < 3; ++i) {
                dos.writeDouble(SensorReader.getValue(i));
            }

            dos.close();
            baos.close();
            // In the new store this becomes record 1, the one loadOptions reads through
            // getNextRecordID() - 1.
            store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            store.closeRecordStore();
            store = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
            closeStore();
        }
    }

    /**
     * Loads a save slot into the battler state while keeping the current slot
     * number. Returns false if the slot could not be read.
     */
    public static boolean loadSlot(int slot) {
        try {
            // Store names are the prefix plus the slot number, so slot 2 opens "FL_RiverRush2".
            store = RecordStore.openRecordStore(slotStorePrefix + slot, false);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }

        try {
            store = RecordStore.openRecordStore(slotStorePrefix + slot, false);
            byte[] record = store.getRecord(store.getNextRecordID() - 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            Battler battler;
            // The current slot number is kept and put back at the end. The stored slot number is
            // still read to stay in step with the stream, but a successful load does not keep it.
            int oldSlot = (battler = Game.scoreboard).getSlot();
            battler.setSlot(dis.readInt());
            battler.setAttempts(dis.readInt());
            battler.setMisses(dis.readInt());
            battler.setSpecials(dis.readInt());
            battler.setLimit(dis.readInt());
            int[] personalBests = new int[4];

            int i;
            for(i = 0; i < 4; ++i) {
                personalBests[i] = dis.readInt();
            }

            battler.setValues(personalBests);
            StageController gridGen;
            gridGen = battler.getStage();
            // Reads the stage id that saveSlot writes from getSelectedRow().getStageId().
            gridGen.setSelectedRow(dis.readInt());
            gridGen.setMoney(dis.readInt());
            CarSpec shape;
            boolean[] gridFlags = (shape = gridGen.getActiveSpec()).equipped;

            for(i = 0; i < gridFlags.length; ++i) {
                // Only true flags call equip, and a false entry leaves the spec's current flag as
                // it is. The flag count comes from the live equipped array.
                if (dis.readBoolean()) {
                    shape.equip(i);
                }
            }

            LevelProgress cur;
            // Each of the four rows holds a locked flag, a best score and a progress value, in
            // that order.
            for(i = 0; i < 4; ++i) {
                (cur = gridGen.getRow(i)).setLocked(dis.readBoolean());
                // Per row the read order is locked flag, best score, progress, the same order
                // saveSlot writes.
                cur.setBestScore(dis.readInt());
                cur.setProgress(dis.readInt());
            }

            // Each cell starts with its state int. Kind 0 then holds four TrackNode ints and kind
            // 1 holds the RaceStandings fields and two int arrays. Any other kind has no more
            // data, matching saveSlot.
            Cell[] cells = gridGen.getCells();

            for(i = 0; i < cells.length; ++i) {
                Cell cell;
                (cell = cells[i]).setState(dis.readInt());
                switch(cell.getKind()) {
                    // Fields come in the order entry Y, entry X, exit X, exit Y, the same order as
                    // the getters in saveSlot.
                    case 0:
                        ((TrackNode)cell).setEntryY(dis.readInt());
                        ((TrackNode)cell).setEntryX(dis.readInt());
                        ((TrackNode)cell).setExitX(dis.readInt());
                        ((TrackNode)cell).setExitY(dis.readInt());
                        break;
                    case 1:
                        ((RaceStandings)cell).setIndex(dis.readInt());
                        ((RaceStandings)cell).setBonus(dis.readInt());
                        ((RaceStandings)cell).setDelay(dis.readInt());
                        ((RaceStandings)cell).setDone(dis.readBoolean());
                        // Array lengths come from the live object. Values are filled in place and
                        // then passed back through the setter.
                        int[] choiceScores = ((RaceStandings)cell).getPoints();

                        int k;
                        for(k = 0; k < choiceScores.length; ++k) {
                            choiceScores[k] = dis.readInt();
                        }

                        ((RaceStandings)cell).setPoints(choiceScores);
                        // The roll array follows the points array, matching the write order.
                        choiceScores = ((RaceStandings)cell).getRoll();

                        for(k = 0; k < choiceScores.length; ++k) {
                            choiceScores[k] = dis.readInt();
                        }

                        ((RaceStandings)cell).setRoll(choiceScores);
                }
            }

            // Puts back the slot number saved before reading.
            battler.setSlot(oldSlot);
            dis.close();
            bais.close();
            store.closeRecordStore();
            store = null;
            return true;
        } catch (RecordStoreException e) {
            closeStore();
            // A missing or empty store returns false. Fields read before the failure stay set.
            return false;
        } catch (IOException e) {
            closeStore();
            e.printStackTrace();
            return false;
        }
    }

    /** Replaces a save slot with a record of the current battler state (inverse of loadSlot). */
    public static void saveSlot(int slot) {
        try {
            // Deleting first means the store holds only the record added below; a missing store is
            // ignored.
            RecordStore.deleteRecordStore(slotStorePrefix + slot);
        } catch (RecordStoreException e) {
        }

        try {
            store = RecordStore.openRecordStore(slotStorePrefix + slot, true);
        } catch (RecordStoreException e) {
            // If creation fails, the slot is left deleted and nothing is written.
            return;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Battler battler = Game.scoreboard;
            // Order mirrors loadSlot. The fixed part is 80 bytes: nine ints, two ints for row and
            // money, and four rows of 9 bytes. One byte per equipped flag and the cell data
            // follow.
            dos.writeInt(battler.getSlot());
            dos.writeInt(battler.getAttempts());
            dos.writeInt(battler.getMisses());
            dos.writeInt(battler.getSpecials());
            dos.writeInt(battler.getLimit());

            int i;
            for(i = 0; i < 4; ++i) {
                dos.writeInt(battler.getValue(i));
            }

            StageController shape = battler.getStage();
            // The row is saved as its stage id, which loadSlot passes to setSelectedRow.
            dos.writeInt(shape.getSelectedRow().getStageId());
            dos.writeInt(shape.getMoney());
            CarSpec gridGen;
            boolean[] shapeFlags = (gridGen = shape.getActiveSpec()).equipped;

            for(i = 0; i < shapeFlags.length; ++i) {
                dos.writeBoolean(shapeFlags[i]);
            }

            LevelProgress cur;
            for(i = 0; i < 4; ++i) {
                cur = shape.getRow(i);
                dos.writeBoolean(cur.isLocked());
                dos.writeInt(cur.getBestScore());
                dos.writeInt(cur.getProgress());
            }

            Cell[] cells = shape.getCells();

            for(i = 0; i < cells.length; ++i) {
                Cell cell;
                // State is written first in every branch, so loadSlot can read it before it
                // switches on the kind.
                switch((cell = cells[i]).getKind()) {
                    case 0:
                        dos.writeInt(cell.getState());
                        // A kind-0 cell takes 20 bytes: the state and these four ints.
                        dos.writeInt(((TrackNode)cell).getEntryY());
                        dos.writeInt(((TrackNode)cell).getEntryX());
                        dos.writeInt(((TrackNode)cell).getExitX());
                        dos.writeInt(((TrackNode)cell).getExitY());
                        break;
                    case 1:
                        dos.writeInt(cell.getState());
                        dos.writeInt(((RaceStandings)cell).getIndex());
                        dos.writeInt(((RaceStandings)cell).getBonus());
                        dos.writeInt(((RaceStandings)cell).getDelay());
                        // A kind-1 cell takes 17 bytes of fields plus 4 bytes per element of the
                        // points and roll arrays.
                        dos.writeBoolean(((RaceStandings)cell).isDone());
                        int[] choiceScores = ((RaceStandings)cell).getPoints();

                        int k;
                        for(k = 0; k < choiceScores.length; ++k) {
                            dos.writeInt(choiceScores[k]);
                        }

                        choiceScores = ((RaceStandings)cell).getRoll();

                        for(k = 0; k < choiceScores.length; ++k) {
                            dos.writeInt(choiceScores[k]);
                        }
                        break;
                    default:
                        // Cells of any other kind store only their 4-byte state.
                        dos.writeInt(cell.getState());
                }
            }

            dos.close();
            baos.close();
            // Becomes record 1 of the new store, the one loadSlot reads.
            store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            store.closeRecordStore();
            store = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
            closeStore();
        }
    }
}
