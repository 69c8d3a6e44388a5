/*
 * Modal box centred on screen that wraps a message into lines and can show two options the player
 * toggles between. setText or setTextWithOptions must run before drawBox, because drawBox does
 * nothing while no lines are laid out. clear drops the lines again. The default constructor sets a
 * width of three quarters of the screen, which layout only widens to fit the two option labels.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessageBox {
	
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private String[] lines;
	private int buttonY;
	private boolean selected;
	private boolean hasButtons;
	private String titleText;
	private String subtitleText;
	private boolean visible;
	/**
	 * Holds the height of the selection image, used as the height of one option row.
	 */
	private int fontHeight;
	
	public final void setText(String text) {
		this.setTextWithOptions(text, false);
	}
	
	public final void clear() {
		if(this.lines != null) {
			for (int i = 0; i < this.lines.length; i++) {
				this.lines[i] = null;
			}
			this.lines = null;
		}
		this.titleText = null;
		this.subtitleText = null;
	}
	
	private void layout(String text, String title, String subtitle, boolean hasButtons) {
		text = text == null ? "" : text;
		this.titleText = title == null ? "" : title;
        this.subtitleText = subtitle == null ? "" : subtitle;
        // The box width only grows: it becomes at least 10 pixels wider than the wider of the two
        // option labels.
        int textWidth = 10 + MathUtil.max(TextRenderer.textWidth(this.titleText, (byte)0), TextRenderer.textWidth(this.subtitleText, (byte)0));
        this.boxWidth = MathUtil.max(this.boxWidth, textWidth);
		this.boxX = (Globals.screenWidth >> 1) - (this.boxWidth >> 1);
		this.selected = false;
		this.hasButtons = hasButtons;
		this.lines = TextRenderer.wrapText(text, this.boxWidth - 10, (byte)1);
		// The shift applies to the whole sum, so the text lines plus three extra rows are centred;
		// e.g. font height 10, 4 lines, screen height 208 give 104 - (70 >> 1) = 69, and buttonY
		// becomes 69 + 40 + 17 = 126.
		this.boxY = (Globals.screenHeight >> 1) - (TextRenderer.fontHeight() * this.lines.length + 3 * TextRenderer.fontHeight() >> 1);
		this.buttonY = this.boxY + this.lines.length * TextRenderer.fontHeight() + 15 + 2;
		this.fontHeight = Ui.selectionImage().getHeight();
		// Leaves room for one option row, or two with buttons, plus 5 pixels; e.g. a 12-pixel
		// image with buttons gives 126 + 24 + 5 - 69 = 86.
		this.boxHeight = (this.buttonY + (hasButtons ? this.fontHeight * 2 : this.fontHeight) + 5) - this.boxY;
	}
	
	public final void setTextWithOptions(String text, boolean hasButtons) {
		this.layout(text, Texts.get(37), Texts.get(38), hasButtons);
	}
	
	public final boolean isConfirmed() {
		// Without buttons the answer is false whatever selected holds.
		return this.hasButtons ? this.selected : false;
	}
	
	public final void toggleSelection() {
		if(this.hasButtons) {
			this.selected = !this.selected;
		}
	}
	
	public final void onKeyPress() {
		this.toggleSelection();
	}
	
	public final void drawBox() {
		if(this.lines == null) return;
		Ui.dimScreen();
		// When visible is false, the option row is left out of the panel height.
		Ui.drawPanel(this.boxX, this.boxY, this.boxWidth, this.boxHeight - (this.visible ? 0 : this.fontHeight));
		TextRenderer.drawLines(this.lines, this.boxX + 5, this.boxY + 10, (byte) 1);
		if(this.visible) {
			TextRenderer.setFont((byte) 0);
			Image arrowImg = Ui.selectionImage();
			// Clips to the two option rows so the selection image cannot spill outside the box.
			Globals.graphics.setClip(this.boxX + 1, this.buttonY, this.boxWidth - 2, arrowImg.getHeight() << 1);
			// Anchor 17 is horizontal centre plus top; the image sits on the second row when
			// buttons exist and selected is false, otherwise on the first row.
			Globals.graphics.drawImage(arrowImg, this.boxX + (this.boxWidth >> 1), this.buttonY + (this.hasButtons && !this.selected ? arrowImg.getHeight() : 0), 17);
			if(this.hasButtons) {
				TextRenderer.drawText(this.titleText, this.boxX + (this.boxWidth >> 1), this.buttonY, 24);
				TextRenderer.drawText(this.subtitleText, this.boxX + (this.boxWidth >> 1), this.buttonY + arrowImg.getHeight(), 24);
			} else {
				TextRenderer.drawText(Texts.get(36), this.boxX + (this.boxWidth >> 1), this.buttonY, 24);
			}
			Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
			Ui.drawSoftKeys(Texts.get(36), null);
		}
	}
	
	public MessageBox() {
		// Leaves a margin of an eighth of the screen on each side; e.g. a 176-pixel screen gives x
		// 22 and width 132.
		this((int)(Globals.screenWidth * 0.125f), 0, Globals.screenWidth - 2 * (int)(Globals.screenWidth * 0.125f));
	}
	
	private MessageBox(int xOffset, int yOffset, int width) {
		this.boxX = xOffset;
		this.boxY = yOffset;
		this.boxWidth = width;
		this.boxHeight = Globals.screenHeight / 2;
        this.visible = true;
	}

}
