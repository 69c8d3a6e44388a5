/*
 * Lays out and paints a scrollable text panel. The text is wrapped to the panel's inner width and
 * drawn clipped below an optional title and divider, shifted by scrollOffset. scrollDown and
 * scrollUp keep scrollOffset between -(contentHeight - textH) and 0. Up and down arrow images,
 * each with a pressed form, are drawn only when more text lies beyond that edge.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollText {

    public String[] lines;
    public int textX, textY;
    public int textW, textH;
    public int panelX, panelY;
    public int panelW, panelH;
    public int scrollOffset;
    public int contentHeight;
    public Image downArrow;
    public Image upArrow;
    public Image downArrowPressed;
    public Image upArrowPressed;
    public int textTop;
    public int subtitleHeight;
    public String text;
    public String title;

    public ScrollText(String string) {
        // The panel fills the screen less a margin of scaleX(12) on each side, plus 20 more pixels
        // off the height.
        this(ImageLoader.scaleX(12), ImageLoader.scaleX(12), Game.screenWidth - (ImageLoader.scaleX(12) << 1),
                Game.screenHeight - 20 - (ImageLoader.scaleX(12) << 1), string);
    }

    private ScrollText(int x, int y, int width, int height, String string) {
        panelX = x;
        panelY = y;
        panelW = width;
        panelH = height;
        // The text area is inset 12 pixels inside the panel on every side.
        textX = panelX + 12;
        textY = panelY + 12;
        textW = panelW - 24;
        textH = panelH - 24;
        scrollOffset = 0;
        // setText runs before the arrow images load; at this point title is still null, so no
        // title space is added.
        if (null != string) {
            setText(string);
        }
        downArrow = ImageLoader.loadImage(new StringBuffer().append(TrackLoader2.interfacePath).append("scroll_down_01.png").toString());
        downArrowPressed = ImageLoader.loadImage(new StringBuffer().append(TrackLoader2.interfacePath).append("scroll_down_02.png").toString());
        upArrow = ImageLoader.loadImage(new StringBuffer().append(TrackLoader2.interfacePath).append("scroll_up_01.png").toString());
        upArrowPressed = ImageLoader.loadImage(new StringBuffer().append(TrackLoader2.interfacePath).append("scroll_up_02.png").toString());
        subtitleHeight = 0;
    }

    public final void clear() {
        if (null != lines) {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = null;
            }
            lines = null;
        }
        text = null;
        title = null;
        downArrow = null;
        downArrowPressed = null;
        upArrow = null;
        upArrowPressed = null;
    }

    public final void setTitle(String string) {
        title = string;
        if (null == string) { subtitleHeight = 0; }
        subtitleHeight = TextDrawer.getFontHeight(0);
        // Re-runs setText with the current text so textTop and contentHeight account for the title
        // space; this also resets scrolling.
        setText(text);
    }

    private void resetScroll() { scrollOffset = 0; }

    public final void setText(String string) {
        text = string;
        // textTop starts 6 below textY, plus the value getFontWidth gives for font 1. A title adds
        // its height and 12 more. A null string leaves the lines from earlier text in place.
        textTop = textY + 6 + TextDrawer.getFontWidth(1);
        if (string == null) { return; }
        if (null != title) { textTop += subtitleHeight + 12; }
        lines = TextDrawer.wrapText(string, textW, (byte) 1);
        // contentHeight includes textTop; for example, textTop 40 with 10 lines of height 15 gives
        // 190.
        contentHeight = textTop + (TextDrawer.getFontHeight(1) * lines.length);
        resetScroll();
    }

    public final void scrollDown(int amount) {
        // Moves the content up by amount/10, so amounts under 10 do nothing. It stops at
        // -(contentHeight - textH), which is -40 for 190 against 150, and nothing scrolls when the
        // content fits.
        if (contentHeight > textH) {
            scrollOffset -= amount / 10;
            if (scrollOffset < -(contentHeight - textH)) {
                scrollOffset = -(contentHeight - textH);
            }
        }
    }

    public final void scrollUp(int amount) {
        // Capped at 0 so the first line never moves below its starting place.
        scrollOffset += amount / 10;
        if (scrollOffset > 0) { scrollOffset = 0; }
    }

    public final void paint(boolean upPressed, boolean downPressed) {
        Hud.drawPanel(panelX, panelY, panelW, panelH);
        if (null != title) {
            TextDrawer.setFont((byte) 0);
            TextDrawer.drawText(title, textX + (textW >> 1), textY - 6, 24);
            Game.graphics.setColor(0xFF004368);
            int width = TextDrawer.measureTextWithFont("OO", (byte) 1);
            Game.graphics.drawLine(textX + width, (textTop - 12) - 6, (textX + textW) - width, (textTop - 12) - 6);
        }
        TextDrawer.setFont((byte) 1);
        // Clips the lines to the text area below textTop so lines scrolled out of view are hidden;
        // the full-screen clip is restored right after.
        Game.graphics.setClip(textX, textTop + TextDrawer.getCurrentFontWidth(), textW, (panelY + panelH - 6 - textTop) - 12);
        if (null != lines) {
            TextDrawer.drawLines(lines, textX, scrollOffset + textTop);
        }
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // The up arrow appears only once scrolled down, and the down arrow only before the lower
        // limit is reached. When contentHeight is at most textH the limit is 0 or above, so the
        // down arrow stays hidden.
        if (scrollOffset < 0) {
            Game.graphics.drawImage(upPressed ? upArrowPressed : upArrow, Game.screenWidth >> 1, textTop - 6, 36);
        }
        if (scrollOffset > -(contentHeight - textH)) {
            Game.graphics.drawImage(downPressed ? downArrowPressed : downArrow, Game.screenWidth >> 1, (panelY + panelH) - 6, 36);
        }
    }
	
}
