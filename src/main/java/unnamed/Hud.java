/*
 * Draws the game's interface layer onto the shared Game.graphics: rounded panels, top, bottom and
 * navigation bars, tiled backgrounds, animated stat bars, medals with a glowing sprite, and a
 * square-grid screen fade, plus time-string formatting. loadImages must run first, because it
 * loads every image and allocates the bar arrays that the drawing methods read. advance(dt) feeds
 * the shared timers that drive the wave offset, arrow highlight, medal glow and blink state, while
 * onKeyDown restarts the arrow-highlight timer. Stat-bar and fade progress live in static fields
 * that change one step per draw call, so these methods are meant to be called once per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Hud 
{
	public static int rowCount = 13;
	public static int slotWidth = 0;
	
	public static int medalWidth = 0;
	public static int medalHeight = 0;
	
	// --------------------------------------------------------------------
    // Hud image loading
    // --------------------------------------------------------------------
	
	private static Image waveImage;
	private static Image topBar;
	private static Image flippedTopBar;
	private static Image highlightBar;
	private static Image centerBar;
	private static Image softHorzImage;
	private static Image flippedArrowLeft;
	private static Image flippedArrowRight;
	private static Image arrowLeft;
	private static Image arrowRight;
	private static Image stripes;
	private static Image patternImage;
	private static Image roundEdge;
	private static Image[] medals;
	private static Sprite medalGlow;
	public static void loadImages()
	{
		barValues = new int[4];
	    barTargets = new int[4];
		
		// Each flipped variant is the loaded image rotated 180 degrees, so only one file per shape
		// is needed.
		highlightBar = ImageLoader.loadImage(Resources.interfacePath + "highlight_bar.png");
		waveImage = ImageLoader.loadImage(Resources.interfacePath + "wave.png");
		topBar = ImageLoader.loadImage(Resources.interfacePath + "top_bar.png");
		flippedTopBar = Image.createImage(topBar, 0, 0, topBar.getWidth(), topBar.getHeight(), Sprite.TRANS_ROT180);
		centerBar = ImageLoader.loadImage(Resources.interfacePath + "center_bar.png");
		arrowLeft = ImageLoader.loadImage(Resources.interfacePath + "arrow0.png");
		arrowRight = ImageLoader.loadImage(Resources.interfacePath + "arrow1.png");
		flippedArrowLeft = Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), Sprite.TRANS_ROT180);
		flippedArrowRight = Image.createImage(arrowRight, 0, 0, arrowRight.getWidth(), arrowRight.getHeight(), Sprite.TRANS_ROT180);
		stripes = ImageLoader.loadImage(Resources.interfacePath + "stripes.png");
		patternImage = ImageLoader.loadImage(Resources.interfacePath + "pattern.png");
		roundEdge = ImageLoader.loadImage(Resources.interfacePath + "round_edge.png");
		softHorzImage = ImageLoader.loadImage(Resources.interfacePath + "soft_horz.png");
		
		medals = new Image[3];
		for (int i = 0; i < medals.length; ++i)
			medals[i] = ImageLoader.loadImage(Resources.interfacePath + "medal_" + i + ".png");
		
		medalWidth = medals[0].getWidth();
		medalHeight = medals[0].getHeight();
		
		Image medalGlowImage = ImageLoader.loadImage(Resources.interfacePath + "medal_glow.png");
		// Frames are square, with the image height as the side, so the strip holds height-sized
		// frames laid side by side.
		medalGlow = new Sprite(medalGlowImage, medalGlowImage.getHeight(), medalGlowImage.getHeight());
		// The 23-entry sequence plays frames 0 to 6, steps back to 5, then idles on frame 0 for
		// the rest; drawMedal wraps its phase offset by this length.
		medalGlow.setFrameSequence(new int[]{ 0, 1, 2, 3, 4, 5, 6 ,5, 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
		
		Hud.fadeActive = false;
	}
	
	public static Image getHighlightBar() {
		return highlightBar;
	}
	
	// --------------------------------------------------------------------
    // Hud panels and labels
    // --------------------------------------------------------------------
	
	public static void drawPanel(int x, int y, int w, int h) 
	{
		// Four round rectangles, each inset one pixel more, build a white rim and then darkening
		// to lighter blue layers.
		Game.graphics.setColor(0xFFFFFFFF);
		Game.graphics.fillRoundRect(x,  y,  w, h, 15, 15);
		Game.graphics.setColor(0xFF034366);
		Game.graphics.fillRoundRect(x + 1,  y + 1,  w - 2, h - 2, 15, 15);
		Game.graphics.setColor(0xFF005A8A);
		Game.graphics.fillRoundRect(x + 2,  y + 2,  w - 4, h - 4, 15, 15);
		Game.graphics.setColor(0xFF00659C);
		Game.graphics.fillRoundRect(x + 3,  y + 3,  w - 6, h - 6, 15, 15);
		
		
		// The corner image is treated as square; the same tile is mirrored or rotated so each
		// corner of the panel gets one.
		int s = roundEdge.getWidth();
		
		Game.graphics.drawRegion(roundEdge, 0, 0, s, s, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		Game.graphics.drawRegion(roundEdge, 0, 0, s, s, Sprite.TRANS_MIRROR, x + w, y, Graphics.TOP | Graphics.RIGHT);
		Game.graphics.drawRegion(roundEdge, 0, 0, s, s, Sprite.TRANS_ROT180, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
		Game.graphics.drawRegion(roundEdge, 0, 0, s, s, Sprite.TRANS_MIRROR_ROT180, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	/**
	 * Either string may be null to leave that side empty; the bar is drawn first so the text sits
	 * on top of it.
	 */
	public static void drawBottomLabels(String leftStr, String rightStr)
	{
		Hud.drawBottomBar();
		
		TextDrawer.setFont((byte) 1);


		if (leftStr != null)
			TextDrawer.drawText(leftStr, 5, Game.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);

		if (rightStr != null)
			TextDrawer.drawText(rightStr, Game.screenWidth - 5, Game.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	public static void drawBottomLabelsWithIcon(String leftStr, String rightStr, boolean drawArrow)
	{
		Hud.drawBottomLabels(leftStr, rightStr);
		if (drawArrow)
			Game.graphics.drawImage(softHorzImage, Game.screenWidth >> 1, Game.screenHeight - 10, Graphics.VCENTER | Graphics.HCENTER);
		
	}
	
	public static void drawTopLabels(String leftStr, String rightStr)
	{
		TextDrawer.setFont((byte) 0);
		if (leftStr != null)
			TextDrawer.drawText(leftStr, 5, 3, Graphics.TOP | Graphics.LEFT);

		if (rightStr != null)
			TextDrawer.drawText(rightStr, Game.screenWidth - 5, 3, Graphics.TOP | Graphics.RIGHT);
				
	}
	
	// --------------------------------------------------------------------
    // Hud stat bars
    // --------------------------------------------------------------------
	
	private static int[] barValues;
	private static int[] barTargets;
	
	private static int barMode = 0;
	
	/**
	 * Each call moves barValues[i] one unit toward target and barTargets[i] one unit toward value,
	 * so bars animate over many frames; i must be 0 to 3 because both arrays hold four entries.
	 */
	public static void drawStatBar(int i, int value, int target, int dataType)
	{
		
		TextDrawer.setFont((byte) 1);
		
		if( barValues[i] < target ) barValues[i]++;
		else if( barValues[i] > target ) barValues[i]--;
		
		if( barTargets[i] < value ) barTargets[i]++;
		else if( barTargets[i] > value ) barTargets[i]--;
		
		// switching to another layout restarts all bar animations
		if( Hud.barMode != dataType )
		{
			for( int j = 0; j < barTargets.length; j++ )
			{
				barTargets[j] = 0;
				barValues[j] = 0;
			}
			
			// Only this frame's percentage text shows 0 after a reset; the next calls animate up
			// from zero.
			value = 0;
		}

		barMode = dataType;
		
		// The sign of the animated value picks green for positive and red for zero or negative.
		int valueColor = barValues[i] > 0 ? 0xFF16B437 : 0xFFCA2000;
		int trackColor = barValues[i] > 0 ? 0xFF0B8B11 : 0xFF960001;
		int borderColor = barValues[i] > 0 ? 0xFF45E667 : 0xFFFF4F2E;
		
		// Bar thickness steps with screen height: 1 below 208, 3 below 320, else 5; it also
		// decides which colour layers are drawn further down.
		int barHeight = Game.screenHeight < 208 ? 1 : (Game.screenHeight < 320 ? 3 : 5);
		
		int modeOffset = 0;
		
		int x, y;
		
		switch( dataType )
		{
			case 0:
				x = ImageLoader.scaleX(5);				
				// The rows share the band between scaleY(35) and scaleY(112) minus scaleY(5),
				// split into four equal steps.
				y = ImageLoader.scaleY(35) + i * ((ImageLoader.scaleY(112) - ImageLoader.scaleY(5) - ImageLoader.scaleY(35)) / (4));
				
			break;
				
			case 1:
				x = Game.screenWidth - ImageLoader.scaleX(65) - ImageLoader.scaleX(6);
				y = ImageLoader.scaleY(140) + i * ImageLoader.scaleY(16);
			break;
				
			default:
				
				int padding = ImageLoader.scaleY(6);
				// This layout centres rows around mid-screen, one row per slotWidth plus twice the
				// padding, with the bar's bottom aligned to the bottom of its slot.
				x = modeOffset + (padding << 2) + slotWidth + padding;
				
				y = (Game.screenHeight / 2);
				
				y += - (slotWidth << 1) - (padding << 1) - (padding) + i * (slotWidth + (padding << 1));
				y += slotWidth - barHeight;
			break;
		}
		
		// Both lengths are percentages of the scaleX(65) track: with a track of 65 px, a value of
		// 50 gives 32 px. valueV is held to at least 1 px.
		int valueW = (int) ((barTargets[i] / 100.0f) * ImageLoader.scaleX(65));
		int valueV =  MathUtil.max(1, (int) ((MathUtil.abs(barValues[i]) / 100.0f) * ImageLoader.scaleX(65)));
		
		// negative values grow to the left of the current fill
		int xV = barValues[i] < 0 ? -valueV : 0;
		
		Game.graphics.setColor(0xFF151D22);
		Game.graphics.fillRect(x, y, ImageLoader.scaleX(65), barHeight + 2);
		
		Game.graphics.setColor(0xFF464849);
		Game.graphics.drawRect(x, y, ImageLoader.scaleX(65), barHeight + 1);
	
		TextDrawer.setFont((byte) 1);
		if( dataType == 2 )
		{
			// A zero width makes the second-colour segments below draw nothing, so this layout
			// shows only the first fill and the text percentage.
			valueV = 0;
			
			TextDrawer.drawText(Language.getName(i), x, y - barHeight, Graphics.BOTTOM | Graphics.HCENTER);
			TextDrawer.setFont((byte) 0);
			TextDrawer.drawText(value + "%", x + ImageLoader.scaleX(65) + 2, y + (barHeight / 2), Graphics.VCENTER | Graphics.LEFT);
		}
		else
		{
		
			int xOffset = 0;
			
			TextDrawer.drawText(Language.getString(56 + i), x, y - TextDrawer.getCurrentFontWidth() + xOffset, Graphics.BOTTOM | Graphics.HCENTER);
		}
		TextDrawer.setFont((byte) 1);		


		// Layers stack from thickest to thinnest: a 5 px layer only on tall screens, a 3 px layer
		// when thickness exceeds 1, and a 1 px line always.
		if( barHeight > 3 )
		{
		
			Game.graphics.setColor(0xFFFE3702);
			Game.graphics.fillRect(x + 1, y + 1, valueW - 1, 5);
			
			Game.graphics.setColor(trackColor);
			// The second segment begins where the first fill ends and, when the value is negative,
			// is shifted left by its own width.
			Game.graphics.fillRect(x + 1 + valueW  - 1 + xV, y + 1, valueV, 5);
		
		}
		
		
		if( barHeight > 1 )
		{
		
			Game.graphics.setColor(0xFFF27522);
			Game.graphics.fillRect(x + 1, y + 1 + (barHeight > 3 ? 1 : 0), valueW - 1, 3);
			
			Game.graphics.setColor(valueColor);
			Game.graphics.fillRect(x + 1 + valueW - 1 + xV, y + 1 + (barHeight > 3 ? 1 : 0), valueV, 3);
		
		}
		
		Game.graphics.setColor(0xFFFFFF00);		
		Game.graphics.fillRect(x + 1, y + 1 + (barHeight / 2), valueW - 1, 1);

		Game.graphics.setColor(borderColor);
		Game.graphics.fillRect(x + 1 + valueW - 1 + xV, y + 1 + (barHeight / 2), valueV, 1);
		
		
	}
	
	// --------------------------------------------------------------------
    // Hud In-game specific drawings
    // --------------------------------------------------------------------
	
	public static void drawStripedBackground()
	{
		// Tiles step by the image width on both axes, so the tile is treated as square; the first
		// loop covers the top band down to scaleY(112) and the second then covers the whole
		// screen.
		int w = Hud.stripes.getWidth();
		
		int width = Game.screenWidth;
		int height = ImageLoader.scaleY(112);
		
		for( int x = 0; x < width; x += w )
		for( int y = 0; y < height; y += w )
			Game.graphics.drawImage(Hud.stripes, x, y, Graphics.TOP | Graphics.LEFT);
		
		for( int x = 0; x < Game.screenWidth; x += w )
		for( int y = 0; y < Game.screenHeight; y += w )
			Game.graphics.drawImage(Hud.stripes, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public static void drawPatternBackground()
	{
		int w = Hud.patternImage.getWidth();
		
		for( int x = 0; x < Game.screenWidth; x += w )
		for( int y = 0; y < Game.screenHeight; y += w )
			Game.graphics.drawImage(Hud.patternImage, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Twelve offsets swinging from -3 to 3 and back, used to sway the navigation arrows.
	 */
	private static final int[] WAVE_Y = new int[]{ 0, -1, -2, -3, -2, -1, 0, 1, 2, 3, 2, 1 };
	
	private static int waveIndex;
	private static int waveTimer;
	
	public static void drawWave()
	{
		Game.graphics.drawImage(Hud.waveImage, 0, Game.screenHeight - 20, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public static void drawTopBar()
	{
		Game.graphics.drawImage(Hud.topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
		Hud.drawWave();
	}

	public static void drawHeader()
	{
		Game.graphics.setColor( 0xFF009CD3 );
		// The lower area is filled in solid blue, then the top bar, and a flipped copy of it is
		// centred on the scaleY(112) line.
		Game.graphics.fillRect(0, ImageLoader.scaleY(112), Game.screenWidth, Game.screenHeight);
		Hud.drawTopBar();
		
		Game.graphics.drawImage(Hud.flippedTopBar, 0, ImageLoader.scaleY(112), Graphics.VCENTER | Graphics.LEFT);
		
	}
	
	private static void drawBottomBar()
	{
		Game.graphics.setColor(0xFF00659C);
		Game.graphics.fillRect(0,  Game.screenHeight - 20, Game.screenWidth, 20);
		Game.graphics.setColor(0xFF011C2B);
		Game.graphics.drawLine(0, Game.screenHeight - 20, Game.screenWidth, Game.screenHeight - 20);
		
	}
	
	public static void drawNavBar( String centerStr )
	{
		TextDrawer.setFont((byte) 0);
		
		Game.graphics.drawImage( Hud.centerBar, 0,  ImageLoader.scaleY(112), Graphics.VCENTER | Graphics.LEFT);
				
		// Idle arrows are the rotated images; a direction pressed less than 200 of elapsedMs ago
		// swaps in its highlighted image.
		Image leftImage = flippedArrowLeft;
		Image rightImage = arrowLeft;
		
		// a recently pressed direction shows its highlighted arrow
		if( Hud.leftPressed && elapsedMs < 200 )
		{
			leftImage = Hud.flippedArrowRight;
		}
		else if( Hud.rightPressed && elapsedMs < 200 )		
			rightImage = Hud.arrowRight;
		
		// The wave step advances once waveTimer passes 50 and then restarts, wrapping after the
		// last of the twelve offsets.
		if( Hud.waveTimer > 50 )
		{
			waveIndex++;
			
			if( waveIndex >= WAVE_Y.length )
				waveIndex = 0;
			
			waveTimer = 0;
		}
		
		// The left arrow adds the offset and the right one subtracts it, so both move toward or
		// away from the centre together.
		Game.graphics.drawImage( leftImage, ImageLoader.scaleX(6) + WAVE_Y[waveIndex],  ImageLoader.scaleY(112), Graphics.VCENTER | Graphics.LEFT);		
		Game.graphics.drawImage( rightImage, Game.screenWidth - ImageLoader.scaleX(6) - WAVE_Y[waveIndex],  ImageLoader.scaleY(112), Graphics.VCENTER | Graphics.RIGHT);
				
		if( centerStr != null )
			TextDrawer.drawText( centerStr, Game.screenWidth >> 1,  ImageLoader.scaleY(112), Graphics.VCENTER | Graphics.HCENTER);
	}
		
	// --------------------------------------------------------------------
    // Hud Animation specific
    // --------------------------------------------------------------------
	
	private static long elapsedMs;
	private static boolean leftPressed;
	private static boolean rightPressed;
	
	/**
	 * Every timer accumulates the same dt, except animationCount, which gains dt shifted right by
	 * 4 (dt of 40 adds 2).
	 */
	public static void advance( int dt )
	{
		elapsedMs += dt;
		blinkTimer += dt;
		animationCount += dt >> 4;
		frameCount += dt;
		medalTimer += dt;
		waveTimer += dt;
		
		// The shared glow sprite moves one frame each time the accumulated time exceeds 120, so
		// all medals animate at the same rate.
		if( medalTimer > 120 )
		{
			Hud.medalGlow.nextFrame();
			medalTimer = 0;
		}
	}
	
	public static void drawMedal(int id, int x, int y, int anchor, boolean drawGlow)
	{
		
		
		// Ids outside 0 to 2 draw nothing, matching the three loaded medal images.
		if (id < 0 || id > 2)
			return;
	
		Game.graphics.drawImage(Hud.medals[id], x, y, anchor);
		if (!drawGlow )
			return;
		
		// A right-anchored medal moves the glow left by one frame width, since the sprite is
		// always positioned from its top-left corner.
		if( ( anchor & Graphics.RIGHT ) != 0) {
			medalGlow.setPosition(x - medalGlow.getHeight() + 0, y + 0);

		} else {
			medalGlow.setPosition(x + 0, y + 0 );
		}
		
		int frame = medalGlow.getFrame();
		
		// each medal type shows the glow animation with its own phase
		int margin = (2 - id) * 7;
		int glowFrame = frame + margin;
		if( glowFrame >= medalGlow.getFrameSequenceLength() )
			glowFrame -= medalGlow.getFrameSequenceLength();
		
		medalGlow.setFrame(glowFrame);
		medalGlow.paint(Game.graphics);
		// Restoring the frame keeps the shared animation unaffected by per-medal offsets.
		medalGlow.setFrame(frame);
	}
	
	public static void drawMedalGlow(int id, int x, int y, int anchor)
	{
		drawMedal( id, x, y, anchor, true );
	}
	
	private static int blinkTimer;
	private static int animationCount;
	
	private static int medalTimer;
	
	public static boolean isBlinkDue()
	{
		boolean result = false;
		
		// Returns false until the timer passes 700, then true; the call that finds it past 1400
		// resets it yet still returns true, giving roughly equal off and on phases.
		if( Hud.blinkTimer > 700 )
		{
			if( Hud.blinkTimer > 1400 ) Hud.blinkTimer = 0;
			
			result = true;
		}
		
		return result;
	}
	
	private static int frameCount;

	public static void resetScroll() {
		// Starts the counter at minus half the screen width, so advancing content begins half a
		// screen to the left.
		animationCount = -(Game.screenWidth >> 1);
	}

	public static void onKeyDown(int key) {
		// Each of the two key codes marks its own direction, clears the other, and restarts
		// elapsedMs so drawNavBar highlights that arrow for 200.
		if (key == 8192) {
			Hud.leftPressed = true;
			Hud.rightPressed = false;
			
			Hud.elapsedMs = 0;
		} else if (key == 16384) {
			Hud.rightPressed = true;
			Hud.leftPressed = false;
			
			Hud.elapsedMs = 0;
		}
	}
	
	// --------------------------------------------------------------------
    // Hud Number formatting utilities
    // --------------------------------------------------------------------
	
	public static String formatTimeUnit(long time, byte unit)
	{
		StringBuffer result = new StringBuffer();
		
		int timeValue = 0;
		
		switch( unit )
		{
			// The cast applies to time before dividing. Unit 2 gives whole seconds, 1 whole
			// minutes, 3 hundredths; with 75320, unit 2 yields 75 and unit 1 yields "01". Other
			// units fall back to the full format.
			case 2: timeValue = (int) time / 1000; break;
			case 1: timeValue = (int) time / (1000 * 60); break;
			case 3 : timeValue = (int)time / 10; break;
			
			default: return formatTime(time);
		}
		
		// Values below 10 get one leading zero; larger values are printed as they are.
		if( timeValue < 10 )
			result.append("0");
		
		result.append(timeValue);
		
		return result.toString();
		
	}
	
	public static String formatTime(long time)
	{
		StringBuffer result = new StringBuffer();
		
		// Each smaller unit subtracts what the larger ones already hold: 75320 gives 1 minute, 75
		// minus 60 = 15 seconds, 7532 minus 6000 minus 1500 = 32 hundredths, printed as 01'15''32.
		int totalMinutes = (int) time / (1000 * 60);
		int totalSeconds = (int) time / 1000 - (totalMinutes * 60);
		int totalHundredths = (int) time / 10 - (totalMinutes * 60 * 100) - (totalSeconds * 100);
		   
		   if( totalMinutes < 10 )
		      result.append("0");
		   
		   result.append(totalMinutes).append("'");
		   
		   if( totalSeconds < 10 )
		      result.append("0");
		   
		   result.append(totalSeconds).append("''");
		   
		   if( totalHundredths < 10 )
		      result.append("0");
		   
		   result.append(totalHundredths);
		   
		   return result.toString();
	}
	
	// --------------------------------------------------------------------
    // Hud Fade functions
    // --------------------------------------------------------------------
	
	private static boolean fadeActive = false;
	private static boolean fadeOut;
	
	private static int fadeSize;
	
	/**
	 * A fade already running is left alone and false is returned. A fade-out starts with size 0
	 * and grows; a fade-in starts at 10 and shrinks.
	 */
	public static boolean startFade(boolean fadeOut0)
	{
		boolean result = false;
		
		try
		{
			if( Hud.fadeActive == false )
			{
				Hud.fadeOut = fadeOut0;
				fadeActive = true;
				
				fadeSize = fadeOut ? 0 : 10;
				result = true;
			}
		}
		catch( Exception e )
		{
			fadeActive = false;
			
		}
		
		return result;
	}
	
	public static boolean updateFade()
	{
		boolean finished = false;
		
		// Call once per frame after the scene, so the squares cover it; with no fade active
		// nothing is drawn and false is returned.
		if( fadeActive )
		{			
			Game.graphics.setColor( 0 );
			
			// grid of black squares that grow or shrink each frame
			for( int x = 0; x < Game.screenWidth; x+= 20 )
			for( int y = 0; y < Game.screenHeight; y+= 20 )
				Game.graphics.fillRect(x + 10 - fadeSize, y + 10 - fadeSize, fadeSize << 1, fadeSize << 1 );
			
			fadeSize += fadeOut ? 1 : -1;
			
			// The fade ends once the size steps past 10 or below 0, after 11 drawn frames; true is
			// returned only on that frame.
			if( fadeSize > 10 || fadeSize < 0 )
			{
				fadeActive = false;
				finished = true;
				
			}
							
		}
		
		return finished;
	}
}
