/*
 * Turns one grid-shaped font image into per-character draw calls. The constructor cuts the image
 * into equal cells, records each cell's top-left pixel and measures each glyph's visible width
 * from the alpha channel. glyphIndex maps a character to its cell number, and every measure and
 * draw method walks a string through that number into three parallel arrays. Drawing goes through
 * a Graphics held in a static field, so all instances share one context and the last constructor
 * or setGraphics call decides where text goes. The measure methods add the same glyph width plus
 * spacing that the draw methods advance by, so a measured width matches the drawn run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * BitmapFont
 *
 * Draws text from a single image that holds the glyphs in a grid of
 * equally sized cells. The width of each glyph is measured from the
 * alpha channel of the image when the font is loaded.
 */

public final class BitmapFont 
{
    // The glyph map.

    private Image sheet; // Font image.
    /**
     * Left pixel of each cell in the sheet, indexed by cell number, column + columns * row.
     */
    private short[] glyphX;
    /**
     * Top pixel of each cell, indexed the same way as glyphX.
     */
    private short[] glyphY;
    /**
     * Measured width of each glyph in pixels; the draw methods use it both as the source region
     * width and as the advance before spacing is added.
     */
    private byte[] glyphWidths;

    /**
     * Vertical step between glyph rows in the sheet; the constructor sets it to the same value as
     * cellHeight.
     */
    private byte rowHeight;  // Font row height.
    /**
     * Source region height of every drawn glyph; after a 90 or 270 degree rotation this becomes
     * the glyph's on-screen width.
     */
    private byte cellHeight; // Height of the drawn glyph region.
    /**
     * Image width divided by the column count, rounded down, so leftover pixels at the right edge
     * of the sheet belong to no cell.
     */
    private byte cellWidth;  // Width of one glyph cell.
    /**
     * Static, so every BitmapFont shares it; each constructor call and each setGraphics call
     * replaces it for all instances at once.
     */
    private static Graphics graphics; // The rendering context.
    /**
     * Extra pixels added after every glyph, including after the last one of a string, both when
     * measuring and when drawing.
     */
    private byte charSpacing;  // Character spacing.

    /**
     * Applied by drawString, drawTextLines and drawTextColumns; drawStringRotated90 and
     * drawStringRotated270 called directly do not add it.
     */
    private byte yOffset = 0; // Vertical offset added to drawn text.

    //  Constructors
    /**
     * Construct a bitmapped font from an image.
     *
     * @param resourceName - the font image resource.
     * @param g - the graphics context used for drawing.
     * @param halfCellPad - not used.
     * @param fontGlyphsYCount - the number of glyph rows in the image.
     * @param fontGlyphsXCount - the number of glyph columns in the image.
     */
 	 public BitmapFont (String resourceName, 
			   Graphics g, 
			   byte halfCellPad, 
			   int fontGlyphsYCount,
			   int fontGlyphsXCount)
    {
		// Stored before the image is loaded, so the shared context is replaced even when loading
		// fails and the constructor throws.
		graphics = g;

		try {
	    // Any exception from here to the end of the block, including a missing resource, goes to
	    // the catch below and is rethrown as a RuntimeException.
	    sheet = Image.createImage (resourceName);
	    	    
	    // One slot per cell, rows times columns; every number returned by glyphIndex has to be
	    // below this count, or the draw methods index past the arrays.
	    glyphX = new short[fontGlyphsYCount * fontGlyphsXCount];
	    // Same length as glyphX so one cell number indexes all three arrays.
	    glyphY = new short[ glyphX.length ];
	    glyphWidths = new byte[ glyphX.length ];
	    // Example: a 160 pixel wide sheet with 20 columns gives 8 pixel cells.
	    cellWidth = (byte)(sheet.getWidth() / fontGlyphsXCount);

	    // Example: a 96 pixel high sheet with 8 rows gives 12 pixel cells.
	    cellHeight = (byte)(sheet.getHeight() / fontGlyphsYCount);

	    // Rows are packed without gaps, so the row step equals the cell height.
	    rowHeight = cellHeight;

	    // The whole sheet is copied once, so memory for width times height ints is held during
	    // construction; a 160 by 96 sheet needs 15360.
	    int pixelCount = sheet.getWidth() * sheet.getHeight();
	    int[] rgb = new int[pixelCount];
	    // Uses offset 0 and a scan length equal to the image width, so measureGlyph finds pixel
	    // (px, py) at px + py * width.
	    sheet.getRGB (rgb, 0, sheet.getWidth(), 0, 0, 
			  sheet.getWidth(), sheet.getHeight());
		
	    // Columns are the outer loop and rows the inner one; the order does not matter because
	    // each cell is written once at its own index.
	    for (int x = 0; x < fontGlyphsXCount; x++)
		{
			for (int y = 0; y < fontGlyphsYCount; y++)
			{
				// Example: with 20 columns and 8 pixel cells, column 3 of row 2 is cell 43 and
				// starts at x = 24.
				glyphX[x + fontGlyphsXCount * y] = (short)(x * cellWidth);
				// For that same cell, row 2 with 12 pixel rows starts at y = 24.
				glyphY[x + fontGlyphsXCount * y] = (short)(y * rowHeight);
				
				// Widths come from the cell's own pixels, so a glyph narrower than its cell is
				// drawn and advanced by its inked part only.
				glyphWidths[x + fontGlyphsXCount * y] = 
			    measureGlyph (x * cellWidth, y * rowHeight, rgb);
			}
		}
			// '1' uses the same width as '0'
			glyphWidths[glyphIndex('1')] = glyphWidths[glyphIndex('0')];

	    // A default that setCharSpacing can change later.
	    charSpacing = 1; // default char padding

	    // Set after the measuring loop so it overrides the measured value, as the copy of the '0'
	    // width onto '1' just above also does. Cell 0 is what glyphIndex returns for a space and
	    // for every character missing from its table, so all of those advance by 4 pixels plus
	    // spacing.
	    glyphWidths[0] = 4; // Width of the space glyph.
	} catch (Exception ex) {
	    // On failure, sheet is set to null and the error is thrown to the caller.
	    sheet = null;
	    // Only the cause's text goes into the message; the caught exception object itself is not
	    // attached.
	    throw new RuntimeException("BitmapFont: cannot load " + resourceName + ": " + ex.toString());
	}
	// This runs only on success. It asks the VM to reclaim the full-sheet pixel
	// buffer, which nothing references once the try block is left.
	System.gc();
    }
   
