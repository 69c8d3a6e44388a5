/*
 * Turns drawing requests given as offsets and sizes into absolute MIDP Graphics calls, anchored to
 * a screen edge or centre picked by a shared alignment mode. setTarget stores the Graphics, the
 * screen size and a starting mode in static fields, and every drawing method afterwards reads
 * them, so setTarget has to run first and each later setAlignMode call changes all output that
 * follows. The rectangle, line, image and clip methods AND the mode with a mask and switch on the
 * result. For the larger results the rectangle, line and image methods swap the roles of x and y,
 * and images are then turned by 90 or 270 degrees through drawRegion. Text is measured and drawn
 * through TextWindows, drawStringArrayAligned and drawSprite compare the whole mode against exact
 * values, and sprites are painted to Game.graphics rather than to the stored target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field and method is static, so the whole program shares one target and one mode. A mode
 * set for one element stays in force for every later call until setAlignMode or setTarget replaces
 * it.
 */
public final class AlignedDraw {
    /**
     * Target of every geometric and image call here. It is null until setTarget runs, so drawing
     * before that throws NullPointerException; drawSprite does not use it.
     */
    private static Graphics graphics;
    /**
     * Used for right and centre anchoring of the caller's x in the unrotated branches. In the
     * swapped branches it bounds the caller's y instead, because y becomes the horizontal device
     * coordinate there.
     */
    private static int screenWidth;
    /**
     * Counterpart of screenWidth: it bounds the caller's y in the unrotated branches and the
     * caller's x in the swapped ones, where x becomes the vertical device coordinate.
     */
    private static int screenHeight;
    /**
     * Zero until setTarget. A zero mode matches no case anywhere, so shapes and images fall to
     * their defaults and draw at the raw coordinates, drawStringMasked and drawStringArrayAligned
     * draw nothing, and drawSprite paints without repositioning.
     */
    private static int alignMode;

    /**
     * Returns the width from the last setTarget call, or 0 if it has not run.
     */
    public static int getScreenWidth() { return screenWidth; }

    /**
     * Returns the height from the last setTarget call, or 0 if it has not run.
     */
    public static int getScreenHeight() { return screenHeight; }

    /**
     * Binds the drawing target and screen size. Call it before any other method here, since the
     * drawing methods dereference graphics and scaleX and scaleY divide by the stored sizes.
     */
    public static void setTarget(Graphics g, int width, int height) {
        graphics = g;
        screenWidth = width;
        screenHeight = height;
        // Every call resets the mode, so a mode chosen with setAlignMode before setTarget is lost
        // and has to be set again afterwards. 61455 is also the only mode in which
        // drawStringArrayAligned calls drawLines and in which drawSprite places a sprite at plain
        // x, y.
        alignMode = 61455;
    }

    /**
     * Stores the value without checking it. A value that matches no case in a given method reaches
     * that method's default branch.
     */
    public static void setAlignMode(int mode) { alignMode = mode; }

    public static int getAlignMode() { return alignMode; }

