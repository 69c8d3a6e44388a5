package unnamed;

import java.util.Vector;

// Stores a label with a list of text values and tracks which value is
// currently selected.
public final class Message {

	public String name;
	private String[] lines;
	public int index;
	public int baseIndex;
	public Vector items;
	public Message next;

	public Message(String name, String[] lines) {
		this.name = name;
		this.lines = lines;
		this.index = 0;
		this.items = null;
	}

	// Releases the message text and any queued child messages that belong to this
	// entry.
	public final void clear() {
		this.name = null;
		if (this.lines != null) {
			for (int i = 0; i < this.lines.length; ++i) {
				this.lines[i] = null;
			}
			this.lines = null;
		}
		this.items = null;
		if (this.next != null) {
			this.next.clear();
			this.next = null;
		}
	}

	public final String getLabel() {
		if (this.name == null) {
			return "";
		}
		String currentLine;
		return (currentLine = this.getCurrentLine()).equals("") ? this.name
				: new StringBuffer().append(this.name).append(": ").append(this.getCurrentLine()).toString();
	}

	// Returns the line currently selected inside this message's current text
	// state.
	public final String getCurrentLine() {
		if (this.lines == null) {
			return "";
		}
		return this.lines[this.index];
	}

	public final String getLine(int lineIndex) {
		if (this.lines == null) {
			return "";
		}
		return this.lines[lineIndex];
	}

	// Advances to the following line in the message and wraps back to the first
	// entry when it reaches the end.
	public final void nextLine() {
		if (this.lines != null) {
			++this.index;
			if (this.index >= this.lines.length) {
				this.index = 0;
			}
		}
	}

	// Moves the read position back to the prior line in the message and wraps to
	// the end when needed.
	public final void previousLine() {
		if (this.lines != null) {
			--this.index;
			if (this.index < 0) {
				this.index = this.lines.length - 1;
			}
		}
	}

	public final int getLineCount() {
		if (this.lines == null) {
			return 0;
		}
		return this.lines.length;
	}
}
