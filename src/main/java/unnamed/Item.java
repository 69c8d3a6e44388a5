/*
 * Holds one shop item as fixed values: the constructor fills every field once, and only getters
 * read them back, with no setters.
 */
package unnamed;

// a boat part of the shop: category 0-3, price, completion threshold and four stat deltas
public final class Item {
	private int id;
	private int category;
	private int price;
	private int threshold;
	/**
	 * The four stat deltas are kept in constructor order: speed, acceleration, handling, braking.
	 */
	private int speed;
	private int acceleration;
	private int handling;
	private int braking;
	private int requiredLevel;

	/**
	 * Values are stored exactly as given, with no range check, so callers must keep category
	 * within 0-3 themselves.
	 */
	public Item(int id, int category, int price, int threshold, int speed, int acceleration, int handling, int braking, int requiredLevel) {
		this.id = id;
		this.category = category;
		this.price = price;
		this.threshold = threshold;
		this.speed = speed;
		this.acceleration = acceleration;
		this.handling = handling;
		this.braking = braking;
		this.requiredLevel = requiredLevel;
	}

	public final int getId() {
		return id;
	}

	public final int category() {
		return category;
	}

	public final int price() {
		return price;
	}

	public final int getThreshold() {
		return threshold;
	}

	public final int getSpeed() {
		return speed;
	}

	public final int getAcceleration() {
		return acceleration;
	}

	public final int getHandling() {
		return handling;
	}

	public final int getBraking() {
		return braking;
	}

	public final int requiredLevel() {
		return requiredLevel;
	}
}
