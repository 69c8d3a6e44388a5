/*
 * Scores a track's units from the state of their tiles and decides when a unit can be completed.
 * Each unit lists tile indices in counts; the constructor turns these into a weight per unit and a
 * total weight, and advanceRound sums node and dice contributions into a score, converts it to a
 * percentage of that total and flags zones whose threshold the percentage has just reached. The
 * activeUnit and activePlayer indices select which unit, tile and loadout the getters return, and
 * rollDice builds its choices from them plus Game.random.
 */
package unnamed;

// Holds the units, tiles, players and zones of a track and answers scoring and
// completion queries about them.
public final class TurnManager {

	/**
	 * Indexed by a node's linkB in advanceRound, so linkB must be 0 to 3; e.g. linkB 1 with linkA
	 * 4 adds 3 + 4 = 7.
	 */
	public static final int[] damageTable = new int[] { 5, 3, 2, 0 };
	/**
	 * Indexed by a dice tile's lastRoll, e.g. lastRoll 0 adds 30 to the unit's score.
	 */
	public static final int[] bonusTable = new int[] { 30, 20, 15, 0 };
	public static final int[] costTable = new int[] { 5, 5, 6, 6 };
	private int totalWeight;
	public int activeUnit;
	public int cooldown;
	private int score;
	public int activePlayer;
	private StageTracker[] units;
	public Entity[] tiles;
	private Loadout[] players;
	public Scene[] zones;

	static {
		boolean[] flags = new boolean[] { true, false, true, false, false, true, true, true, false, true, false, true, true };
	}

	public TurnManager(StageTracker[] units, Entity[] tiles, Loadout[] players, Scene[] zones) {
		this.units = units;
		this.tiles = tiles;
		this.players = players;
		this.zones = zones;
		this.activePlayer = 0;
		this.activeUnit = 0;
		this.cooldown = 100;
		this.score = 0;
		this.totalWeight = 0;

		// Each unit weighs 30 plus 10 per node tile it lists; a unit listing three tiles of which
		// two are nodes gets 30 + 20 = 50, and totalWeight is the sum over all units.
		for (int i = 0; i < units.length; ++i) {
			int weight = 0;
			int[] tileIndices = units[i].counts;

			for (int j = 0; j < tileIndices.length; ++j) {
				if (tiles[tileIndices[j]].isNode()) {
					weight += 10;
				}
			}

			weight += 30;
			units[i].total = weight;
			this.totalWeight += weight;
		}

	}

	// Recomputes each unit's score and flags the zones whose threshold was just
	// crossed.
	public final void advanceRound() {
		// Taken before the score is reset so threshold crossings can be found by comparing old and
		// new percentages.
		int previousPercent = this.getScorePercent();
		this.score = 0;

		int j;
		for (int i = 0; i < this.units.length; ++i) {
			int unitScore = 0;
			int[] tileIndices = this.units[i].counts;

			for (j = 0; j < tileIndices.length; ++j) {
				GraphNode node;
				Dice dice;
				if (this.tiles[tileIndices[j]].isNode()) {
					if ((node = (GraphNode) this.tiles[tileIndices[j]]).isActive()) {
						unitScore += damageTable[node.linkB] + node.linkA * 1;
					}
				} else if (this.tiles[tileIndices[j]].isDice() && (dice = (Dice) this.tiles[tileIndices[j]]).hasRoll()) {
					unitScore += bonusTable[dice.lastRoll];
				}
			}

			this.units[i].done = unitScore;
			this.score += unitScore;
		}

		int currentPercent = this.getScorePercent();

		// A zone is flagged only when this round moved the percentage from below its threshold to
		// at or above it: going from 18 to 25 flags thresholds 20 and 25, but not 30 or 18.
		for (int i = 0; i < this.zones.length; ++i) {
			int threshold = this.zones[i].threshold;
			this.getActivePlayer().setPending(i, previousPercent < threshold && currentPercent >= threshold);
		}

		Game.vehicle.setCurrentValue(currentPercent);
		// At zero percent the unit locks and the first two tile values are reset, which needs at
		// least four units and two tiles.
		if (this.getScorePercent() == 0) {
			this.units[0].locked = false;
			this.units[1].locked = true;
			this.units[2].locked = true;
			this.units[3].locked = true;
			this.tiles[0].value = 1;
			this.tiles[1].value = 1;
		}

	}

	public final StageTracker getActiveUnit() {
		return this.units[this.activeUnit];
	}

	public final Entity getActiveTile() {
		// The active unit's lapCount is used as the index into tiles.
		return this.tiles[this.getActiveUnit().lapCount];
	}

	// Returns the active tile if it is a node, or the node a dice tile refers to.
	public final GraphNode getActiveOwnedCell() {
		Entity tile;
		if ((tile = this.getActiveTile()).isNode()) {
			return (GraphNode) tile;
		} else {
			// A dice tile's getFrame result is used as a tile index and cast to GraphNode; any
			// other kind gives null.
			return tile.isDice() ? (GraphNode) this.tiles[((Dice) tile).getFrame()] : null;
		}
	}

	// Returns the completion percentage of the current map based on the progress
	// of every lap element.
	private int getScorePercent() {
		// Truncates, e.g. score 45 of totalWeight 200 gives 22; with no units both are 0, the
		// float division gives NaN and the cast yields 0.
		return (int) (this.score / (float) this.totalWeight * 100.0F);
	}

	public final void addTime(int amount) {
		this.cooldown += amount;
	}

	public final void setActiveUnitSlot(int slot) {
		this.units[this.activeUnit].lapCount = slot;
	}