    /**
     * Replaces the static context for every instance; later draw calls on any BitmapFont go to g.
     */
    public static void setGraphics (Graphics g) {
	graphics = g;
    }
    
    /**
     * Set the character spacing.
     *
     * @param px Pixels between characters.
     */
    public final void setCharSpacing(int px) {
		// A negative value pulls glyphs closer so they overlap; the value is also used by
		// measureWidth and measureRange, so measurements follow the same spacing.
		charSpacing = (byte)px;
    }

    /**
     * Measure the width of one glyph cell: the rightmost column that
     * holds a non-transparent pixel, plus one. A cell without any
     * visible pixel gets the full cell width.
     */
    private byte measureGlyph (int cellX, int cellY, int[] rgb) {
	// Starting value kept when no column holds a visible pixel, which yields a width of cellWidth.
	byte rightmost = (byte)(cellWidth - 1);
	
	// Scans every column left to right; each later column with ink overwrites rightmost, so the
	// result is the last inked column, not the first.
	for (byte x = 0; x < cellWidth; x++) {
	    // One visible pixel is enough to mark a column; the break below ends that column's scan
	    // early.
	    for (byte y = 0; y < rowHeight; y++) {
		// The unsigned shift leaves the 8 bit alpha value, so any pixel that is not fully
		// transparent counts as ink.
		if (rgb[(x + cellX) + (y + cellY) * sheet.getWidth()] >>> 24 > 0) {
			rightmost = x;
			// Leaves only the row loop; the column loop carries on to the next column.
			break;
		}
	    }
	}
	
	// Turns a zero-based column into a width. Example: cellWidth 8 with ink reaching column 5
	// gives 6; an empty cell gives 8.
	return (byte)(rightmost + 1);
    }
    /**
     * Gives the pixel length of s as drawString would lay it out, using the same per-character
     * advance.
     */
    public final int measureWidth(String s)
	{
		// Running total in pixels; an empty string returns 0.
		int gw = 0;

		// Each character adds its glyph width plus charSpacing. Example: glyph widths 5 and 6 with
		// spacing 1 give 13 for two characters.
		for (int c = 0; c < s.length(); c++)
		{
			int i;
			// glyphIndex returns 0 for characters outside its table, so those are measured with
			// the fixed space width of 4.
			if ( (i = glyphIndex(s.charAt(c))) ==-1 )
				{
					i= glyphIndex('.');

					for ( int s__= 0; s__ < 3; s__++ )
						gw += (glyphWidths[i] + charSpacing);
				}
				else gw += (glyphWidths[i] + charSpacing);
		}
		// The total includes the spacing after the last glyph, matching where drawString would
		// place a following character.
		return gw;
    }

	/**
	 * Measures the characters from left inclusive to right exclusive, the same way measureWidth
	 * handles a whole string.
	 */
	public final int measureRange(String s, int left, int right)
	{
		int gw = 0;

		// Out-of-range ends are clamped to the string; if left is not below right after clamping,
		// the loop does not run and the result is 0.
		if (left < 0) left = 0;
		// Example: "hello" with left -2 and right 9 measures all five characters.
		if (right > s.length()) right = s.length();

		// Example with glyph widths 5 and 6 and spacing 1: measureRange("ab", 1, 2) counts only
		// the second character and gives 7.
		for (int c = left; c < right; c++)
		{
			int i;
			if ( (i = glyphIndex(s.charAt(c))) ==-1 )
				{
					i= glyphIndex('.');

					for ( int s__= 0; s__ < 3; s__++ )
						gw += (glyphWidths[i] + charSpacing);
				}
				else gw += (glyphWidths[i] + charSpacing);
		}
		return gw;
    }
    
