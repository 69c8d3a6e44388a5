/*
 * Draws a dialogue panel that slides in from the right, shows a character portrait and types
 * wrapped text a page at a time. showText or showCharacter load the text and portrait. update() is
 * then called every frame to animate and draw, and advance() responds to the player's key. Two
 * SmoothValues drive the motion: slideIn moves the panel, and slideOut moves the portrait after
 * the panel is fully in. When the last page ends, both slide back in reverse order, and update()
 * returns true once both are back.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpeechBubble {
   private int lineHeight;
   private String[] lines;
   private int bubbleY;
   /**
    * firstLine is the first wrapped line on the current page. pageOffset is the line being typed
    * within that page, and charIndex is the number of characters shown on that line.
    */
   private int firstLine;
   private int linesPerPage;
   private int charIndex;
   private int pageOffset;
   private int typeTimer;
   private Image portrait;
   private SmoothValue slideIn;
   private SmoothValue slideOut;
   private int slideX;
   private int slideTargetX;
   private boolean finished;
   public boolean visible = true;
   private boolean silent;

   public SpeechBubble(boolean noSound) {
      this.silent = noSound;
      this.reset();
   }

   public SpeechBubble() {
      this(false);
   }

   public final void release() {
      if (this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = null;
         }

         this.lines = null;
      }

      this.portrait = null;
      this.slideIn = null;
      this.slideOut = null;
   }

   /**
    * Panel height fits linesPerPage lines plus 12 pixels of padding. For example, with a font
    * height of 14 it is 4*14+12 = 68.
    */
   private void reset() {
      this.linesPerPage = 4;
      this.lineHeight = this.linesPerPage * TextDrawer.getFontHeight(1) + 12;
      this.firstLine = 0;
      this.bubbleY = Game.screenHeight / 2;
      this.slideIn = new SmoothValue(0, Game.screenWidth);
      this.slideOut = new SmoothValue(0, Game.screenWidth);
      this.finished = false;
   }

   /**
    * Moves the panel to 20 pixels above the bottom edge, or back to mid-screen.
    */
   public final void setRightAligned(boolean right) {
      if (right) {
         this.bubbleY = Game.screenHeight - this.lineHeight - 20;
      } else {
         this.bubbleY = Game.screenHeight / 2;
      }

   }

   public final void showCharacter(int offset) {
      this.showCharacterAt(offset);
   }

   public final void showText(String text, int portraitIndex) {
      this.showTextAt(text, portraitIndex);
   }

   /**
    * Returns true once the bubble has finished and is sliding out. While the panel is still
    * sliding in, it returns false and the key is ignored. Otherwise, if the page is fully typed,
    * it turns to the next page, and sets finished once past the last line. If not, it shows the
    * rest of the page at once.
    */
   public final boolean advance() {
      if (this.finished && (this.slideTargetX != this.slideOut.base || this.slideX != this.slideIn.base)) {
         this.slideIn.setEnabled(false);
         this.slideOut.setEnabled(false);
         return true;
      } else if (this.slideX != this.slideIn.getMax()) {
         this.slideIn.setEnabled(true);
         this.slideOut.setEnabled(true);
         return false;
      } else {
         if ((this.pageOffset == this.linesPerPage - 1 || this.firstLine + this.pageOffset == this.lines.length - 1) && this.charIndex == this.lines[this.firstLine + this.pageOffset].length() - 1) {
            this.pageOffset = 0;
            this.charIndex = 0;
            this.firstLine += this.linesPerPage;
            if (this.firstLine >= this.lines.length) {
               this.finished = true;
            }
         } else {
            this.pageOffset = this.linesPerPage - 1;
            if (this.pageOffset + this.firstLine >= this.lines.length) {
               this.pageOffset = this.lines.length - this.firstLine - 1;
            }

            this.charIndex = this.lines[this.firstLine + this.pageOffset].length() - 1;
         }

         return false;
      }
   }

   private void showCharacterAt(int type) {
      this.reset();
      // Picks the line from offsetTable plus type. On frame index 3, the portrait instead rotates
      // through four characters. For example, root 1 with type 3 gives (1+2+3)%4 = 2, and with
      // type 1 gives (1+1+1)%4 = 3.
      int offset = Language.offsetTable[Game.vehicle.root][Game.vehicle.activeSprite.getFrame().index] + type;
      int portraitIndex = Game.vehicle.activeSprite.getAnimIndex();
      if (Game.vehicle.activeSprite.getFrame().index == 3) {
         if (type >= 3) {
            portraitIndex = (Game.vehicle.root + 2 + type) % 4;
         } else {
            portraitIndex = (Game.vehicle.root + 1 + type) % 4;
         }
      }

      this.showTextAt(Language.getString(offset), portraitIndex);
   }

   private void showTextAt(String text, int portraitIndex) {
      this.reset();
      // The text is wrapped to the screen width minus 15, and linesPerPage is capped at the line
      // count, so short texts use one shorter page.
      this.lines = TextDrawer.wrapText(replaceMarker(text, Language.getString(60 + Game.vehicle.activeSprite.getFrame().index)), Game.screenWidth - 12 - 3, (byte)1);
      this.linesPerPage = Math.min(this.linesPerPage, this.lines.length);
      this.portrait = ImageLoader.loadImage(TrackLoader2.interfacePath + "char" + portraitIndex + ".png");
      this.slideIn.setRange(0, Game.screenWidth);
      this.slideX = this.slideIn.value;
      // The portrait slides from fully off the left edge, at minus its width, to x 0.
      this.slideOut.setRange(-this.portrait.getWidth(), 0);
      this.slideTargetX = this.slideOut.base;
   }

   // Replaces the first '#' in the text with the given name
   private static String replaceMarker(String text, String name) {
      int markerPos;
      return (markerPos = text.indexOf(35)) >= 0 ? text.substring(0, markerPos) + name + text.substring(markerPos + 1) : text;
   }

   /**
    * Moves by 4*delta units per frame. It returns true only after the exit slide has brought both
    * the portrait and the panel back to their bases.
    */
   public final boolean update(int delta) {
      if (!this.silent) {
         Hud.drawPatternBackground();
      }

      int units = 4 * delta;
      if (this.finished) {
         this.slideOut.retreat(units);
         this.slideTargetX = this.slideOut.value;
         if (this.slideTargetX == this.slideOut.base) {
            this.slideIn.retreat(units);
            this.slideX = this.slideIn.value;
            if (this.slideX == this.slideIn.base) {
               return true;
            }
         }
      } else {
         this.slideIn.advance(units);
         if (this.slideX == this.slideIn.getMax()) {
            this.slideOut.advance(units);
            this.slideTargetX = this.slideOut.value;
            this.typeTimer += delta;
         }
      }

      this.slideX = this.slideIn.value;
      TextDrawer.setFont((byte)1);
      if (this.visible) {
         Game.graphics.drawImage(this.portrait, this.slideTargetX, this.bubbleY, 36);
      }

      Hud.drawPanel(Game.screenWidth - this.slideX, this.bubbleY, Game.screenWidth, this.lineHeight);
      int lineIndex = 0;

      for(int j = this.firstLine; j < MathUtil.min(this.firstLine + this.linesPerPage, this.lines.length); ++j) {
         // Typing runs inside the line loop: each visible line can take one 50-unit tick from
         // typeTimer. So one frame can reveal several characters when the timer has built up.
         if (this.typeTimer > 50) {
            this.typeTimer -= 50;
            if (this.firstLine < this.lines.length && this.charIndex < this.lines[this.firstLine + this.pageOffset].length() - 1) {
               ++this.charIndex;
            } else if (this.pageOffset < MathUtil.min(this.linesPerPage - 1, this.lines.length - this.firstLine - 1)) {
               ++this.pageOffset;
               this.charIndex = 0;
            }
         }

         // Lines before the typing line are drawn whole, the typing line is cut at charIndex, and
         // later lines are not drawn yet.
         if (j == this.firstLine + this.pageOffset) {
            TextDrawer.drawText(this.lines[j].substring(0, this.charIndex), Game.screenWidth - this.slideX + 6 + 2, this.bubbleY + 6 + 2 + lineIndex * TextDrawer.getCurrentFontHeight() - 1, 0);
         } else if (j < this.firstLine + this.pageOffset) {
            TextDrawer.drawText(this.lines[j], Game.screenWidth - this.slideX + 6 + 2, this.bubbleY + 6 + 2 + lineIndex * TextDrawer.getCurrentFontHeight() - 1, 0);
         }

         ++lineIndex;
      }

      if (Hud.isBlinkDue()) {
         Game.graphics.setColor(16777215);
         // A blinking 5-pixel white square in the panel's bottom-right corner.
         Game.graphics.fillRect(Game.screenWidth - this.slideX + Game.screenWidth - 10, this.bubbleY + this.lineHeight - 10, 5, 5);
      }

      Hud.drawBottomLabels(Language.getString(36), (String)null);
      return false;
   }
}
