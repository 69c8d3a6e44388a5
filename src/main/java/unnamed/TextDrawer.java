/*
 * Static registry of bitmap fonts, with helpers that draw, measure and word-wrap strings in them.
 * Fonts are indexed in the order addFont added them, and the current index chosen by setFont
 * serves the overloads that take no font argument. The graphics context must be set first, because
 * addFont does nothing without it, and every method that reads fonts assumes at least one has been
 * added. Most font-index arguments are range-checked and are then ignored or yield 0, but
 * drawTextAligned, measureSegment and getCurrentFontHeight index directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class TextDrawer
{

    public static void setGraphics(final Graphics g)
    {
        TextDrawer.graphics = g;
        // Passes the graphics to BitmapFont once per registered font and not at all when no font
        // exists; fonts added later get it through their constructor.
        if (TextDrawer.fonts != null)
        {
            for (int i = 0; i < TextDrawer.fonts.length; i++)
            {
                BitmapFont.setGraphics(TextDrawer.graphics);
            }
        }
    }

    public static void addFont(final String path, final byte style, final int cellWidth, final int cellHeight)
    {
        // Returns silently when no graphics is set. The array grows by one copy per call, so a new
        // font's index equals the earlier count; for example, the third font added is index 2.
        if (TextDrawer.graphics == null)
        {
            return;
        }
        if (TextDrawer.fonts == null)
        {
            TextDrawer.fonts = new BitmapFont[1];
            TextDrawer.fonts[0] = new BitmapFont(path, TextDrawer.graphics, style, cellWidth, cellHeight);
            return;
        }
        final BitmapFont[] grown = new BitmapFont[TextDrawer.fonts.length + 1];
        System.arraycopy(TextDrawer.fonts, 0, grown, 0, TextDrawer.fonts.length);
        grown[TextDrawer.fonts.length] = new BitmapFont(path, TextDrawer.graphics, style, cellWidth, cellHeight);
        TextDrawer.fonts = grown;
    }

    public static void setFont(final byte font)
    {
        // An out-of-range index leaves the current font unchanged.
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return;
        }
        TextDrawer.fontIndex = font;
    }

    public static void drawText(final String text, final int x, final int y, final int anchor)
    {
        drawTextAligned(text, x, y, TextDrawer.fontIndex, anchor);
    }

    public static void drawTextAt(final String text, final int x, final int y)
    {
        drawTextWithFont(text, x, y, TextDrawer.fontIndex);
    }

    public static void drawTextWithFont(final String text, final int x, final int y, final byte font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return;
        }
        TextDrawer.fonts[font].drawString(text, x, y);
    }

    public static void drawTextAligned(final String text, int x, int y, final byte font, final int anchor)
    {
        // Anchor bits: 8 shifts x left by half the string width, 4 shifts y up by half the height
        // and takes precedence over 32, which shifts y up a full height, and 2 draws right-aligned
        // at x. Example: a 40-pixel string at x = 100 with bit 8 starts at 80.
        if ((anchor & 8) != 0)
        {
            x -= TextDrawer.fonts[font].stringWidth(text) >> 1;
        }
        if ((anchor & 4) != 0)
        {
            y -= TextDrawer.fonts[font].height >> 1;
        }
        else if ((anchor & 32) != 0)
        {
            y -= TextDrawer.fonts[font].height;
        }
        if ((anchor & 2) != 0)
        {
            TextDrawer.fonts[font].drawStringRight(text, x, y);
            return;
        }
        TextDrawer.fonts[font].drawString(text, x, y);
    }

    public static void drawLines(final String[] lines, final int x, final int y)
    {
        drawLinesWithFont(lines, x, y, TextDrawer.fontIndex);
    }

    public static void drawLinesWithFont(final String[] lines, final int x, final int y, final byte font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return;
        }
        for (int i = 0; i < lines.length; i++)
        {
            // Lines are spaced by the font height.
            TextDrawer.fonts[font].drawString(lines[i], x, y + i * getFontHeight(font));
        }
    }

    public static void drawLinesAligned(final String[] lines, final int x, final int y, final byte font, final int anchor, final int lineHeight)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return;
        }
        // offsetX stays 0 unless bit 8 is set, when it is recomputed for each line; right-aligned
        // lines ignore it.
        int offsetX=0;
        for (int i = 0; i < lines.length; i++)
        {
            if ((anchor & 0x8) != 0)
            {
                offsetX = -(TextDrawer.fonts[font].stringWidth(lines[i]) >> 1);
            }
            if ((anchor & 0x2) != 0)
            {
                TextDrawer.fonts[font].drawStringRight(lines[i], x, y + i * lineHeight);
            }
            else
            {
                TextDrawer.fonts[font].drawString(lines[i], x + offsetX, y + i * lineHeight);
            }
        }
    }

    public static int measureText(final String text)
    {
        return measureTextWithFont(text, TextDrawer.fontIndex);
    }

    public static int measureTextWithFont(final String text, final byte font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return 0;
        }
        return TextDrawer.fonts[font].stringWidth(text);
    }

    public static int getFontWidth(final int font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return 0;
        }
        return TextDrawer.fonts[font].width;
    }

    public static void setSpacing(final int spacing, final int font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return;
        }
        TextDrawer.fonts[font].setSpacing(spacing);
    }

    public static int getCurrentFontWidth()
    {
        return getFontWidth(TextDrawer.fontIndex);
    }

    public static String[] wrapTextDefault(final String text, final int maxWidth)
    {
        return wrapText(text, maxWidth, TextDrawer.fontIndex);
    }

    public static String[] wrapText(final String text, final int maxWidth, final byte font)
    {
        int count = 0;
        String line = null;
        // The appended newline guarantees that nextLine returns at least one character for every
        // remainder, so offset always advances. Both passes feed nextLine the same remainders, so
        // the count matches the lines collected. Lines keep their trailing space or newline.
        String padded = text + "\n";
        // first pass counts the lines, second pass collects them
        for (int offset = 0; offset < padded.length(); offset += line.length())
        {
            line = nextLine(padded.substring(offset, padded.length()), maxWidth, font);
            count++;
        }
        final String[] lines = new String[count];
        int offset = 0;
        for (int i = 0; i < count; i++)
        {
            lines[i] = nextLine(padded.substring(offset, padded.length()), maxWidth, font);
            offset += lines[i].length();
        }
        return lines;
    }

    private static int measureSegment(final String text, final int start, final int end, final byte font)
    {
        return TextDrawer.fonts[font].substringWidth(text, start, end);
    }

    // Returns the leading part of the text that fits into maxWidth, preferring a break after whitespace.
    private static String nextLine(final String text, int maxWidth, final byte font)
    {
        // start never moves from 0, so a break at index 0 never counts because start < lastBreak
        // needs a positive index.
        int lastBreak = 0;
        int start = 0;
        final int halfBaseline = getFontBaseline(font) >> 1;
        // The width starts at half the baseline as a margin; for example, with baseline 10 and
        // maxWidth 100, characters overflow once they sum to 95.
        int lineWidth = 0 + halfBaseline;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\r')
            {
                lastBreak = i;
            }
            lineWidth += measureSegment(text, i, i + 1, font);
            if (lineWidth >= maxWidth)
            {
                // On overflow the line is cut after the last whitespace, keeping that character.
                // With no whitespace it is cut after the overflowing character itself, so such a
                // line can exceed maxWidth.
                if (start < lastBreak)
                {
                    return text.substring(start, lastBreak + 1);
                }
                return text.substring(start, i + 1);
            }
            else if (text.charAt(i) == '\n' || text.charAt(i) == '\r')
            {
                return text.substring(start, i + 1);
            }
        }
        // Reached only when no newline or overflow ended the text, and a one-character remainder
        // then returns an empty string.
        if (start < text.length() - 1)
        {
            return text.substring(start, text.length());
        }
        return "";
    }

    public static int getCurrentFontHeight()
    {
        // No range check, unlike getFontHeight.
        return TextDrawer.fonts[TextDrawer.fontIndex].height;
    }

    public static int getFontHeight(final int font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return 0;
        }
        return TextDrawer.fonts[font].height;
    }

    public static int getFontBaseline(final int font)
    {
        if (font < 0 || font >= TextDrawer.fonts.length)
        {
            return 0;
        }
        return TextDrawer.fonts[font].baseline;
    }
    private static BitmapFont[] fonts;
    private static byte fontIndex;
    private static Graphics graphics;
}
