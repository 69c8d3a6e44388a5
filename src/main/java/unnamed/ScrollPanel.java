/*
 * A framed box that wraps a string into lines, with an optional title and divider, and scrolls
 * vertically. scrollOffset is always 0 or negative, down to -(contentHeight - innerHeight).
 * setText recomputes the layout and resets the scroll; setTitle re-runs setText so the text moves
 * below the title. paint draws the frame, the clipped lines and the up or down icon only while
 * scrolling that way is still possible.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollPanel {
	private int innerX;
	private int innerY;
	private int innerWidth;
	private int innerHeight;
	private int x;
	private int y;
	private int width;
	private int height;
	private int scrollOffset;
	private String[] lines;
	private int contentHeight;
	private int titleHeight;
	private String text;
	private String title;
	private int textTop;
	private Image scrollUpIcon;
	private Image scrollUpIconPressed;
	private Image scrollDownIcon;
	private Image scrollDownIconPressed;

	/**
	 * The panel is inset by scaleWidth(12) on every side and by 20 more on each horizontal side
	 * unless Game.screenType is 61455; it also leaves 20 extra pixels in height.
	 */
	public ScrollPanel(String text) {
		this(Game.screenType != 61455 ? ResourceLoader.scaleWidth(12) + 20
				: ResourceLoader.scaleWidth(12), ResourceLoader.scaleWidth(12),
				Game.screenWidth
						- (Game.screenType != 61455 ? (ResourceLoader.scaleWidth(12) << 1) + 40
								: ResourceLoader.scaleWidth(12) << 1),
				Game.screenHeight - 20 - (ResourceLoader.scaleWidth(12) << 1), text);
	}

	/**
	 * The inner area is inset 12 on each side; any text set here is laid out before the title
	 * height is set, which is harmless since there is no title yet.
	 */
	private ScrollPanel(int x, int y, int width, int height, String text) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.innerX = x + 12;
		this.innerY = y + 12;
		this.innerWidth = width - 24;
		this.innerHeight = height - 24;
		this.scrollOffset = 0;
		if (text != null) {
			this.setText(text);
		}

		this.scrollDownIcon = ResourceLoader
				.loadImage(Main.AppRoot.interfacePath
						+ "scroll_down_01.png");
		this.scrollDownIconPressed = ResourceLoader
				.loadImage(Main.AppRoot.interfacePath
						+ "scroll_down_02.png");
		this.scrollUpIcon = ResourceLoader
				.loadImage(Main.AppRoot.interfacePath
						+ "scroll_up_01.png");
		this.scrollUpIconPressed = ResourceLoader
				.loadImage(Main.AppRoot.interfacePath
						+ "scroll_up_02.png");
		this.titleHeight = 0;
	}

	public final void clear() {
		if (this.lines != null) {
			for (int i = 0; i < this.lines.length; i++) {
				this.lines[i] = null;
			}

			this.lines = null;
		}

		this.text = null;
		this.title = null;
		this.scrollDownIcon = null;
		this.scrollDownIconPressed = null;
		this.scrollUpIcon = null;
		this.scrollUpIconPressed = null;
	}

	public final void setTitle(String title) {
		this.title = title;
		if (this.title == null) {
			this.titleHeight = 0;
		}

		this.titleHeight = TextWindows.getHeight();
		this.setText(this.text);
	}

	public final void setText(String text) {
		this.text = text;
		// A null text keeps the previously wrapped lines and contentHeight.
		this.textTop = this.innerY + 6 + TextWindows.getOffset();
		if (this.text == null) {
			return;
		}

		if (this.title != null) {
			this.textTop += this.titleHeight + 12;
		}

		this.lines = TextWindows.wrapText(this.text, this.innerWidth);
		// contentHeight is measured from innerY, so it is compared with innerHeight as a relative depth.
		this.contentHeight = TextWindows.getHeight() * this.lines.length + this.textTop - this.innerY;
		this.scrollOffset = 0;
	}

	/**
	 * Integer division by 10 means an amount under 10 scrolls nothing; content that fits never
	 * scrolls.
	 */
	public final void scrollDown(int amount) {
		if (this.contentHeight > this.innerHeight) {
			this.scrollOffset -= amount / 10;
			if (this.scrollOffset < -(this.contentHeight - this.innerHeight)) {
				this.scrollOffset = -(this.contentHeight - this.innerHeight);
			}
		}
	}

	public final void scrollUp(int amount) {
		this.scrollOffset += amount / 10;
		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}
	}

	public final void paint(boolean upPressed, boolean downPressed) {
		Assets.drawFrame(this.x, this.y, this.width, this.height);
		if (this.title != null) {
			TextWindows.setMode((byte) 0);
			AlignedDraw.drawStringWithAlign(this.title, 0, this.innerY - 6, 7827456);
			Game.graphics.setColor(-16759960);
			int margin = TextWindows.measureWidth("OO");
			AlignedDraw.drawLine(this.innerX + margin, this.textTop - 12 - 6,
					this.innerX + this.innerWidth - margin, this.textTop - 12 - 6);
		}

		TextWindows.setMode((byte) 0);
		AlignedDraw.setClipAligned(0, this.textTop + TextWindows.getScroll(), Game.screenWidth,
				this.y + this.height - 6 - this.textTop - 12);
		if (this.lines != null) {
			// Lines start at textTop plus the negative offset, so scrolling moves them up under
			// the clip set above.
			AlignedDraw.drawStringArrayAligned(this.lines, this.innerX,
					this.scrollOffset + this.textTop, (byte) 0);
		}

		AlignedDraw.setClipAligned(0, 0, Game.screenWidth, Game.screenHeight);
		if (this.scrollOffset < 0) {
			AlignedDraw.drawImageAligned(upPressed ? this.scrollUpIconPressed : this.scrollUpIcon,
					Game.screenWidth >> 1,
					this.textTop - 6 - this.scrollDownIcon.getHeight(), 5591040);
		}

		// When the content fits, the right side is positive, so the down icon stays hidden at
		// offset 0.
		if (this.scrollOffset > -(this.contentHeight - this.innerHeight)) {
			AlignedDraw.drawImageAligned(downPressed ? this.scrollDownIconPressed : this.scrollDownIcon,
					Game.screenWidth >> 1, this.y + this.height - 6
							- this.scrollDownIcon.getHeight(),
					5591040);
		}
	}
}
