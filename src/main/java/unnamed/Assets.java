/*
 * Holds the shared interface images and animation timers for the menu and result screens. It draws
 * frames, footers, headers, animated option bars, medals and a square-mask screen transition from
 * them. Everything is static, and loadImages must run first: every draw method reads the images
 * and bar arrays it creates, and Game.setScreenMode calls it after setting the interface path and
 * alignment mode. advance feeds elapsed milliseconds into the timers that drawTextPanel, drawMedal
 * and checkCycle read, and pressArrow restarts the timer behind the pressed-arrow swap. Layout
 * branches test AlignedDraw's alignment mode or Game.screenType, both chosen by setScreenMode.
 */
package unnamed;

import Main.AppRoot;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Assets
{

  // ==========================================
  // [CONSTANTS]
  // ==========================================

  public static int fontSize   = 12;    // Default Font Size
  /**
   * Game.initResources overwrites this with 15 on the 61455 layout and 12 on the other two. Half
   * of it is subtracted from scaleX(189) to get the baseline that drawHeader and drawTextPanel
   * share.
   */
  public static int barHeight  = 15;   // Default Bar Height

  /**
   * Used only by drawBar's layout 2, where it widens the row spacing and shifts each bar right and
   * down. It starts at zero and this class never changes it.
   */
  public static int gap = 0;

  // ==========================================
  // [ASSET DIMENSIONS]
  // ==========================================

  public static int medalWidth = 0;
  /**
   * Both medal dimensions are read from the first medal image only.
   */
  public static int medalHeight = 0;

  // ==========================================
  // [GRAPHIC ASSETS]
  // ==========================================

  private static Image waveImage;             // Top screen edge wave pattern
  private static Image topBarImage;           // Top status bar background
  /**
   * drawHeader draws this with its bottom edge on the shared baseline, just above the filled lower
   * area.
   */
  private static Image topBarCropped;         // Top bar rotated by 180 degrees
  private static Image highlightBarImage;     // Selection highlight bar
  public static Image centerBarImage;         // Middle status message bar
  /**
   * drawTextPanel shows this on the left while idle, and arrowRightFlipped replaces it for 200 ms
   * after a right key press.
   */
  private static Image arrowLeftFlipped;      // Animated ticker arrow (left)
  private static Image arrowRightFlipped;     // Animated ticker arrow (right)
  /**
   * drawTextPanel shows this unrotated image as the idle right-hand arrow; arrowRight replaces it
   * for 200 ms after a down key press.
   */
  private static Image arrowLeft;
  private static Image arrowRight;

  private static Image stripesImage;          // Stripes background element
  private static Image patternImage;          // Tiled decorative pattern

  private static Image roundEdgeImage;        // Rounded border graphic

  /** Medal graphics, indexed 0..2 */
  private static Image[] medalImages;

  // UI Icon Images
  private static Image replayImage;
  private static Image pauseImage;
  private static Image okImage;
  private static Image backImage;

  /** Animated glow overlay for the active medal */
  private static Sprite medalGlowSprite;

  // ==========================================
  // [ANIMATION STATE]
  // ==========================================

  private static int[] barWidths;             // Per-bar animation width (grows/shrinks)
  /**
   * Both arrays hold one entry per bar index 0..3. drawBar moves an entry by at most one unit per
   * call toward its target, so the bars ease in over successive frames.
   */
  private static int[] barPercents;           // Per-bar animation percentage fill

  // Bar mode that was last rendered. If the mode changes between draw frames,
  // the per-bar animation accumulators are reset.
  private static int lastMode;

  // Timer accumulators
  private static long elapsedMillis;            // Elapsed time in ms since the last arrow key press
  /**
   * pressArrow sets these two flags so that at most one is true; neither is cleared by the
   * timer, so only the 200 ms check in drawTextPanel limits the arrow swap.
   */
  private static boolean leftArrowPressed;      // Left was pressed last
  private static boolean rightArrowPressed;     // Right was pressed last

  /**
   * advance raises this by one unit per 16 ms of delta, and resetScroll sets it to minus half the
   * screen width.
   */
  private static int scrollOffset;             // Background scroll offset

  // Screen transition state
  private static boolean transitionActive; // True while a square-mask transition is running.
  private static boolean transitionFadeIn;
  /**
   * Each square's side is twice this value, so step 10 covers a whole 20-pixel cell and step 0
   * draws nothing.
   */
  private static int transitionStep;   // [0..10], size of the mask squares.

  /**
   * Read and reset by checkCycle, which splits it into a 1.4-second on/off cycle.
   */
  private static int cycleTimer; // Auto-repeat timer
  private static int bobTimer;        // Advanced by delta in advance().
  /**
   * advance moves the medal glow sprite one frame each time this passes 120 ms, then zeroes it.
   */
  private static int frameTimer;                      // Medal glow animation timer
  /**
   * Horizontal pixel shifts for the ticker arrows: a triangle wave from 0 down to -3, up to 3 and
   * back, over 12 steps. drawTextPanel moves to the next step each time waveTimer passes 50 ms.
   */
  private static final int[] waveOffsets = {0, -1, -2, -3, -2, -1, 0, 1, 2, 3, 2, 1};
  private static int waveIndex;                // Current wave animation index
  private static int waveTimer;                     // Wave animation timer

  // ==========================================
  // ASSET LOADING & INITIALIZATION
  // ==========================================

  /**
   * Load all image assets and initialize state.
   * Called from Game.setScreenMode() after resource initialization.
   */
  public static void loadImages()
  {
    // Four entries match the bar indices that drawBar accepts. Because the arrays are recreated on
    // every load, a layout change restarts every bar animation from zero.
    barWidths = new int[4];
    barPercents = new int[4];
    
    highlightBarImage = ResourceLoader.loadImage(
        (new StringBuffer()).append(AppRoot.interfacePath)
               .append("ls_highlight_bar.png").toString());

    waveImage = ResourceLoader.loadImage(
        (new StringBuffer()).append(AppRoot.interfacePath).append("ls_wave.png").toString());

    // Load interaction icons
    replayImage = ResourceLoader.loadImage("/data/interface/ls_replay.png");
    pauseImage  = ResourceLoader.loadImage("/data/interface/ls_pause.png");
    okImage     = ResourceLoader.loadImage("/data/interface/ls_ok.png");
    backImage   = ResourceLoader.loadImage("/data/interface/ls_back.png");

    // topBarCropped = whole top bar image rotated by 180 degrees
    topBarImage = ResourceLoader.loadImage(
        (new StringBuffer()).append(AppRoot.interfacePath)
               .append("ls_top_bar.png").toString());

    // This reads topBarImage's size, so it must come after that image loads. The copy is the full
    // image turned 180 degrees.
    topBarCropped = Image.createImage(topBarImage, 0, 0,
                                      topBarImage.getWidth(),
                                      topBarImage.getHeight(),
                                      Sprite.TRANS_ROT180);
  
    centerBarImage = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("ls_center_bar.png").toString());

    arrowLeft = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("arrow0.png").toString());

    arrowRight = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("arrow1.png").toString());

    // Rotated copies of both arrows. drawTextPanel uses them as the left-hand arrows and the
    // unrotated images as the right-hand ones.
    arrowLeftFlipped = Image.createImage(arrowLeft, 0, 0,
                                      arrowLeft.getWidth(),
                                      arrowLeft.getHeight(),
                                      Sprite.TRANS_ROT180);

    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                                      arrowRight.getWidth(),
                                      arrowRight.getHeight(),
                                      Sprite.TRANS_ROT180);

    stripesImage = ResourceLoader.loadImage(
        (new StringBuffer()).append(AppRoot.interfacePath)
               .append("stripes.png").toString());

    patternImage = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("pattern.png").toString());

    roundEdgeImage = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("round_edge.png").toString());

    ResourceLoader.loadImage(
        (new StringBuffer()).append(AppRoot.interfacePath)
               .append("soft_horz.png").toString());

    // Load medal graphics
    medalImages = new Image[3];

    // Loads medal_0.png, medal_1.png and medal_2.png from the current interface folder.
    for (int i = 0; i < medalImages.length; i++)
    {
      medalImages[i] = ResourceLoader.loadImage(
                         (new StringBuffer()).append(AppRoot.interfacePath)
                                .append("medal_")
                                .append(i).append(".png").toString());
    }

    medalWidth = medalImages[0].getWidth();
    medalHeight = medalImages[0].getHeight();

    Image medalGlowImage = ResourceLoader.loadImage(
      (new StringBuffer()).append(AppRoot.interfacePath)
             .append("medal_glow.png").toString());

    // Frames are square, with the side equal to the image height, so the strip must be a whole
    // number of heights wide. The frame sequence set next has 23 entries, which drawMedal relies
    // on when it offsets frames by 7 per medal.
    medalGlowSprite = new Sprite(medalGlowImage,
      (int) (medalGlowImage.getHeight()),
      (int) (medalGlowImage.getHeight()));

    // Medal glow: frames 0..6 and back to 5, then holds on frame 0
    medalGlowSprite.setFrameSequence(new int[]
    {
      0, 1, 2, 3, 4, 5, 6, 5, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    });
   
    //transition
    transitionActive = false;

  }

  /**
   * Get the highlight selection bar image.
   * @return Image Highlight bar graphic
   */
  public static Image getHighlightBar()
  {
    return highlightBarImage;
  }

  // ==========================================
  // [BASIC DRAWING PRIMITIVES]
  // ==========================================

  /**
   * Draw a layered rounded rectangle frame.
   * @param offsetX   Left edge position
   * @param offsetY   Top edge position
   * @param width     Rectangle width
   * @param height    Rectangle height
   */
  public static void drawFrame(int offsetX, int offsetY, int width, int height)
  {
    // Both arc sizes are 15 for every layer. Each layer below is inset one pixel per side, so the
    // inner fill ends up 6 pixels narrower and shorter than the white outline.
    int outerRadius = 15;
    int shadowRadius = 15;

    // White outline
    Game.graphics.setColor(-1);
    // Four rounded rectangles stacked from outline to fill leave a three-pixel border: one white
    // row and two blue rows around the inner colour.
    AlignedDraw.fillRoundRectAligned(offsetX, offsetY, width, height,
                                     outerRadius, shadowRadius);

    // Blue layers, each inset by one pixel
    Game.graphics.setColor(-16563354);
    AlignedDraw.fillRoundRectAligned(offsetX + 1, offsetY + 1,
                                     width - 2, height - 2,
                                     outerRadius, shadowRadius);

    Game.graphics.setColor(-16754038);
    AlignedDraw.fillRoundRectAligned(offsetX + 2, offsetY + 2,
                                     width - 4, height - 4,
                                     outerRadius, shadowRadius);

    // Inner fill
    Game.graphics.setColor(-16751204);
    AlignedDraw.fillRoundRectAligned(offsetX + 3, offsetY + 3,
                                     width - 6, height - 6,
                                     outerRadius, shadowRadius);

    // Only the round edge size is queried; no edges are drawn
    if ((AlignedDraw.getAlignMode() & 0xf00f00) == 0 &&
        (AlignedDraw.getAlignMode() & 0xf00f0) == 0)
    {
      roundEdgeImage.getWidth();
    }
    else
    {
      roundEdgeImage.getHeight();
    }
  }

  // ==========================================
  // [BUTTON & BAR RENDERING]
  // ==========================================

  /**
   * Draw a bottom button bar with icon overlays.
   * Layout adapts to current screen orientation.
   * @param okLabel    Confirm button is drawn unless null
   * @param cancelLabel Cancel button is drawn unless null
   * @param icon       true = replay icon, false = pause icon
   */
  public static void drawButtons(String okLabel, String cancelLabel,
      boolean icon)
  {
    // The footer strip is painted first so the icons land on top of it.
    drawBottomBar();

    if (okLabel != null)
    {
      // Only null is tested for the labels; their text is never drawn here. On the 0xF00F00 layout
      // the ok icon gets different position and anchor arguments from the other layouts.
      if(AlignedDraw.getAlignMode() == 0xF00F00)
      {
        AlignedDraw.drawImageAligned(Assets.okImage, 4, 2,
          15654912);
      } else
      {
        AlignedDraw.drawImageAligned(Assets.okImage, 0, 2,
          12300288);
      }
    }

    if (cancelLabel != null)
    {
      if(AlignedDraw.getAlignMode() == 0xF00F00)
      {
        // The icon flag affects only the cancel slot: true draws the replay image, false the pause
        // image. Off the 0xF00F00 layout the two images also use different x positions.
        if (icon)
        {
          AlignedDraw.drawImageAligned(Assets.replayImage, 4, 4,
              6709248);
        }
        else
        {
          AlignedDraw.drawImageAligned(Assets.pauseImage, 4, 4,
              6709248);
        }
      } else
      {
        if (icon)
        {
          AlignedDraw.drawImageAligned(Assets.replayImage, 3, 4,
              11182080);
        }
        else
        {
          AlignedDraw.drawImageAligned(Assets.pauseImage, 5, 4,
              11182080);
        }
      }
    }
  }

  /**
   * Draw confirmation dialog footer bar.
   * Two-button layout with the cancel label drawn as text.
   * @param okLabel    OK button label
   * @param cancelLabel Cancel button label
   */
  public static void drawConfirmBar(String okLabel, String cancelLabel)
  {
    drawBottomBar();

    // The text mode is reset before the cancel label is drawn below.
    TextWindows.setMode((byte) 0);

    if (okLabel != null)
    {
      if(AlignedDraw.getAlignMode() == 0xF00F00)
      {
        AlignedDraw.drawImageAligned(Assets.okImage, 4, 2,
          15654912);
      } else
      {
        AlignedDraw.drawImageAligned(Assets.okImage, 0, 2,
          12300288);
      }
    }

    if (cancelLabel != null)
    {
      if(AlignedDraw.getAlignMode() == 0xF00F00)
      {
        AlignedDraw.drawImageAligned(Assets.backImage, 4, 2,
          6709248);
      }else
      {
        AlignedDraw.drawImageAligned(Assets.backImage, 2, 4,
            11182080);
      }

      // Unlike drawButtons, this draws the cancel label's text beside the back icon, 5 pixels from
      // the right edge and 2 above the bottom, with the same anchor value as the non-0xF00F00
      // icon.
      AlignedDraw.drawStringWithAlign(cancelLabel,
        (Game.screenWidth - 5), (Game.screenHeight - 2),
        11182080);
    }

  }

  /**
   * Draw the confirmation footer bar (same as drawConfirmBar).
   * @param okLabel    OK button label
   * @param cancelLabel Cancel button label
   */
  public static void showFooter(String okLabel, String cancelLabel)
  {
    drawConfirmBar(okLabel, cancelLabel);
  }

  /**
   * Draw title and subtitle text in top header area.
   * @param title Title text (primary line)
   * @param subtitle  Subtitle text (secondary line)
   */
  public static void drawTitleAndSubtitle(String title, String subtitle)
  {
    TextWindows.setMode((byte) 0);
    if (title != null)
    {
      AlignedDraw.drawStringWithAlign(title, 5, 3,
                                      5591040);
    }

    if (subtitle != null)
    {
      // Title and subtitle share y=3. The subtitle sits at x=5 on the 61455 layout and at x=25
      // otherwise, with its own anchor value.
      if(Game.screenType == 61455)
      {
        AlignedDraw.drawStringWithAlign(subtitle, (5), 3,
                                      6709248);
      } else
      {
        AlignedDraw.drawStringWithAlign(subtitle, (25), 3,
                                      6709248);
      }
    }
  }

  // ==========================================
  // [ANIMATED BAR RENDERING]
  //
  // Owns the per-bar growth accumulators (barWidths / barPercents).
  // ==========================================

  /**
   * Draw an animated bar.
   * Maintains per-bar animation state and shading.
   * @param barIndex       Bar index (0 to 3)
   * @param targetPercent Target fill percentage (0-100)
   * @param targetLength  Target value of the second, signed segment
   * @param layout        Layout mode: 0 = left column, 1 = right column, 2 = named bar with percentage
   */
  public static void drawBar(int barIndex, int targetPercent,
                             int targetLength, int layout)
  {
    TextWindows.setMode((byte) 0);
    int width;
    int length;
    int shadeLow;
    int shade2;
    int shade3;
    // Sets the bar thickness from the screen height: 1 below 208, 3 below 320, otherwise 5. For a
    // 240-pixel-high screen it gives 3, so the background is 5 rows tall and the three-row layer
    // and centre line are drawn, but not the five-row layer.
    int scaleOffset = Game.screenHeight < 208 ? 1 :
                      Game.screenHeight < 320 ?
                      3 : 5;

    // Animate bar width
    if (barWidths[barIndex] < targetLength)
    {
      barWidths[barIndex]++;
    } else if (barWidths[barIndex] > targetLength)
    {
      barWidths[barIndex]--;
    }

    // Animate bar percentage
    if (barPercents[barIndex] < targetPercent)
    {
      barPercents[barIndex]++;
    } else if (barPercents[barIndex] > targetPercent)
    {
      barPercents[barIndex]--;
    }

    // Mode switched -> restart the per-bar growth animation from zero.
    if (lastMode != layout)
    {
      for (int i = 0; i < barPercents.length; i++)
      {
        barWidths[i] = barPercents[i] = 0;
      }

      targetPercent = 0;
    }
    lastMode = layout;

    // Colors depend on the sign of the animated value
    shadeLow = barWidths[barIndex] > 0 ? -12196249 : -45266;
    shade2 = barWidths[barIndex] > 0 ? -15289289 : -3530752;
    shade3 = barWidths[barIndex] > 0 ? -16020719 : -6946815;

    switch (layout)
    {
      // Throughout the switch, length is passed as the x coordinate and width as the y coordinate.
      // The left column starts at scaled 35 and steps by a quarter of the scaled 112-5-35 span: if
      // scaling left values unchanged, the step is 72/4 = 18, and bar 2 would sit at y = 71.
      case 0: // Left column
        length = ResourceLoader.scaleWidth(5);
        width = ResourceLoader.scaleHeight(35) + barIndex *
                ((ResourceLoader.scaleHeight(112) - ResourceLoader.scaleHeight(5) -
                  ResourceLoader.scaleHeight(35)) / 4);

        width = AlignedDraw.scaleX(width);
        break;

      case 1: // Right column

        // Right column: x is the screen width minus the scaled 65-pixel bar, minus scaled 6, minus
        // 20 more. y starts at scaled 140 and moves down scaled 16 per bar.
        length = (Game.screenWidth - ResourceLoader.scaleWidth(65)) -
                 ResourceLoader.scaleWidth(6);

        width = ResourceLoader.scaleHeight(140) + barIndex *
                ResourceLoader.scaleHeight(16);

        length -= 20;
        width = AlignedDraw.scaleX(width);
        break;

      // With unit 6, gap 0, screen height 240 and scaleOffset 3, x = 4*6 + 6 = 30. Bar 0 then has
      // y = 120 - 18 - 3 = 99 and bar 1 has y = 111.
      default: // Column spaced by gap
      {
        int unit = ResourceLoader.scaleHeight(6);
        length = unit << 2;
        length += (int) gap;
        length += unit;
        width = (Game.screenHeight / 2) - (int) (gap * 2) -
                unit * 3 +
                barIndex * ((int) gap + unit * 2);

        width += (int) gap;
        width -= scaleOffset;
        break;
      }
    }

    // Maps the accumulated percentage onto the scaled 65-pixel bar: 50 percent of 65 is 32.5,
    // truncated to 32.
    int fillLength = (int) ((barPercents[barIndex] / 100.0f) *
                            ResourceLoader.scaleWidth(65));

    // Reads the signed accumulator as a percentage of the same 65 pixels, with a minimum of 1. For
    // example, -20 gives 13, and 0 still gives 1.
    int targetWidth = MathUtil.max(1, (int) ((MathUtil.abs(barWidths[barIndex]) /
                                       100.0f) * ResourceLoader.scaleWidth(65)));

    // A negative value shifts the second segment left by its own width, so it extends backward
    // from the end of the fill instead of forward.
    int targetPosition = (int) ((barWidths[barIndex] < 0) ? -targetWidth : 0);

    // Bar background
    Game.graphics.setColor(-15393502);
    AlignedDraw.fillRect(length, width, ResourceLoader.scaleWidth(65),
                                               scaleOffset + 2);

    // Draw bar outline
    Game.graphics.setColor(-12171191);
    AlignedDraw.drawRectAligned(length, width, ResourceLoader.scaleWidth(65),
                                               scaleOffset + 1,
                                               5592405);

    // Draw bar text based on layout
    TextWindows.setMode((byte) 0);
    // Layout 2 zeroes targetWidth, so the signed segment below gets no width and only the
    // percentage fill shows. It labels the bar with Localization.getName above it and the percent
    // text to its right.
    if (layout == 2)
    {
      targetWidth = 0;
      AlignedDraw.drawStringWithAlign(Localization.getName(barIndex),
                                      length, width - scaleOffset -
                                      TextWindows.getLineSpacing(),
                                      5591040);

      TextWindows.setMode((byte) 0);
      AlignedDraw.drawStringWithAlign((new StringBuffer()).append(targetPercent)
                                      .append("%").toString(),
                                      length + ResourceLoader.scaleWidth(65) + 2,
                                      width + scaleOffset / 2 -
                                      (TextWindows.getLineSpacing() >> 1),
                                      5591040);
    }
    else
    {
      int textOffset = 0;

      // Off the 61455 layout, the option label moves 8 pixels down and is also shifted by the
      // current TextWindows scroll.
      if (Game.screenType != 61455)
      {
        textOffset = 8;
      }

      AlignedDraw.drawStringWithAlign(Localization.getText(
                                        Localization.ROW_TEXT_IDS[barIndex]),
                                        length,
                                        width + textOffset - TextWindows.getScroll() -
                                        TextWindows.getLineSpacing(),
                                        5591040);
    }
    // Draw bar fill with gradient
    TextWindows.setMode((byte) 0);

    // Layers are drawn thickest first and only when the bar is thick enough. The five-row layer
    // needs scaleOffset 5, the three-row layer needs 3 or more, and the one-row centre line is
    // always drawn. Each layer also draws the signed segment, starting where the fill ends.
    if (scaleOffset > 3)
    {
      Game.graphics.setColor(-116990);
      AlignedDraw.fillRect(length + 1, width + 1, fillLength - 1, 5);

      Game.graphics.setColor(shade3);
      AlignedDraw.fillRect(length + 1 + fillLength - 1 + targetPosition,
                                   width + 1, targetWidth, 5);
    }

    if (scaleOffset > 1)
    {
      Game.graphics.setColor(-887518);

      int lineOffset = 0;
      if (scaleOffset > 3)
      {
        lineOffset = 1;
      }

      AlignedDraw.fillRect(length + 1, width + 1 + lineOffset,
                                   fillLength - 1, 3);

      Game.graphics.setColor(shade2);
      AlignedDraw.fillRect(length + 1 + fillLength - 1 + targetPosition,
                                   width + 1 + lineOffset, targetWidth, 3);
    }

    // Bar center line
    Game.graphics.setColor(-256);
    // The centre line sits scaleOffset/2 below the inner top, so it is row 1 for thickness 3 and
    // row 2 for thickness 5.
    AlignedDraw.fillRect(length + 1, width + 1 + scaleOffset / 2,
                                 fillLength - 1, 1);

    Game.graphics.setColor(shadeLow);
    AlignedDraw.fillRect(length + 1 + fillLength - 1 +
                                 targetPosition,
                                 width + 1 + scaleOffset / 2,
                                 targetWidth, 1);
  }

  // ==========================================
  // [BACKGROUND & OVERLAY RENDERING]
  // ==========================================

  /**
   * Draw the tiled stripes background.
   */
  public static void drawBackground()
  {
    int tileSize;

    // The tile step is the image width, except on the two layouts for which setScreenMode swaps
    // screen width and height, where the step is the image height.
    if (AlignedDraw.getAlignMode() != 0xF00F00 && AlignedDraw.getAlignMode() != 0xF00F0)
    {
      tileSize = stripesImage.getWidth();
    }
    else
    {
      tileSize = stripesImage.getHeight();
    }

    int screenWidth = Game.screenWidth;
    int stripeHeight = ResourceLoader.scaleHeight(112);

    for (int x = 0; x < screenWidth; x += tileSize)
    {
      for (int y = 0; y < stripeHeight; y += tileSize)
      {
        AlignedDraw.drawImage(stripesImage, x, y);
      }
    }

    for (int x = 0; x < Game.screenWidth; x += tileSize)
    {
      for (int y = 0; y < Game.screenHeight; y += tileSize)
      {
        AlignedDraw.drawImage(stripesImage, x, y);
      }
    }
  }

  /**
   * Draw repeating pattern background.
   * Decorative tiled texture.
   */
  public static void drawPattern()
  {
    int tileSize;

    // The mask tests match drawBackground's choice for the three layouts setScreenMode sets: width
    // on 61455, height on 0xF00F0 and 0xF00F00.
    if ((AlignedDraw.getAlignMode() & 0xf00f00) == 0 &&
        (AlignedDraw.getAlignMode() & 0xf00f0) == 0)
    {
      tileSize = patternImage.getWidth();
    }
    else
    {
      tileSize = patternImage.getHeight();
    }

    for (int x = 0; x < Game.screenWidth; x += tileSize)
    {
      for (int y = 0; y < Game.screenHeight; y += tileSize)
      {
        AlignedDraw.drawImageAligned(patternImage, x, y,
                               5591040);
      }
    }
  }

  /**
   * Draw the wave pattern at screen top.
   */
  public static void drawWave()
  {
    // The wave image is drawn at the top edge, except on the 61455 layout, where it starts 20
    // pixels down.
    if (Game.screenType != 61455)
    {
      AlignedDraw.drawImageAligned(waveImage, 0, 0,
                             10063872);
    }
    else
    {
      AlignedDraw.drawImageAligned(waveImage, 0, 20,
                             10063872);
    }
  }

  /**
   * Draw top status bar with wave.
   */
  public static void drawTopBar()
  {
    AlignedDraw.drawImage(topBarImage, 0, 0);
    drawWave();
  }

  /**
   * Fill the area below the center bar and draw the top bar,
   * the wave and the rotated top bar.
   */
  public static void drawHeader()
  {
    // Paints from the baseline downward; with barHeight 15 the top is scaleX(189) minus 7. The
    // rectangle is a full screen height tall, so it reaches at least the bottom edge.
    Game.graphics.setColor(-16737069);
    AlignedDraw.fillRect(0, (AlignedDraw.scaleX(189) -
                                     (barHeight >> 1)), Game.screenWidth,
                                     Game.screenHeight);

    drawTopBar();
    // The rotated top bar is placed so its bottom edge sits on the same baseline where the fill
    // starts.
    AlignedDraw.drawImageAligned(topBarCropped, 0,
        (AlignedDraw.scaleX(189) - (barHeight >> 1)) - topBarCropped.getHeight(),
        7827456);
  }

  /**
   * Draws a 20-pixel footer strip with a separator line along its top edge. On 0xF00F00 it uses
   * the aligned calls and measures the strip from screenWidth instead of screenHeight.
   */
  public static void drawBottomBar()
  {
    Game.graphics.setColor(-16751204);
    if(AlignedDraw.getAlignMode() == 0xF00F00)
    {
      AlignedDraw.fillRectAligned(0, (Game.screenWidth - 20), Game.screenWidth,
                                    20, 15654912);
      Game.graphics.setColor(-16704469);

      AlignedDraw.drawLineAligned(0, Game.screenWidth - 20, Game.screenWidth,
                           Game.screenWidth - 20, 15654912);
    } else
    {
      AlignedDraw.fillRect(0,
        (Game.screenHeight - 20),
            Game.screenWidth, 20);
      Game.graphics.setColor(-16704469);
      AlignedDraw.drawLine(0, (Game.screenHeight - 20),
                           Game.screenWidth, Game.screenHeight - 20);
    }
  }

  /**
   * Draw the center status bar panel with animated arrows and optional text.
   * @param text Text to display (null to omit)
   * @param drawArrows If true, draw the animated arrows
   */
  public static void drawTextPanel(String text, boolean drawArrows)
  {
    TextWindows.setMode((byte) 0);

    // Like the rotated top bar, the centre bar is drawn with its bottom edge on the baseline
    // shared with drawHeader.
    AlignedDraw.drawImageAligned(centerBarImage, 0, 
      (AlignedDraw.scaleX(189) - (barHeight >> 1))
      - centerBarImage.getHeight(), 5591040);

    // Swap in the pressed arrow for 200 ms after an arrow key press
    Image leftArrowImage = arrowLeftFlipped;
    Image rightArrowImage = arrowLeft;

    // Left changes only the left arrow and Right only the right one. After 200 ms both revert,
    // even though the flags stay set.
    if (leftArrowPressed && (elapsedMillis < 200))
    {
      leftArrowImage = arrowRightFlipped;
    } else if (rightArrowPressed && (elapsedMillis < 200))
    {
      rightArrowImage = arrowRight;
    }

    // The wave step advances here rather than in advance, so the arrows only bob while this panel
    // is drawn. waveTimer is zeroed, not reduced by 50, so any time over 50 ms is dropped.
    if (waveTimer > 50)
    {
      waveIndex++;

      if (waveIndex >= waveOffsets.length)
      {
        waveIndex = 0;
      }
      waveTimer = 0;
    }

    if(drawArrows)
    {
      // Draw animated arrows (left and right)
      AlignedDraw.drawImageAligned(leftArrowImage, ResourceLoader.scaleWidth(6) + 
        waveOffsets[waveIndex], (AlignedDraw.scaleX(189) - 
        (barHeight >> 1)) - (centerBarImage.getHeight() >> 1) - (leftArrowImage.getHeight() >> 1)
        , 5591040);

      // Both arrows start at the same scaled x plus the wave shift. Off the 61455 layout the right
      // arrow sits 20 pixels further right and uses a different anchor, and both are centred
      // vertically on the centre bar.
      AlignedDraw.drawImageAligned(rightArrowImage, ResourceLoader.scaleWidth(6) + 
        waveOffsets[waveIndex] + ((Game.screenType != 61455) ? 20 : 0),
        (AlignedDraw.scaleX(189) - (barHeight >> 1)) - (centerBarImage.getHeight() >> 1) -
        (rightArrowImage.getHeight() >> 1), 6709248);
    }

    // Draw text if provided
    if (text != null)
    {
      // The text is centred vertically on the centre bar by subtracting half the line spacing from
      // the bar's middle.
      AlignedDraw.drawStringWithAlign(text, 0, (AlignedDraw.scaleX(189) - 
        (barHeight >> 1)) - (centerBarImage.getHeight() >> 1) - 
        (TextWindows.getLineSpacing() >> 1), 7827456);
    }
  }

  public static void drawPanel(String text)
  {
    drawTextPanel(text, true);
  }

  // ==========================================
  // [UPDATE CYCLE & TIMING]
  // ==========================================

  /**
   * Update animation timers by delta milliseconds.
   * @param deltaMillis  Elapsed time since last update in milliseconds
   */
  public static void advance(int deltaMillis)
  {
    // Every timer adds the same delta. scrollOffset gains deltaMillis >> 4, so a 33 ms frame adds
    // 2.
    elapsedMillis += deltaMillis;
    cycleTimer += deltaMillis;

    scrollOffset += deltaMillis >> 4;

    bobTimer += deltaMillis;
    frameTimer += deltaMillis;
    waveTimer += deltaMillis;

    // The glow advances at most one frame per call. With a 50 ms delta the timer reads 50, 100,
    // then 150, so every third call moves the sprite.
    if (frameTimer > 120)
    {
      medalGlowSprite.nextFrame();
      frameTimer = 0;
    }
  }

  // ==========================================
  // [RECORD & MEDAL RENDERING]
  // ==========================================

  /**
   * Draw a medal with glow overlay.
   * Offsets the glow frame by the medal index.
   * @param medalIndex  Medal index (0..2)
   * @param offsetX     Draw position X
   * @param offsetY     Draw position Y
   * @param alignMode   Alignment flags (bit 3 = right-align)
   * @param hasGlow     If true, draw animated glow overlay
   */
  public static void drawMedal(int medalIndex, int offsetX,
                                int offsetY, int alignMode, boolean hasGlow)
  {
    int offsetX2 = 0;
    int offsetY2 = 0;

    int glowFrame;
    int currentFrame;

    // Indices outside 0..2 draw nothing, not even the medal.
    if (medalIndex < 0 || medalIndex > 2)
    {
      return;
    }

    // When bit 3 of alignMode is set, offsetX is the right edge, so the image width is subtracted;
    // the glow below uses the sprite's frame size the same way.
    if ((alignMode & 8) != 0)
    {
      AlignedDraw.drawImage(medalImages[medalIndex],
                                       offsetX -
                                       medalImages[medalIndex].getWidth(),
                                       offsetY);
    }
    else
    {
      AlignedDraw.drawImage(medalImages[medalIndex], offsetX, offsetY);
    }

    if (!hasGlow)
    {
      return;
    }

    // Glow position correction on the 0xF00F00 layout
    if (Game.screenType == 0xF00F00)
    {
      offsetY2 = -2;
      offsetX2 = 1;
    }

    // Apply medal-specific glow frame
    glowFrame = medalGlowSprite.getFrame();
    // Medals read the shared 23-entry sequence 7 positions apart: medal 2 is unshifted and medal 0
    // is 14 ahead. For example, index 12 for medal 0 gives 26, which wraps to 3, so the three
    // glows pulse at different times.
    currentFrame = glowFrame + (2 - medalIndex) * 7;

    if (currentFrame >= medalGlowSprite.getFrameSequenceLength())
    {
      currentFrame -= medalGlowSprite.getFrameSequenceLength();
    }

    // The shifted frame applies only to this draw. It is restored afterwards so other medals and
    // advance keep working from the unshifted index.
    medalGlowSprite.setFrame(currentFrame);
    if ((alignMode & 8) != 0)
    {
      AlignedDraw.drawSprite(medalGlowSprite, 
        (offsetX - medalGlowSprite.getHeight()) + offsetX2, offsetY + offsetY2);
    } else
    {
      AlignedDraw.drawSprite(medalGlowSprite, (offsetX) + offsetX2, offsetY + offsetY2);
    }

    medalGlowSprite.setFrame(glowFrame);
  }

  /**
   * Draw medal with glow effect (convenience method).
   * @param medalIndex  Medal index (0..2)
   * @param offsetX     Draw position X
   * @param offsetY     Draw position Y
   * @param alignMode   Alignment flags
   */
  public static void drawMedalWithGlow(int medalIndex,
      int offsetX, int offsetY, int alignMode)
  {
    drawMedal(medalIndex, offsetX, offsetY, alignMode, true);
  }

  /**
   * Check the repeating 1.4 second cycle.
   * @return true during the second half of the cycle (after 0.7 seconds)
   */
  public static boolean checkCycle()
  {
    // The timer is only reset once it passes 1400, and that call still returns true. For example,
    // 750 returns true, 1450 resets and returns true, and the next small delta returns false until
    // 700 passes again.
    if (cycleTimer > 700)
    {
      if (cycleTimer > 1400)
      {
        cycleTimer = 0;
      }
      return true;
    }
    return false;
  }

  /**
   * Reset background scroll offset to initial position.
   */
  public static void resetScroll()
  {
    // Starts half a screen to the left: a 240-pixel-wide screen gives -120.
    scrollOffset = -(Game.screenWidth >> 1);
  }

  /**
   * Shows the arrow of a pressed Left or Right key as pressed.
   * @param keyCode  Key code (keyLeft or keyRight)
   */
  public static void pressArrow(int keyCode)
  {
    // Keys other than the current left and right codes leave both flags and the timer unchanged.
    if (keyCode == Game.keyLeft)
    {
      leftArrowPressed = true;
      rightArrowPressed = false;
      elapsedMillis = 0L;
    }
    else if (keyCode == Game.keyRight)
    {
      rightArrowPressed = true;
      leftArrowPressed = false;
      elapsedMillis = 0L;
    }
  }

  // ==========================================
  // [TIME FORMATTING UTILITIES]
  // ==========================================

  /**
   * Format milliseconds as whole seconds with zero-padding.
   * @param millis  Time in milliseconds
   * @param format  Unused
   * @return String Seconds, zero-padded to at least two digits
   */
  public static String formatSeconds(long millis, byte format)
  {
    // Whole seconds are truncated, not rounded: 9500 gives "09" and 125000 gives "125".
    int totalSeconds = (int) millis / 1000;

    if (totalSeconds < 10)
    {
      return (new StringBuffer()).append("0").append(totalSeconds).toString();
    }
    else
    {
      return (new StringBuffer()).append("").append(totalSeconds).toString();
    }
  }

  /**
   * Format milliseconds as minutes:seconds.centiseconds (MM'SS''CC format).
   * @param millis  Time in milliseconds
   * @return String Formatted time: "MM'SS''CC"
   */
  public static String formatTime(long millis)
  {
    // Each unit is what remains after the larger units are removed. For 83456 ms: minutes 1,
    // seconds 83 - 60 = 23, centiseconds 8345 - 6000 - 2300 = 45, giving "01'23''45".
    int minutes = (int) millis / 60000;
    int seconds = (int) millis / 1000 - (minutes * 60);
    int centiseconds = (int) millis / 10 - (minutes * 6000) -
                       (seconds * 100);

    String time = "";

    // Build minutes part
    if (minutes < 10)
    {
      time = (new StringBuffer()).append(time).append("0").append(minutes)
             .append("'").toString();
    }
    else
    {
      time = (new StringBuffer()).append(time).append("").append(minutes)
             .append("'").toString();
    }

    // Build seconds part
    if (seconds < 10)
    {
      time = (new StringBuffer()).append(time).append("0").append(seconds)
             .append("''").toString();
    }
    else
    {
      time = (new StringBuffer()).append(time).append("").append(seconds)
             .append("''").toString();
    }

    // Build centiseconds part
    if (centiseconds < 10)
    {
      time = (new StringBuffer()).append(time).append("0")
             .append(centiseconds).toString();
    }
    else
    {
      time = (new StringBuffer()).append(time).append("").append(centiseconds)
             .toString();
    }

    return time;
  }

  // ==========================================
  // [SCREEN TRANSITION EFFECTS]
  // ==========================================

  /**
   * Begin a screen transition effect using a grid of black squares.
   * Ignored while a transition is already running.
   * @param fadeIn  If true, the squares grow until the screen is black;
   *                if false, they shrink from full size
   * @return always false
   */
  public static boolean startTransition(boolean fadeIn)
  {
    // A call while a transition is running keeps that transition's direction and step.
    try
    {
      if (!transitionActive)
      {
        Assets.transitionFadeIn = fadeIn;
        transitionActive        = true;
        // Growing starts at step 0, shrinking at step 10.
        transitionStep = Assets.transitionFadeIn ? 0 : 10;
      }
      return false;
    }
    catch (Exception ex)
    {
      transitionActive = false;
      return false;
    }
  }

  /**
   * Update screen transition animation.
   * Draws the square-mask transition, returns true when complete.
   * @return true if transition complete
   */
  public static boolean updateTransition()
  {
    if (transitionActive)
    {
      // One black square per 20x20 cell, centred in the cell
      Game.graphics.setColor(0x000000);

      // Each square is centred in its 20x20 cell: at step 4 an 8-pixel square starts 6 pixels in
      // from the cell's corner.
      for (int x = 0; x < Game.screenWidth; x += 20)
      {
        for (int y = 0; y < Game.screenHeight; y += 20)
        {
          AlignedDraw.fillRect(x + (10 - transitionStep),
                               y + (10 - transitionStep),
                               transitionStep << 1, transitionStep << 1);
        }
      }

      // The step moves after drawing, so a growing transition draws steps 0 to 10 over 11 calls
      // and reports completion on the call that leaves step 11. A shrinking one runs 10 down to 0.
      transitionStep += transitionFadeIn ? 1 : -1;

      // The transition ends once the step leaves the range 0..10.
      if ((transitionStep > 10) || (transitionStep < 0))
      {
        transitionActive = false;
        return true;
      }
    }
    // Returns false both when no transition is active and while one is still in progress.
    return false;
  }

}
