/*
 * Draws numbers from one strip image of eleven equal-width cells: the digits 0 to 9, then '/'.
 * load must run first. It stores the Graphics used for all drawing, slices the strip, and measures
 * each glyph's width from its alpha channel, so glyphs are drawn at their own widths rather than
 * the full cell width. All state is static, so one font is active at a time. Width queries use the
 * same glyph widths and spacing as drawing, so measured and drawn strings match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitFont {
  
  private static Graphics graphics;

  private static String text;
  
  private static Image digitImage;
  
  private static short[] glyphX;
  
  private static short glyphHeight;
  
  private static byte[] glyphWidth;
  
  private static byte glyphCellWidth;
  
  private static byte spacing;
  
  private static byte offsetY;
  
  private static boolean offsetEnabled;
  
  public DigitFont() {
  }
  
  public static void setOffsetY(byte newOffsetY) {
    
    offsetY = newOffsetY;
    offsetEnabled = true;
  
  }

  public static void load(String digitFileName, Graphics graphicsDevice) {
    
    text = digitFileName;
    graphics = graphicsDevice;
    
    try {
      
      digitImage = Image.createImage(text);
      
      glyphX = new short[11];
      glyphWidth = new byte[11];
      
      // Cell width is the strip width divided by eleven, truncated; for example, a 110-pixel strip
      // gives 10-pixel cells.
      glyphCellWidth = (byte)(digitImage.getWidth() / 11);
      glyphHeight = (short)digitImage.getHeight();
      
      int[] pixels = new int[digitImage.getWidth() * digitImage.getHeight()];
      digitImage.getRGB(pixels, 0, digitImage.getWidth(), 0, 0, digitImage.getWidth(), digitImage.getHeight());
      
      for (int index = 0; index < 11; index++) {
        
        glyphX[index] = (short)(index * glyphCellWidth);
        glyphWidth[index] = measureGlyphWidth(index * glyphCellWidth, 0, pixels);
      
      }
      
      // Each load resets spacing to one pixel.
      spacing = 1;
    
    } catch (Exception exception) {
      
      digitImage = null;
      System.out.println(new StringBuffer().append("An error occured while loading digits ").append(text).toString());  
    
    }
    
  }
  
  public static int getHeight() {
    
    return glyphHeight;
  
  }
  
  public static void setSpacing(int newSpacing) {
    
    spacing = (byte)newSpacing;
  
  }
  
  public static int getNumberWidth(int number) {
    
    return getStringWidth(new StringBuffer().append("").append(number).toString());
  
  }
  
  public static int getStringWidth(String string) {
    
    int totalWidth = 0;
    
    for (int index = 0; index < string.length(); index++) {
      
      int glyphIndex = getGlyphIndex(string.charAt(index));
      totalWidth += glyphWidth[glyphIndex] + spacing;
    
    }
    
    return totalWidth;
  
  }
  
  /**
   * '/' maps to the eleventh cell, and any other character maps by its offset from '0', so
   * '0'..'9' give 0..9.
   */
  private static int getGlyphIndex(char character) {
    
    switch (character) {
        
      case '/':
        
        return 10;
      
      default:
        
        return character - 48;
    
    }
  
  }
  
  /**
   * Scans the cell's columns from left to right. The break only leaves the current column, so
   * width ends as the rightmost column holding a pixel with nonzero alpha, plus one. Example: an
   * 8-pixel cell whose last opaque column is 5 gives 6. A fully transparent cell gives the full
   * cell width.
   */
  private static byte measureGlyphWidth(int glyphX, int glyphY, int[] pixels) {
    
    byte width = (byte)(glyphCellWidth - 1);
    
    for (byte x = 0; x < glyphCellWidth; x++) {
      
      for (byte y = 0; y < glyphHeight; y++) {
        
        int alpha = pixels[x + glyphX + (y + glyphY) * digitImage.getWidth()] >> 24 & 255;
        
        if (alpha > 0) {
          
          width = x;
          break;
        
        }
      
      }
    
    }
    
    return (byte)(width + 1);
  
  }
  
  public static void drawNumber(int number, int x, int y) {
    
    drawString(new StringBuffer().append("").append(number).toString(), x, y);
  
  }
  
  public static void drawString(String string, int x, int y) {
    
    // Alignment 17 sets none of the bits 8, 4 or 32 tested below, so x and y are the string's
    // top-left corner.
    drawStringAligned(string, x, y, 17);
  
  }
  
  private static void drawStringAligned(String string, int x, int y, int align) {
    
    if (offsetEnabled)
      y = y + offsetY;
    
    if ((align & 8) != 0)
      x -= getStringWidth(string) >> 1;
    
    if ((align & 4) != 0)
      y -= getHeight() >> 1;
    else if ((align & 32) != 0)
      y -= getHeight();
    
    int offsetX = 0;
    
    for (int index = 0; index < string.length(); index++) {
      
      int glyphIndex = getGlyphIndex(string.charAt(index));
      
      graphics.drawRegion(digitImage, glyphX[glyphIndex], 0, glyphWidth[glyphIndex], glyphHeight, 0, x + offsetX, y, 0);
      
      offsetX += glyphWidth[glyphIndex] + spacing;
    
    }
  
  }
  
}
