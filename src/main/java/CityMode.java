/*
 * Runs a tile-placement game on a 5x5 board: in mode 0 the player picks a piece tier from a side
 * menu, and in mode 1 they move that piece over the board and drop it on a cell. A drop replaces
 * the cell's contents, and the score changes by the difference in cost. The host calls init once,
 * loadResources before drawing and enter to start. Each tick, keyPressed sets held-key flags that
 * update consumes, and paint draws the result; beginPlacement switches to mode 1. All state is
 * static and shared. updateBoard derives cellLevels and road bounds from cells, updateLevel
 * derives level and unlocks from the score, and saveState/loadState persist almost every field in
 * one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityMode {
	/**
	 * The first three entries are the start red, green and blue of the sky; the last three are
	 * added across the band in proportion, so red runs from 175 down to 88 and blue stays 255.
	 */
	private static final int[] skyGradient = new int[] { 175, 229, 255, -87, -89, 0 };
	/**
	 * paint uses one entry per step of its 18-step header loop; steps 2 and 3 fill 40-pixel-high
	 * blocks side by side, and every other step draws a one-pixel line.
	 */
	private static final int[] frameColors = new int[] { -8556946, -1318431, -3351282, -5399421, -11456464,
			-14475756, -14475756, -14475756, -14475756, -14475756, -14475756, -14475756, -14475756, -14475756,
			-11456464, -1318431, -8556946, -15463412 };
	/**
	 * Entries 0-3 are the inner swatch colour for tiers 1-4, and entries 4-7 are the border drawn
	 * one pixel larger behind them for the same tiers.
	 */
	private static final int[] pieceColors = new int[] { -12357161, -2024952, -15618292, -2449664, -16044658,
			-8122095, -16491520, -11520000 };
	/**
	 * Indexed by maxTier (0..3), so the tile colours change as tiers unlock.
	 */
	private static final int[] tileEdgeColors = new int[] { -12355561, -11506121, -10983088, -10329750 };
	private static final int[] tileFaceColors = new int[] { -8864728, -8409274, -8084131, -7693196 };
	/**
	 * paint pulses highlighted tiles between entry colorTier and entry colorTier+4.
	 */
	private static final int[] highlightColors = new int[] { -16755552, -6290944, -16738304, -7120384, -12793601,
			-38586, -13107401, -983296 };
	/**
	 * Three ints per cell at (row*5+column)*3: tier (0 means empty), cost, and sprite frame.
	 */
	public static int[] cells;
	/**
	 * 0..3 per cell, set by updateBoard from the neighbouring tiers; a piece of tier t can only be
	 * dropped where this value is at least t-1.
	 */
	public static int[] cellLevels;
	private static boolean upHeld;
	private static boolean downHeld;
	private static boolean leftHeld;
	private static boolean rightHeld;
	private static boolean fireHeld;
	private static Image edgeImage;
	private static Image buttonImage;
	private static Image digitImage;
	private static Image arrowImage;
	private static Image[] pieceImages;
	private static Image hitEffectImage;
	private static Image missEffectImage;
	private static Image numberImage;
	private static Image positiveImage;
	private static Image negativeImage;
	private static Image[] levelIcons;
	public static boolean finished;
	/**
	 * Menu slot 0..3 in mode 0.
	 */
	public static int cursor;
	public static int mode;
	public static int score;
	public static int level;
	/**
	 * Score thresholds for levels 0..20; the level is the highest index whose threshold is at most
	 * score+scoreDelta.
	 */
	private static final int[] levelScores = new int[] { 0, 75, 150, 250, 400, 600, 800, 1000, 1400, 1800, 2200,
			3000, 4000, 5000, 6500, 8000, 9500, 11500, 14000, 17000, 19000 };
	/**
	 * The value -1 stands for the spot left of column 0 by the arrow; dropping there discards the
	 * piece.
	 */
	public static int cursorColumn;
	public static int cursorRow;
	private static int pieceTier;
	private static int pieceCost;
	private static int pieceFrame;
	/**
	 * Counts down 150 ms after each cursor step; paint uses it to slide the piece from its old
	 * position.
	 */
	public static int moveTimer;
	private static int slideDx;
	private static int slideDy;
	public static boolean sliding;
	/**
	 * Counts down 3000 ms from the moment a piece is dropped.
	 */
	private static int slideTimer;
	private static Font font;
	private static String[][] textLines;
	private static String[] fullCellText;
	private static String[] upgradeText;
	private static String[] idleText;
	private static String[] dropText;
	/**
	 * Level needed to unlock each tier index; for example, level 6 gives maxTier 2.
	 */
	private static final int[] tierLevels = new int[] { 0, 3, 6, 10 };
	/**
	 * Level needed before each menu slot offers its alternative selection, which raises
	 * unlockedSlot.
	 */
	private static final int[] slotLevels = new int[] { 8, 12, 14, 16 };
	private static int maxTier;
	public static int unlockedSlot;
	/**
	 * Level needed for each rank; rank 0 pairs with the "-" label at the start of tierLabels.
	 */
	private static final int[] rankLevels = new int[] { 0, 1, 4, 7, 9, 11, 13, 15, 18, 20 };
	public static int tierIndex;
	private static String[] tierLabels;
	private static String[] hintLabels;
	private static String[] menuLabels;
	static boolean messageOpen;
	private static int lastTier;
	static boolean dirty;
	/**
	 * One flag per one-time message. The layout is: 0-5 intro steps, 4+level for level-ups,
	 * 23+tierIndex for ranks, 33-37 hints, 38, 39+slot for slot unlocks, and 43-45 end of game.
	 */
	public static boolean[] shownMessages;
	public static int comboTimer;
	private static int blinkFrame;
	public static int comboLevel;
	private static Image timerImage;
	private static int menuTimer;
	private static boolean lastSignPositive;
	private static boolean cheatUnlocked;
	/**
	 * Digits that must be typed in order to set cheatUnlocked.
	 */
	private static final char[] cheatCode;
	private static int cheatIndex;
	public static int scoreDelta;
	private static int scoreBefore;
	private static int gradientPhase;
	private static boolean boardFull;
	private static int maxLevel;
	public static boolean soundPending;
	private static int dashOffset;
	/**
	 * Road extents: for each of the 4 vertical gaps, the first and last row; from index 8, the
	 * same for the 4 horizontal gaps by column. Both values are -1 when a gap has no occupied
	 * pair.
	 */
	private static int[] lineBounds;
	/**
	 * Number of text lines that fit in the bottom text box, computed in init.
	 */
	private static int visibleLines;
	private static String[] currentText;
	private static int scrollStart;
	private static int scrollTimer;
	private static int dropTimer;
	private static int idleTimer;
	public static int fireTimer;
	public static int messageTimer;
	private static boolean saveNeeded;
	/**
	 * Index into shownMessages that saveState records so that loadState can reopen that message.
	 */
	private static int savedStep;

	static {
		cells = null;
		// Reports finished until enter runs.
		finished = true;
		lastTier = -1;
		cheatUnlocked = false;
		cheatCode = "626428826".toCharArray();
		saveNeeded = true;
		savedStep = -1;
	}

	public static void init() {
		font = House.getFont();
		// The text box is 51 pixels tall with 2 pixels of padding; with a 16-pixel font this gives
		// 49/16 = 3 visible lines.
		visibleLines = 51;
		visibleLines -= 2;
		visibleLines /= font.getHeight();
		// These arrays must exist before enter, since loadState reads into them.
		cells = new int[5 * 5 * 3];
		cellLevels = new int[5 * 5];
		shownMessages = new boolean[46];
		lineBounds = new int[16];
		menuLabels = new String[] { MidiResources.getString(83), MidiResources.getString(84), MidiResources.getString(85),
				MidiResources.getString(86), MidiResources.getString(87), MidiResources.getString(88), MidiResources.getString(89),
				MidiResources.getString(90) };
		textLines = new String[12][];
		final int width = GameMIDlet.screenWidth - 14;
		final String[] hints = { MidiResources.getString(99), MidiResources.getString(100), MidiResources.getString(101),
				MidiResources.getString(102) };
		// textLines 0-3 hold the tier hints, 4-7 the alternative slot texts filled with the menu
		// label and House.menuValues, and 8-11 the locked texts with the score needed; for
		// example, slot 2 shows levelScores[6] = 800.
		for (int slot = 0; slot < 4; slot++) {
			textLines[slot] = TextDialog.splitLines(hints[slot], width, font);
			textLines[slot + 4] = TextDialog.splitLines(MidiResources.getFormattedString(62, new String[] { menuLabels[slot],
					"" + House.menuValues[slot] }), width, font);
			textLines[slot + 8] = TextDialog.splitLines(MidiResources.getFormattedString(63,
					new String[] { "" + levelScores[tierLevels[slot]] }), width, font);
		}
		fullCellText = TextDialog.splitLines(MidiResources.getString(65), width, font);
		upgradeText = TextDialog.splitLines(MidiResources.getString(66), width, font);
		idleText = TextDialog.splitLines(MidiResources.getString(64), width, font);
	}

	/**
	 * Resets the session fields, then loadState may overwrite almost all of them from the stored
	 * record, after which level, unlocks and board data are rebuilt from the restored score and
	 * cells.
	 */
	public static void enter() {
		finished = false;
		mode = 0;
		CityMode.cursorColumn = 2;
		CityMode.cursorRow = 2;
		score = 0;
		comboLevel = 0;
		cheatIndex = 0;
		unlockedSlot = -1;
		messageOpen = false;
		dirty = true;
		moveTimer = 0;
		sliding = false;
		comboTimer = 0;
		scoreDelta = 0;
		soundPending = false;
		score = 0;
		fireTimer = -1;
		messageTimer = -1;
		loadState();
		updateLevel();
		updateBoard();
		// Set after updateLevel, because updateLevel moves the cursor whenever maxTier changes.
		cursor = 0;
		if (!shownMessages[0]) {
			House.showMessage(MidiResources.getString(36), null, null);
			shownMessages[0] = true;
			messageOpen = true;
		}
	}

	/**
	 * Loads the images in stages and reports each stage to House.updateLoading; it returns false
	 * at the first checkpoint that returns false, leaving the later images unloaded.
	 */
	public static boolean loadResources() {
		House.loadingBar.reset();
		edgeImage = MidiResources.loadImage(21);
		buttonImage = MidiResources.loadImage(22);
		digitImage = MidiResources.loadImage(23);
		if (!House.updateLoading(20))
			return false;
		arrowImage = MidiResources.loadImage(24);
		pieceImages = new Image[5];
		pieceImages[0] = MidiResources.loadImage(25);
		if (!House.updateLoading(25))
			return false;
		pieceImages[1] = MidiResources.loadImage(26);
		pieceImages[2] = MidiResources.loadImage(27);
		pieceImages[3] = MidiResources.loadImage(28);
		if (!House.updateLoading(30))
			return false;
		pieceImages[4] = MidiResources.loadImage(29);
		hitEffectImage = MidiResources.loadImage(30);
		if (!House.updateLoading(40))
			return false;
		missEffectImage = MidiResources.loadImage(31);
		numberImage = MidiResources.loadImage(15);
		positiveImage = MidiResources.loadImage(16);
		if (!House.updateLoading(50))
			return false;
		negativeImage = MidiResources.loadImage(17);
		levelIcons = new Image[9];
		levelIcons[0] = MidiResources.loadImage(71);
		if (!House.updateLoading(60))
			return false;
		levelIcons[1] = MidiResources.loadImage(72);
		levelIcons[2] = MidiResources.loadImage(73);
		if (!House.updateLoading(70))
			return false;
		levelIcons[3] = MidiResources.loadImage(74);
		levelIcons[4] = MidiResources.loadImage(75);
		if (!House.updateLoading(80))
			return false;
		levelIcons[5] = MidiResources.loadImage(76);
		levelIcons[6] = MidiResources.loadImage(77);
		if (!House.updateLoading(90))
			return false;
		levelIcons[7] = MidiResources.loadImage(78);
		levelIcons[8] = MidiResources.loadImage(79);
		if (!House.updateLoading(100))
			return false;
		// Index 0 is "-" so that tierLabels[tierIndex] lines up with rankLevels.
		tierLabels = new String[] { "-", MidiResources.getString(71), MidiResources.getString(72), MidiResources.getString(73),
				MidiResources.getString(74), MidiResources.getString(75), MidiResources.getString(76), MidiResources.getString(77),
				MidiResources.getString(78), MidiResources.getString(79) };
		hintLabels = new String[] { MidiResources.getString(47), MidiResources.getString(49), MidiResources.getString(50) };
		return true;
	}

	/**
	 * Enters mode 1 with the piece the player chose. dropTimer makes the piece glide in over 700
	 * ms before input is accepted, and the cursor starts at the centre cell.
	 */
	public static void beginPlacement(final int tier, final int cost, final int frame) {
		finished = false;
		mode = 1;
		pieceTier = tier;
		pieceCost = cost;
		pieceFrame = frame;
		CityMode.cursorColumn = 2;
		CityMode.cursorRow = 2;
		dropTimer = 700;
		idleTimer = 0;
		saveNeeded = true;
		// With the cheat set and a zero cost, the piece gets a random frame and a cost of
		// (tier-1)*100 plus House.random(tier*100); for example, tier 2 gives 100 plus
		// House.random(200).
		if (cheatUnlocked && cost == 0) {
			pieceFrame = House.random(3);
			pieceCost = (pieceTier - 1) * 100 + House.random(pieceTier * 100);
		}
		if (!shownMessages[3]) {
			String text;
			text = MidiResources.getString(39) + '\n' + MidiResources.getString(158);
			House.showMessage(text, null, null);
			shownMessages[3] = true;
			messageOpen = true;
		}
		if ((!shownMessages[38]) && (House.playMode == 2)) {
			House.showMessage(MidiResources.getString(46), null, null);
			shownMessages[38] = true;
			messageOpen = true;
		}
	}

	/**
	 * Maps the menu cursor to a selection number: a slot whose alternative is unlocked gives 5..8,
	 * and any other slot gives 1..4. For example, cursor 1 with unlockedSlot 0 gives 2.
	 */
	public static int getSelection() {
		if (unlockedSlot >= cursor)
			return cursor + 5;

		return cursor + 1;
	}

	/**
	 * Only records which keys are held; update reads and then clears the flags, so each press acts
	 * at most once per tick.
	 */
	public static void keyPressed(final int key, final int gameAction) {
		// keys 2/8/4/6/5 first, then the game actions UP/DOWN/LEFT/RIGHT/FIRE
		int direction = -1;
		if (key == Canvas.KEY_NUM2)
			direction = 0;
		else if (key == Canvas.KEY_NUM8)
			direction = 1;
		else if (key == Canvas.KEY_NUM4)
			direction = 2;
		else if (key == Canvas.KEY_NUM6)
			direction = 3;
		else if (key == Canvas.KEY_NUM5)
			direction = 5;
		else if (gameAction == Canvas.UP)
			direction = 0;
		else if (gameAction == Canvas.DOWN)
			direction = 1;
		else if (gameAction == Canvas.LEFT)
			direction = 2;
		else if (gameAction == Canvas.RIGHT)
			direction = 3;
		else if (gameAction == Canvas.FIRE)
			direction = 5;

		if (direction == 0)
			upHeld = true;
		else if (direction == 1)
			downHeld = true;
		else if (direction == 2)
			leftHeld = true;
		else if (direction == 3)
			rightHeld = true;
		else if (direction == 5)
			fireHeld = true;
		// digit keys typed in sequence unlock the cheat
		final int digit = key - 48;
		// cheatIndex advances only on a digit that matches the next code digit; any other key
		// resets it to 0.
		if ((digit < 0) || (digit > 9) || (digit != cheatCode[cheatIndex++] - 48))
			cheatIndex = 0;
		else if (cheatIndex == cheatCode.length) {
			cheatUnlocked = true;
			cheatIndex = 0;
			// Recomputes unlocks right away, since the cheat makes updateLevel grant every tier
			// and slot.
			updateLevel();
		}
	}

	public static void clearKeys() {
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		fireHeld = false;
	}

	public static boolean isFinished() {
		return finished;
	}

	/**
	 * elapsed drives the animation and game timers; delta drives only the text-page timer at the
	 * end.
	 */
	public static void update(final int elapsed, final int delta) {
		if (moveTimer >= 0)
			moveTimer -= elapsed;
		// While comboLevel is above 0, blinkFrame alternates between 1 and 2 each tick, and
		// comboLevel drops by one every 300 ms. Once it reaches 0, comboTimer gets 1199 ms so that
		// paint can flash the score for a little longer.
		if (comboTimer >= 0) {
			comboTimer -= elapsed;
			if (comboLevel > 0) {
				blinkFrame = (blinkFrame % 2) + 1;
				if (comboTimer < 0) {
					comboLevel--;
					if (comboLevel > 0)
						comboTimer = 300;
					else
						comboTimer = 1199;
				}
			}
		}
		// elapsed/16 accumulated modulo 71; paint maps this to a 0..8 pixel dash shift (70*32>>8 =
		// 8), matching the 9-pixel dash spacing.
		dashOffset += elapsed >> 4;
		dashOffset %= 71;
		if (mode == 0) {
			menuTimer += elapsed;
			menuTimer %= 500;
		}
		gradientPhase += elapsed;
		gradientPhase %= 800;
		// Each check needs !messageOpen, so at most one message opens per tick, and pending
		// messages appear in this order on later ticks.
		if ((!messageOpen) && (!shownMessages[1])) {
			House.showMessage(MidiResources.getString(37), null, null);
			shownMessages[1] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[2])) {
			House.showMessage(MidiResources.getString(38), null, null);
			shownMessages[2] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[5]) && (level == 1)) {
			House.showMessage(MidiResources.getFormattedString(41, new String[] { "" + levelScores[level] }), null, null);
			shownMessages[5] = true;
			messageOpen = true;
		}
		// Levels 2..19 use flags 6..23; levels 5, 17 and 19 have their own texts.
		if ((!messageOpen) && (!shownMessages[4 + level]) && (level > 1) && (level < 20)) {
			int textId;
			switch (level) {
				case 5:
					textId = 58;
					break;
				case 17:
					textId = 59;
					break;
				case 19:
					textId = 60;
					break;
				default:
					textId = 43;
					break;
			}
			House.showMessage(
					MidiResources.getFormattedString(textId, new String[] { "" + levelScores[level] }), null, null);
			shownMessages[4 + level] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[43]) && (level == 20)) {
			House.showMessage(MidiResources.getString(52), null, null);
			shownMessages[43] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[24]) && (tierIndex == 1)) {
			House.showMessage(MidiResources.getString(45), null, levelIcons[0]);
			lastTier = 0;
			shownMessages[24] = true;
			messageOpen = true;
		}
		// Uses flags 25..32 for ranks 2..9 and shows the icon of the rank just passed.
		if ((!messageOpen) && (!shownMessages[23 + tierIndex]) && (tierIndex > 1)) {
			House.showMessage(MidiResources.getFormattedString(44, new String[] {
					tierLabels[tierIndex - 1],
					tierLabels[tierIndex] }), null, levelIcons[tierIndex - 1]);
			lastTier = tierIndex - 1;
			shownMessages[23 + tierIndex] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[33]) && (level == 2)) {
			House.showMessage(MidiResources.getString(42), null, null);
			shownMessages[33] = true;
			messageOpen = true;
		}
		// Waits until no drop is animating; maxTier 1..3 uses flags 34..36.
		if ((!messageOpen) && (!shownMessages[33 + maxTier]) && (maxTier > 0)
				&& (!sliding)) {
			House.showMessage(hintLabels[maxTier - 1], null, null);
			shownMessages[33 + maxTier] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[37]) && (shownMessages[34])) {
			House.showMessage(MidiResources.getString(48), null, null);
			shownMessages[37] = true;
			messageOpen = true;
		}
		// Slot 0..3 uses flags 39..42 and names the slot's alternative menu label.
		if ((!messageOpen) && (!shownMessages[39 + unlockedSlot]) && (unlockedSlot >= 0) && (!sliding)) {
			House.showMessage(MidiResources.getFormattedString(51, new String[] { menuLabels[4 + unlockedSlot] }), null,
					null);
			shownMessages[39 + unlockedSlot] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[44]) && (boardFull)) {
			House.showMessage(MidiResources.getFormattedString(53, new String[] { tierLabels[tierIndex] }), null, null);
			shownMessages[44] = true;
			messageOpen = true;
		}
		if ((!messageOpen) && (!shownMessages[45]) && (shownMessages[44])) {
			House.showMessage(MidiResources.getFormattedString(54, new String[] { "" + levelScores[20] }), null, null);
			shownMessages[45] = true;
			messageOpen = true;
		}
		// Menu confirmation waits 500 ms, then sets finished so that isFinished reports true.
		if (fireTimer >= 0) {
			fireTimer -= elapsed;
			if (fireTimer < 0) {
				finished = true;
				clearKeys();
			}
		}
		// The 700 ms entry glide runs first; after it, idleTimer cycles 0..1999 and drives the
		// hover bob.
		if (mode == 1) {
			if (dropTimer >= 0)
				dropTimer -= elapsed;
			else {
				idleTimer += elapsed;
				idleTimer %= 2000;
			}
		}
		// A drop sets messageTimer to 1500; once it falls below 750, the screen returns to the
		// menu while paint slides the panels.
		if (messageTimer >= 0) {
			messageTimer -= elapsed;
			if ((mode == 1) && (messageTimer < 750))
				mode = 0;
		}
		// During the slide, scoreDelta shrinks from scoreBefore-score to 0, so score+scoreDelta
		// moves from the old score to the new one. For example, from 100 to 300 with slideTimer at
		// 1500: (100-300)*1500/3000 = -100, so 200 is shown.
		if (sliding && !messageOpen) {
			slideTimer -= elapsed;
			if (CityMode.cursorColumn >= 0) {
				scoreDelta = 0;
				if (slideTimer > 0)
					scoreDelta = ((scoreBefore - score) * slideTimer) / 3000;
			}
			// On the first tick after the timer runs out, the piece is written into its cell, then
			// saved and levels recomputed. saveNeeded then sends the next tick to the branch
			// below, so a board drop finishes over two ticks and an off-board drop over one.
			if ((slideTimer < 0) && (saveNeeded) && (CityMode.cursorColumn >= 0)) {
				cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3] = pieceTier;
				cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3 + 1] = pieceCost;
				cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3 + 2] = pieceFrame;
				saveState();
				updateLevel();
				saveNeeded = false;
			} else if (slideTimer < 0) {
				if (CityMode.cursorColumn >= 0) {
					soundPending = true;
					updateBoard();
				}
				if (!shownMessages[4]) {
					House.showMessage(MidiResources.getString(40), null, null);
					shownMessages[4] = true;
					messageOpen = true;
				}
				messageTimer = 1500;
				sliding = false;
				saveNeeded = true;
			}
		}
		// While a message is open, keys only scroll it; a true result from scrollMessage closes
		// the message, and the state is saved.
		if (messageOpen) {
			if (upHeld) {
				House.scrollMessage(-1);
			} else if (downHeld) {
				if (House.scrollMessage(1)) {
					messageOpen = false;
					dirty = true;
					saveState();
				}
			} else if (fireHeld) {
				if (House.scrollMessage(0)) {
					messageOpen = false;
					dirty = true;
					saveState();
				}
			}
		} else if (mode == 0) {
			// Menu input waits for both the confirmation delay and the post-drop delay to end.
			if ((fireTimer < 0) && (messageTimer < 0))
				if (upHeld) {
					if (cursor > 0)
						cursor--;
				} else if (downHeld) {
					if (cursor < 3)
						cursor++;
				} else if (fireHeld) {
					// Allowed only for an unlocked tier for which some board cell has level >=
					// cursor (maxLevel), so there is somewhere to drop it.
					if (((cursor <= maxTier) && (cursor <= maxLevel)) || (cheatUnlocked)) {
						fireTimer = 500;
					}
				}
		} else if ((dropTimer < 0) && (!sliding) && (messageTimer < 0)) {
			if (upHeld) {
				// Up is ignored off the board, so the side spot is entered only by Left from
				// column 0 and left only by Right.
				if ((CityMode.cursorColumn >= 0) && (CityMode.cursorRow > 0)) {
					CityMode.cursorRow--;
					slideDx = 0;
					slideDy = 34;
					moveTimer = 150;
				}
			} else if (downHeld) {
				if (CityMode.cursorRow < 4) {
					CityMode.cursorRow++;
					slideDx = 0;
					slideDy = -34;
					moveTimer = 150;
				}
			} else if (leftHeld) {
				if (CityMode.cursorColumn > 0) {
					CityMode.cursorColumn--;
					slideDx = 34;
					slideDy = 0;
					moveTimer = 150;
				} else if (CityMode.cursorColumn == 0) {
					// leaving the board towards the piece slot beside it
					slideDx = (8 + CityMode.cursorColumn * 34) - -32;
					slideDy = (29 + CityMode.cursorRow * 34) - 161;
					CityMode.cursorColumn--;
					CityMode.cursorRow = 4;
					moveTimer = 150;
				}
			} else if (rightHeld) {
				if (CityMode.cursorColumn < 0) {
					CityMode.cursorColumn++;
					// Returns to column 0 at the row set on leaving (4): x is -32-8 = -40 and y is
					// 161-(29+136) = -4.
					slideDx = -32 - (8 + CityMode.cursorColumn * 34);
					slideDy = 161 - (29 + CityMode.cursorRow * 34);
					moveTimer = 150;
				} else if (CityMode.cursorColumn < 4) {
					CityMode.cursorColumn++;
					slideDx = -34;
					slideDy = 0;
					moveTimer = 150;
				}
			} else if (fireHeld) {
				// Dropping is allowed on the side spot, on a cell whose level allows this tier, or
				// anywhere with the cheat.
				if ((CityMode.cursorColumn < 0)
						|| (cellLevels[CityMode.cursorRow * 5 + CityMode.cursorColumn] >= (pieceTier - 1))
						|| (cheatUnlocked)) {
					sliding = true;
					slideTimer = 3000;
					if (CityMode.cursorColumn >= 0) {
						scoreBefore = score;
						// The old occupant's cost is replaced by the new piece's cost; for
						// example, score 500, cell cost 120 and piece cost 200 give 580, and the
						// text shows +80.
						score -= cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3
								+ 1];
						score += pieceCost;
						scoreDelta = scoreBefore - score;
						timerImage = positiveImage;
						final int width = GameMIDlet.screenWidth - 14;
						if (score > scoreBefore) {
							String text;
							text = MidiResources
									.getFormattedString(67,
											new String[] { "" + (score - scoreBefore) });
							dropText = TextDialog.splitLines(text, width, font);
						} else if (score < scoreBefore) {
							String text;
							text = MidiResources
									.getFormattedString(69,
											new String[] { "" + (scoreBefore - score) });
							dropText = TextDialog.splitLines(text, width, font);
							timerImage = negativeImage;
						} else {
							dropText = TextDialog.splitLines(MidiResources.getString(68), width, font);
						}
						// comboLevel is the highest decimal place that changed. For example, 500
						// to 580 keeps /100 at 5 but changes /10 from 50 to 58, giving 2.
						comboLevel = 0;
						if ((score / 10000) != (scoreBefore / 10000))
							comboLevel = 5;
						else if ((score / 1000) != (scoreBefore / 1000))
							comboLevel = 4;
						else if ((score / 100) != (scoreBefore / 100))
							comboLevel = 3;
						else if ((score / 10) != (scoreBefore / 10))
							comboLevel = 2;
						else if (score != scoreBefore)
							comboLevel = 1;
						if (comboLevel > 0)
							comboTimer = 300;
						// Records whether the cell was occupied, which selects the effect timing
						// in paint; the cell is then cleared so that only the sliding piece is
						// drawn there until it lands.
						lastSignPositive = (cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn)
								* 3] != 0);
						cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3] = 0;
					}
				}
			}
		}
		// Clears the held flags so that a key held across ticks acts only once.
		clearKeys();
		final String[] previousText = currentText;
		if (textLines == null)
			textLines = new String[12][];
		// In the menu, the text shows the slot's alternative if it is unlocked, the tier hint if
		// the tier is unlocked, and otherwise the locked text with the score needed.
		if (mode == 0)
			if (cursor <= unlockedSlot)
				currentText = textLines[4 + cursor];
			else if (cursor <= maxTier)
				currentText = textLines[cursor];
			else
				currentText = textLines[8 + cursor];
		else {
			// dropText is only built at drop time, so it is rebuilt from score and scoreBefore
			// when it is still null.
			if (dropText == null) {
				final int width = GameMIDlet.screenWidth - 14;
				if (score > scoreBefore) {
					String text;
					text = MidiResources
							.getFormattedString(67,
									new String[] { "" + (score - scoreBefore) });
					dropText = TextDialog.splitLines(text, width, font);
				} else if (score < scoreBefore) {
					String text;
					text = MidiResources
							.getFormattedString(69,
									new String[] { "" + (scoreBefore - score) });
					dropText = TextDialog.splitLines(text, width, font);
					timerImage = negativeImage;
				} else
					dropText = TextDialog.splitLines(MidiResources.getString(68), width, font);
			}
			if (CityMode.cursorColumn < 0)
				currentText = idleText;
			else if ((!sliding) && (messageTimer < 0)) {
				if (cellLevels[CityMode.cursorRow * 5 + CityMode.cursorColumn] < (pieceTier - 1))
					currentText = upgradeText;
				else
					currentText = fullCellText;
			} else
				currentText = dropText;
		}
		// New text starts at page 0. Every 2000 ms a longer text advances by one page and wraps;
		// for example, 7 lines with 3 visible show pages starting at 0, 3 and 6, then 0 again.
		scrollTimer -= delta;
		// Arrays compare by identity here, so the text counts as changed whenever a different
		// array is selected.
		if (!currentText.equals(previousText)) {
			scrollTimer = 2000;
			scrollStart = 0;
		}
		if ((scrollTimer < 0) && (currentText.length > visibleLines)) {
			scrollTimer = 2000;
			scrollStart += visibleLines;
			if (scrollStart >= currentText.length)
				scrollStart = 0;
		}
	}

	public static void paint(final Graphics gr) {
		// Sky band runs from y 58 to 55 pixels above the bottom; on a 320-pixel screen this is
		// 58..265.
		int gradientBottom = GameMIDlet.screenHeight;
		gradientBottom -= 55;
		for (int lineY = 58; lineY <= gradientBottom; lineY++) {
			gr.setColor(skyGradient[0] + skyGradient[3] * (lineY - 58) / (gradientBottom - 58),
					skyGradient[1] + skyGradient[4] * (lineY - 58) / (gradientBottom - 58),
					skyGradient[2] + skyGradient[5] * (lineY - 58) / (gradientBottom - 58));
			gr.drawLine(0, lineY, GameMIDlet.screenWidth, lineY);
		}
		// Sixteen one-pixel lines plus the two 40-pixel blocks build a 56-pixel header.
		int frameY = 0;
		for (int iter = 0; iter < 18; iter++) {
			gr.setColor(frameColors[iter]);
			if (iter == 2) {
				gr.fillRect(3, frameY, 56, 40);
			} else if (iter == 3) {
				gr.fillRect(59, frameY, GameMIDlet.screenWidth - 6 - 56, 40);
				frameY += 40;
			} else {
				gr.drawLine(3, frameY, GameMIDlet.screenWidth - 3, frameY);
				frameY++;
			}
		}
		int barWidth = GameMIDlet.screenWidth - 6;
		// Finds the level band that holds score+scoreDelta, starting from the current level. For
		// example, 200 lies in 150..250, so the bar is 50/100 of the width; at level 20 the bar is
		// full.
		if (level < levelScores.length - 1) {
			int iter;
			for (iter = level; iter < levelScores.length - 2
					&& score + scoreDelta > levelScores[iter + 1]; iter++) {
			}
			final int low = levelScores[iter], high = levelScores[iter + 1];
			barWidth = (score + scoreDelta - low) * barWidth / (high - low);
		}
		gr.setColor(-89856);
		gr.fillRect(3, 43, barWidth, 6);
		gr.setColor(-130816);
		gr.fillRect(3, 49, barWidth, 3);
		gr.setClip(0, 0, 3, edgeImage.getHeight());
		gr.drawImage(edgeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		gr.setClip(GameMIDlet.screenWidth - 3, 0, 3, edgeImage.getHeight());
		gr.drawImage(edgeImage, GameMIDlet.screenWidth - 3 - 3, 0, Graphics.TOP | Graphics.LEFT);
		int buttonOffset = 0, levelBoxColor = -15922164;
		// At level 0, a different button frame and box colour are used.
		if (level == 0) {
			buttonOffset = -42;
			levelBoxColor = -4602071;
		}
		gr.setClip(8, 12, 14, buttonImage.getHeight());
		gr.drawImage(buttonImage, buttonOffset + 8, 12, Graphics.TOP | Graphics.LEFT);
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		gr.setColor(-5858534);
		gr.drawLine(24, 16, 53, 16);
		gr.setColor(levelBoxColor);
		gr.fillRect(24, 17, 30, 10);
		gr.setColor(-1971082);
		gr.drawLine(24, 27, 53, 27);
		if (level > 0) {
			// Each character selects glyph (char - 48) of numberImage; the string is drawn right
			// to left from x 54.
			drawDigits(gr, numberImage, level + "<20", 54, 18, 7,
					6, 1, 0);
		}
		gr.setClip(76, 12, 14, buttonImage.getHeight());
		gr.drawImage(buttonImage, 62, 12, Graphics.TOP | Graphics.LEFT);
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		if (comboTimer >= 0)
			drawDigits(gr, timerImage, ":", 96, 16, 7, 0, 0, 0);
		// Six 14-pixel cells of digitImage. The rightmost always uses frame 3, and the cells
		// covering the low comboLevel places blink.
		for (int digit = 0; digit < 6; digit++) {
			int frame;
			if (digit == 5)
				frame = 3;
			else if ((5 - digit) <= comboLevel)
				frame = blinkFrame;
			else
				frame = 0;
			gr.setClip(100 + digit * 14, 10, 14, 25);
			gr.drawImage(digitImage, 100 + (digit - frame) * 14, 10, Graphics.TOP | Graphics.LEFT);
		}
		Image scoreImage = positiveImage;
		// After the combo ends, the score flashes in timerImage for 200 of every 400 ms.
		if ((comboLevel == 0) && (comboTimer >= 0)
				&& ((comboTimer % 400) < 200)) {
			scoreImage = timerImage;
		}
		// The lowest comboLevel places are skipped because the blinking strip above covers them.
		drawDigits(gr, scoreImage, "" + score, 167, 16, 7, 14, 5, comboLevel);
		int outerColor = -1907998, innerColor = -15922164, panelButtonOffset = -28;
		int cellTier = 0;
		if (CityMode.cursorColumn >= 0)
			cellTier = cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn) * 3];
		// The piece panel is greyed in the menu, after a drop and while sliding.
		if ((mode == 0) || (messageTimer >= 0) || (sliding)) {
			outerColor = -3686478;
			innerColor = -5399421;
			panelButtonOffset -= 28;
		}
		int panelX = GameMIDlet.screenWidth - 60;
		gr.setClip(panelX, 12, 14, buttonImage.getHeight());
		gr.drawImage(buttonImage, panelX + panelButtonOffset, 12, Graphics.TOP | Graphics.LEFT);
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		panelX += 20;
		gr.setColor(outerColor);
		gr.fillRect(panelX, 8, 30, 12);
		gr.setColor(innerColor);
		gr.fillRect(panelX + 1, 9, 28, 10);
		if (cellTier == 0) {
			outerColor = -3686478;
			innerColor = -5399421;
		}
		gr.setColor(outerColor);
		gr.fillRect(panelX, 21, 30, 12);
		gr.setColor(innerColor);
		gr.fillRect(panelX + 1, 22, 28, 10);
		// Top row: the held piece's colour swatch and cost. Bottom row: the tier and cost of the
		// cell under the cursor.
		if ((mode == 1) && (messageTimer < 0) && (!sliding)) {
			gr.setColor(pieceColors[4 + pieceTier - 1]);
			gr.fillRect(panelX + 1, 9, 7, 10);
			gr.setColor(pieceColors[pieceTier - 1]);
			gr.fillRect(panelX + 1, 9, 6, 9);
			drawDigits(gr, numberImage, "" + pieceCost, panelX + 26, 9, 7, 6, 1, 0);
			if (cellTier > 0) {
				gr.setColor(pieceColors[cellTier + 4 - 1]);
				gr.fillRect(panelX + 1, 22, 7, 10);
				gr.setColor(pieceColors[cellTier - 1]);
				gr.fillRect(panelX + 1, 22, 6, 9);
				final int cellCost = cells[(CityMode.cursorRow * 5 + CityMode.cursorColumn)
						* 3 + 1];
				drawDigits(gr, numberImage, "" + cellCost, panelX + 26, 22, 7, 6, 1, 0);
			}
		}
		int boxY = GameMIDlet.screenHeight - 56;
		gr.setColor(-15463412);
		gr.drawLine(3, boxY, GameMIDlet.screenWidth - 3, boxY);
		gr.setColor(-8556946);
		gr.drawLine(3, boxY + 1, GameMIDlet.screenWidth - 3, boxY + 1);
		gr.setColor(-1318431);
		gr.drawLine(3, boxY + 2, GameMIDlet.screenWidth - 3, boxY + 2);
		gr.setColor(-1);
		gr.fillRect(3, boxY + 3, GameMIDlet.screenWidth - 6, 51);
		gr.setColor(-1318431);
		gr.drawLine(3, boxY + 56 - 2, GameMIDlet.screenWidth - 3, boxY + 56 - 2);
		gr.setColor(-8556946);
		gr.drawLine(3, boxY + 56 - 1, GameMIDlet.screenWidth - 3, boxY + 56 - 1);
		gr.setClip(0, boxY, 3, edgeImage.getHeight());
		gr.drawImage(edgeImage, -6, boxY, Graphics.TOP | Graphics.LEFT);
		gr.setClip(GameMIDlet.screenWidth - 3, boxY, 3, edgeImage.getHeight());
		gr.drawImage(edgeImage, GameMIDlet.screenWidth - 12, boxY, Graphics.TOP | Graphics.LEFT);
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		int textY = boxY + 4;
		gr.setColor(-16777216);
		for (int line = scrollStart; (line < scrollStart + visibleLines)
				&& (line < currentText.length); line++) {
			// Register 4 set to 1 right-aligns the text.
			if (RecordStorage.getRegister(4) == 1) {
				gr.setFont(font);
				gr.drawString(currentText[line], GameMIDlet.screenWidth - 7, textY, Graphics.TOP | Graphics.RIGHT);
				textY += font.getHeight();
			} else {
				gr.setFont(font);
				gr.drawString(currentText[line], 7, textY, Graphics.TOP | Graphics.LEFT);
				textY += font.getHeight();
			}
		}
		// Triangle of messageTimer: 0 at 1500, 750 at 750, and 0 again at 0. It slides the arrow
		// out and the menu in.
		int slideProgress = 0;
		if (messageTimer >= 0) {
			slideProgress = messageTimer - 750;
			if (slideProgress > 0)
				slideProgress = -slideProgress;
			slideProgress += 750;
		}
		// Centres the 173-pixel board in the space right of the 39-pixel menu column; for a
		// 240-pixel width, (240-212)>>1 + 39 = 53.
		int boardX = (GameMIDlet.screenWidth - 28 - 11 - 173 >> 1) + 28 + 11;
		final int boardY = 60 + (GameMIDlet.screenHeight - 60 - 56 - 173 + 1 >> 1);
		if (mode == 1) {
			int arrowOffset = 0;
			if (messageTimer >= 0) {
				arrowOffset = -(boardX - 37 + (arrowImage.getWidth() << 1)) * slideProgress / 750;
			}
			gr.drawImage(arrowImage, boardX - 37 + arrowOffset, boardY + 140, Graphics.TOP | Graphics.LEFT);
		}
		gr.setColor(-1);
		gr.fillRect(boardX, boardY, 173, 173);
		gr.setColor(-12566464);
		gr.fillRect(boardX + 1, boardY + 1, 171, 171);
		// In the menu, the highlight follows the menu cursor; while placing, it follows the held
		// piece's tier minus 1.
		int colorTier = cursor;
		if (mode == 1)
			colorTier = pieceTier - 1;
		final int red1 = highlightColors[colorTier] >> 16 & 0xff, green1 = highlightColors[colorTier] >> 8 & 0xff,
				blue1 = highlightColors[colorTier] & 0xff;
		final int red2 = highlightColors[colorTier + 4] >> 16 & 0xff,
				green2 = highlightColors[colorTier + 4] >> 8 & 0xff, blue2 = highlightColors[colorTier + 4] & 0xff;
		// Triangle over gradientPhase, 0..400..0 across 800 ms, used to blend the two highlight
		// colours.
		int phase = gradientPhase - 400;
		if (phase > 0)
			phase = -phase;
		phase += 400;
		final int pulseColor = red1 + (red2 - red1) * phase / 400 << 16 | green1 + (green2 - green1) * phase / 400 << 8
				| blue1 + (blue2 - blue1) * phase / 400;
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 5; column++) {
				int middleColor = tileFaceColors[maxTier], centerColor = tileEdgeColors[maxTier];
				// Pulses exactly the cells where the current tier may be dropped, but only while
				// no animation or delay is running.
				if ((cellLevels[row * 5 + column] >= colorTier) && (!sliding)
						&& (messageTimer < 0) && (cursor <= maxTier)
						&& ((dropTimer < 0) || (mode != 1))) {
					middleColor = pulseColor;
					centerColor = pulseColor;
				}
				gr.setColor(tileEdgeColors[maxTier]);
				gr.fillRect(boardX + 5 + column * 34, boardY + 5 + row * 34, 27, 27);
				gr.setColor(middleColor);
				gr.fillRect(boardX + 5 + 1 + column * 34, boardY + 5 + 1 + row * 34, 25, 25);
				gr.setColor(centerColor);
				gr.fillRect(boardX + 5 + 2 + column * 34, boardY + 5 + 2 + row * 34, 23, 23);
				gr.setColor(tileFaceColors[maxTier]);
				gr.fillRect(boardX + 5 + 3 + column * 34, boardY + 5 + 3 + row * 34, 21, 21);
			}
		}
		gr.setStrokeStyle(Graphics.DOTTED);
		gr.setColor(-7171438);
		for (int iter = 0; iter < 4; iter++) {
			// The dotted lines sit in the 7-pixel gaps between the 27-pixel tiles on the 34-pixel
			// pitch.
			final int lineX = boardX + 5 + 27 + 3 + iter * 34;
			gr.drawLine(lineX, boardY + 5 + 1, lineX, boardY + 173 - 5 - 2);
		}
		for (int iter = 0; iter < 4; iter++) {
			final int lineY = boardY + 5 + 27 + 3 + iter * 34;
			gr.drawLine(boardX + 5 + 1, lineY, boardX + 173 - 5 - 2, lineY);
		}
		gr.setStrokeStyle(Graphics.SOLID);
		gr.setColor(-13108);
		final int dashShift = 32 * dashOffset >> 8;
		// moving dashes along roads between neighbouring buildings
		for (int iter = 0; iter < 4; iter++) {
			// A gap with bounds of -1 gives a start past its end, so neither dash loop draws
			// anything.
			final int start = boardY + 5 + lineBounds[iter << 1] * 34;
			final int end = boardY + 5 + lineBounds[(iter << 1) + 1] * 34 - 7 - 1;
			final int lineX = boardX + 5 + 27 + 3 + iter * 34;
			// Dashes move down on the left side of the road and up on the right side.
			for (int dashY = start + dashShift; dashY < end; dashY += 9) {
				gr.drawLine(lineX - 1, dashY, lineX - 1, dashY + 1);
			}
			for (int dashY = end - dashShift; dashY > start; dashY -= 9) {
				gr.drawLine(lineX + 1, dashY, lineX + 1, dashY + 1);
			}
		}
		for (int iter = 0; iter < 4; iter++) {
			final int start = boardX + 5 + lineBounds[8 + (iter << 1)] * 34;
			final int end = boardX + 5 + lineBounds[8 + (iter << 1) + 1] * 34 - 7 - 1;
			final int lineY = boardY + 5 + 27 + 3 + iter * 34;
			for (int dashX = start + dashShift; dashX < end; dashX += 9) {
				gr.drawLine(dashX, lineY + 1, dashX + 1, lineY + 1);
			}
			for (int dashX = end - dashShift; dashX > start; dashX -= 9) {
				gr.drawLine(dashX, lineY - 1, dashX + 1, lineY - 1);
			}
		}
		// Each tier's sprite sheet has 4 frames; the frame stored in the cell picks one, and the
		// sprite's bottom sits at y 29 inside its tile.
		for (int index = 0; index < 25; index++) {
			final int tier = cells[index * 3];
			final int frame = cells[index * 3 + 2];
			if (tier != 0) {
				final int pieceX = boardX + 8 + index % 5 * 34;
				final int pieceY = boardY + 29 + index / 5 * 34
						- pieceImages[tier - 1].getHeight();
				gr.setClip(pieceX, pieceY, pieceImages[tier - 1].getWidth() / 4,
						pieceImages[tier - 1].getHeight());
				gr.drawImage(pieceImages[tier - 1], pieceX - frame * (pieceImages[tier - 1].getWidth() / 4),
						pieceY, Graphics.TOP | Graphics.LEFT);
			}
		}
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		if ((mode == 1) && (messageTimer < 0)) {
			int pieceX;
			int pieceY;
			if (CityMode.cursorColumn >= 0) {
				pieceX = boardX + 8 + CityMode.cursorColumn * 34;
				pieceY = boardY + 29 + CityMode.cursorRow * 34;
			} else {
				pieceX = boardX - 37 + 5;
				pieceY = boardY + 140 + 21;
			}
			if (sliding) {
				// For the first 750 ms of the slide (3000 to 2250), the piece descends the 9-pixel
				// hover offset onto the cell.
				int progress = slideTimer - 2250;
				if ((progress > 0) && (CityMode.cursorColumn >= 0)) {
					pieceX += progress * 9 / 750;
					pieceY += progress * -9 / 750;
				}
				if (CityMode.cursorColumn >= 0) {
					int effectFrame;
					// An occupied cell plays hit frames 5..0 in the first 750 ms. An empty cell
					// plays frames 5..2 between 2250 and 1500.
					if (lastSignPositive)
						effectFrame = 5 - progress * 6 / 750;
					else {
						progress = slideTimer - 1500;
						effectFrame = 5 - progress * 4 / 750;
					}
					if ((progress >= 0) && (progress < 750)) {
						gr.setClip(pieceX - 10, pieceY - 31, hitEffectImage.getWidth() / 6,
								hitEffectImage.getHeight());
						gr.drawImage(hitEffectImage, pieceX - 10 - effectFrame * (hitEffectImage.getWidth() / 6),
								pieceY - 31, Graphics.TOP | Graphics.LEFT);
					}
				} else if ((progress >= 0) && (progress < 750)) {
					final int effectFrame = 5 - progress * 6 / 750;
					gr.setClip(pieceX - 8, pieceY - 24, missEffectImage.getWidth() / 6, missEffectImage.getHeight());
					gr.drawImage(missEffectImage, pieceX - 8 - effectFrame * (missEffectImage.getWidth() / 6),
							pieceY - 24, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// The piece hovers 9 pixels up and right of its resting spot; this is the same
				// offset the slide starts from.
				pieceX += 9;
				pieceY -= 9;
				if (dropTimer >= 0) {
					pieceX += 20 * dropTimer / 700;
					pieceY += -20 * dropTimer / 700;
				} else {
					// Triangle 0..1000..0 over idleTimer, giving a bob of up to 2 pixels
					// diagonally.
					int bob = idleTimer - 1000;
					if (bob > 0)
						bob = -bob;
					bob += 1000;
					pieceX += bob * -3 / 1001;
					pieceY += bob * 3 / 1001;
				}
				if (moveTimer > 0) {
					pieceX += slideDx * moveTimer / 150;
					pieceY += slideDy * moveTimer / 150;
				}
				// Frame 4 of pieceImages[4] marks the cursor position once the entry glide is
				// over.
				if (dropTimer < 0) {
					gr.setClip(pieceX - 2, pieceY - 27, pieceImages[4].getWidth() / 5, pieceImages[4].getHeight());
					gr.drawImage(pieceImages[4], pieceX - 2 - (pieceImages[4].getWidth() / 5 << 2), pieceY - 27, Graphics.TOP | Graphics.LEFT);
				}
			}
			// A piece dropped on the side spot is hidden while its discard effect plays.
			if ((!sliding) || (CityMode.cursorColumn >= 0)) {
				final int top = pieceY - pieceImages[pieceTier - 1].getHeight();
				gr.setClip(pieceX, top, pieceImages[pieceTier - 1].getWidth() / 4,
						pieceImages[pieceTier - 1].getHeight());
				gr.drawImage(pieceImages[pieceTier - 1], pieceX - (pieceFrame * (pieceImages[pieceTier - 1]
						.getWidth() / 4)), top, Graphics.TOP | Graphics.LEFT);
			}
			gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		}
		boardX -= 39;
		if (mode == 0) {
			if (messageTimer >= 0)
				boardX += -(boardX + 56) * slideProgress / 750;
			gr.setColor(-8556946);
			gr.fillRect(boardX, boardY, 28, 100);
			gr.setColor(-1);
			gr.fillRect(boardX + 1, boardY + 1, 26, 98);
			for (int slot = 0; slot < 4; slot++) {
				int slotX = boardX + 3;
				int slotY = boardY + 3 + slot * 24;
				gr.setColor(-5460820);
				if ((slot == cursor) && (menuTimer < 250))
					gr.setColor(-89856);
				gr.fillRect(slotX, slotY, 22, 22);
				if (slot <= unlockedSlot) {
					gr.setClip(slotX - 5, slotY + 12, 10, buttonImage.getHeight());
					gr.drawImage(buttonImage, slotX - 5 - 28 - 14 - 28, slotY + 12, Graphics.TOP | Graphics.LEFT);
				}
				if (slot <= maxTier) {
					slotX += 3;
					slotY += 19;
					if (slot == cursor) {
						// fireTimer is -1 when idle, so the selected piece sits 2 pixels up and
						// right except during the first 250 ms after confirmation.
						if (fireTimer < 250) {
							slotX += 2;
							slotY -= 2;
						}
						gr.setClip(slotX - 2, slotY - 27, pieceImages[4].getWidth() / 5, pieceImages[4].getHeight());
						gr.drawImage(pieceImages[4],
								slotX - 2 - (slot * (pieceImages[4].getWidth() / 5)), slotY - 27, Graphics.TOP | Graphics.LEFT);
					}
					final int top = slotY - pieceImages[slot].getHeight();
					gr.setClip(slotX, top, pieceImages[slot].getWidth() / 4,
							pieceImages[slot].getHeight());
					// The menu always shows frame 3 of each tier's sprite.
					gr.drawImage(pieceImages[slot], slotX - (3 * (pieceImages[slot].getWidth() / 4)),
							top, Graphics.TOP | Graphics.LEFT);
				}
				gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			}
		}
		if (messageOpen)
			House.drawMessage(gr);
		dirty = false;
	}

	// draws the number right-aligned from the given x, one 7 pixel glyph per digit
	private static void drawDigits(Graphics gr, Image img, final String text,
			final int right, final int top, final int digitWidth, final int spacing, final int minDigits,
			final int skip) {
		char[] charArray;
		charArray = text.toCharArray();
		final int height = img.getHeight();
		int count = charArray.length;
		if (minDigits > count)
			count = minDigits;
		// Starts skip characters in from the end, so the lowest skip places are not drawn.
		// Positions past the text draw glyph 0; for example, "42" with minDigits 5 draws 2, 4, 0,
		// 0, 0 from the right.
		int index = charArray.length - 1 - skip;
		for (int position = skip; position < count; position++) {
			int digit = 0;
			if (index >= 0)
				digit = charArray[index] - 48;
			gr.setClip(right - position * spacing - 7, top, 7, height);
			gr.drawImage(img, right - position * spacing - 7 - (digit * 7), top, Graphics.TOP | Graphics.LEFT);
			index--;
		}
		gr.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
	}

	/**
	 * Derives the level, then the unlocks. For example, score+scoreDelta of 420 gives level 4,
	 * maxTier 1 and tierIndex 2. unlockedSlot is only ever raised here; enter resets it to -1
	 * first.
	 */
	public static void updateLevel() {
		for (int index = 0; index < levelScores.length; index++) {
			if ((score + scoreDelta) >= levelScores[index])
				level = index;
		}
		final int previousMaxTier = maxTier;
		for (int index = 0; index < tierLevels.length; index++) {
			if ((level >= tierLevels[index]) || (cheatUnlocked))
				maxTier = index;
			if ((level >= slotLevels[index]) || (cheatUnlocked))
				unlockedSlot = index;
		}
		// Moves the menu cursor to a newly unlocked tier.
		if (previousMaxTier != maxTier)
			cursor = maxTier;
		for (int index = 0; index < rankLevels.length; index++) {
			if (level >= rankLevels[index])
				tierIndex = index;
		}
	}

	/**
	 * Recomputes cellLevels, maxLevel, boardFull and lineBounds from the tier numbers in cells; it
	 * must run after any change to cells for the highlights and roads to match.
	 */
	public static void updateBoard() {
		final int[] neighbours = new int[4];
		final boolean[] adjacentTiers = new boolean[3];
		maxLevel = 0;
		boardFull = true;
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 5; column++) {
				for (int index = 0; index < neighbours.length; index++)
					neighbours[index] = 0;
				for (int index = 0; index < adjacentTiers.length; index++)
					adjacentTiers[index] = false;
				if ((column - 1) >= 0)
					neighbours[0] = cells[(row * 5 + (column - 1)) * 3];
				if ((column + 1) < 5)
					neighbours[1] = cells[(row * 5 + (column + 1)) * 3];
				if ((row - 1) >= 0)
					neighbours[2] = cells[((row - 1) * 5 + column) * 3];
				if ((row + 1) < 5)
					neighbours[3] = cells[((row + 1) * 5 + column) * 3];
				for (int index = 0; index < neighbours.length; index++) {
					// Only neighbours of tiers 1-3 count; tier 4 adds nothing.
					if ((neighbours[index] > 0) && (neighbours[index] < 4))
						adjacentTiers[neighbours[index] - 1] = true;
				}
				int cellLevel = 0;
				// A level needs the tiers below it as neighbours: tier 1 gives 1, tiers 1 and 2
				// give 2, and tiers 1, 2 and 3 give 3. A tier-2 neighbour without a tier-1
				// neighbour gives 0.
				if ((adjacentTiers[0]) && (adjacentTiers[1]) && (adjacentTiers[2]))
					cellLevel = 3;
				else if ((adjacentTiers[0]) && (adjacentTiers[1]))
					cellLevel = 2;
				else if (adjacentTiers[0])
					cellLevel = 1;
				cellLevels[row * 5 + column] = cellLevel;
				if (cellLevel > maxLevel)
					maxLevel = cellLevel;
				if (cells[(row * 5 + column) * 3] == 0)
					boardFull = false;
			}
		}
		// vertical road segments between occupied neighbouring columns
		for (int column = 0; column < 4; column++) {
			int first = -1, last = -1;
			for (int row = 0; row < 5; row++) {
				final int left = cells[(row * 5 + column) * 3], right = cells[(row * 5 + column + 1) * 3];
				if (left > 0) {
					if (right > 0) {
						if (first < 0)
							first = row;
						last = row + 1;
					}
				}
			}
			lineBounds[column << 1] = first;
			lineBounds[(column << 1) + 1] = last;
		}
		// horizontal road segments between occupied neighbouring rows
		for (int row = 0; row < 4; row++) {
			int first = -1, last = -1;
			for (int column = 0; column < 5; column++) {
				final int upper = cells[(row * 5 + column) * 3], lower = cells[((row + 1) * 5 + column) * 3];
				if (upper > 0) {
					if (lower > 0) {
						if (first < 0)
							first = column;
						last = column + 1;
					}
				}
			}
			lineBounds[8 + (row << 1)] = first;
			lineBounds[8 + (row << 1) + 1] = last;
		}
	}

	public static boolean isCheatUnlocked() {
		return cheatUnlocked;
	}

	/**
	 * Returns whether a drop finished since the last call, and clears the flag.
	 */
	public static boolean consumeSoundPending() {
		final boolean pending = soundPending;
		soundPending = false;
		return pending;
	}

	public static int getScore() {
		return score;
	}

	/**
	 * Drops every image and label loaded by loadResources; loadResources must run again before the
	 * next paint.
	 */
	public static void freeResources() {
		edgeImage = null;
		buttonImage = null;
		digitImage = null;
		arrowImage = null;
		pieceImages = null;
		hitEffectImage = null;
		missEffectImage = null;
		numberImage = null;
		positiveImage = null;
		negativeImage = null;
		levelIcons = null;
		tierLabels = null;
		hintLabels = null;
		System.gc();
	}

	/**
	 * Reads fields in exactly the order that saveState writes them. Any exception stops reading,
	 * so fields already read keep their new values and the rest stay unchanged.
	 */
	public static void loadState() {
		try {
			DataInputStream stream;
			stream = RecordStorage.openRecordReader("citymode");
			House.storedValue = stream.readInt();
			House.storedExtra = stream.readInt();
			mode = stream.readInt();
			finished = stream.readBoolean();
			level = stream.readInt();
			tierIndex = stream.readInt();
			lastTier = stream.readInt();
			score = stream.readInt();
			scoreBefore = stream.readInt();
			scoreDelta = stream.readInt();
			pieceCost = stream.readInt();
			CityMode.cursorColumn = stream.readInt();
			CityMode.cursorRow = stream.readInt();
			pieceTier = stream.readInt();
			pieceFrame = stream.readInt();
			sliding = stream.readBoolean();
			slideTimer = stream.readInt();
			blinkFrame = stream.readInt();
			comboTimer = stream.readInt();
			messageTimer = stream.readInt();
			comboLevel = stream.readInt();
			cursor = stream.readInt();
			menuTimer = stream.readInt();
			gradientPhase = stream.readInt();
			fireTimer = stream.readInt();
			dropTimer = stream.readInt();
			idleTimer = stream.readInt();
			moveTimer = stream.readInt();
			slideDx = stream.readInt();
			slideDy = stream.readInt();
			maxTier = stream.readInt();
			maxLevel = stream.readInt();
			unlockedSlot = stream.readInt();
			dashOffset = stream.readInt();
			lastSignPositive = stream.readBoolean();
			messageOpen = stream.readBoolean();
			for (int index = 0; index < 16; index++) {
				lineBounds[index] = stream.readInt();
			}
			for (int index = 0; index < 25; index++) {
				cellLevels[index] = stream.readInt();
			}
			for (int index = 0; index < 25; index++) {
				cells[index * 3] = stream.readByte();
				cells[index * 3 + 1] = stream.readInt();
				cells[index * 3 + 2] = stream.readByte();
			}
			for (int index = 0; index < shownMessages.length; index++) {
				shownMessages[index] = stream.readBoolean();
			}
			savedStep = stream.readInt();
			// The saved flag is applied after the full array so that it overrides the value read
			// for that index.
			shownMessages[savedStep] = stream.readBoolean();
			RecordStorage.saveRecord();
			if (messageOpen)
				messageOpen = false;
			// reopen the message that was showing when the state was saved
			switch (savedStep) {
				case 0:
					House.showMessage(MidiResources.getString(36), null, null);
					shownMessages[0] = true;
					messageOpen = true;
					break;
				case 3:
					House.showMessage(MidiResources.getString(39), null, null);
					shownMessages[3] = true;
					messageOpen = true;
					break;
				case 38:
					if (House.playMode == 2) {
						House.showMessage(MidiResources.getString(46), null, null);
						shownMessages[38] = true;
						messageOpen = true;
					}
					return;
				default:
					return;
			}
		} catch (Exception e) {
			System.out.println("Exception in CityMode::loadState(), e:"
					+ e.getMessage());
		}
	}

	/**
	 * Never writes while the cheat is unlocked, so progress made with it is not stored.
	 */
	public static void saveState() {
		if (cheatUnlocked)
			return;
		try {
			DataOutputStream stream;
			stream = RecordStorage.openRecordWriter("citymode");
			stream.writeInt(House.storedValue);
			stream.writeInt(House.storedExtra);
			stream.writeInt(mode);
			stream.writeBoolean(finished);
			stream.writeInt(level);
			stream.writeInt(tierIndex);
			stream.writeInt(lastTier);
			stream.writeInt(score);
			stream.writeInt(scoreBefore);
			stream.writeInt(scoreDelta);
			stream.writeInt(pieceCost);
			stream.writeInt(CityMode.cursorColumn);
			stream.writeInt(CityMode.cursorRow);
			stream.writeInt(pieceTier);
			stream.writeInt(pieceFrame);
			stream.writeBoolean(sliding);
			stream.writeInt(slideTimer);
			stream.writeInt(blinkFrame);
			stream.writeInt(comboTimer);
			stream.writeInt(messageTimer);
			stream.writeInt(comboLevel);
			stream.writeInt(cursor);
			stream.writeInt(menuTimer);
			stream.writeInt(gradientPhase);
			stream.writeInt(fireTimer);
			stream.writeInt(dropTimer);
			stream.writeInt(idleTimer);
			stream.writeInt(moveTimer);
			stream.writeInt(slideDx);
			stream.writeInt(slideDy);
			stream.writeInt(maxTier);
			stream.writeInt(maxLevel);
			stream.writeInt(unlockedSlot);
			stream.writeInt(dashOffset);
			stream.writeBoolean(lastSignPositive);
			stream.writeBoolean(messageOpen);
			if (lineBounds != null) {
				for (int index = 0; index < 16; index++) {
					stream.writeInt(lineBounds[index]);
				}
			}
			if (cellLevels != null) {
				for (int index = 0; index < 25; index++) {
					stream.writeInt(cellLevels[index]);
				}
			}
			if (cells != null) {
				for (int index = 0; index < 25; index++) {
					stream.writeByte(cells[index * 3]);
					stream.writeInt(cells[index * 3 + 1]);
					stream.writeByte(cells[index * 3 + 2]);
				}
			}
			if (shownMessages != null) {
				// remember the last message shown in sequence
				for (int index = 0; index < shownMessages.length; index++) {
					stream.writeBoolean(shownMessages[index]);
					// savedStep ends at the last set flag that is followed by an unset one. For
					// example, flags T,T,F,T,F give 3.
					if ((index == 0) && (shownMessages[index]))
						savedStep = 0;
					else if ((index != 0) && (!shownMessages[index]) && (shownMessages[index - 1]))
						savedStep = index - 1;
				}
			}
			// While a message is open, its flag is cleared in memory and written as false, so
			// loadState sees it as unshown and can reopen it.
			if (messageOpen)
				shownMessages[savedStep] = false;
			stream.writeInt(savedStep);
			stream.writeBoolean(shownMessages[savedStep]);
			RecordStorage.saveRecord();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in CityMode::saveState(), e:"
					+ e.getMessage());
		}
	}
}
