/*
 * Shows wrapped text in a paged box beside a portrait, revealing it one character at a time.
 * setPortrait or setText must load the text before draw or advance use lines. draw runs every
 * frame: it slides the frame in from the right, then the portrait in from the left while typing
 * advances. After the last page it slides both out and returns true. advance is the confirm
 * action: it finishes the slide-in, completes the current page, turns to the next page, and past
 * the last page starts the slide-out.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import Main.AppRoot;

public final class TextBox {

    /**
     * Box height in pixels, not the height of a single line.
     */
    private int lineHeight;
    private String[] lines;
    private int boxY;
    private int firstLine;
    /**
     * charIndex and lineOffset locate the typing cursor inside the page that begins at firstLine.
     */
    private int linesPerPage,  charIndex,  lineOffset;
    /**
     * Accumulates speedup each frame; every 50 reveals one step of text.
     */
    private int typeTimer;

    private Image portrait;

    private RangeAnimator slideIn, slideOut;
    private int slideOffset, portraitX;
    private boolean allLinesShown;
    private boolean showBorder;

    private boolean fastMode;

    public TextBox(boolean fast) {
        showBorder = true;
        fastMode = fast;
        resetState();
    }

    public TextBox() {
        this(false);
    }

    public final void release() {
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = null;
            }
            lines = null;
        }
        portrait = null;
        slideIn = null;
        slideOut = null;
    }

    private void resetState() {
        linesPerPage = 4;
        // Four lines at font height plus 10 pixels; a 12-pixel font gives 58.
        lineHeight = linesPerPage * TextWindows.getHeight() + 10;
        firstLine = 0;
        boxY = Game.screenHeight / 2;
        // Both animators are recreated, so any slide in progress starts over.
        slideIn = new RangeAnimator(0, Game.screenWidth);
        slideOut = new RangeAnimator(0, Game.screenWidth);
        allLinesShown = false;
    }

    public final void layout(boolean wrapped) {
        // Places the box 20 pixels above the bottom edge; a 320-pixel screen with a 58-pixel box
        // gives 242.
        boxY = Game.screenHeight - lineHeight - 20;
    }

    public final void setShowBorder(boolean show) {
        showBorder = show;
    }

    public final void setPortrait(int index) {
        resetState();
        // The text id comes from the slot's table row at the stage id, offset by index.
        int fileIndex = Localization.GRID_TEXT_IDS[Game.scoreboard.getSlot()][Game.scoreboard.getStage().getSelectedRow().getStageId()]
                + index;
        int portraitIndex = Game.scoreboard.getStage().nextSlot();
        // For stage id 3, the portrait rotates over four images and skips one more once index
        // reaches 3. For slot 1, index 0 to 2 gives portraits 2, 3 and 0, and index 3 gives 2.
        if (Game.scoreboard.getStage().getSelectedRow().getStageId() == 3) {
            if (index >= 3) {
                portraitIndex = (Game.scoreboard.getSlot() + 2 + index) % 4;
            } else {
                portraitIndex = (Game.scoreboard.getSlot() + 1 + index) % 4;
            }
        }
        load(Localization.getText(fileIndex), portraitIndex);
    }

    public final void setText(String source, int index) {
        // Always uses portrait 4.
        load(source, 4);
    }

    public final boolean advance() {
        // After the last page, a call made while either part is still out starts the slide-out and
        // returns true.
        if (allLinesShown && (portraitX != slideOut.getMin() || slideOffset != slideIn.getMin())) {
            slideIn.setExpanded(false);
            slideOut.setExpanded(false);
            return true;
        }
        // While the frame is still sliding in, a call only expands both animators.
        if (slideOffset != slideIn.getMax()) {
            slideIn.setExpanded(true);
            slideOut.setExpanded(true);
            return false;
        }
        // This reads as: (not on the page's last line and not on the text's last line) or the
        // cursor is not at the current line's last character. An incomplete page jumps to the last
        // character of its last line, clipped to the text: with 6 lines and firstLine 4,
        // lineOffset becomes 1. Otherwise the next page starts, and stepping past the end marks
        // all lines as shown.
        if (lineOffset != linesPerPage - 1 && ((firstLine + lineOffset) != lines.length - 1) || charIndex != lines[firstLine + lineOffset].length() - 1) {
            lineOffset = linesPerPage - 1;
            if (lineOffset + firstLine >= lines.length) {
                lineOffset = lines.length - firstLine - 1;
            }
            charIndex = lines[firstLine + lineOffset].length() - 1;
        } else {
            lineOffset = charIndex = 0;
            firstLine += linesPerPage;
            if (firstLine >= lines.length) {
                allLinesShown = true;
            }
        }
        return false;
    }

    private void load(String _text, int portraitIndex) {
        int next = 0;
        resetState();
        String s = Localization.getText(276 + Game.scoreboard.getStage().getSelectedRow().getStageId());
        // '#' in the text is replaced by the text for the current slot kind
        if ((next = _text.indexOf('#')) >= 0) {
            // Only the first '#' is replaced.
            _text = _text.substring(0, next) + s + _text.substring(next + 1);
        }
        if (Game.screenType != 61455) {
            // The wrap width leaves 33 pixels, or 13 when Game.screenType is 61455, matching the
            // frame width chosen in draw.
            lines = TextWindows.wrapText(_text, Game.screenWidth - 10 - 3 - 20);
        } else {
            lines = TextWindows.wrapText(_text, Game.screenWidth - 10 - 3);
        }
        // Short texts shrink the page; two lines give linesPerPage 2.
        linesPerPage = Math.min(linesPerPage, lines.length);
        portrait = ResourceLoader.loadImage(AppRoot.interfacePath + "char" + portraitIndex + ".png");
        slideIn.reset(0, Game.screenWidth);
        slideOffset = slideIn.getValue();
        // The portrait starts its full width off the left edge. The frame starts at offset 0,
        // which draws it at x = screenWidth, so it reaches x 0 at full offset.
        slideOut.reset(-portrait.getWidth(), 0);
        portraitX = slideOut.getMin();
    }

    public final boolean draw(int speedup) {
        if (!fastMode) {
            Assets.drawPattern();
        }
        // Animators move speedup × 4 pixels per frame.
        int step = speedup * 4;
        // Closing moves the portrait out first, then the frame; true is returned only once the
        // frame is back at its minimum.
        if (allLinesShown) {
            slideOut.retreat(step);
            portraitX = slideOut.getValue();
            if (portraitX == slideOut.getMin()) {
                slideIn.retreat(step);
                slideOffset = slideIn.getValue();
                if (slideOffset == slideIn.getMin()) {
                    return true;
                }
            }
        } else {
            slideIn.advance(step);
            // slideOffset still holds last frame's value here, so the portrait and typing start
            // one frame after the frame arrives.
            if (slideOffset == slideIn.getMax()) {
                slideOut.advance(step);
                portraitX = slideOut.getValue();
                typeTimer += speedup;
            }
        }
        slideOffset = slideIn.getValue();
        TextWindows.setMode((byte) 0);
        if (showBorder) {
            AlignedDraw.drawImageAligned(portrait, portraitX,
                    boxY, 10063872);
        }
        if (Game.screenType != 61455) {
            Assets.drawFrame(Game.screenWidth - slideOffset, boxY, Game.screenWidth - 20, lineHeight);
        } else {
            Assets.drawFrame(Game.screenWidth - slideOffset, boxY, Game.screenWidth, lineHeight);
        }
        // Lines before the cursor line are drawn whole, the cursor line up to charIndex, and later
        // lines not at all.
        for (int i = firstLine, j = 0; i < MathUtil.min(firstLine + linesPerPage, lines.length); i++, j++) {
            // Typing is checked once per drawn line, so a large backlog can reveal several steps
            // in one frame. With speedup 10, typeTimer passes 50 on the sixth frame and keeps 10.
            if (typeTimer > 50) {
                typeTimer -= 50;
                // A step adds a character to the current line, or moves to the next line when the
                // current one is done, never past the page.
                if (firstLine < lines.length && charIndex < lines[firstLine + lineOffset].length() - 1) {
                    charIndex++;
                } else if (lineOffset < MathUtil.min(linesPerPage - 1, lines.length - firstLine - 1)) {
                    lineOffset++;
                    charIndex = 0;
                }
            }
            if (i == firstLine + lineOffset) {
                AlignedDraw.drawStringDefault(lines[i].substring(0, charIndex),
                        (Game.screenWidth - slideOffset) + 5 + 2,
                        boxY + 5 + 2
                        + j * TextWindows.getLineSpacing() - 3);
            } else if (i < firstLine + lineOffset) {
                AlignedDraw.drawStringDefault(lines[i],
                        (Game.screenWidth - slideOffset) + 5 + 2,
                        boxY + 5 + 2
                        + j * TextWindows.getLineSpacing() - 3);
            }
        }
        // A 5×5 marker at the box's bottom right is filled while Assets.checkCycle is true.
        if (Assets.checkCycle()) {
            Game.graphics.setColor(-1);
            AlignedDraw.fillRect((Game.screenWidth - slideOffset) + Game.screenWidth - 10,
                    boxY + lineHeight - 10, 5, 5);
        }
        Assets.drawConfirmBar(Localization.getText(3), null);
        return false;
    }
}
