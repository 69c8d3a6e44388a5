/*
 * Shows a message box centered on screen. setText loads two localized labels, wraps the text to
 * the box width and sizes the box around the wrapped lines plus one or two label rows. draw then
 * paints the frame, the lines, a highlight bar and the labels. With the icon option both labels
 * are shown and tick moves the bar between their rows; without it a single localized label is
 * drawn. draw does nothing until setText has supplied lines.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Dialog {
    private int x;
    private int y;
    private int width;
    private int height;
    private String[] lines;
    private int textY;
    private String secondLabel;
    private String firstLabel;
    private boolean blinkOn;
    private boolean withIcon;
    private boolean fixed;
    private int iconHeight;
    
    public Dialog() {
        // The default box leaves an eighth of the screen width as a margin on each side; on a
        // 240-pixel screen that gives x 30 and width 240 - 60 = 180.
        this((int)(Game.screenWidth * 0.125F), 0, Game.screenWidth - ((int)(Game.screenWidth * 0.125F) << 1));
    }
    
    private Dialog(int x, int y, int width) {
        this.x = x;
        this.y = 0;
        this.width = width;
        this.height = Game.screenHeight / 2;
        this.fixed = true;
    }
    
    public final void setText(String text) {
        setText(text, false);
    }
    
    /**
     * Drops the lines and labels, so draw returns early until setText is called again.
     */
    public final void clear() {
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = null;
            }
            lines = null;
        }
        firstLabel = null;
        secondLabel = null;
    }
    
    public final void setText(String text, boolean withIcon) {
        String label1 = Localization.getText(74);
        String label2 = Localization.getText(26);
        text = text == null ? "" : text;
        firstLabel = label1 == null ? "" : label1;
        secondLabel = label2 == null ? "" : label2;
        
        // The box never gets narrower than the wider label plus 10 pixels. Because width keeps its
        // earlier value, the box can grow across calls but never shrinks.
        int minWidth = 10 + MathUtil.max(TextWindows.measureWidth(firstLabel), TextWindows.measureWidth(secondLabel));
        width = MathUtil.max(width, minWidth);
        x = (Game.screenWidth >> 1) - (width >> 1);
        blinkOn = false;
        this.withIcon = withIcon;
        lines = TextWindows.wrapText(text, width - 10);
        // Centers the text lines plus three extra line heights for the label area. Example: 4
        // lines with spacing 10 on a 320-pixel screen give y = 160 - 35 = 125 and textY = 125 + 40
        // + 17 = 182.
        y = (Game.screenHeight >> 1) - (((lines.length * TextWindows.getLineSpacing()) + (3 * TextWindows.getLineSpacing())) >> 1);
        textY = y + (lines.length * TextWindows.getLineSpacing()) + 15 + 2;
        iconHeight = Assets.getHighlightBar().getHeight();
        // The height runs from y to 5 pixels below the label rows, with room for two bar heights
        // when both labels are shown.
        height = textY + 5 + (withIcon ? iconHeight << 1 : iconHeight) - y;
    }
    
    public final boolean isBlinkOn() {
        return withIcon ? blinkOn : false;
    }
    
    public final void toggleBlink() {
        if (withIcon) {
            blinkOn = !blinkOn;
        }
    }
    
    public final void tick() {
        toggleBlink();
    }
    
    public final void draw() {
        if (lines == null) return;
        
        Assets.drawPattern();
        Assets.drawFrame(x, y, width, height - (fixed ? 0 : iconHeight));
        AlignedDraw.drawStringArrayAligned(lines, x + 5, y + 10, (byte)0);
        
        if (fixed) {
            TextWindows.setMode((byte)0);
            Image iconImage = Assets.getHighlightBar();
            int yOffset = 0;
            if (Game.screenType == 61455) {
                yOffset = -2;
            }
            
            AlignedDraw.setClipAligned(x + 1, textY, width - 2, iconImage.getHeight() << 1);
            // The bar drops one row onto the second label when the icon is shown and blinkOn is
            // false; the clip keeps it inside the two label rows.
            AlignedDraw.drawImageAligned(iconImage, x, yOffset + textY + (withIcon && !blinkOn ? iconImage.getHeight() : 0), 7827456);
            
            if (withIcon) {
                AlignedDraw.drawStringWithAlign(firstLabel, 0, textY, 7827456);
                AlignedDraw.drawStringWithAlign(secondLabel, 0, textY + iconImage.getHeight(), 7827456);
            } else {
                AlignedDraw.drawStringWithAlign(Localization.getText(3), 0, textY, 7827456);
            }
            
            // The clip goes back to the full screen before the confirm bar is drawn.
            AlignedDraw.setClipAligned(0, 0, Game.screenWidth, Game.screenHeight);
            Assets.drawConfirmBar(Localization.getText(3), null);
        }
    }
}