	public final Loadout getActivePlayer() {
		return this.players[this.activePlayer];
	}

	public final Loadout getPlayer(int index) {
		return this.players[index];
	}

	public final Entity getTile(int index) {
		return this.tiles[index];
	}

	public final StageTracker getUnit(int index) {
		return this.units[index];
	}

	// Determines whether the requested unit currently has enough solved road tiles
	// to be completed.
	public final boolean canComplete(int unit) {
		// Unit 3 is completable only when every dice tile in groups 0 to 2 has a roll.
		if (unit == 3) {
			for (int i = 0; i < this.tiles.length; ++i) {
				if (this.tiles[i].isDice() && this.tiles[i].group < 3 && !((Dice) this.tiles[i]).hasRoll()) {
					return false;
				}
			}

			return true;
		} else {
			int[] required = null;

			// The first kind-1 tile whose group matches the unit supplies the required count for
			// each of kinds 0, 1 and 2; with no such tile the unit cannot complete.
			for (int i = 0; i < this.tiles.length; ++i) {
				if (this.tiles[i].kind == 1 && this.tiles[i].group == unit) {
					required = ((Dice) this.tiles[i]).extraFrames;
					break;
				}
			}

			if (required != null) {
				int surplus = 0;

				// A shortfall in one kind may be covered by surplus carried from earlier kinds,
				// and a shortfall also lowers that surplus: required {2,1,1} with counts {3,0,1}
				// gives surplus 1, then 0 after kind 1, and passes.
				for (int kind = 0; kind < 3; ++kind) {
					int count = this.countMatching(unit, kind);
					int difference = count - required[kind];
					if (count < required[kind] && surplus + count < required[kind]) {
						return false;
					}

					surplus += difference;
				}

				return true;
			}
			return false;
		}
	}

	public final int countActiveTiles(int unit) {
		int count = 0;
		int[] tileIndices = this.units[unit].counts;

		for (int i = 0; i < tileIndices.length; ++i) {
			Entity tile;
			if ((tile = this.tiles[tileIndices[i]]).isNode() || tile.isDice()) {
				++count;
			}
		}

		return count;
	}

	public final int getBonusFor(int unit) {
		// Five per counted tile beyond the first, e.g. four tiles give 15; a unit with none gives
		// -5.
		return (this.countActiveTiles(unit) - 1) * 5;
	}

	public final int countMatching(int unit, int kind) {
		int count = 0;
		int[] tileIndices = this.units[unit].counts;

		for (int i = 0; i < tileIndices.length; ++i) {
			Entity tile;
			// A node matches on linkB and a dice tile on lastRoll.
			if ((tile = this.tiles[tileIndices[i]]).isNode() && ((GraphNode) tile).linkB == kind) {
				++count;
			} else if (tile.isDice() && ((Dice) tile).lastRoll == kind) {
				++count;
			}
		}

		return count;
	}

	public final int sumValues(int unit) {
		int sum = 0;
		int[] tileIndices = this.units[unit].counts;

		for (int i = 0; i < tileIndices.length; ++i) {
			Entity tile;
			// Sums linkA of node tiles whose linkB is not negative; dice tiles add nothing.
			if ((tile = this.tiles[tileIndices[i]]).isNode() && ((GraphNode) tile).linkB >= 0) {
				sum += ((GraphNode) tile).linkA;
			}
		}

		return sum;
	}

	public final int getNextPlayer() {
		// For unit 3 the next player is simply the following one; otherwise the active unit index
		// is added too, e.g. player 2 on unit 1 gives (2 + 1 + 1) % 4 = 0.
		return (this.activeUnit == 3 ? this.activePlayer + 1 : this.activePlayer + 1 + this.activeUnit) % 4;
	}

	public final int[] rollDice() {
		int[] rolls = new int[3];
		int[] used = new int[3];
		int filled = 0;
		int i = 0;

		for (i = 0; i < used.length; ++i) {
			used[i] = -1;
		}

		// Draws three distinct values between 4 and 12.
		for (i = 0; i < rolls.length; ++i) {
			boolean unique;
			do {
				unique = true;
				int value = 4 + Game.random.nextInt(9);
				int j = 0;

				// Scans used for the drawn value; reaching the end without a match keeps it,
				// otherwise the do-while draws again.
				while (true) {
					if (j < used.length) {
						if (used[j] != value) {
							++j;
							continue;
						}

						unique = false;
					}

					if (unique) {
						rolls[filled++] = value;
						used[i] = value;
					}

					break;
				}
			} while (!unique);
		}

		// The first choice becomes the next player index whenever the active tile is kind 1, and
		// otherwise on a 20 in 100 draw.
		if (this.getActiveTile().kind == 1 || (this.getActiveTile().kind != 1 ? Game.random.nextInt(100) < 20 : true)) {
			rolls[0] = this.getNextPlayer();
		}

		// On unit 3 all three choices are consecutive players, e.g. next player 3 gives {3, 0, 1}.
		if (this.activeUnit == 3) {
			rolls[0] = this.getNextPlayer();
			rolls[1] = (rolls[0] + 1) % 4;
			rolls[2] = (rolls[1] + 1) % 4;
		}

		return rolls;
	}

	public final int countCompletedTiles(int unit) {
		int count = 0;
		int[] tileIndices = this.units[unit].counts;

		for (int i = 0; i < tileIndices.length; ++i) {
			// Counts only active node tiles; dice tiles never count here.
			if (this.tiles[tileIndices[i]].isNode() && ((GraphNode) this.tiles[tileIndices[i]]).isActive()) {
				++count;
			}
		}

		return count;
	}
}
