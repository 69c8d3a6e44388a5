/*
 * Static registry of BitmapFont instances that share one Graphics, offering text drawing,
 * measuring and word wrapping through the first registered font. setGraphics must come before
 * addWindow, because fonts are created only once a Graphics is set. At least one font must be
 * added before the other calls, since they read windows directly. wrapText splits a string into
 * lines that fit a pixel width, and each line keeps its trailing space or line break.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextWindows {
    private static Graphics graphics;
    private static BitmapFont[] windows;
    /**
     * Several methods write 0 back into mode, and it is used only as index 0.
     */
    private static byte mode = 0;
    
    /**
     * Releases every font and asks the VM to collect garbage; a later addWindow builds the array
     * again from scratch.
     */
    public static void clearAll() {
        if (windows != null) {
            for (int i = 0; i < windows.length; i++) {
                windows[i] = null;
            }
            windows = null;
        }
        System.gc();
    }
    
    public static byte getMode() {
        return mode;
    }
    
    /**
     * Passes the new Graphics to BitmapFont through its static setter; fonts made later by
     * addWindow also get it in their constructor.
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
        if (windows != null) {
            for (int i = 0; i < windows.length; i++) {
                BitmapFont.setGraphics(graphics);
            }
        }
    }
    
    /**
     * Grows the array by one and copies the old entries, so fonts keep the order they were added
     * in; the call is skipped while no Graphics is set.
     */
    public static void addWindow(String fontPath, byte charSpace, int cellWidth, int cellHeight) {
        if (graphics != null) {
            if (windows == null) {
                windows = new BitmapFont[1];
                windows[0] = new BitmapFont(fontPath, graphics, charSpace, cellWidth, cellHeight);
            } else {
                BitmapFont[] newArray = new BitmapFont[windows.length + 1];
                System.arraycopy(windows, 0, newArray, 0, windows.length);
                newArray[windows.length] = new BitmapFont(fontPath, graphics, charSpace, cellWidth, cellHeight);
                windows = newArray;
            }
        }
    }
    
    public static void setMode(byte newMode) {
        if (0 >= windows.length) return;
        mode = 0;
    }
    
    public static void scrollWindow(int pixels) {
        if (0 >= windows.length) return;
        windows[0].setYOffset(pixels);
    }
    
    public static int getScroll() {
        return getOffset();
    }
    
    public static int getOffset() {
        if (0 >= windows.length) return 0;
        return windows[0].getYOffset();
    }
    
    public static void drawText(String text, int x, int y) {
        if (0 >= windows.length) return;
        windows[0].drawString(text, x, y);
    }
    
    /**
     * Centers the text on x and y using the first font's width and row height. Example: text 40
     * wide with row height 12 at (100, 50) is drawn at (80, 44).
     */
    public static void drawCenteredText(String text, int x, int y, int width) {
        int centeredX = x - (windows[0].measureWidth(text) >> 1);
        int centeredY = y - (windows[0].getRowHeight() >> 1);
        windows[0].drawString(text, centeredX, centeredY);
    }
    
    public static void drawLines(String[] lines, int x, int y) {
        if (0 >= windows.length) return;
        for (int i = 0; i < lines.length; i++) {
            // Each line sits getLineSpacing pixels below the one before it.
            windows[0].drawString(lines[i], x, y + (i * getLineSpacing()));
        }
    }
    
    public static void drawWrapped(String[] lines, int x, int y) {
        if (0 >= windows.length) return;
        windows[0].drawTextLines(lines, x, y);
    }
    
    public static void drawRows(String[] lines, int x, int y) {
        if (0 >= windows.length) return;
        windows[0].drawTextColumns(lines, x, y);
    }
    
    public static void drawPlain(String text, int x, int y) {
        if (0 < windows.length) {
            windows[0].drawStringRotated90(text, x, y);
        }
    }
    
    public static void drawStyled(String text, int x, int y) {
        if (0 < windows.length) {
            windows[0].drawStringRotated270(text, x, y);
        }
    }
    
    public static int getTextWidth(String text) {
        return measureWidth(text);
    }
    
    public static int measureWidth(String text) {
        if (0 >= windows.length) return 0;
        return windows[0].measureWidth(text);
    }
    
    public static void setSelection(int index) {
        if (0 >= windows.length) return;
        windows[0].setCharSpacing(index);
    }
    
    public static int getHeight() {
        if (0 >= windows.length) return 0;
        return windows[0].getRowHeight();
    }
    
    /**
     * Returns the first font's row height, which is the vertical step between wrapped lines.
     */
    public static int getLineSpacing() {
        mode = 0;
        return windows[mode].getRowHeight();
    }
    
    public static int getMaxLines() {
        if (0 >= windows.length) return 0;
        return windows[0].getCellHeight();
    }
    
    public static int getPageSize() {
        mode = 0;
        return windows[mode].getCellHeight();
    }
    
    /**
     * Runs the same wrapLine calls twice, first counting lines and then filling an array of
     * exactly that size. The appended newline makes every remaining piece end in a break, so
     * wrapLine always returns at least one character and both loops end.
     */
    public static String[] wrapText(String text, int width) {
        int lineCount = 0;
        String remaining = text + "\n";
        int position = 0;
        String currentLine;
        
        // First pass: count lines
        while (position < remaining.length()) {
            currentLine = wrapLine(remaining.substring(position, remaining.length()), width);
            position += currentLine.length();
            lineCount++;
        }
        
        // Second pass: store lines
        String[] lines = new String[lineCount];
        position = 0;
        for (int i = 0; i < lineCount; i++) {
            lines[i] = wrapLine(remaining.substring(position, remaining.length()), width);
            position += lines[i].length();
        }
        
        return lines;
    }
    
    public static String[] wrapTextReset(String text, int width) {
        mode = 0;
        return wrapText(text, width);
    }
    
    /**
     * Returns the leading part of text that fits maxWidth. Example: with 6-pixel characters, a
     * cell height of 12 (start width 6) and maxWidth 30, "ab cd\n" reaches 12, 18 and 24 at the
     * space, then 30 at 'c', so "ab " is returned.
     */
    private static String wrapLine(String text, int maxWidth) {
        int lastSpace = 0;
        // The width starts at half of the first font's cell height, as returned by getMaxLines.
        int currentWidth = getMaxLines() >> 1;
        
        for (int i = 0; i < text.length(); i++) {
            // lastSpace tracks the latest space or line break, which stays at the end of the
            // returned line.
            if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                lastSpace = i;
            }
            
            currentWidth += windows[0].measureRange(text, i, i + 1);
            
            if (currentWidth >= maxWidth) {
                // Breaks after the last space when one was seen past position 0. Otherwise it cuts
                // right after the character that overflowed, so a long word is split and that
                // character stays on this line.
                if (lastSpace > 0) {
                    return text.substring(0, lastSpace + 1);
                } else {
                    return text.substring(0, i + 1);
                }
            }
            
            // A line break ends the line even if width remains.
            if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                return text.substring(0, i + 1);
            }
        }
        
        // Reached only when the text runs out before any break or overflow; text of one character
        // or less gives an empty string.
        return 0 < text.length() - 1 ? text.substring(0, text.length()) : "";
    }
}
