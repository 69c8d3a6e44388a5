package unnamed;

// holds rows and cells data and calcula el progreso del usuario
public final class StageController {
	/**
	 * Indexed by a kind-0 cell's entry Y in update, so entry Y must be 0..3.
	 */
	private static int[] bonusByRank;
	/**
	 * Indexed by a kind-1 cell's bonus in update, so bonuses must be 0..3.
	 */
	private static int[] bonusByTime = new int[]{30, 20, 15, 0};
	public final static int[] frameCounts = new int[]{5, 5, 6, 6};
	private Item[] items;
	private Cell[] cells;
	private CarSpec[] handlers;
	private LevelProgress[] rows;
	private int activeIndex;
	private int selectedRow;
	private int money;
	private int earnedScore, totalScore;
	
	static {
		bonusByRank = new int[]{
			5,
			3, 
			2, 
			0
		};
		boolean[] unusedFlags = new boolean[]{
			true, false, true, false, false, true, true, true, false, true, false, true, true};
	}

	/**
	 * Each row's maximum is 10 per kind-0 reward cell plus a fixed 30; for example, two such cells
	 * give 50. totalScore is the sum of all rows and is the divisor in percentProgress.
	 */
	public StageController(LevelProgress[] allRows, Cell[] allCells, CarSpec[] repartidores, Item[] allItems) {
		this.rows = allRows;
		this.cells = allCells;
		this.handlers = repartidores;
		this.items = allItems;
		this.activeIndex = 0;
		this.selectedRow = 0;
		this.money = 100;
		this.earnedScore = 0;
		this.totalScore = 0;
		for (int rowIndex = 0; rowIndex < allRows.length; rowIndex++) {
			int cellScore = 0;
			int[] rowCells = allRows[rowIndex].getRewards();
			for (int celdaIndex = 0; celdaIndex < rowCells.length; celdaIndex++)
				if (allCells[rowCells[celdaIndex]].isEmpty())
					cellScore += 10;
			cellScore += 30;
			allRows[rowIndex].setTotal(cellScore);
			this.totalScore += cellScore;
		}
	}

	// lee los valores de entrada para cada celda de cada fila
	public final void update() {
		// Read before the scores are rebuilt, so the loop below can tell which thresholds were
		// crossed by this update.
		int oldProgress = percentProgress();
		earnedScore = 0; // pone a cero el score ganado para efectuar
		// el calculo
		for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
			int cellScore = 0;
			int[] rowCells = rows[rowIndex].getRewards();
			for (int idx = 0; idx < rowCells.length; idx++) {
				if (cells[rowCells[idx]].isEmpty()) {
					TrackNode q1;
					// The cast relies on every kind-0 cell being a TrackNode; any other class
					// throws ClassCastException.
					q1 = (TrackNode) cells[rowCells[idx]];
					if (q1.isEntered()) {
						cellScore += bonusByRank[q1.getEntryY()];
						cellScore += q1.getEntryX();
					}
				} else if (cells[rowCells[idx]].isKindOne()) {
					RaceStandings q1 = (RaceStandings) cells[rowCells[idx]];
					if (q1.hasBonus())
						cellScore += bonusByTime[q1.getBonus()];
				}
			}
			rows[rowIndex].setDone(cellScore);
			earnedScore += cellScore;

		}

		// marca los umbrales superados en este calculo
		int newProgress = percentProgress();
		for (int i = 0; i < items.length; i++) {
			int level = items[i].getThreshold();
			CarSpec spec = getActiveSpec();
			// True only when this update moves progress up to or past the threshold, where the
			// item unlocks. With old 40 and new 50 or 60, a threshold of 50 is set. Every other
			// update sets the flag back to false.
			spec.setPending(i, (oldProgress < level && newProgress >= level));
		}
		Game.scoreboard.setCurrentValue(newProgress);