    // Maps a character to its glyph index; unknown characters map to 0 (space).
    private static int glyphIndex (char c) {
	// One switch over the character; each case returns a cell number in the sheet, counted left to
	// right along a row and then row by row.
	switch (c) {
	    // Cell 0 is the space glyph, and the same cell is returned at the end for any character
	    // not listed.
	    case ' ': return 0;
	    case '!': return 196;
	    case '$': return 198;
	    case '%': return 857;
	    // These four characters share one cell, so they all draw the same glyph.
	    case '\'': return 868;
	    case '`': return 868;
	    case '\u2019': return 868;
	    case '\uFFFD': return 868;
	    case '*': return 842;
	    case ',': return 200;
	    case '-': return 822;
	    case '.': return 477;
	    case '/': return 195;
	    // Digits take cells 1 to 10 in order, 'A' to 'Z' take 11 to 36 and 'a' to 'z' take 37 to
	    // 62, so these glyphs sit in the first cells of the sheet.
	    case '0': return 1;
	    case '1': return 2;
	    case '2': return 3;
	    case '3': return 4;
	    case '4': return 5;
	    case '5': return 6;
	    case '6': return 7;
	    case '7': return 8;
	    case '8': return 9;
	    case '9': return 10;
	    case ':': return 197;
	    case '?': return 199;
	    case 'A': return 11;
	    case 'B': return 12;
	    case 'C': return 13;
	    case 'D': return 14;
	    case 'E': return 15;
	    case 'F': return 16;
	    case 'G': return 17;
	    case 'H': return 18;
	    case 'I': return 19;
	    case 'J': return 20;
	    case 'K': return 21;
	    case 'L': return 22;
	    case 'M': return 23;
	    case 'N': return 24;
	    case 'O': return 25;
	    case 'P': return 26;
	    case 'Q': return 27;
	    case 'R': return 28;
	    case 'S': return 29;
	    case 'T': return 30;
	    case 'U': return 31;
	    case 'V': return 32;
	    case 'W': return 33;
	    case 'X': return 34;
	    case 'Y': return 35;
	    case 'Z': return 36;
	    case 'a': return 37;
	    case 'b': return 38;
	    case 'c': return 39;
	    case 'd': return 40;
	    case 'e': return 41;
	    case 'f': return 42;
	    case 'g': return 43;
	    case 'h': return 44;
	    case 'i': return 45;
	    case 'j': return 46;
	    case 'k': return 47;
	    case 'l': return 48;
	    case 'm': return 49;
	    case 'n': return 50;
	    case 'o': return 51;
	    case 'p': return 52;
	    case 'q': return 53;
	    case 'r': return 54;
	    case 's': return 55;
	    case 't': return 56;
	    case 'u': return 57;
	    case 'v': return 58;
	    case 'w': return 59;
	    case 'x': return 60;
	    case 'y': return 61;
	    case 'z': return 62;
	    case '\u00e1': return 866;
	    case '\u00e3': return 867;
	    case '\u00e7': return 849;
	    case '\u00f1': return 850;
	    case '\u201c': return 160;
	    case '\u201d': return 162;
	    case '\u2026': return 729;
	    case '\u3001': return 209;
	    case '\u3002': return 135;
	    case '\u4e00': return 131;
	    case '\u4e09': return 157;
	    case '\u4e0a': return 230;
	    case '\u4e0b': return 336;
	    case '\u4e0d': return 308;
	    case '\u4e13': return 830;
	    case '\u4e14': return 767;
	    case '\u4e16': return 228;
	    case '\u4e1a': return 459;
	    case '\u4e1c': return 520;
	    case '\u4e1d': return 319;
	    case '\u4e22': return 727;
	    case '\u4e24': return 644;
	    case '\u4e2a': return 132;
	    case '\u4e2d': return 339;
	    case '\u4e3a': return 323;
	    case '\u4e3b': return 650;
	    case '\u4e3d': return 701;
	    case '\u4e45': return 342;
	    case '\u4e48': return 517;
	    case '\u4e4b': return 233;
	    case '\u4e4c': return 219;
	    case '\u4e50': return 720;
	    case '\u4e59': return 815;
	    case '\u4e5f': return 264;
	    case '\u4e60': return 488;
	    case '\u4e61': return 202;
	    case '\u4e70': return 86;
	    case '\u4e86': return 94;
	    case '\u4e88': return 383;
	    case '\u4e8b': return 458;
	    case '\u4e8c': return 156;
	    case '\u4e8e': return 387;
	    case '\u4e8f': return 414;
	    case '\u4e94': return 871;
	    case '\u4e9a': return 401;
	    case '\u4e9b': return 283;
	    case '\u4ea4': return 428;
	    case '\u4eae': return 393;
	    case '\u4eb2': return 539;
	    case '\u4eba': return 182;
	    case '\u4ec0': return 516;
	    case '\u4eca': return 385;
	    case '\u4ece': return 577;
	    case '\u4ed6': return 788;
	    case '\u4ed8': return 725;
	    case '\u4ee5': return 351;
	    case '\u4eec': return 329;
	    case '\u4ef6': return 263;
	    case '\u4f0d': return 775;
	    case '\u4f17': return 475;
	    case '\u4f18': return 451;
	    case '\u4f19': return 472;
	    case '\u4f1a': return 225;
	    case '\u4f1f': return 542;
	    case '\u4f20': return 187;
	    case '\u4f46': return 430;
	    case '\u4f4d': return 443;
	    case '\u4f4e': return 855;
	    case '\u4f4f': return 607;
	    case '\u4f53': return 620;
	    case '\u4f5c': return 186;
	    case '\u4f60': return 226;
	    case '\u4f73': return 445;
	    case '\u4f7f': return 833;
	    case '\u4fa7': return 821;
	    case '\u4fbf': return 562;
	    case '\u4fdd': return 444;
	    case '\u4fe1': return 406;
	    case '\u5012': return 118;
	    case '\u503e': return 846;
	    case '\u505a': return 601;
	    case '\u505c': return 148;
	    case '\u5076': return 792;
	    case '\u50a8': return 797;
	    case '\u50cf': return 113;
	    case '\u513f': return 469;
	    case '\u5145': return 840;
	    case '\u5148': return 423;
	    case '\u5149': return 117;
	    case '\u514b': return 778;
	    case '\u514d': return 466;
	    case '\u5165': return 828;
	    case '\u5168': return 758;
	    case '\u516c': return 624;
	    case '\u5171': return 512;
	    case '\u5173': return 609;
	    case '\u5174': return 266;
	    case '\u5176': return 551;
	    case '\u5178': return 743;
	    case '\u518d': return 485;
	    case '\u519b': return 594;
	    case '\u51a0': return 593;
	    case '\u51b0': return 500;
	    case '\u51b2': return 482;
	    case '\u51b3': return 636;
	    case '\u51b7': return 738;
	    case '\u51bb': return 467;
	    case '\u51c0': return 546;
	    case '\u51c6': return 88;
	    case '\u51c9': return 492;
	    case '\u51cf': return 708;
	    case '\u51e0': return 261;
	    case '\u51f6': return 611;
	    case '\u51fa': return 109;
	    case '\u5206': return 449;
	    case '\u5219': return 576;
	    case '\u521a': return 268;
	    case '\u5229': return 127;
	    case '\u522b': return 302;
	    case '\u5230': return 270;
	    case '\u5236': return 90;
	    case '\u523a': return 453;
	    case '\u523b': return 717;
	    case '\u524d': return 294;
	    case '\u529b': return 623;
	    case '\u529f': return 784;
	    case '\u52a0': return 72;
	    case '\u52a8': return 185;
	    case '\u52a9': return 852;
	    case '\u52aa': return 691;
	    case '\u52b1': return 869;
	    case '\u52b2': return 533;
	    case '\u52bf': return 741;
	    case '\u5305': return 805;
	    case '\u5316': return 818;
	    case '\u5317': return 613;
	    case '\u533a': return 882;
	    case '\u5347': return 415;
	    case '\u534e': return 455;
	    case '\u5355': return 143;
	    case '\u5356': return 795;
	    case '\u5373': return 841;
	    case '\u5389': return 648;
	    case '\u538b': return 245;
	    case '\u539f': return 422;
	    case '\u53bb': return 400;
	    case '\u53c2': return 223;
	    case '\u53c8': return 128;
	    case '\u53ca': return 543;
	    case '\u53cb': return 581;
	    case '\u53d1': return 460;
	    case '\u53d6': return 66;
	    case '\u53d7': return 437;
	    case '\u53d8': return 347;
	    case '\u53e3': return 686;
	    case '\u53e6': return 745;
	    case '\u53ea': return 293;
	    case '\u53ef': return 307;
	    case '\u53f3': return 331;
	    case '\u53f8': return 603;
	    case '\u5403': return 669;
	    case '\u5408': return 278;
	    case '\u5409': return 565;
	    case '\u540c': return 513;
	    case '\u540d': return 141;
	    case '\u540e': return 79;
	    case '\u5411': return 350;
	    case '\u5417': return 70;
	    case '\u5426': return 146;
	    case '\u5427': return 273;
	    case '\u542f': return 863;
	    case '\u5440': return 506;
	    case '\u5446': return 673;
	    case '\u544a': return 710;
	    case '\u5458': return 635;
	    case '\u5462': return 522;
	    case '\u548b': return 655;
	    case '\u548c': return 171;
	    case '\u54ac': return 684;
	    case '\u54b1': return 656;
	    case '\u54c1': return 536;
	    case '\u54c7': return 559;
	    case '\u54c8': return 476;
	    case '\u54ce': return 505;
	    case '\u54df': return 632;
	    case '\u54e5': return 508;
	    case '\u54e6': return 558;
	    case '\u54ea': return 563;
	    case '\u54ed': return 617;
	    case '\u54fc': return 553;
	    case '\u552e': return 184;
	    case '\u5546': return 190;
	    case '\u554a': return 493;
	    case '\u5565': return 461;
	    case '\u5566': return 413;
	    case '\u5582': return 753;
	    case '\u559c': return 396;
	    case '\u55b7': return 825;
	    case '\u55ec': return 647;
	    case '\u55ef': return 736;
	    case '\u561b': return 568;
	    case '\u563f': return 281;
	    case '\u5662': return 749;
	    case '\u5668': return 189;
	    case '\u56db': return 158;
	    case '\u56de': return 356;
	    case '\u56e0': return 322;
	    case '\u56fd': return 610;
	    case '\u56fe': return 112;
	    case '\u5708': return 179;
	    case '\u5728': return 236;
	    case '\u5730': return 381;
	    case '\u573a': return 355;
	    case '\u574f': return 586;
	    case '\u5750': return 660;
	    case '\u5757': return 501;
	    case '\u575a': return 340;
	    case '\u578b': return 165;
	    case '\u57df': return 883;
	    case '\u589e': return 244;
	    case '\u58f0': return 864;
	    case '\u5904': return 801;
	    case '\u5907': return 252;
	    case '\u590d': return 875;
	    case '\u5916': return 538;
	    case '\u591a': return 354;
	    case '\u591f': return 448;
	    case '\u5927': return 321;
	    case '\u5929': return 378;
	    case '\u592a': return 442;
	    case '\u5931': return 832;
	    case '\u5934': return 115;
	    case '\u5947': return 731;
	    case '\u5956': return 163;
	    case '\u5957': return 651;
	    case '\u5973': return 210;
	    case '\u5979': return 643;
	    case '\u597d': return 207;
	    case '\u5982': return 333;
	    case '\u59cb': return 177;
	    case '\u59d1': return 639;
	    case '\u5a18': return 640;
	    case '\u5b50': return 251;
	    case '\u5b54': return 700;
	    case '\u5b57': return 839;
	    case '\u5b63': return 791;
	    case '\u5b66': return 582;
	    case '\u5b69': return 572;
	    case '\u5b83': return 328;
	    case '\u5b8c': return 151;
	    case '\u5b9a': return 76;
	    case '\u5b9d': return 556;
	    case '\u5b9e': return 108;
	    case '\u5ba2': return 470;
	    case '\u5bb3': return 649;
	    case '\u5bb6': return 201;
	    case '\u5bc6': return 205;
	    case '\u5bd2': return 744;
	    case '\u5bf9': return 353;
	    case '\u5bff': return 602;
	    case '\u5c04': return 826;
	    case '\u5c06': return 285;
	    case '\u5c0f': return 421;
	    case '\u5c11': return 747;
	    case '\u5c14': return 793;
	    case '\u5c16': return 374;
	    case '\u5c31': return 289;
	    case '\u5c3d': return 358;
	    case '\u5c3e': return 823;
	    case '\u5c40': return 314;
	    case '\u5c41': return 571;
	    case '\u5c4f': return 799;
	    case '\u5c55': return 124;
	    case '\u5c71': return 212;
	    case '\u5c7f': return 134;
	    case '\u5c81': return 663;
	    case '\u5c94': return 608;
	    case '\u5c9b': return 133;
	    case '\u5de6': return 837;
	    case '\u5de7': return 525;
	    case '\u5dee': return 861;
	    case '\u5df1': return 96;
	    case '\u5df2': return 174;
	    case '\u5e05': return 555;
	    case '\u5e0c': return 426;
	    case '\u5e26': return 762;
	    case '\u5e2e': return 746;
	    case '\u5e38': return 240;
	    case '\u5e55': return 800;
	    case '\u5e72': return 545;
	    case '\u5e73': return 625;
	    case '\u5e74': return 192;
	    case '\u5e76': return 532;
	    case '\u5e78': return 380;
	    case '\u5e94': return 398;
	    case '\u5e95': return 491;
	    case '\u5e97': return 191;
	    case '\u5ea6': return 103;
	    case '\u5efa': return 438;
	    case '\u5f00': return 176;
	    case '\u5f0f': return 107;
	    case '\u5f1f': return 692;
	    case '\u5f2f': return 363;
	    case '\u5f31': return 306;
	    case '\u5f3a': return 719;
	    case '\u5f53': return 411;
	    case '\u5f55': return 98;
	    case '\u5f69': return 389;
	    case '\u5f71': return 119;
	    case '\u5f85': return 457;
	    case '\u5f88': return 125;
	    case '\u5f97': return 287;
	    case '\u5fae': return 881;
	    case '\u5fb7': return 776;
	    case '\u5fc3': return 298;
	    case '\u5fc5': return 248;
	    case '\u5fcd': return 629;
	    case '\u5fd7': return 858;
	    case '\u5feb': return 279;
	    case '\u6001': return 447;
	    case '\u600e': return 527;
	    case '\u601d': return 316;
	    case '\u6027': return 74;
	    case '\u602a': return 732;
	    case '\u603b': return 519;
	    case '\u606d': return 395;
	    case '\u6076': return 679;
	    case '\u60a0': return 654;
	    case '\u60a8': return 91;
	    case '\u60c5': return 859;
	    case '\u60ef': return 489;
	    case '\u60f3': return 431;
	    case '\u610f': return 315;
	    case '\u611f': return 188;
	    case '\u613f': return 450;
	    case '\u6162': return 704;
	    case '\u620f': return 170;
	    case '\u6210': return 175;
	    case '\u6211': return 234;
	    case '\u6216': return 560;
	    case '\u6218': return 653;
	    case '\u623f': return 645;
	    case '\u6240': return 172;
	    case '\u624b': return 232;
	    case '\u624d': return 454;
	    case '\u6253': return 92;
	    case '\u6254': return 499;
	    case '\u6258': return 597;
	    case '\u626c': return 377;
	    case '\u6270': return 255;
	    case '\u627e': return 487;
	    case '\u627f': return 740;
	    case '\u6280': return 404;
	    case '\u6284': return 698;
	    case '\u628a': return 498;
	    case '\u6295': return 664;
	    case '\u62a2': return 668;
	    case '\u62a5': return 631;
	    case '\u62b1': return 425;
	    case '\u62c5': return 716;
	    case '\u62c9': return 222;
	    case '\u62db': return 667;
	    case '\u62dc': return 726;
	    case '\u62e9': return 181;
	    case '\u62ec': return 806;
	    case '\u62ff': return 295;
	    case '\u6301': return 341;
	    case '\u6307': return 579;
	    case '\u6309': return 159;
	    case '\u6311': return 652;
	    case '\u6316': return 760;
	    case '\u6321': return 680;
	    case '\u632f': return 856;
	    case '\u633a': return 658;
	    case '\u6362': return 348;
	    case '\u6377': return 78;
	    case '\u6388': return 382;
	    case '\u6389': return 707;
	    case '\u6392': return 140;
	    case '\u6398': return 761;
	    case '\u63a0': return 129;
	    case '\u63a5': return 409;
	    case '\u63a7': return 89;
	    case '\u63a8': return 827;
	    case '\u63cd': return 503;
	    case '\u63d0': return 100;
	    case '\u63e1': return 836;
	    case '\u641e': return 269;
	    case '\u642d': return 417;
	    case '\u6447': return 217;
	    case '\u6469': return 596;
	    case '\u6482': return 495;
	    case '\u6495': return 588;
	    case '\u6536': return 812;
	    case '\u6539': return 275;
	    case '\u653e': return 167;
	    case '\u6548': return 122;
	    case '\u654f': return 77;
	    case '\u6551': return 763;
	    case '\u6559': return 246;
	    case '\u6562': return 494;
	    case '\u656c': return 641;
	    case '\u6570': return 808;
	    case '\u6574': return 243;
	    case '\u6587': return 851;
	    case '\u6599': return 616;
	    case '\u659c': return 847;
	    case '\u65af': return 777;
	    case '\u65b0': return 136;
	    case '\u65b9': return 349;
	    case '\u65cb': return 844;
	    case '\u65e0': return 637;
	    case '\u65e2': return 696;
	    case '\u65e5': return 480;
	    case '\u65e9': return 433;
	    case '\u65f6': return 83;
	    case '\u660e': return 317;
	    case '\u6613': return 685;
	    case '\u662f': return 227;
	    case '\u663e': return 318;
	    case '\u6652': return 479;
	    case '\u665a': return 722;
	    case '\u666e': return 220;
	    case '\u6682': return 147;
	    case '\u66f4': return 754;
	    case '\u6700': return 81;
	    case '\u6709': return 173;
	    case '\u670b': return 580;
	    case '\u671b': return 427;
	    case '\u671f': return 456;
	    case '\u672c': return 657;
	    case '\u672f': return 714;
	    case '\u673a': return 369;
	    case '\u6750': return 615;
	    case '\u675f': return 585;
	    case '\u6761': return 702;
	    case '\u6765': return 271;
	    case '\u676f': return 535;
	    case '\u677e': return 659;
	    case '\u677f': return 257;
	    case '\u6781': return 376;
	    case '\u6797': return 216;
	    case '\u679c': return 334;
	    case '\u67cf': return 215;
	    case '\u67e5': return 574;
	    case '\u6807': return 150;
	    case '\u6821': return 87;
	    case '\u6837': return 391;
	    case '\u683c': return 530;
	    case '\u6863': return 418;
	    case '\u68c0': return 633;
	    case '\u68d2': return 375;
	    case '\u6a21': return 106;
	    case '\u6a47': return 592;
	    case '\u6b21': return 338;
	    case '\u6b22': return 365;
	    case '\u6b27': return 614;
	    case '\u6b47': return 646;
	    case '\u6b63': return 372;
	    case '\u6b65': return 441;
	    case '\u6b7b': return 468;
	    case '\u6b8a': return 241;
	    case '\u6bb5': return 327;
	    case '\u6bcf': return 309;
	    case '\u6bd4': return 68;
	    case '\u6beb': return 320;
	    case '\u6c14': return 471;
	    case '\u6c27': return 817;
	    case '\u6c2e': return 819;
	    case '\u6c34': return 120;
	    case '\u6c42': return 811;
	    case '\u6c70': return 300;
	    case '\u6ca1': return 424;
	    case '\u6cbf': return 699;
	    case '\u6cd5': return 357;
	    case '\u6ce2': return 756;
	    case '\u6ce8': return 344;
	    case '\u6d17': return 544;
	    case '\u6d32': return 402;
	    case '\u6d3e': return 662;
	    case '\u6d41': return 256;
	    case '\u6d6a': return 483;
	    case '\u6d74': return 481;
	    case '\u6d88': return 67;
	    case '\u6da1': return 258;
	    case '\u6dd8': return 299;
	    case '\u6df7': return 733;
	    case '\u6df9': return 688;
	    case '\u6e29': return 490;
	    case '\u6e38': return 169;
	    case '\u6eda': return 218;
	    case '\u6ee1': return 803;
	    case '\u6f02': return 392;
	    case '\u6f14': return 782;
	    case '\u6f5c': return 757;
	    case '\u6fc0': return 368;
	    case '\u706b': return 161;
	    case '\u7094': return 820;
	    case '\u70b9': return 104;
	    case '\u70e6': return 694;
	    case '\u70ed': return 723;
	    case '\u7136': return 412;
	    case '\u7167': return 877;
	    case '\u71c3': return 848;
	    case '\u7231': return 206;
	    case '\u7247': return 590;
	    case '\u724c': return 111;
	    case '\u7269': return 183;
	    case '\u7279': return 121;
	    case '\u72af': return 737;
	    case '\u72b6': return 446;
	    case '\u72e0': return 502;
	    case '\u732b': return 213;
	    case '\u73a9': return 297;
	    case '\u73b0': return 235;
	    case '\u7406': return 804;
	    case '\u745e': return 742;
	    case '\u751a': return 773;
	    case '\u751c': return 730;
	    case '\u751f': return 764;
	    case '\u7528': return 407;
	    case '\u7529': return 706;
	    case '\u7535': return 250;
	    case '\u754c': return 229;
	    case '\u7591': return 674;
	    case '\u767d': return 541;
	    case '\u7684': return 64;
	    case '\u76f4': return 440;
	    case '\u76f8': return 528;
	    case '\u770b': return 272;
	    case '\u771f': return 63;
	    case '\u7729': return 116;
	    case '\u773c': return 728;
	    case '\u7740': return 361;
	    case '\u778e': return 677;
	    case '\u77a7': return 280;
	    case '\u77e5': return 514;
	    case '\u77e9': return 587;
	    case '\u77ed': return 82;
	    case '\u7834': return 93;
	    case '\u786e': return 75;
	    case '\u788e': return 589;
	    case '\u78b0': return 524;
	    case '\u793a': return 330;
	    case '\u793c': return 642;
	    case '\u795d': return 296;
	    case '\u795e': return 303;
	    case '\u7965': return 566;
	    case '\u7968': return 599;
	    case '\u79bb': return 687;
	    case '\u79c0': return 452;
	    case '\u79c1': return 786;
	    case '\u79cd': return 554;
	    case '\u79d1': return 403;
	    case '\u79ef': return 807;
	    case '\u7a0b': return 247;
	    case '\u7a0d': return 880;
	    case '\u7a7a': return 478;
	    case '\u7a7f': return 879;
	    case '\u7a84': return 884;
	    case '\u7ade': return 626;
	    case '\u7ae0': return 384;
	    case '\u7b11': return 628;
	    case '\u7b2c': return 155;
	    case '\u7b49': return 534;
	    case '\u7b80': return 809;
	    case '\u7b97': return 666;
	    case '\u7ba1': return 526;
	    case '\u7bad': return 870;
	    case '\u7c7b': return 164;
	    case '\u7c89': return 419;
	    case '\u7cbe': return 388;
	    case '\u7cd5': return 771;
	    case '\u7cdf': return 770;
	    case '\u7ea2': return 420;
	    case '\u7ea6': return 772;
	    case '\u7ea7': return 416;
	    case '\u7eaa': return 97;
	    case '\u7eb8': return 569;
	    case '\u7ebf': return 312;
	    case '\u7ec3': return 435;
	    case '\u7ec8': return 311;
	    case '\u7ecf': return 304;
	    case '\u7ed3': return 584;
	    case '\u7ed5': return 789;
	    case '\u7ed9': return 282;
	    case '\u7ee7': return 144;
	    case '\u7ee9': return 284;
	    case '\u7eed': return 145;
	    case '\u7f5a': return 872;
	    case '\u7f6e': return 835;
	    case '\u7f8e': return 152;
	    case '\u7ffc': return 824;
	    case '\u8001': return 523;
	    case '\u8003': return 734;
	    case '\u8005': return 325;
	    case '\u800c': return 766;
	    case '\u800d': return 627;
	    case '\u8010': return 695;
	    case '\u804c': return 473;
	    case '\u8054': return 769;
	    case '\u805a': return 224;
	    case '\u8089': return 465;
	    case '\u80a5': return 709;
	    case '\u80a9': return 531;
	    case '\u80af': return 605;
	    case '\u80c3': return 785;
	    case '\u80c6': return 711;
	    case '\u80d6': return 715;
	    case '\u80dc': return 324;
	    case '\u80fd': return 292;
	    case '\u8106': return 305;
	    case '\u8116': return 547;
	    case '\u8138': return 619;
	    case '\u81ea': return 95;
	    case '\u81ed': return 690;
	    case '\u81f3': return 774;
	    case '\u821e': return 752;
	    case '\u822a': return 346;
	    case '\u822c': return 518;
	    case '\u8239': return 390;
	    case '\u8247': return 231;
	    case '\u8270': return 865;
	    case '\u827a': return 408;
	    case '\u8282': return 780;
	    case '\u82b1': return 399;
	    case '\u82bd': return 463;
	    case '\u82e6': return 718;
	    case '\u82ef': return 814;
	    case '\u8363': return 379;
	    case '\u83b7': return 337;
	    case '\u83dc': return 142;
	    case '\u8425': return 794;
	    case '\u8428': return 221;
	    case '\u843d': return 703;
	    case '\u84c4': return 802;
	    case '\u8584': return 689;
	    case '\u8651': return 735;
	    case '\u865a': return 335;
	    case '\u867d': return 429;
	    case '\u8682': return 682;
	    case '\u86cb': return 548;
	    case '\u87e5': return 683;
	    case '\u884c': return 153;
	    case '\u8863': return 765;
	    case '\u8868': return 781;
	    case '\u88ab': return 313;
	    case '\u88c5': return 410;
	    case '\u897f': return 521;
	    case '\u8981': return 65;
	    case '\u89c1': return 352;
	    case '\u89c2': return 474;
	    case '\u89c4': return 575;
	    case '\u89c9': return 397;
	    case '\u89d2': return 332;
	    case '\u89e3': return 137;
	    case '\u8a00': return 854;
	    case '\u8a89': return 748;
	    case '\u8ba1': return 798;
	    case '\u8ba2': return 598;
	    case '\u8ba4': return 509;
	    case '\u8ba9': return 367;
	    case '\u8bad': return 434;
	    case '\u8bae': return 439;
	    case '\u8bb0': return 606;
	    case '\u8bb8': return 265;
	    case '\u8bbe': return 168;
	    case '\u8bc1': return 370;
	    case '\u8bc6': return 510;
	    case '\u8bc9': return 665;
	    case '\u8bd5': return 874;
	    case '\u8bda': return 436;
	    case '\u8bdd': return 484;
	    case '\u8be5': return 274;
	    case '\u8bed': return 853;
	    case '\u8bef': return 885;
	    case '\u8bf4': return 290;
	    case '\u8bf7': return 238;
	    case '\u8c01': return 371;
	    case '\u8c03': return 242;
	    case '\u8c13': return 638;
	    case '\u8c46': return 462;
	    case '\u8c6a': return 831;
	    case '\u8c8c': return 783;
	    case '\u8d1d': return 557;
	    case '\u8d25': return 713;
	    case '\u8d2a': return 549;
	    case '\u8d2d': return 85;
	    case '\u8d34': return 360;
	    case '\u8d3a': return 721;
	    case '\u8d44': return 529;
	    case '\u8d4f': return 178;
	    case '\u8d5b': return 69;
	    case '\u8d62': return 286;
	    case '\u8d70': return 676;
	    case '\u8d77': return 612;
	    case '\u8d85': return 712;
	    case '\u8d8a': return 705;
	    case '\u8da3': return 267;
	    case '\u8db3': return 550;
	    case '\u8dd1': return 291;
	    case '\u8ddf': return 432;
	    case '\u8def': return 386;
	    case '\u8df3': return 751;
	    case '\u8e0f': return 486;
	    case '\u8e66': return 578;
	    case '\u8eac': return 672;
	    case '\u8f6c': return 362;
	    case '\u8f6e': return 259;
	    case '\u8f7b': return 621;
	    case '\u8f7d': return 860;
	    case '\u8f83': return 301;
	    case '\u8f93': return 552;
	    case '\u8fb9': return 878;
	    case '\u8fbe': return 254;
	    case '\u8fc7': return 130;
	    case '\u8fc8': return 203;
	    case '\u8fce': return 366;
	    case '\u8fd0': return 364;
	    case '\u8fd1': return 540;
	    case '\u8fd8': return 343;
	    case '\u8fd9': return 288;
	    case '\u8fdb': return 123;
	    case '\u8fdc': return 583;
	    case '\u8fde': return 570;
	    case '\u8ff7': return 405;
	    case '\u8ffd': return 810;
	    case '\u9000': return 80;
	    case '\u9002': return 277;
	    case '\u9006': return 845;
	    case '\u9009': return 180;
	    case '\u901a': return 310;
	    case '\u901b': return 661;
	    case '\u901f': return 73;
	    case '\u9020': return 276;
	    case '\u9047': return 496;
	    case '\u904d': return 876;
	    case '\u9053': return 515;
	    case '\u906d': return 630;
	    case '\u9080': return 237;
	    case '\u90a3': return 345;
	    case '\u90e8': return 759;
	    case '\u90fd': return 214;
	    case '\u9177': return 507;
	    case '\u9192': return 681;
	    case '\u919a': return 816;
	    case '\u91cc': return 260;
	    case '\u91cd': return 166;
	    case '\u91cf': return 359;
	    case '\u91d1': return 110;
	    case '\u91dc': return 211;
	    case '\u9488': return 843;
	    case '\u9493': return 600;
	    case '\u94ae': return 873;
	    case '\u94b1': return 208;
	    case '\u9501': return 138;
	    case '\u9519': return 394;
	    case '\u9526': return 149;
	    case '\u952e': return 838;
	    case '\u955c': return 114;
	    case '\u957f': return 139;
	    case '\u95e8': return 829;
	    case '\u95ee': return 675;
	    case '\u95f4': return 84;
	    case '\u95f9': return 724;
	    case '\u9636': return 326;
	    case '\u963b': return 622;
	    case '\u963f': return 204;
	    case '\u9664': return 537;
	    case '\u966a': return 790;
	    case '\u968f': return 561;
	    case '\u96be': return 595;
	    case '\u96c6': return 813;
	    case '\u96ea': return 591;
	    case '\u96f6': return 262;
	    case '\u9700': return 249;
	    case '\u9709': return 497;
	    case '\u975e': return 239;
	    case '\u9760': return 670;
	    case '\u9762': return 511;
	    case '\u97a0': return 671;
	    case '\u97f3': return 779;
	    case '\u9876': return 373;
	    case '\u9879': return 834;
	    case '\u987a': return 126;
	    case '\u987b': return 739;
	    case '\u987e': return 796;
	    case '\u987f': return 504;
	    case '\u9898': return 750;
	    case '\u989d': return 862;
	    case '\u98ce': return 102;
	    case '\u98de': return 787;
	    case '\u996d': return 564;
	    case '\u997f': return 567;
	    case '\u9a6c': return 253;
	    case '\u9a6d': return 755;
	    case '\u9a76': return 154;
	    case '\u9a7e': return 573;
	    case '\u9a8c': return 634;
	    case '\u9a97': return 697;
	    case '\u9aa8': return 464;
	    case '\u9ad8': return 101;
	    case '\u9b45': return 768;
	    case '\u9c7c': return 604;
	    case '\u9ebb': return 693;
	    case '\u9f20': return 678;
	    case '\u9f3b': return 618;
	    case '\u9f84': return 193;
	    case '\uff01': return 99;
	    case '\uff0c': return 105;
	    case '\uff1a': return 194;
	    case '\uff1f': return 71;
	}
	// Any character not listed, including control characters such as a newline, draws cell 0 with
	// its fixed width of 4.
	return 0;
	}
	
