import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet the phone starts. Its start-up run loads the city, it is the screen of screen mode 1
 * that plays CityMode, and it hands a finished game to the high-score screen.
 */
public final class House extends GameMIDlet {
    /** r0 entry of the MIDI played when a building lands. */
    private static final int PLACED_SOUND = 32;

    /** Cost of the building each slot hands over, shown on unlocked slots. */
    public static int[] menuValues = new int[] { 50, 200, 350, 500 };
    public static int playMode;
    public static int storedValue;
    public static int storedExtra;
    public static final LoadingBar loadingBar = new LoadingBar();

    private static Font font;
    private static final Random random = new Random();
    private static Image messageIcon;
    /** Set by a pause or destroy; a loading run stops at its next step. */
    private static boolean stopped;

    private final Command backCommand = new Command(MidiResources.getString(7), Command.BACK, 1);
    private boolean inCity;
    private boolean leaving;
    private int lastElapsed;

    /** Progress of the start-up run, drawn by drawGame. */
    static final class LoadingBar {
        int percent;

        void reset() {
            percent = 0;
        }
    }

    public static Font getFont() {
        if (font == null) {
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        return font;
    }

    /** Draws the bar at percent now; false when the MIDlet is being paused or destroyed. */
    public static boolean updateLoading(int percent) {
        loadingBar.percent = percent;
        GameMIDlet.getInstance().forceRepaint();
        return !stopped;
    }

    public static int random(int n) {
        // Shifting right unsigned clears the sign bit, so the result lies in 0 to n - 1 even for a
        // negative draw. n must be above 0, or the remainder throws ArithmeticException.
        return (random.nextInt() >>> 1) % n;
    }

    /** Opens a message panel over the board. Callers pass no title. */
    public static void showMessage(String text, String title, Image icon) {
        // On a 240x320 screen the panel is 200 wide and 264 tall, 20 pixels in from each side.
        TextDialog.showPanel(20, 0, GameMIDlet.screenWidth - 20 * 2, GameMIDlet.screenHeight - 56, 255, 0, new int[] { -1, -1, -1 });
        TextDialog.setText(text);
        messageIcon = icon;
    }

    /** Scrolls the open message; true when down or fire comes on its last page. */
    public static boolean scrollMessage(int direction) {
        if (direction >= 0 && TextDialog.isAtEnd()) {
            return true;
        }
        TextDialog.scroll(direction);
        return false;
    }

    public static void drawMessage(Graphics g) {
        // The board is painted under the panel every frame, so the panel is painted every frame too.
        RecordStorage.modified = true;
        TextDialog.paint(g);
        if (messageIcon != null) {
            // The icon's bottom-left corner sits 8 pixels in from the panel's left and 8 above its
            // bottom: (28, 256) on a 240x320 screen.
            g.drawImage(messageIcon, 20 + 8, GameMIDlet.screenHeight - 56 - 8, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /** Asks HighScoreScreen, through register 13, to show the table when it is entered next. */
    public void changeScreen(int request) {
        RecordStorage.setRegister(13, request);
    }

    /** Two tables (0: the best score, 1: the ranked rows) of a name and the fields score and level. */
    public int[][] getKeyMap() {
        return new int[2][3];
    }

    public String getLocalizedText(int value) {
        return String.valueOf(value);
    }

    protected void destroyApp(boolean unconditional) {
        stopped = true;
        super.destroyApp(unconditional);
    }

    protected void initResources() {
    }

    protected void initMenu() {
    }

    protected void onStart() {
    }

    protected void onPause() {
        stopped = true;
        // Only a city being played is saved on a pause or destroy.
        if (inCity) {
            CityMode.saveState();
        }
    }

    protected void onDestroy() {
        if (inCity) {
            CityMode.saveState();
        }
    }

    protected void releaseResources() {
        CityMode.freeResources();
    }

    protected void startGame() {
        CityMode.init();
    }

    /** Loads the city's images; false, once they are all in, ends the run and opens the menu. */
    protected boolean updateGame(int dt2) {
        // A pause or destroy sets the flag. Clearing it on each step lets the run go on once steps
        // start again.
        stopped = false;
        return !CityMode.loadResources();
    }

    protected void endGame() {
    }

    protected void drawGame(Graphics g) {
        int[] colors = ScriptScreen.getStateCodes();
        drawOverlay(g);
        int width = GameMIDlet.screenWidth - 40;
        int y = GameMIDlet.screenHeight >> 1;
        g.setColor(colors[8]);
        g.drawRect(20, y, width, 10);
        g.setColor(colors[6]);
        // The fill is at most width - 1 inside the frame: on a 240-wide screen, 50 percent gives
        // 199 * 50 / 100 = 99 pixels.
        g.fillRect(21, y + 1, (width - 1) * loadingBar.percent / 100, 9);
    }

    /** Paints the background under the script's screens. */
    protected void drawOverlay(Graphics g) {
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.setColor(ScriptScreen.getStateCodes()[3]);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    protected void prepareFrame(int dt2) {
    }

    /** Runs on every menu tick: register 3 at 0 mutes the sound. */
    protected void onSceneChanged() {
        audio.setActive(RecordStorage.getRegister(3) != 0);
    }

    public void onShow() {
    }

    /** Entering the city from the script's play screen. */
    public void onEnter() {
        CityMode.enter();
        // GameMIDlet restarts the elapsed time once this returns.
        lastElapsed = 0;
        canvas.setCommand(backCommand, null);
        inCity = true;
    }

    public void onUpdate(int dt2, int elapsed) {
        // onCommand only sets the flag, so leaving runs here on an update tick, not in the command
        // handler.
        if (leaving) {
            leave();
            return;
        }
        // dt2, an average of whole milliseconds, is 0 when ticks take less than a millisecond, as
        // they do in the emulator, so the city's timers run on the elapsed time instead.
        int dt = elapsed - lastElapsed;
        lastElapsed = elapsed;
        CityMode.update(dt, dt);
        if (CityMode.consumeSoundPending()) {
            audio.play(PLACED_SOUND, 1);
            vibrator.vibrate(200);
        }
        // The slot menu has chosen: the building of that slot goes straight to placement.
        if (CityMode.mode == 0 && CityMode.isFinished()) {
            // Selections 1 to 8 fold onto tiers 1 to 4: 5 gives 1 and 8 gives 4, which keeps
            // menuValues[tier - 1] in range for those selections.
            int tier = (CityMode.getSelection() - 1) % 4 + 1;
            CityMode.beginPlacement(tier, menuValues[tier - 1], random(3));
        }
    }

    public void paint(Graphics g, boolean force) {
        CityMode.paint(g);
    }

    public void onKeyEvent(int keyCode, int gameAction) {
        CityMode.keyPressed(keyCode, gameAction);
    }

    public void onCommand(Command c) {
        if (c == backCommand) {
            leaving = true;
        }
    }

    /** Saves the city, offers its result to the table and leads on to the script's results screen. */
    private void leave() {
        // Cleared first so the next tick does not leave again. inCity goes false before saving, so
        // a pause after this does not save a second time.
        leaving = false;
        inCity = false;
        CityMode.saveState();
        int[] result = new int[] { CityMode.getScore(), CityMode.level };
        // Both tables get the same score and level: table 0 with "-" as its text, table 1 with
        // null.
        scoreScreen.submitScore(0, result, "-");
        scoreScreen.submitScore(1, result, null);
        canvas.clearCommand(backCommand);
        scriptScreen.update(2);
    }
}