		// Needs at least four rows and two cells, or it throws ArrayIndexOutOfBoundsException.
		if (percentProgress() == 0) {
			rows[0].setLocked(false);
			rows[1].setLocked(true);
			rows[2].setLocked(true);
			rows[3].setLocked(true);
			cells[0].setState(1);
			cells[1].setState(1);
		}
	}

	// establece la fila seleccionada
	public final void setSelectedRow(int newSelection) {
		this.selectedRow = newSelection;
	}

	// Retorna la fila actual seleccionada
	public final LevelProgress getSelectedRow() {
		return rows[selectedRow];
	}

	public final Cell getSelectedCell() {
		return cells[getSelectedRow().getBestScore()];
	}

	/**
	 * A kind-0 cell is returned itself, and a kind-1 cell is followed through its current value.
	 * Every other kind gives null.
	 */
	public final TrackNode getSelectedTarget() {
		Cell cell = getSelectedCell();
		if (cell.isEmpty())
			return (TrackNode) cell;
		if (cell.isKindOne())
			return (TrackNode) cells[((RaceStandings) cell).getCurrentValue()];
		return null;
	}

	// Obtiene el progreso actual de la suma de scores obtenidos. Un valor de
	// entre
	// 0...100
	private int percentProgress() {
		// Float division truncated after scaling, so 37 of 120 gives 30. With no rows both sums
		// are 0; 0/0 is NaN, which casts to 0.
		return (int) (((float) earnedScore / totalScore) * 100);
	}

	public final void setMoney(int money) {
		this.money = money;
	}

	public final int getMoney() {
		return money;
	}

	public final void addMoney(int amount) {
		money += amount;
	}

	public final void addRowScore(int score) {
		rows[selectedRow].setBestScore(score);
	}

	// Obtiene el spec actual
	public final CarSpec getActiveSpec() {
		return handlers[activeIndex];
	}

	// Establece el spec actual
	public final void setActiveIndex(int index) {
		this.activeIndex = index;
	}

	// Obtiene el spec segun el indicador
	public final CarSpec getSpec(int index) {
		return handlers[index];
	}

	// Obtiene la celda segun el indicador
	public final Cell getCell(int index) {
		return cells[index];
	}

	public final Cell[] getCells() {
		return cells;
	}

	public final LevelProgress getRow(int index) {
		return rows[index];
	}

	public final Item[] getItems() {
		return (items);
	}

	// retorna true si las celdas pueden suministrar los valores requeridos
	public final boolean isReachable(int targetValue) {
		// Value 3 is reachable only when every kind-1 cell either has level 3 or more or has a
		// bonus.
		if (targetValue == 3) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i].isKindOne()) {
					if ((cells[i].getLevel() < 3)
							&& (!((RaceStandings) cells[i]).hasBonus()))
						return false;
				}
			}
			return true;
		}
		int[] valores = null;
		for (int i = 0; i < cells.length; i++) {
			// The first kind-1 cell whose level matches supplies the required frames. If none
			// matches, the result is false.
			if ((cells[i].getKind() == 1) && (cells[i].getLevel() == targetValue)) {
				valores = ((RaceStandings) cells[i]).getFrames();
				break;
			}
		}
		if (valores != null) {
			int acumula = 0;
			// Counts come from row targetValue for values 0, 1 and 2. A surplus carries forward to
			// cover a later shortage: frames {2,1,1} with counts {3,0,1} passes.
			for (int indx = 0; indx < 3; indx++) {
				int contar = countCellsOfValue(targetValue, indx);
				int resta = contar - valores[indx];
				if (contar < valores[indx]) {
					if ((acumula + contar) < valores[indx])
						return false;
				}
				acumula += resta;
			}
			return true;
		}

		return false;
	}

	// counts the cells of kind 0 or 1 in the row
	public final int countFilledCells(int itemIndex) {
		int total = 0;
		int[] cats = rows[itemIndex].getRewards();
		for (int j = 0; j < cats.length; j++) {
			Cell auxCell;
			auxCell = cells[cats[j]];
			if (auxCell.isEmpty() || auxCell.isKindOne())
				total++;
		}
		return total;
	}

	public final int rowBonus(int itemIndex) {
		// Gives 5 for each filled cell after the first, so 4 filled give 15 and an empty row gives
		// -5.
		return 5 * (countFilledCells(itemIndex) - 1);
	}

	// counts the cells in the row that hold the given value
	public final int countCellsOfValue(int itemIndex, int targetValue) {
		int total = 0;
		int[] cats = rows[itemIndex].getRewards();
		for (int j = 0; j < cats.length; j++) {
			Cell auxCell;
			auxCell = cells[cats[j]];
			// Kind-0 cells are matched by entry Y, kind-1 cells by bonus.
			if (auxCell.isEmpty() && ((TrackNode) auxCell).getEntryY() == targetValue) {
				total++;
			} else if (auxCell.isKindOne() && (((RaceStandings) auxCell).getBonus() == targetValue)) {
				total++;
			}
		}
		return total;
	}

	// sums the weights of the row's cells
	public final int sumRowWeights(int itemIndex) {
		int total = 0;
		int[] cats = rows[itemIndex].getRewards();
		for (int j = 0; j < cats.length; j++) {
			Cell auxCell;
			auxCell = cells[cats[j]];
			// Only kind-0 cells with a non-negative entry Y add their entry X.
			if (auxCell.isEmpty() && ((TrackNode) auxCell).getEntryY() >= 0)
				total += ((TrackNode) auxCell).getEntryX();
		}
		return total;
	}

	public final int nextSlot() {
		// Row 3 ignores the row offset. Otherwise active 2 on row 1 gives (2+1+1)%4 = 0.
		if (selectedRow == 3) {
			return (activeIndex + 1) % 4;
		}
		return (activeIndex + 1 + selectedRow) % 4;

	}

	// picks three distinct random values
	public final int[] pickRandomValues() {
		int targetValues[] = new int[3];
		int usedValues[] = new int[3];
		byte stop;
		int i, j;

		for (j = 0; j < usedValues.length; j++)
			usedValues[j] = -1;
		// Draws three distinct values in 4..12, redrawing on any repeat.
		j = 0;
		while (j < targetValues.length) {
			do {
				stop = 1;
				i = 4 + Game.random.nextInt(9); // range: 4..12
				for (int k = 0; k < usedValues.length; k++) {
					if (usedValues[k] == i) {
						stop = 0;
						break;
					}
				}
				if (stop != 0) { // value not used
					targetValues[j] = i;
					usedValues[j] = i;
				}
			} while (stop == 0);
			j++;
		}

		// Slot 0 always becomes nextSlot for a kind-1 cell, otherwise with a 20% chance. That
		// value lies in 0..3, outside the drawn range.
		if (getSelectedCell().getKind() == 1 
				|| (getSelectedCell().getKind() != 1 && Game.random.nextInt(100) < 20)) {
			targetValues[0] = nextSlot();
		}
		// Row 3 replaces all three with consecutive slots mod 4; nextSlot 3 gives {3,0,1}.
		if (selectedRow == 3) {
			targetValues[0] = nextSlot();
			targetValues[1] = (targetValues[0] + 1) % 4;
			targetValues[2] = (targetValues[1] + 1) % 4;
		}
		return targetValues;
	}

	public final int countSpecialCells(int i) {
		int total = 0;
		int[] cats = rows[i].getRewards();
		for (int j = 0; j < cats.length; j++) {
			// Counts only kind-0 cells that have already been entered.
			if (cells[cats[j]].isEmpty() && ((TrackNode) cells[cats[j]]).isEntered())
				total++;
		}
		return total;
	}
}