	public final void setYOffset(int y) {
		// Stored as a byte and used by the next draw call.
		yOffset = (byte)y;
	}
	
	public final int getYOffset() {
		// Returns the stored offset with its sign.
		return yOffset;
	} 
    
 //  Drawing
	public final void drawString(String s, int x, int y)
	{
		// Horizontal offset from x of the next glyph; it grows by glyph width plus spacing, so the
		// string runs left to right.
		int dx = 0;

		for (int c = 0; c < s.length(); c++)
		{
			int i;
			if ( (i = glyphIndex(s.charAt(c))) ==-1 )
				{
					i= glyphIndex('.');

					for ( int s__= 0; s__ < 3; s__++ )
					{
						graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_NONE, x + dx, y + yOffset, 0);

						dx += (glyphWidths[i] + charSpacing);
					}
				}
				else
				{
					// Copies the cell without transformation; an anchor of 0 places the top-left
					// corner of the region at the given point. The region is only the measured
					// width, so blank columns right of the ink are not drawn.
					graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_NONE, x + dx, y + yOffset, 0);

					// The advance follows the draw, so the first glyph sits exactly at x.
					dx += (glyphWidths[i] + charSpacing);
				}
		}
    }

	/**
	 * Draws each string as one vertical line of text reading upward, with consecutive strings
	 * placed further right.
	 */
	public final void drawTextLines(String[] s, int x, int y)
	{
		// y is measured up from the bottom edge. That edge is Game.screenHeight, or the current
		// clip height when Game.screenType is 61455. Strings are drawn rotated 270 degrees,
		// reading bottom to top.
		int baseY = !( Game.screenType == 61455) ? Game.screenHeight - y : graphics.getClipHeight() - y;

		// Example: Game.screenHeight 320 and y 20 give baseY 300; every string starts at that
		// height, and row 1 sits one line spacing to the right of row 0.
		for (int row=0;row < s.length; row++)
		{
			// yOffset is added here because drawStringRotated270 does not apply it itself.
			drawStringRotated270(s[row], x + row * TextWindows.getLineSpacing(), baseY  + yOffset);
	    }
	}
    
    /**
     * Draws each string as one vertical line reading downward, with consecutive strings placed
     * further left.
     */
    public final void drawTextColumns(String[] s, int x, int y)
	{
		// This mirrors drawTextLines. x is measured in from the right edge, the unrotated width
		// AlignedDraw.getScreenWidth(), or the clip width when Game.screenType is 61455. Each entry is drawn
		// rotated 90 degrees, reading top to bottom.
		int baseX = !( Game.screenType == 61455) ? AlignedDraw.getScreenWidth() - x : graphics.getClipWidth() - x;

		// Example: a screen width of 240 and x 10 give baseX 230; row 0 has its right edge at 230
		// and row 1 sits one line spacing to its left.
		for (int row=0;row < s.length;row++)
		{
			// yOffset is added here because drawStringRotated90 does not apply it itself.
			drawStringRotated90(s[row], baseX - row * TextWindows.getLineSpacing(), y + yOffset);
		}
    }
	
	/**
	 * Draws glyphs turned 90 degrees, stepping down the screen from y, with the right edge of
	 * every glyph at x.
	 */
	public final void drawStringRotated90(String s, int x, int y)
	{
		// compensate for a cell height that exceeds the row height
		 x-=(cellHeight-rowHeight);
		 // Distance below y of the next glyph, grown after each draw so the first glyph starts at
		 // y. The shift of x above is zero while rowHeight and cellHeight keep the equal values
		 // set by the constructor.
		 int dx = 0;
		for (int c = 0; c < s.length(); c++)
	    {
			 int i;
			if ( (i = glyphIndex(s.charAt(c))) ==-1 )
			{
				i= glyphIndex('.');

				for ( int s__= 0; s__ < 3; s__++ )
				{
					graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_ROT90, x  - cellHeight, y + dx, 0);

					dx += (glyphWidths[i] + charSpacing);
				}
			}
			else
			{
				// After the 90 degree turn, the region is cellHeight wide and glyph-width tall;
				// its left edge at x - cellHeight puts its right edge at x. Example: x 240 and
				// cellHeight 12 cover columns 228 to 239.
				graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_ROT90, x  - cellHeight, y + dx, 0);

				// Same advance as drawString, so measureWidth gives the vertical length of the
				// run.
				dx += (glyphWidths[i] + charSpacing);
			}
	    }
	}

	/**
	 * Draws glyphs turned 270 degrees, reading upward from y, with the left edge of every glyph at
	 * x.
	 */
	public final void drawStringRotated270(String s, int x, int y)
	{
		// Distance above y used so far; unlike the other draw methods, it grows before each draw,
		// so the first glyph ends above y rather than starting at it.
		int dy = 0;
		for (int c = 0; c < s.length(); c++)
	    {
			int i;
			if ( (i = glyphIndex(s.charAt(c))) ==-1 )
			{
					i= glyphIndex('.');

						for ( int s__= 0; s__ < 3; s__++ )
						{
								dy += (glyphWidths[i] + charSpacing);
								graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_ROT270, x  , y - dy, 0);
						}
			}
			else
			{
				// Example: y 300, glyph width 5 and spacing 1 put the first glyph on rows 294 to
				// 298, with the spacing row 299 between it and y; a second 5 pixel glyph lands on
				// rows 288 to 292.
				dy += (glyphWidths[i] + charSpacing);
				// Turned 270 degrees, the region becomes cellHeight wide and glyph-width tall,
				// with its top-left corner at (x, y - dy).
				graphics.drawRegion(sheet, glyphX[i], glyphY[i], glyphWidths[i], cellHeight, Sprite.TRANS_ROT270, x  , y - dy, 0);
			}
	    }

	}
	
	 public final int getRowHeight()
	{
		// Row step in the sheet; it equals getCellHeight after construction.
		return rowHeight;
    }

    public final int getCellHeight()
   	{
   		// Height of a glyph drawn unrotated, and its width when drawn by the rotated methods.
   		return cellHeight;
    }
    
}