    /**
     * The alignment flags in alignMode choose which screen edge or centre the
     * coordinates are measured from; the rotated modes swap the axes.
     */
    public static void setClipAligned(int x, int y, int w, int h) {
        // Collected first and passed to setClip once at the end, so the argument order can be
        // chosen apart from the geometry. Every case and the default assign all four, which the
        // compiler requires before they are read.
        int rx, ry, rw, rh;
        // Only the bits this mask keeps pick the geometry; the second switch below looks at the
        // unmasked value. Each case yields the same values that drawRectAligned passes in its
        // matching case, in swapped order for the rotated cases.
        switch (alignMode & 0x555555) {
            // Here w acts as a right margin rather than a width. With screenWidth 240, x 10 and w
            // 30 the clip spans 10 to 210, a width of 200.
            case 20486:
                rx = x; ry = y; rw = screenWidth - w - x; rh = h; break;
            // Same idea vertically: h is the bottom margin, so the clip runs from y down to
            // screenHeight - h.
            case 20489:
                rx = x; ry = y; rw = w; rh = screenHeight - h - y; break;
            case 20490:
                rx = x; ry = y; rw = screenWidth - w - x; rh = screenHeight - h - y; break;
            // Right-anchored: the clip ends x pixels before the right edge. With screenWidth 240,
            // w 50 and x 10, rx is 180 and the clip covers 180 to 230.
            case 24581:
                rx = screenWidth - w - x; ry = y; rw = w; rh = h; break;
            // In this case w becomes the left edge and x the right margin. With screenWidth 240, w
            // 20 and x 10 the clip covers 20 to 230. The same exchange of roles appears wherever
            // rx is set to w or ry to h.
            case 24582:
                rx = w; ry = y; rw = screenWidth - w - x; rh = h; break;
            case 24585:
                rx = screenWidth - w - x; ry = y; rw = w; rh = screenHeight - h - y; break;
            case 24586:
                rx = w; ry = y; rw = screenWidth - w - x; rh = screenHeight - h - y; break;
            // Centred with an offset: half of w is taken from the screen centre and x is added.
            // With screenWidth 240, w 50 and x 0, rx is 120 - 25 = 95. The shift drops the odd
            // half pixel, so w 51 still gives 95.
            case 28677:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = y; rw = w; rh = h; break;
            // A band inset by w on both sides and shifted by x. With screenWidth 240 and w 20 the
            // width is 200 and rx is 120 - 100 + x = 20 + x. If w is more than half the screen
            // width, the width comes out negative.
            case 28678:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = y; rw = screenWidth - (w << 1); rh = h; break;
            case 28681:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = y; rw = w; rh = screenHeight - h - y; break;
            case 28682:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = y; rw = screenWidth - (w << 1); rh = screenHeight - h - y; break;
            // Bottom-anchored: ry is measured up from the bottom edge. With screenHeight 320, h 40
            // and y 10 the clip starts at 270 and ends 10 pixels above the bottom.
            case 36869:
                rx = x; ry = screenHeight - h - y; rw = w; rh = h; break;
            case 36870:
                rx = x; ry = screenHeight - h - y; rw = screenWidth - w - x; rh = h; break;
            // Here h is the top edge and y the bottom margin. With screenHeight 320, h 30 and y 10
            // the clip runs from 30 to 310.
            case 36873:
                rx = x; ry = h; rw = w; rh = screenHeight - h - y; break;
            case 36874:
                rx = x; ry = h; rw = screenWidth - w - x; rh = screenHeight - h - y; break;
            case 40965:
                rx = screenWidth - w - x; ry = screenHeight - h - y; rw = w; rh = h; break;
            case 40966:
                rx = w; ry = screenHeight - h - y; rw = screenWidth - w - x; rh = h; break;
            case 40969:
                rx = screenWidth - w - x; ry = h; rw = w; rh = screenHeight - h - y; break;
            case 40970:
                rx = w; ry = h; rw = screenWidth - w - x; rh = screenHeight - h - y; break;
            // Centred horizontally and anchored to the bottom. The two axes are computed
            // independently, so across these cases each horizontal formula is paired with each
            // vertical one.
            case 45061:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = screenHeight - h - y; rw = w; rh = h; break;
            case 45062:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = screenHeight - h - y; rw = screenWidth - (w << 1); rh = h; break;
            case 45065:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = h; rw = w; rh = screenHeight - h - y; break;
            case 45066:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = h; rw = screenWidth - (w << 1); rh = screenHeight - h - y; break;
            case 53253:
                // Vertically centred by the same halving as the horizontal centre cases.
                // screenHeight 320, h 60 and y 5 give ry = 160 - 30 + 5 = 135.
                rx = x; ry = (screenHeight >> 1) - (h >> 1) + y; rw = w; rh = h; break;
            case 53254:
                rx = x; ry = (screenHeight >> 1) - (h >> 1) + y; rw = screenWidth - w - x; rh = h; break;
            case 53257:
                rx = x; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = w; rh = screenHeight - (h << 1); break;
            case 53258:
                rx = x; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = screenWidth - w - x; rh = screenHeight - (h << 1); break;
            case 57349:
                rx = screenWidth - w - x; ry = (screenHeight >> 1) - (h >> 1) + y; rw = w; rh = h; break;
            case 57350:
                rx = w; ry = (screenHeight >> 1) - (h >> 1) + y; rw = screenWidth - w - x; rh = h; break;
            case 57353:
                rx = screenWidth - w - x; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = w; rh = screenHeight - (h << 1); break;
            case 57354:
                rx = w; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = screenWidth - w - x; rh = screenHeight - (h << 1); break;
            // Centred on both axes. screenWidth 240, screenHeight 320, w 50, h 60 and zero offsets
            // give a clip at 95, 130 of size 50 by 60.
            case 61445:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = (screenHeight >> 1) - (h >> 1) + y; rw = w; rh = h; break;
            case 61446:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = (screenHeight >> 1) - (h >> 1) + y; rw = screenWidth - (w << 1); rh = h; break;
            case 61449:
                rx = (screenWidth >> 1) - (w >> 1) + x; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = w; rh = screenHeight - (h << 1); break;
            case 61450:
                rx = (screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x; ry = (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y; rw = screenWidth - (w << 1); rh = screenHeight - (h << 1); break;
            // From here on the caller's x is measured along screenHeight and y along screenWidth.
            // With screenHeight 320, x 10 and w 30 this case gives rx 280 and keeps ry at y. The
            // values reach setClip in swapped order only when the whole mode equals one of the two
            // values tested below.
            case 327760:
                ry = y; rx = screenHeight - x - w; rh = h; rw = w; break;
            case 327776:
                ry = y; rx = w; rh = h; rw = screenHeight - w - x; break;
            case 327824:
                ry = y; rx = screenHeight - x - w; rh = screenWidth - h - y; rw = w; break;
            case 327840:
                ry = y; rx = w; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 393296:
                ry = y; rx = x; rh = h; rw = w; break;
            case 393312:
                ry = y; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 393360:
                ry = y; rx = x; rh = screenWidth - h - y; rw = w; break;
            case 393376:
                ry = y; rx = x; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            // In this group the offset x is subtracted after centring, so a positive x moves the
            // clip toward smaller rx. The centred cases from 7341312 onward add x instead.
            case 458832:
                ry = y; rx = (screenHeight >> 1) - (w >> 1) - x; rh = h; rw = w; break;
            case 458848:
                ry = y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = h; rw = screenHeight - (w << 1); break;
            case 458896:
                ry = y; rx = (screenHeight >> 1) - (w >> 1) - x; rh = screenWidth - h - y; rw = w; break;
            case 458912:
                ry = y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = screenWidth - h - y; rw = screenHeight - (w << 1); break;
            // ry is measured back from screenWidth: with screenWidth 240, h 40 and y 10 it is 190.
            // rx comes from screenHeight, x and w as in the case above.
            case 589904:
                ry = screenWidth - h - y; rx = screenHeight - x - w; rh = h; rw = w; break;
            case 589920:
                ry = screenWidth - h - y; rx = w; rh = h; rw = screenHeight - w - x; break;
            // ry takes h itself and rh is screenWidth - h - y, so h is the near edge and y the far
            // margin along screenWidth.
            case 589968:
                ry = h; rx = screenHeight - x - w; rh = screenWidth - h - y; rw = w; break;
            case 589984:
                ry = h; rx = w; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 655440:
                ry = screenWidth - h - y; rx = x; rh = h; rw = w; break;
            case 655456:
                ry = screenWidth - h - y; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 655504:
                ry = h; rx = x; rh = screenWidth - h - y; rw = w; break;
            case 655520:
                ry = h; rx = x; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 720976:
                ry = screenWidth - h - y; rx = (screenHeight >> 1) - (w >> 1) - x; rh = h; rw = w; break;
            case 720992:
                ry = screenWidth - h - y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = h; rw = screenHeight - (w << 1); break;
            case 721040:
                ry = h; rx = (screenHeight >> 1) - (w >> 1) - x; rh = screenWidth - h - y; rw = w; break;
            case 721056:
                ry = h; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = screenWidth - h - y; rw = screenHeight - (w << 1); break;
            // Centred along screenWidth with y added. screenWidth 240, h 40 and y 0 give ry 100.
            case 852048:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = screenHeight - x - w; rh = h; rw = w; break;
            case 852064:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = w; rh = h; rw = screenHeight - w - x; break;
            case 852112:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = screenHeight - x - w; rh = screenWidth - (h << 1); rw = w; break;
            case 852128:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = w; rh = screenWidth - (h << 1); rw = screenHeight - w - x; break;
            case 917584:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = x; rh = h; rw = w; break;
            case 917600:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 917648:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = x; rh = screenWidth - (h << 1); rw = w; break;
            case 917664:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = x; rh = screenWidth - (h << 1); rw = screenHeight - w - x; break;
            case 983120:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = (screenHeight >> 1) - (w >> 1) - x; rh = h; rw = w; break;
            case 983136:
                ry = (screenWidth >> 1) - (h >> 1) + y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = h; rw = screenHeight - (w << 1); break;
            case 983184:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = (screenHeight >> 1) - (w >> 1) - x; rh = screenWidth - (h << 1); rw = w; break;
            case 983200:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x; rh = screenWidth - (h << 1); rw = screenHeight - (w << 1); break;
            // In this group ry is written as screenWidth - y - h. The sum equals the screenWidth -
            // h - y used in the group above, in a different order.
            case 5244160:
                ry = screenWidth - y - h; rx = x; rh = h; rw = w; break;
            case 5244416:
                ry = screenWidth - y - h; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 5245184:
                ry = h; rx = x; rh = screenWidth - h - y; rw = w; break;
            case 5245440:
                ry = h; rx = x; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 6292736:
                ry = screenWidth - y - h; rx = screenHeight - w - x; rh = h; rw = w; break;
            case 6292992:
                ry = screenWidth - y - h; rx = w; rh = h; rw = screenHeight - w - x; break;
            case 6293760:
                ry = h; rx = screenHeight - w - x; rh = screenWidth - h - y; rw = w; break;
            case 6294016:
                ry = h; rx = w; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            // Centred along screenHeight with x added, the opposite sign to the 458832 group.
            case 7341312:
                ry = screenWidth - y - h; rx = (screenHeight >> 1) - (w >> 1) + x; rh = h; rw = w; break;
            case 7341568:
                ry = screenWidth - y - h; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = h; rw = screenHeight - (w << 1); break;
            case 7342336:
                ry = h; rx = (screenHeight >> 1) - (w >> 1) + x; rh = screenWidth - h - y; rw = w; break;
            case 7342592:
                ry = h; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = screenWidth - h - y; rw = screenHeight - (w << 1); break;
            case 9438464:
                ry = y; rx = x; rh = h; rw = w; break;
            case 9438720:
                ry = y; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 9439488:
                ry = y; rx = x; rh = screenWidth - h - y; rw = w; break;
            case 9439744:
                ry = y; rx = x; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 10487040:
                ry = y; rx = screenHeight - w - x; rh = h; rw = w; break;
            case 10487296:
                ry = y; rx = w; rh = h; rw = screenHeight - w - x; break;
            case 10488064:
                ry = y; rx = screenHeight - w - x; rh = screenWidth - h - y; rw = w; break;
            case 10488320:
                ry = y; rx = w; rh = screenWidth - h - y; rw = screenHeight - w - x; break;
            case 11535616:
                ry = y; rx = (screenHeight >> 1) - (w >> 1) + x; rh = h; rw = w; break;
            case 11535872:
                ry = y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = h; rw = screenHeight - (w << 1); break;
            case 11536640:
                ry = y; rx = (screenHeight >> 1) - (w >> 1) + x; rh = screenWidth - h - y; rw = w; break;
            case 11536896:
                ry = y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = screenWidth - h - y; rw = screenHeight - (w << 1); break;
            // Here y is subtracted after centring. With screenWidth 240, h 40 and y 10, ry is 120
            // - 20 - 10 = 90, where the 852048 group would give 110.
            case 13632768:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = x; rh = h; rw = w; break;
            case 13633024:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = x; rh = h; rw = screenHeight - w - x; break;
            case 13633792:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = x; rh = screenWidth - (h << 1); rw = w; break;
            case 13634048:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = x; rh = screenWidth - (h << 1); rw = screenHeight - w - x; break;
            case 14681344:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = screenHeight - w - x; rh = h; rw = w; break;
            case 14681600:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = w; rh = h; rw = screenHeight - w - x; break;
            case 14682368:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = screenHeight - w - x; rh = screenWidth - (h << 1); rw = w; break;
            case 14682624:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = w; rh = screenWidth - (h << 1); rw = screenHeight - w - x; break;
            case 15729920:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = (screenHeight >> 1) - (w >> 1) + x; rh = h; rw = w; break;
            case 15730176:
                ry = (screenWidth >> 1) - (h >> 1) - y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = h; rw = screenHeight - (w << 1); break;
            case 15730944:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = (screenHeight >> 1) - (w >> 1) + x; rh = screenWidth - (h << 1); rw = w; break;
            case 15731200:
                ry = (screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y; rx = (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x; rh = screenWidth - (h << 1); rw = screenHeight - (w << 1); break;
            // Any masked value not listed leaves the caller's rectangle unchanged.
            default:
                rx = x; ry = y; rw = w; rh = h; break;
        }
        // The argument order depends on the full, unmasked mode: only 983280 and 15732480 pass ry,
        // rx, rh, rw. Case 327760 with x 10, y 20, w 30, h 40 and screenHeight 320 yields ry 20,
        // rx 280, rh 40, rw 30. In that order the clip is (20, 280, 40, 30), the rectangle
        // drawRectAligned outlines in the same case.
        switch (alignMode) {
            case 983280:
                graphics.setClip(ry, rx, rh, rw);
                return;
            case 15732480:
                graphics.setClip(ry, rx, rh, rw);
                return;
            default:
                // Every other mode passes rx, ry, rw, rh in that order. This includes modes whose
                // masked value selected one of the rotated cases above.
                graphics.setClip(rx, ry, rw, rh);
                return;
        }
    }

    /**
     * Passes TextWindows.getMode() as the align argument. Placement itself is chosen from
     * alignMode in drawStringArrayAligned.
     */
    public static void drawStringArray(String[] arr, int x, int y) {
        drawStringArrayAligned(arr, x, y, TextWindows.getMode());
    }

    /**
     * Matches the whole alignMode, not a masked value, so only the three exact modes below draw.
     * Any other mode, including 0 before setTarget, returns without drawing.
     */
    public static void drawStringArrayAligned(String[] arr, int x, int y, byte align) {
        switch (alignMode) {
            case 61455:
                // The default mode hands the array and the raw coordinates straight to
                // TextWindows.drawLines.
                TextWindows.drawLines(arr, x, y);
                return;
            case 983280:
                // The coordinates are swapped and x is measured back from screenHeight. With
                // screenHeight 320, x 10 and y 20, drawWrapped receives 20 and 310.
                TextWindows.drawWrapped(arr, y, screenHeight - x);
                return;
            case 15732480:
                // Swapped without reflection: y goes first and x second, each unchanged.
                TextWindows.drawRows(arr, y, x);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the fixed mask 5591040, so only the bits that mask keeps decide the placement. align is
     * forwarded as given.
     */
    public static void drawString(String str, int x, int y, byte align) {
        drawStringMasked(str, x, y, align, 5591040);
    }

    /**
     * Unlike the shape methods, the mask here comes from the caller. A mask that keeps fewer bits
     * can turn a mode that would match a case into one that reaches the default and draws nothing.
     */
    public static void drawStringMasked(String str, int x, int y, byte align, int mask) {
        // Results from 20480 to 61440 draw upright text through drawText. The 327680 to 983040
        // group calls drawStyled and the 5242880 to 15728640 group calls drawPlain, each with a
        // value from the caller's y first and a value from x second.
        switch (alignMode & mask) {
            case 20480: TextWindows.drawText(str, x, y); return;
            // Right-aligned text: the measured width is taken off the screen width. With
            // screenWidth 240, a string 60 wide and x 10, the text starts at 170 and ends 10
            // pixels from the edge.
            case 24576: TextWindows.drawText(str, screenWidth - TextWindows.getTextWidth(str) - x, y); return;
            // Centred: half the screen width minus half the text width, plus x. A string 61 wide
            // on a 240 screen starts at 120 - 30 = 90, because the shift drops the half pixel.
            case 28672: TextWindows.drawText(str, (screenWidth >> 1) - (TextWindows.getTextWidth(str) >> 1) + x, y); return;
            // Same shape as drawImageAligned's 36864 case, with TextWindows.getPageSize() in place
            // of the image height. With screenHeight 320, page size 16 and y 4 the text is drawn
            // at 300.
            case 36864: TextWindows.drawText(str, x, screenHeight - y - TextWindows.getPageSize()); return;
            case 40960: TextWindows.drawText(str, screenWidth - TextWindows.getTextWidth(str) - x, screenHeight - TextWindows.getPageSize() - y); return;
            case 45056: TextWindows.drawText(str, (screenWidth >> 1) - (TextWindows.getTextWidth(str) >> 1) + x, screenHeight - y - TextWindows.getPageSize()); return;
            // Vertically centred, with getPageSize() halved the same way: screenHeight 320 and
            // page size 16 give 160 - 8 + y.
            case 53248: TextWindows.drawText(str, x, (screenHeight >> 1) - (TextWindows.getPageSize() >> 1) + y); return;
            case 57344: TextWindows.drawText(str, screenWidth - TextWindows.getTextWidth(str) - x, (screenHeight >> 1) - (TextWindows.getPageSize() >> 1) + y); return;
            case 61440: TextWindows.drawText(str, (screenWidth >> 1) - (TextWindows.getTextWidth(str) >> 1) + x, (screenHeight >> 1) - (TextWindows.getPageSize() >> 1) + y); return;
            // In each case of this group the second value is where a span of the text's width ends
            // along screenHeight. It is screenHeight - x here, x plus the width in 393216, and the
            // centre plus half the width minus x in 458752.
            case 327680: TextWindows.drawStyled(str, y, screenHeight - x); return;
            // With x 10 and a string 60 wide, drawStyled receives 70 as its second coordinate.
            case 393216: TextWindows.drawStyled(str, y, x + TextWindows.getTextWidth(str)); return;
            // With screenHeight 320, a string 60 wide and x 0, the second coordinate is 160 + 30 =
            // 190. A positive x lowers it.
            case 458752: TextWindows.drawStyled(str, y, (screenHeight >> 1) + (TextWindows.getTextWidth(str) >> 1) - x); return;
            // The first coordinate is measured back from screenWidth, taking off getPageSize() and
            // y. screenWidth 240, page size 16 and y 4 give 220.
            case 589824: TextWindows.drawStyled(str, screenWidth - y - TextWindows.getPageSize(), screenHeight - x); return;
            case 655360: TextWindows.drawStyled(str, screenWidth - y - TextWindows.getPageSize(), x + TextWindows.getTextWidth(str)); return;
            case 720896: TextWindows.drawStyled(str, screenWidth - y - TextWindows.getPageSize(), (screenHeight >> 1) + (TextWindows.getTextWidth(str) >> 1) - x); return;
            // Centred along screenWidth: screenWidth 240 and page size 16 give 120 - 8 + y as the
            // first coordinate.
            case 851968: TextWindows.drawStyled(str, (screenWidth >> 1) - (TextWindows.getPageSize() >> 1) + y, screenHeight - x); return;
            case 917504: TextWindows.drawStyled(str, (screenWidth >> 1) - (TextWindows.getPageSize() >> 1) + y, x + TextWindows.getTextWidth(str)); return;
            case 983040: TextWindows.drawStyled(str, (screenWidth >> 1) - (TextWindows.getPageSize() >> 1) + y, (screenHeight >> 1) + (TextWindows.getTextWidth(str) >> 1) - x); return;
            // drawPlain receives a first coordinate along screenWidth and the start of the text
            // along screenHeight. Here the first is screenWidth - y, so a width of 240 with y 10
            // gives 230, and x passes unchanged.
            case 5242880: TextWindows.drawPlain(str, screenWidth - y, x); return;
            // The text start along screenHeight is taken back by the text width and by x.
            // screenHeight 320, width 60 and x 10 give 250.
            case 6291456: TextWindows.drawPlain(str, screenWidth - y, screenHeight - TextWindows.getTextWidth(str) - x); return;
            case 7340032: TextWindows.drawPlain(str, screenWidth - y, (screenHeight >> 1) - (TextWindows.getTextWidth(str) >> 1) + x); return;
            // The first coordinate is y plus getPageSize(), so y 10 with page size 16 gives 26.
            // Across this group the first value sits one page size past y, where the 5242880 group
            // uses screenWidth - y.
            case 9437184: TextWindows.drawPlain(str, y + TextWindows.getPageSize(), x); return;
            case 10485760: TextWindows.drawPlain(str, y + TextWindows.getPageSize(), screenHeight - TextWindows.getTextWidth(str) - x); return;
            case 11534336: TextWindows.drawPlain(str, y + TextWindows.getPageSize(), (screenHeight >> 1) - (TextWindows.getTextWidth(str) >> 1) + x); break;
            // Centred along screenWidth with y subtracted. screenWidth 240, page size 16 and y 10
            // give 120 + 8 - 10 = 118.
            case 13631488: TextWindows.drawPlain(str, (screenWidth >> 1) + (TextWindows.getPageSize() >> 1) - y, x); return;
            case 14680064: TextWindows.drawPlain(str, (screenWidth >> 1) + (TextWindows.getPageSize() >> 1) - y, screenHeight - TextWindows.getTextWidth(str) - x); return;
            case 15728640: TextWindows.drawPlain(str, (screenWidth >> 1) + (TextWindows.getPageSize() >> 1) - y, (screenHeight >> 1) - (TextWindows.getTextWidth(str) >> 1) + x); return;
            // A masked value outside these cases, including 0, draws nothing.
            default: break;
        }
    }

    /**
     * Same placement as drawString, with the current TextWindows.getMode() as align.
     */
    public static void drawStringDefault(String str, int x, int y) {
        drawStringMasked(str, x, y, TextWindows.getMode(), 5591040);
    }

    /**
     * Lets the caller pick the mask, so placement can depend on other or fewer bits of alignMode
     * than drawString's fixed 5591040.
     */
    public static void drawStringWithAlign(String str, int x, int y, int mask) {
        drawStringMasked(str, x, y, TextWindows.getMode(), mask);
    }

    /**
     * Multiplying before dividing means integer truncation happens only once. With val 100,
     * Game.screenHeight 240 and screenHeight 320 the result is 75. screenHeight is 0 until setTarget,
     * and then this throws ArithmeticException. A large val * Game.screenHeight can overflow int.
     */
    public static int scaleX(int val) {
        return val * Game.screenHeight / screenHeight;
    }

    /**
     * Rescales val by Game.screenWidth over screenWidth, multiplying first. val 100,
     * Game.screenWidth 320 and screenWidth 240 give 32000 / 240 = 133. Before setTarget,
     * screenWidth is 0 and the division throws ArithmeticException.
     */
    public static int scaleY(int val) {
        return val * Game.screenWidth / screenWidth;
    }

    /**
     * Outlines the same geometry as setClipAligned, but the rotated cases already pass the
     * y-derived values first, so no second switch is needed.
     */
    public static void drawRectAligned(int x, int y, int w, int h, int tension) {
        // A fixed mask; unlike fillRectAligned, the caller cannot choose it.
        switch (alignMode & 0x555555) {
            // As in the clip cases, w here is a right margin: screenWidth 240, x 10 and w 30
            // outline a box from 10 to 210. Graphics.drawRect covers width + 1 by height + 1
            // pixels, so the outline reaches one pixel past the computed width.
            case 20486: graphics.drawRect(x, y, screenWidth - w - x, h); return;
            case 20489: graphics.drawRect(x, y, w, screenHeight - h - y); return;
            case 20490: graphics.drawRect(x, y, screenWidth - w - x, screenHeight - h - y); return;
            case 24581: graphics.drawRect(screenWidth - w - x, y, w, h); return;
            // w is the left edge and x the right margin. screenWidth 240, w 20 and x 10 give an
            // outline from 20 to 230.
            case 24582: graphics.drawRect(w, y, screenWidth - w - x, h); return;
            case 24585: graphics.drawRect(screenWidth - w - x, y, w, screenHeight - h - y); return;
            case 24586: graphics.drawRect(w, y, screenWidth - w - x, screenHeight - h - y); return;
            case 28677: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, y, w, h); return;
            // Inset by w on each side and moved by x. screenWidth 240, w 20 and x 0 give a box 200
            // wide starting at 20.
            case 28678: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), h); return;
            case 28681: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, y, w, screenHeight - h - y); return;
            case 28682: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), screenHeight - h - y); return;
            case 36869: graphics.drawRect(x, screenHeight - h - y, w, h); return;
            case 36870: graphics.drawRect(x, screenHeight - h - y, screenWidth - w - x, h); return;
            // h is the top edge and y the bottom margin, so screenHeight 320, h 30 and y 10
            // outline rows 30 to 310.
            case 36873: graphics.drawRect(x, h, w, screenHeight - h - y); return;
            case 36874: graphics.drawRect(x, h, screenWidth - w - x, screenHeight - h - y); return;
            case 40965: graphics.drawRect(screenWidth - w - x, screenHeight - h - y, w, h); return;
            case 40966: graphics.drawRect(w, screenHeight - h - y, screenWidth - w - x, h); return;
            case 40969: graphics.drawRect(screenWidth - w - x, h, w, screenHeight - h - y); return;
            case 40970: graphics.drawRect(w, h, screenWidth - w - x, screenHeight - h - y); return;
            case 45061: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, screenHeight - h - y, w, h); return;
            case 45062: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, screenHeight - h - y, screenWidth - (w << 1), h); return;
            case 45065: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, h, w, screenHeight - h - y); return;
            case 45066: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, h, screenWidth - (w << 1), screenHeight - h - y); return;
            case 53253: graphics.drawRect(x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 53254: graphics.drawRect(x, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h); return;
            case 53257: graphics.drawRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 53258: graphics.drawRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1)); return;
            case 57349: graphics.drawRect(screenWidth - w - x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 57350: graphics.drawRect(w, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h); return;
            case 57353: graphics.drawRect(screenWidth - w - x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 57354: graphics.drawRect(w, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1)); return;
            case 61445: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 61446: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, screenWidth - (w << 1), h); return;
            case 61449: graphics.drawRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 61450: graphics.drawRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y,
                    screenWidth - (w << 1), screenHeight - (h << 1)); return;
            // From here the caller's y becomes the device x and the caller's x the device y, with
            // h as the device width and w as the device height. With screenHeight 320, x 10 and w
            // 30, the device y is 280.
            case 327760: graphics.drawRect(y, screenHeight - x - w, h, w); return;
            case 327776: graphics.drawRect(y, w, h, screenHeight - w - x); return;
            case 327824: graphics.drawRect(y, screenHeight - x - w, screenWidth - h - y, w); return;
            case 327840: graphics.drawRect(y, w, screenWidth - h - y, screenHeight - w - x); return;
            // A plain swap with no anchoring: a request of x 10, y 20, w 30, h 40 draws at device
            // 20, 10 with width 40 and height 30.
            case 393296: graphics.drawRect(y, x, h, w); return;
            case 393312: graphics.drawRect(y, x, h, screenHeight - w - x); return;
            case 393360: graphics.drawRect(y, x, screenWidth - h - y, w); return;
            case 393376: graphics.drawRect(y, x, screenWidth - h - y, screenHeight - w - x); return;
            // Centred along screenHeight with x subtracted, so a larger x moves the box upward.
            // screenHeight 320, w 30 and x 10 give 160 - 15 - 10 = 135.
            case 458832: graphics.drawRect(y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 458848: graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 458896: graphics.drawRect(y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w); return;
            case 458912: graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1)); return;
            // Both device coordinates are measured back from the far edges. screenWidth 240, h 40
            // and y 10 give a device x of 190.
            case 589904: graphics.drawRect(screenWidth - h - y, screenHeight - x - w, h, w); return;
            case 589920: graphics.drawRect(screenWidth - h - y, w, h, screenHeight - w - x); return;
            // h is the near device x and screenWidth - h - y the device width, so y is the margin
            // at the far edge.
            case 589968: graphics.drawRect(h, screenHeight - x - w, screenWidth - h - y, w); return;
            case 589984: graphics.drawRect(h, w, screenWidth - h - y, screenHeight - w - x); return;
            case 655440: graphics.drawRect(screenWidth - h - y, x, h, w); return;
            case 655456: graphics.drawRect(screenWidth - h - y, x, h, screenHeight - w - x); return;
            case 655504: graphics.drawRect(h, x, screenWidth - h - y, w); return;
            case 655520: graphics.drawRect(h, x, screenWidth - h - y, screenHeight - w - x); return;
            case 720976: graphics.drawRect(screenWidth - h - y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 720992: graphics.drawRect(screenWidth - h - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 721040: graphics.drawRect(h, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w); return;
            case 721056: graphics.drawRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1)); return;
            case 852048: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, screenHeight - x - w, h, w); return;
            case 852064: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, w, h, screenHeight - w - x); return;
            case 852112: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, screenHeight - x - w, screenWidth - (h << 1), w); return;
            case 852128: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, w, screenWidth - (h << 1), screenHeight - w - x); return;
            case 917584: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, x, h, w); return;
            case 917600: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, x, h, screenHeight - w - x); return;
            case 917648: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), w); return;
            case 917664: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), screenHeight - w - x); return;
            case 983120: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 983136: graphics.drawRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 983184: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - (h << 1), w); return;
            case 983200: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x,
                    screenWidth - (h << 1), screenHeight - (w << 1)); return;
            // Same device x as the 589904 group, written as screenWidth - y - h.
            case 5244160: graphics.drawRect(screenWidth - y - h, x, h, w); return;
            case 5244416: graphics.drawRect(screenWidth - y - h, x, h, screenHeight - w - x); return;
            case 5245184: graphics.drawRect(h, x, screenWidth - h - y, w); return;
            case 5245440: graphics.drawRect(h, x, screenWidth - h - y, screenHeight - w - x); return;
            case 6292736: graphics.drawRect(screenWidth - y - h, screenHeight - w - x, h, w); return;
            case 6292992: graphics.drawRect(screenWidth - y - h, w, h, screenHeight - w - x); return;
            case 6293760: graphics.drawRect(h, screenHeight - w - x, screenWidth - h - y, w); return;
            case 6294016: graphics.drawRect(h, w, screenWidth - h - y, screenHeight - w - x); return;
            case 7341312: graphics.drawRect(screenWidth - y - h, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 7341568: graphics.drawRect(screenWidth - y - h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 7342336: graphics.drawRect(h, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w); return;
            case 7342592: graphics.drawRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1)); return;
            // Identical arguments to case 393296: both masked values draw the plain swapped
            // rectangle.
            case 9438464: graphics.drawRect(y, x, h, w); return;
            case 9438720: graphics.drawRect(y, x, h, screenHeight - w - x); return;
            case 9439488: graphics.drawRect(y, x, screenWidth - h - y, w); return;
            case 9439744: graphics.drawRect(y, x, screenWidth - h - y, screenHeight - w - x); return;
            // The device y is measured back from screenHeight by w and x, the same value the
            // 327760 group writes as screenHeight - x - w.
            case 10487040: graphics.drawRect(y, screenHeight - w - x, h, w); return;
            case 10487296: graphics.drawRect(y, w, h, screenHeight - w - x); return;
            case 10488064: graphics.drawRect(y, screenHeight - w - x, screenWidth - h - y, w); return;
            case 10488320: graphics.drawRect(y, w, screenWidth - h - y, screenHeight - w - x); return;
            case 11535616: graphics.drawRect(y, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 11535872: graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 11536640: graphics.drawRect(y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w); return;
            case 11536896: graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1)); return;
            // Centred along screenWidth with y subtracted. screenWidth 240, h 40 and y 10 give a
            // device x of 90, against 110 for the 917584 case, which adds y.
            case 13632768: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, x, h, w); return;
            case 13633024: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, x, h, screenHeight - w - x); return;
            case 13633792: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), w); return;
            case 13634048: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), screenHeight - w - x); return;
            case 14681344: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, screenHeight - w - x, h, w); return;
            case 14681600: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, w, h, screenHeight - w - x); return;
            case 14682368: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, screenHeight - w - x, screenWidth - (h << 1), w); return;
            case 14682624: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, w, screenWidth - (h << 1), screenHeight - w - x); return;
            // Centred on both axes: the device x uses screenWidth, h and minus y, and the device y
            // uses screenHeight, w and plus x. These signs are the reverse of case 983120.
            case 15729920: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 15730176: graphics.drawRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 15730944: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - (h << 1), w); return;
            case 15731200: graphics.drawRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x,
                    screenWidth - (h << 1), screenHeight - (w << 1)); return;
            // Any other masked value, including 0, outlines the rectangle at the raw arguments.
            default: graphics.drawRect(x, y, w, h); return;
        }
    }

    /**
     * Uses 5592405, the same number as the 0x555555 mask that drawRectAligned and setClipAligned
     * apply.
     */
    public static void drawLine(int x, int y, int w, int h) {
        drawLineAligned(x, y, w, h, 5592405);
    }

    /**
     * Only a handful of masked values are handled; all others draw the raw line. Graphics.drawLine
     * takes two endpoints, so w and h arrive as the second endpoint's x and y.
     */
    public static void drawLineAligned(int x, int y, int w, int h, int mask) {
        switch (alignMode & mask) {
            // Only the first endpoint is moved. With screenWidth 240, w 30 and x 10 the line
            // starts at 200 and still ends at (w, h).
            case 24581: graphics.drawLine(screenWidth - w - x, y, w, h); return;
            // This case and the cases 917584 and 14681344 call fillRect. In those modes w and h
            // are used as box sizes, and a filled box is painted at the anchored position.
            case 57349: graphics.fillRect(screenWidth - w - x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            // Starts from the centre minus half of w and h, plus x and y. The second endpoint
            // stays at (w, h).
            case 61445: graphics.drawLine((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            // Both endpoints change. With screenHeight 320, x 10, y 20, w 30 and h 40 the line
            // runs from (20, 280) to (40, 310).
            case 327760: graphics.drawLine(y, screenHeight - x - w, h, screenHeight - x); return;
            // Swaps the coordinates of both endpoints without anchoring.
            case 393296: graphics.drawLine(y, x, h, w); return;
            case 917584: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, x, h, w); return;
            // Only the first endpoint is centred; the second is (h, w), the swapped raw pair.
            case 983120: graphics.drawLine((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            // Both endpoints are measured back from screenWidth along the device x. With
            // screenWidth 240, y 10 and h 50 the line runs from x 230 to x 190.
            case 5244160: graphics.drawLine(screenWidth - y, x, screenWidth - h, w); return;
            // The first endpoint is anchored to the far edges; the second stays at (h, w).
            case 6292736: graphics.drawLine(screenWidth - y - h, screenHeight - w - x, h, w); return;
            case 14681344: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, screenHeight - w - x, h, w); return;
            case 15729920: graphics.drawLine((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            // Any other masked value draws the line between (x, y) and (w, h) unchanged.
            default: graphics.drawLine(x, y, w, h); return;
        }
    }

    /**
     * With no mask argument it uses 5592405, the same value as drawRectAligned's 0x555555 mask.
     * For a given mode, a filled box and its outline therefore take the same branch.
     */
    public static void fillRect(int x, int y, int w, int h) {
        fillRectAligned(x, y, w, h, 5592405);
    }

    /**
     * Uses the same formulas as drawRectAligned, case for case, but the mask is a parameter, so a
     * caller can narrow which bits of alignMode decide the placement.
     */
    public static void fillRectAligned(int x, int y, int w, int h, int mask) {
        switch (alignMode & mask) {
            // w is the right margin: screenWidth 240, x 10 and w 30 fill from 10 to 210. Unlike
            // drawRect, fillRect covers exactly the width and height given.
            case 20486: graphics.fillRect(x, y, screenWidth - w - x, h); return;
            case 20489: graphics.fillRect(x, y, w, screenHeight - h - y); return;
            case 20490: graphics.fillRect(x, y, screenWidth - w - x, screenHeight - h - y); return;
            case 24581: graphics.fillRect(screenWidth - w - x, y, w, h); return;
            case 24582: graphics.fillRect(w, y, screenWidth - w - x, h); return;
            case 24585: graphics.fillRect(screenWidth - w - x, y, w, screenHeight - h - y); return;
            case 24586: graphics.fillRect(w, y, screenWidth - w - x, screenHeight - h - y); return;
            case 28677: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, y, w, h); return;
            // The width is screenWidth - 2w and the left edge is w + x. screenWidth 240, w 20 and
            // x 5 fill 25 to 225.
            case 28678: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), h); return;
            case 28681: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, y, w, screenHeight - h - y); return;
            case 28682: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), screenHeight - h - y); return;
            case 36869: graphics.fillRect(x, screenHeight - h - y, w, h); return;
            case 36870: graphics.fillRect(x, screenHeight - h - y, screenWidth - w - x, h); return;
            case 36873: graphics.fillRect(x, h, w, screenHeight - h - y); return;
            case 36874: graphics.fillRect(x, h, screenWidth - w - x, screenHeight - h - y); return;
            case 40965: graphics.fillRect(screenWidth - w - x, screenHeight - h - y, w, h); return;
            case 40966: graphics.fillRect(w, screenHeight - h - y, screenWidth - w - x, h); return;
            case 40969: graphics.fillRect(screenWidth - w - x, h, w, screenHeight - h - y); return;
            case 40970: graphics.fillRect(w, h, screenWidth - w - x, screenHeight - h - y); return;
            case 45061: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, screenHeight - h - y, w, h); return;
            case 45062: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, screenHeight - h - y, screenWidth - (w << 1), h); return;
            case 45065: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, h, w, screenHeight - h - y); return;
            case 45066: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, h, screenWidth - (w << 1), screenHeight - h - y); return;
            case 53253: graphics.fillRect(x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 53254: graphics.fillRect(x, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h); return;
            case 53257: graphics.fillRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 53258: graphics.fillRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1)); return;
            case 57349: graphics.fillRect(screenWidth - w - x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 57350: graphics.fillRect(w, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h); return;
            case 57353: graphics.fillRect(screenWidth - w - x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 57354: graphics.fillRect(w, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1)); return;
            case 61445: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, w, h); return;
            case 61446: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, screenWidth - (w << 1), h); return;
            case 61449: graphics.fillRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1)); return;
            case 61450: graphics.fillRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y,
                    screenWidth - (w << 1), screenHeight - (h << 1)); return;
            // From here the caller's y gives the device x and x the device y, and h and w become
            // the device width and height. screenHeight 320, x 10 and w 30 put the box at a device
            // y of 280.
            case 327760: graphics.fillRect(y, screenHeight - x - w, h, w); return;
            case 327776: graphics.fillRect(y, w, h, screenHeight - w - x); return;
            case 327824: graphics.fillRect(y, screenHeight - x - w, screenWidth - h - y, w); return;
            case 327840: graphics.fillRect(y, w, screenWidth - h - y, screenHeight - w - x); return;
            case 393296: graphics.fillRect(y, x, h, w); return;
            case 393312: graphics.fillRect(y, x, h, screenHeight - w - x); return;
            case 393360: graphics.fillRect(y, x, screenWidth - h - y, w); return;
            case 393376: graphics.fillRect(y, x, screenWidth - h - y, screenHeight - w - x); return;
            // x is subtracted after centring along screenHeight. screenHeight 320, w 30 and x 10
            // give a device y of 135.
            case 458832: graphics.fillRect(y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 458848: graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 458896: graphics.fillRect(y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w); return;
            case 458912: graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1)); return;
            case 589904: graphics.fillRect(screenWidth - h - y, screenHeight - x - w, h, w); return;
            case 589920: graphics.fillRect(screenWidth - h - y, w, h, screenHeight - w - x); return;
            case 589968: graphics.fillRect(h, screenHeight - x - w, screenWidth - h - y, w); return;
            case 589984: graphics.fillRect(h, w, screenWidth - h - y, screenHeight - w - x); return;
            case 655440: graphics.fillRect(screenWidth - h - y, x, h, w); return;
            case 655456: graphics.fillRect(screenWidth - h - y, x, h, screenHeight - w - x); return;
            case 655504: graphics.fillRect(h, x, screenWidth - h - y, w); return;
            case 655520: graphics.fillRect(h, x, screenWidth - h - y, screenHeight - w - x); return;
            case 720976: graphics.fillRect(screenWidth - h - y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 720992: graphics.fillRect(screenWidth - h - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 721040: graphics.fillRect(h, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w); return;
            case 721056: graphics.fillRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1)); return;
            case 852048: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, screenHeight - x - w, h, w); return;
            case 852064: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, w, h, screenHeight - w - x); return;
            case 852112: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, screenHeight - x - w, screenWidth - (h << 1), w); return;
            case 852128: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, w, screenWidth - (h << 1), screenHeight - w - x); return;
            case 917584: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, x, h, w); return;
            case 917600: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, x, h, screenHeight - w - x); return;
            case 917648: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), w); return;
            case 917664: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), screenHeight - w - x); return;
            case 983120: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, h, w); return;
            case 983136: graphics.fillRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1)); return;
            case 983184: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - (h << 1), w); return;
            case 983200: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x,
                    screenWidth - (h << 1), screenHeight - (w << 1)); return;
            // The device x is screenWidth - y - h, so screenWidth 240, y 10 and h 40 put the box
            // at 190 with a device width of 40.
            case 5244160: graphics.fillRect(screenWidth - y - h, x, h, w); return;
            case 5244416: graphics.fillRect(screenWidth - y - h, x, h, screenHeight - w - x); return;
            case 5245184: graphics.fillRect(h, x, screenWidth - h - y, w); return;
            case 5245440: graphics.fillRect(h, x, screenWidth - h - y, screenHeight - w - x); return;
            case 6292736: graphics.fillRect(screenWidth - y - h, screenHeight - w - x, h, w); return;
            case 6292992: graphics.fillRect(screenWidth - y - h, w, h, screenHeight - w - x); return;
            case 6293760: graphics.fillRect(h, screenHeight - w - x, screenWidth - h - y, w); return;
            case 6294016: graphics.fillRect(h, w, screenWidth - h - y, screenHeight - w - x); return;
            case 7341312: graphics.fillRect(screenWidth - y - h, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 7341568: graphics.fillRect(screenWidth - y - h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 7342336: graphics.fillRect(h, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w); return;
            case 7342592: graphics.fillRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1)); return;
            case 9438464: graphics.fillRect(y, x, h, w); return;
            case 9438720: graphics.fillRect(y, x, h, screenHeight - w - x); return;
            case 9439488: graphics.fillRect(y, x, screenWidth - h - y, w); return;
            case 9439744: graphics.fillRect(y, x, screenWidth - h - y, screenHeight - w - x); return;
            case 10487040: graphics.fillRect(y, screenHeight - w - x, h, w); return;
            case 10487296: graphics.fillRect(y, w, h, screenHeight - w - x); return;
            case 10488064: graphics.fillRect(y, screenHeight - w - x, screenWidth - h - y, w); return;
            case 10488320: graphics.fillRect(y, w, screenWidth - h - y, screenHeight - w - x); return;
            case 11535616: graphics.fillRect(y, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 11535872: graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 11536640: graphics.fillRect(y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w); return;
            case 11536896: graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1)); return;
            // Centring along screenWidth subtracts y here but adds it in the 917584 group above.
            case 13632768: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, x, h, w); return;
            case 13633024: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, x, h, screenHeight - w - x); return;
            case 13633792: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), w); return;
            case 13634048: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), screenHeight - w - x); return;
            case 14681344: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, screenHeight - w - x, h, w); return;
            case 14681600: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, w, h, screenHeight - w - x); return;
            case 14682368: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, screenHeight - w - x, screenWidth - (h << 1), w); return;
            case 14682624: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, w, screenWidth - (h << 1), screenHeight - w - x); return;
            case 15729920: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, h, w); return;
            case 15730176: graphics.fillRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1)); return;
            case 15730944: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - (h << 1), w); return;
            case 15731200: graphics.fillRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x,
                    screenWidth - (h << 1), screenHeight - (w << 1)); return;
            // Unmatched masked values, including 0 before setTarget, fill at the raw arguments.
            default: graphics.fillRect(x, y, w, h); return;
        }
    }

    /**
     * Uses the fixed 0x555555 mask and the same rectangle formulas as drawRectAligned.
     */
    public static void fillRoundRectAligned(int x, int y, int w, int h, int aw, int ah) {
        // Both arc sizes are fixed at 15 in every call made here.
        int arcW = 15;
        int arcH = 15;
        switch (alignMode & 0x555555) {
            // w is the right margin, as in the other rectangle methods. screenWidth 240, x 10 and
            // w 30 give a rounded box from 10 to 210.
            case 20486: graphics.fillRoundRect(x, y, screenWidth - w - x, h, arcW, arcH); return;
            case 20489: graphics.fillRoundRect(x, y, w, screenHeight - h - y, arcW, arcH); return;
            case 20490: graphics.fillRoundRect(x, y, screenWidth - w - x, screenHeight - h - y, arcW, arcH); return;
            case 24581: graphics.fillRoundRect(screenWidth - w - x, y, w, h, arcW, arcH); return;
            case 24582: graphics.fillRoundRect(w, y, screenWidth - w - x, h, arcW, arcH); return;
            case 24585: graphics.fillRoundRect(screenWidth - w - x, y, w, screenHeight - h - y, arcW, arcH); return;
            case 24586: graphics.fillRoundRect(w, y, screenWidth - w - x, screenHeight - h - y, arcW, arcH); return;
            case 28677: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, y, w, h, arcW, arcH); return;
            case 28678: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), h, arcW, arcH); return;
            case 28681: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, y, w, screenHeight - h - y, arcW, arcH); return;
            case 28682: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, y, screenWidth - (w << 1), screenHeight - h - y, arcW, arcH); return;
            case 36869: graphics.fillRoundRect(x, screenHeight - h - y, w, h, arcW, arcH); return;
            case 36870: graphics.fillRoundRect(x, screenHeight - h - y, screenWidth - w - x, h, arcW, arcH); return;
            case 36873: graphics.fillRoundRect(x, h, w, screenHeight - h - y, arcW, arcH); return;
            case 36874: graphics.fillRoundRect(x, h, screenWidth - w - x, screenHeight - h - y, arcW, arcH); return;
            case 40965: graphics.fillRoundRect(screenWidth - w - x, screenHeight - h - y, w, h, arcW, arcH); return;
            case 40966: graphics.fillRoundRect(w, screenHeight - h - y, screenWidth - w - x, h, arcW, arcH); return;
            case 40969: graphics.fillRoundRect(screenWidth - w - x, h, w, screenHeight - h - y, arcW, arcH); return;
            case 40970: graphics.fillRoundRect(w, h, screenWidth - w - x, screenHeight - h - y, arcW, arcH); return;
            case 45061: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, screenHeight - h - y, w, h, arcW, arcH); return;
            case 45062: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, screenHeight - h - y, screenWidth - (w << 1), h, arcW, arcH); return;
            case 45065: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, h, w, screenHeight - h - y, arcW, arcH); return;
            case 45066: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, h, screenWidth - (w << 1), screenHeight - h - y, arcW, arcH); return;
            case 53253: graphics.fillRoundRect(x, (screenHeight >> 1) - (h >> 1) + y, w, h, arcW, arcH); return;
            case 53254: graphics.fillRoundRect(x, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h, arcW, arcH); return;
            case 53257: graphics.fillRoundRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1), arcW, arcH); return;
            case 53258: graphics.fillRoundRect(x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1), arcW, arcH); return;
            case 57349: graphics.fillRoundRect(screenWidth - w - x, (screenHeight >> 1) - (h >> 1) + y, w, h, arcW, arcH); return;
            case 57350: graphics.fillRoundRect(w, (screenHeight >> 1) - (h >> 1) + y, screenWidth - w - x, h, arcW, arcH); return;
            case 57353: graphics.fillRoundRect(screenWidth - w - x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w, screenHeight - (h << 1), arcW, arcH); return;
            case 57354: graphics.fillRoundRect(w, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, screenWidth - w - x, screenHeight - (h << 1), arcW, arcH); return;
            case 61445: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (h >> 1) + y, w, h, arcW, arcH); return;
            case 61446: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (h >> 1) + y,
                    screenWidth - (w << 1), h, arcW, arcH); return;
            case 61449: graphics.fillRoundRect((screenWidth >> 1) - (w >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y, w,
                    screenHeight - (h << 1), arcW, arcH); return;
            case 61450: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (w << 1) >> 1) + x, (screenHeight >> 1) - (screenHeight - (h << 1) >> 1) + y,
                    screenWidth - (w << 1), screenHeight - (h << 1), arcW, arcH); return;
            // The swapped branches pass the arcs as arcH, arcW to match the swapped width and
            // height. With both at 15, the corners come out the same either way.
            case 327760: graphics.fillRoundRect(y, screenHeight - x - w, h, w, arcH, arcW); return;
            case 327776: graphics.fillRoundRect(y, w, h, screenHeight - w - x, arcH, arcW); return;
            case 327824: graphics.fillRoundRect(y, screenHeight - x - w, screenWidth - h - y, w, arcH, arcW); return;
            case 327840: graphics.fillRoundRect(y, w, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 393296: graphics.fillRoundRect(y, x, h, w, arcH, arcW); return;
            case 393312: graphics.fillRoundRect(y, x, h, screenHeight - w - x, arcH, arcW); return;
            case 393360: graphics.fillRoundRect(y, x, screenWidth - h - y, w, arcH, arcW); return;
            case 393376: graphics.fillRoundRect(y, x, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 458832: graphics.fillRoundRect(y, (screenHeight >> 1) - (w >> 1) - x, h, w, arcH, arcW); return;
            case 458848: graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1), arcH, arcW); return;
            case 458896: graphics.fillRoundRect(y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w, arcH, arcW); return;
            case 458912: graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1), arcH, arcW); return;
            case 589904: graphics.fillRoundRect(screenWidth - h - y, screenHeight - x - w, h, w, arcH, arcW); return;
            case 589920: graphics.fillRoundRect(screenWidth - h - y, w, h, screenHeight - w - x, arcH, arcW); return;
            case 589968: graphics.fillRoundRect(h, screenHeight - x - w, screenWidth - h - y, w, arcH, arcW); return;
            case 589984: graphics.fillRoundRect(h, w, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 655440: graphics.fillRoundRect(screenWidth - h - y, x, h, w, arcH, arcW); return;
            case 655456: graphics.fillRoundRect(screenWidth - h - y, x, h, screenHeight - w - x, arcH, arcW); return;
            case 655504: graphics.fillRoundRect(h, x, screenWidth - h - y, w, arcH, arcW); return;
            case 655520: graphics.fillRoundRect(h, x, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 720976: graphics.fillRoundRect(screenWidth - h - y, (screenHeight >> 1) - (w >> 1) - x, h, w, arcH, arcW); return;
            case 720992: graphics.fillRoundRect(screenWidth - h - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h, screenHeight - (w << 1), arcH, arcW); return;
            case 721040: graphics.fillRoundRect(h, (screenHeight >> 1) - (w >> 1) - x, screenWidth - h - y, w, arcH, arcW); return;
            case 721056: graphics.fillRoundRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, screenWidth - h - y, screenHeight - (w << 1), arcH, arcW); return;
            case 852048: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, screenHeight - x - w, h, w, arcH, arcW); return;
            case 852064: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, w, h, screenHeight - w - x, arcH, arcW); return;
            case 852112: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, screenHeight - x - w, screenWidth - (h << 1), w, arcH, arcW); return;
            case 852128: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, w, screenWidth - (h << 1), screenHeight - w - x, arcH, arcW); return;
            case 917584: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, x, h, w, arcH, arcW); return;
            case 917600: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, x, h, screenHeight - w - x, arcH, arcW); return;
            case 917648: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), w, arcH, arcW); return;
            case 917664: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, x, screenWidth - (h << 1), screenHeight - w - x, arcH, arcW); return;
            case 983120: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, h, w, arcH, arcW); return;
            case 983136: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x, h,
                    screenHeight - (w << 1), arcH, arcW); return;
            case 983184: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (w >> 1) - x, screenWidth - (h << 1),
                    w, arcH, arcW); return;
            case 983200: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) + y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) - x,
                    screenWidth - (h << 1), screenHeight - (w << 1), arcH, arcW); return;
            case 5244160: graphics.fillRoundRect(screenWidth - y - h, x, h, w, arcH, arcW); return;
            case 5244416: graphics.fillRoundRect(screenWidth - y - h, x, h, screenHeight - w - x, arcH, arcW); return;
            case 5245184: graphics.fillRoundRect(h, x, screenWidth - h - y, w, arcH, arcW); return;
            case 5245440: graphics.fillRoundRect(h, x, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 6292736: graphics.fillRoundRect(screenWidth - y - h, screenHeight - w - x, h, w, arcH, arcW); return;
            case 6292992: graphics.fillRoundRect(screenWidth - y - h, w, h, screenHeight - w - x, arcH, arcW); return;
            case 6293760: graphics.fillRoundRect(h, screenHeight - w - x, screenWidth - h - y, w, arcH, arcW); return;
            case 6294016: graphics.fillRoundRect(h, w, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 7341312: graphics.fillRoundRect(screenWidth - y - h, (screenHeight >> 1) - (w >> 1) + x, h, w, arcH, arcW); return;
            case 7341568: graphics.fillRoundRect(screenWidth - y - h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1), arcH, arcW); return;
            case 7342336: graphics.fillRoundRect(h, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w, arcH, arcW); return;
            case 7342592: graphics.fillRoundRect(h, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1), arcH, arcW); return;
            case 9438464: graphics.fillRoundRect(y, x, h, w, arcH, arcW); return;
            case 9438720: graphics.fillRoundRect(y, x, h, screenHeight - w - x, arcH, arcW); return;
            case 9439488: graphics.fillRoundRect(y, x, screenWidth - h - y, w, arcH, arcW); return;
            case 9439744: graphics.fillRoundRect(y, x, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 10487040: graphics.fillRoundRect(y, screenHeight - w - x, h, w, arcH, arcW); return;
            case 10487296: graphics.fillRoundRect(y, w, h, screenHeight - w - x, arcH, arcW); return;
            case 10488064: graphics.fillRoundRect(y, screenHeight - w - x, screenWidth - h - y, w, arcH, arcW); return;
            case 10488320: graphics.fillRoundRect(y, w, screenWidth - h - y, screenHeight - w - x, arcH, arcW); return;
            case 11535616: graphics.fillRoundRect(y, (screenHeight >> 1) - (w >> 1) + x, h, w, arcH, arcW); return;
            case 11535872: graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h, screenHeight - (w << 1), arcH, arcW); return;
            case 11536640: graphics.fillRoundRect(y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - h - y, w, arcH, arcW); return;
            case 11536896: graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, screenWidth - h - y, screenHeight - (w << 1), arcH, arcW); return;
            case 13632768: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, x, h, w, arcH, arcW); return;
            case 13633024: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, x, h, screenHeight - w - x, arcH, arcW); return;
            case 13633792: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), w, arcH, arcW); return;
            case 13634048: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, x, screenWidth - (h << 1), screenHeight - w - x, arcH, arcW); return;
            case 14681344: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, screenHeight - w - x, h, w, arcH, arcW); return;
            case 14681600: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, w, h, screenHeight - w - x, arcH, arcW); return;
            case 14682368: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, screenHeight - w - x, screenWidth - (h << 1), w, arcH, arcW); return;
            case 14682624: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, w, screenWidth - (h << 1), screenHeight - w - x, arcH, arcW); return;
            case 15729920: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, h, w, arcH, arcW); return;
            case 15730176: graphics.fillRoundRect((screenWidth >> 1) - (h >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x, h,
                    screenHeight - (w << 1), arcH, arcW); return;
            case 15730944: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (w >> 1) + x, screenWidth - (h << 1),
                    w, arcH, arcW); return;
            case 15731200: graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (h << 1) >> 1) - y, (screenHeight >> 1) - (screenHeight - (w << 1) >> 1) + x,
                    screenWidth - (h << 1), screenHeight - (w << 1), arcH, arcW); return;
            // Unmatched values fill the raw rectangle with 15 by 15 arcs.
            default: graphics.fillRoundRect(x, y, w, h, arcW, arcH); return;
        }
    }

    /**
     * Same mask as drawString, so an image and a string placed with the same mode go through
     * matching branches.
     */
    public static void drawImage(Image img, int x, int y) {
        drawImageAligned(img, x, y, 5591040);
    }

    /**
     * Anchor 0 is passed on every call, and MIDP treats a zero anchor as TOP | LEFT. Each computed
     * point is therefore the top-left corner of the drawn image.
     */
    public static void drawImageAligned(Image img, int x, int y, int mask) {
        // 20480, which drawStringMasked handles by drawing at the raw x, y, has no case here. It
        // reaches the default, which draws at the same raw point.
        switch (alignMode & mask) {
            // Right-aligned: with screenWidth 240, an image 48 wide and x 8, the image's left edge
            // is at 184.
            case 24576: graphics.drawImage(img, screenWidth - img.getWidth() - x, y, 0); return;
            // Centred horizontally: a 240 screen and an image 49 wide give 120 - 24 = 96, plus x.
            case 28672: graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, y, 0); return;
            // Bottom-aligned: screenHeight 320, an image 32 high and y 8 put the top edge at 280.
            case 36864: graphics.drawImage(img, x, screenHeight - img.getHeight() - y, 0); return;
            case 40960: graphics.drawImage(img, screenWidth - img.getWidth() - x, screenHeight - img.getHeight() - y, 0); return;
            case 45056: graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, screenHeight - img.getHeight() - y, 0); return;
            case 53248: graphics.drawImage(img, x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0); return;
            case 57344: graphics.drawImage(img, screenWidth - img.getWidth() - x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0); return;
            case 61440: graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0); return;
            // drawRegion copies the whole image turned by TRANS_ROT270, so its on-screen width is
            // the image height and its on-screen height the image width. The device x comes from
            // the caller's y, and the device y from screenHeight - x - width.
            case 327680: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y, screenHeight - x - img.getWidth(), 0); return;
            // A plain swap: the turned image's top-left corner goes to device (y, x).
            case 393216: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y, x, 0); return;
            // x is subtracted after centring along screenHeight. screenHeight 320, an image 40
            // wide and x 10 give a device y of 160 - 20 - 10 = 130.
            case 458752: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y,
                    (screenHeight >> 1) - (img.getWidth() >> 1) - x, 0); return;
            // Measured from both far edges. screenWidth 240, an image 20 high and y 10 give a
            // device x of 210; screenHeight 320, an image 40 wide and x 10 give a device y of 270.
            case 589824: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y,
                    screenHeight - x - img.getWidth(), 0); return;
            case 655360: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y, x, 0); return;
            case 720896: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y,
                    (screenHeight >> 1) - (img.getWidth() >> 1) - x, 0); return;
            // Centred along screenWidth using the image height, since that is the turned image's
            // width on screen. screenWidth 240 and a height of 20 give 110 + y.
            case 851968: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270,
                    (screenWidth >> 1) - (img.getHeight() >> 1) + y, screenHeight - x - img.getWidth(), 0); return;
            case 917504: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270,
                    (screenWidth >> 1) - (img.getHeight() >> 1) + y, x, 0); return;
            case 983040: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270,
                    (screenWidth >> 1) - (img.getHeight() >> 1) + y, (screenHeight >> 1) - (img.getWidth() >> 1) - x, 0); return;
            // This group turns the image by TRANS_ROT90 instead, with device x set to screenWidth
            // - y - image height. Here x passes through as the device y.
            case 5242880: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(), x, 0); return;
            case 6291456: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(),
                    screenHeight - img.getWidth() - x, 0); return;
            case 7340032: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(),
                    (screenHeight >> 1) - (img.getWidth() >> 1) + x, 0); return;
            // With TRANS_ROT90, the turned image's corner goes to device (y, x) unchanged.
            case 9437184: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y, x, 0); return;
            // The device y is screenHeight - image width - x, so 320, 40 and 10 give 270.
            case 10485760: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y, screenHeight - img.getWidth() - x, 0); return;
            case 11534336: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y,
                    (screenHeight >> 1) - (img.getWidth() >> 1) + x, 0); return;
            // Centred along screenWidth with y subtracted, where the TRANS_ROT270 centred cases
            // add y. screenWidth 240, an image 20 high and y 10 give 100.
            case 13631488: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90,
                    (screenWidth >> 1) - (img.getHeight() >> 1) - y, x, 0); return;
            case 14680064: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90,
                    (screenWidth >> 1) - (img.getHeight() >> 1) - y, screenHeight - img.getWidth() - x, 0); return;
            case 15728640: graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90,
                    (screenWidth >> 1) - (img.getHeight() >> 1) - y, (screenHeight >> 1) - (img.getWidth() >> 1) + x, 0); return;
            // Unmatched masked values draw the image unrotated at the raw x, y.
            default: graphics.drawImage(img, x, y, 0); return;
        }
    }

    /**
     * Position is set only for the two exact modes below. For any other alignMode the sprite is
     * painted at its current position and transform. It paints to Game.graphics, not to the
     * Graphics set by setTarget.
     */
    public static void drawSprite(Sprite sprite, int x, int y) {
        // Compares the full mode, not a masked value.
        if (alignMode == 15732480) {
            // The rotation is reapplied on each call in this mode, so a sprite given another
            // transform elsewhere is set back to TRANS_ROT90 before painting.
            sprite.setTransform(Sprite.TRANS_ROT90);
            // MIDP's setTransform moves a sprite to keep its reference pixel in place, so the
            // position is set after it to override that shift. The device x is screenWidth - y -
            // the sprite's height, as in drawImageAligned's TRANS_ROT90 cases.
            sprite.setPosition(screenWidth - y - sprite.getHeight(), x);
        } else if (alignMode == 61455) {
            // In this mode only the position changes; the sprite keeps whatever transform it
            // already has.
            sprite.setPosition(x, y);
        }

        sprite.paint(Game.graphics);
    }
}
