/*
 * Persists game settings and per-slot board snapshots in MIDP record stores, reading and writing
 * Game's static fields through Data streams. Each save deletes its store, recreates it and adds
 * one record, and each load reads the record just below the next free ID, so a store holds a
 * single snapshot. The one static recordStore handle is shared by all four methods and reset to
 * null when an operation finishes. Field order in each load method must mirror its save method,
 * since the bytes carry no tags or lengths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {

	/**
	 * Shared by every load and save method; it is only valid between an open and the matching
	 * close.
	 */
	public static RecordStore recordStore = null;
	public static String optionsStoreName = "FL_Options";
	/**
	 * Slot store names are this prefix with the decimal slot number appended.
	 */
	public static String slotStorePrefix = "FL_RiverRush";

	/**
	 * Closes and forgets the shared handle, swallowing close errors so error paths can call it
	 * unconditionally.
	 */
	private static void closeStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
			recordStore = null;
		}
	}

	// Restores global player settings such as audio, language, and overall
	// progression state from a previous session.
	public static void loadOptions() {
		// The first open and close only probe the store; if it does not exist the exception is
		// ignored, the second open below fails too, and control reaches the default branch.
		try {
			recordStore = RecordStore.openRecordStore(optionsStoreName, false);
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
		try {
			recordStore = RecordStore.openRecordStore(optionsStoreName, false);
			// Because every save recreates the store and adds one record, that record has the ID
			// just below the next free ID; in a fresh store the first ID is 1, so getNextRecordID
			// returns 2 and record 1 is read.
			byte[] record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
			DataInputStream dataStream = new DataInputStream(byteStream);
			Game.hasNewRecord = dataStream.readBoolean();
			Game.soundOn = dataStream.readBoolean();
			Game.musicVolume = dataStream.readInt();
			// Each setting is applied as soon as it is read, so music volume, language and state
			// take effect before the rest of the record is parsed.
			Game.view.applyMusicVolume(Game.musicVolume);
			Game.musicOn = dataStream.readBoolean();
			Game.buttonL = dataStream.readInt();
			Game.texts.setLanguage(Game.buttonL);
			Game.state = dataStream.readShort();
			Game.setState(Game.state);
			Game.sfxOn = dataStream.readBoolean();
			Game.musicPlaying = dataStream.readBoolean();
			Game.raceStarted = dataStream.readBoolean();
			Game.pendingSwitch = dataStream.readBoolean();
			Game.menuOpen = dataStream.readBoolean();
			Game.raceFinished = dataStream.readBoolean();
			// The number of unlock flags read equals the current array length, so the array must
			// be the same size it was when saved.
			for (int i = 0; i < Game.trackUnlocked.length; i++) {
				Game.trackUnlocked[i] = dataStream.readBoolean();
			}
			Game.gameOver = dataStream.readBoolean();
			Game.paintNeeded = dataStream.readBoolean();
			Game.tick = dataStream.readInt();
			dataStream.close();
			byteStream.close();
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (RecordStoreException ex1) {
			closeStore();
			// Defaults for a missing or unreadable record are applied only while hasNewRecord is
			// false; if the first field was already read as true before the failure, the fields
			// read so far are kept.
			if (!Game.hasNewRecord) {
				Game.pendingSwitch = true;
				Game.musicPlaying = false;
				Game.raceStarted = false;
				Game.menuOpen = false;
				Game.raceFinished = true;
				Game.hasNewRecord = true;
			}
		} catch (IOException ex2) {
			closeStore();
			if (!Game.hasNewRecord) {
				Game.pendingSwitch = true;
				Game.musicPlaying = false;
				Game.raceStarted = false;
				Game.menuOpen = false;
				Game.raceFinished = true;
				Game.hasNewRecord = true;
			}
		}
	}

	// Saves global player settings such as audio, language, and overall
	// progression state for a future session.
	public static void saveOptions() {
		try {
			// Deleting first means the store is recreated empty, so the single added record is the
			// one loadOptions reads; a missing store just throws and is ignored.
			RecordStore.deleteRecordStore(optionsStoreName);
		} catch (RecordStoreException ex) {
		}
		try {
			recordStore = RecordStore.openRecordStore(optionsStoreName, true);
		} catch (RecordStoreException ex1) {
			// Without an open store nothing is written and the call returns silently.
			return;
		}
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(byteStream);
			// Written in the exact order loadOptions reads: boolean, boolean, int, boolean, int,
			// short, six booleans, the unlock flags, two booleans and an int.
			dataStream.writeBoolean(Game.hasNewRecord);
			dataStream.writeBoolean(Game.soundOn);
			dataStream.writeInt(Game.musicVolume);
			dataStream.writeBoolean(Game.musicOn);
			dataStream.writeInt(Game.buttonL);
			dataStream.writeShort(Game.state);
			dataStream.writeBoolean(Game.sfxOn);
			dataStream.writeBoolean(Game.musicPlaying);
			dataStream.writeBoolean(Game.raceStarted);
			dataStream.writeBoolean(Game.pendingSwitch);
			dataStream.writeBoolean(Game.menuOpen);
			dataStream.writeBoolean(Game.raceFinished);
			for (int i = 0; i < Game.trackUnlocked.length; i++) {
				dataStream.writeBoolean(Game.trackUnlocked[i]);
			}
			dataStream.writeBoolean(Game.gameOver);
			dataStream.writeBoolean(Game.paintNeeded);
			dataStream.writeInt(Game.tick);
			dataStream.close();
			byteStream.close();
			// The streams are closed before the bytes are taken so every buffered write is
			// included.
			recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (IOException ex2) {
			closeStore();
		} catch (RecordStoreException ex3) {
			closeStore();
		}
	}

	// Restores a saved world snapshot into the active simulation, rebuilding
	// unit states, board tiles, and per-tile gameplay data.
	public static boolean loadSlot(int slot) {
		try {
			recordStore = RecordStore.openRecordStore(slotStorePrefix + slot, false);
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
		try {
			recordStore = RecordStore.openRecordStore(slotStorePrefix + slot, false);
			byte[] record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
			DataInputStream dataStream = new DataInputStream(byteStream);
			PlayState playState = Game.vehicle;
			int previousSlot = playState.slot;
			// The saved slot is selected before anything else, so playState.track and the loadout
			// below are fetched after that selection; the slot current before the load is
			// reselected once the record has been read.
			playState.selectSlot(dataStream.readInt());
			playState.attempts = dataStream.readInt();
			playState.misses = dataStream.readInt();
			playState.perfects = dataStream.readInt();
			playState.bestDelay = dataStream.readInt();

			// Always four values, matching the four written by saveSlot.
			int[] values = new int[4];
			for (int i = 0; i < 4; ++i) {
				values[i] = dataStream.readInt();
			}
			playState.values = values;

			TurnManager track = playState.track;
			// saveSlot writes the active unit's stageId here, and it is read back as the index
			// into the unit array.
			track.activeUnit = dataStream.readInt();
			track.cooldown = dataStream.readInt();

			Loadout loadout = track.getActivePlayer();
			boolean[] equipped = loadout.equipped;
			for (int i = 0; i < equipped.length; ++i) {
				// Only true flags call equip; a false flag leaves that entry as it was before
				// loading.
				if (dataStream.readBoolean()) {
					loadout.equip(i);
				}
			}

			for (int i = 0; i < 4; ++i) {
				StageTracker unit = track.getUnit(i);
				unit.locked = dataStream.readBoolean();
				unit.lapCount = dataStream.readInt();
				unit.passed = dataStream.readInt();
			}

			// Tiles are read in array order with a common value field, then kind-specific data:
			// kind 0 reads four node links, kind 1 reads dice roll state and two arrays, and any
			// other kind carries only the value.
			Entity[] tiles = track.tiles;
			for (int i = 0; i < tiles.length; ++i) {
				Entity tile = tiles[i];
				tile.value = dataStream.readInt();

				switch (tile.kind) {
					case 0:
						((GraphNode) tile).linkB = dataStream.readInt();
						((GraphNode) tile).linkA = dataStream.readInt();
						((GraphNode) tile).linkC = dataStream.readInt();
						((GraphNode) tile).linkD = dataStream.readInt();
						break;
					case 1:
						((Dice) tile).frameIndex = dataStream.readInt();
						((Dice) tile).lastRoll = dataStream.readInt();
						((Dice) tile).rollCount = dataStream.readInt();
						((Dice) tile).finished = dataStream.readBoolean();

						// Array lengths come from the existing Dice object, so the tile must have
						// the sizes it had when saved; the filled array is then passed to
						// setTotals.
						int[] faceTotals = ((Dice) tile).faceTotals;
						for (int j = 0; j < faceTotals.length; ++j) {
							faceTotals[j] = dataStream.readInt();
						}
						((Dice) tile).setTotals(faceTotals);

						int[] tally = ((Dice) tile).tally;
						for (int j = 0; j < tally.length; ++j) {
							tally[j] = dataStream.readInt();
						}
						((Dice) tile).tally = tally;
						break;
				}
			}

			Game.vehicle.selectSlot(previousSlot);
			dataStream.close();
			byteStream.close();
			recordStore.closeRecordStore();
			recordStore = null;
			// True only when every field was read and the store closed; any record store or I/O
			// failure returns false.
			return true;
		} catch (RecordStoreException ex1) {
			closeStore();
			return false;
		} catch (IOException ex2) {
			closeStore();
			return false;
		}
	}

	// Serializes the active simulation state into a slot record so the session
	// can be restored later with the same board progress.
	public static void saveSlot(int slot) {
		try {
			// Same delete-then-recreate pattern as saveOptions, so the slot store holds only this
			// snapshot.
			RecordStore.deleteRecordStore(slotStorePrefix + slot);
		} catch (RecordStoreException ex) {
		}
		try {
			recordStore = RecordStore.openRecordStore(slotStorePrefix + slot, true);
		} catch (RecordStoreException ex1) {
			return;
		}
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(byteStream);
			PlayState playState = Game.vehicle;
			// Fields are written in the order loadSlot reads them; adding or moving one here needs
			// the same change there.
			dataStream.writeInt(playState.slot);
			dataStream.writeInt(playState.attempts);
			dataStream.writeInt(playState.misses);
			dataStream.writeInt(playState.perfects);
			dataStream.writeInt(playState.bestDelay);

			for (int i = 0; i < 4; ++i) {
				dataStream.writeInt(playState.valueAt(i));
			}

			TurnManager track = playState.track;
			dataStream.writeInt(track.getActiveUnit().stageId);
			dataStream.writeInt(track.cooldown);

			Loadout loadout = track.getActivePlayer();
			boolean[] equipped = loadout.equipped;
			for (int i = 0; i < equipped.length; ++i) {
				dataStream.writeBoolean(equipped[i]);
			}

			for (int i = 0; i < 4; ++i) {
				StageTracker unit = track.getUnit(i);
				dataStream.writeBoolean(unit.locked);
				dataStream.writeInt(unit.lapCount);
				dataStream.writeInt(unit.passed);
			}

			Entity[] tiles = track.tiles;
			// Each tile writes its value and then, by kind, four node links or the dice roll
			// state, face totals and tally.
			for (int i = 0; i < tiles.length; ++i) {
				Entity tile = tiles[i];
				dataStream.writeInt(tile.value);

				switch (tile.kind) {
					case 0:
						dataStream.writeInt(((GraphNode) tile).linkB);
						dataStream.writeInt(((GraphNode) tile).linkA);
						dataStream.writeInt(((GraphNode) tile).linkC);
						dataStream.writeInt(((GraphNode) tile).linkD);
						break;
					case 1:
						dataStream.writeInt(((Dice) tile).frameIndex);
						dataStream.writeInt(((Dice) tile).lastRoll);
						dataStream.writeInt(((Dice) tile).rollCount);
						dataStream.writeBoolean(((Dice) tile).finished);

						int[] faceTotals = ((Dice) tile).faceTotals;
						for (int j = 0; j < faceTotals.length; ++j) {
							dataStream.writeInt(faceTotals[j]);
						}

						int[] tally = ((Dice) tile).tally;
						for (int j = 0; j < tally.length; ++j) {
							dataStream.writeInt(tally[j]);
						}
						break;
				}
			}

			dataStream.close();
			byteStream.close();
			recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (IOException ex2) {
		} catch (RecordStoreException ex3) {
			closeStore();
		}
	}
}
