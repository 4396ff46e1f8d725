import javax.microedition.lcdui.Canvas;

/** Starts House once per test JVM in MicroEmulator's headless mode and drives it by its keys. */
final class MidletHarness {
    /**
     * Number keys 2, 8 and 5 act as up, down and fire. -7 is the right soft key.
     */
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, RIGHT_SOFT = -7;

    static House house;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized House start() throws Exception {
        // The MIDlet starts once per JVM. Later tests reuse it and share its state, so each waits
        // for the main menu again.
        if (house == null) {
            // The 240x320 device is the screen size that StartTest asserts.
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "House" });
            waitFor("the MIDlet", () -> GameMIDlet.getInstance() != null);
            house = (House) GameMIDlet.getInstance();
        }
        waitFor("the main menu", () -> RecordStorage.getCurrentScreen() == 6 && RecordStorage.getScreenMode() == 0);
        return house;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Gives up after 10 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Presses a key as the canvas hands it on, then lets some ticks run. */
    static void press(int keyCode) throws Exception {
        ((GameView) house.canvas).keyPressed(keyCode);
        // Lets the game thread run a few ticks after the key.
        Thread.sleep(120);
    }

    /** Moves the main menu's bar to a visible entry and fires it. */
    static void choose(int entry) throws Exception {
        // Six presses up reach the top entry from anywhere, since the bar stops at the ends.
        for (int i = 0; i < 6; i++) {
            press(UP);
        }
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Enters the city from the main menu and closes the messages it opens. */
    static void enterCity() throws Exception {
        choose(0);
        waitFor("the city", () -> RecordStorage.getScreenMode() == 1 && CityMode.cells != null);
        Thread.sleep(200);
        // Capped at 20 presses so a message that will not close cannot hang the test.
        for (int i = 0; i < 20 && CityMode.messageOpen; i++) {
            press(DOWN);
        }
    }
}
