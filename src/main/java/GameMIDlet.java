/*
 * Runs the application lifecycle and one loop thread. On each tick the thread measures elapsed
 * time and averages it over eight frames. It then either updates and repaints a GameScreen picked
 * by RecordStorage's screen mode or, while a run is active, steps the game state machine through
 * the subclass hooks. Painting takes effect only inside repaintScreen, which raises a flag that
 * paintScreen checks, so the canvas renders in step with the loop thread. Registers 0 and 3 are
 * loaded from the "settings" record in the constructor and written back when the loop ends.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract MIDlet base that runs the game loop on its own thread. Each tick either drives a screen
 * chosen from RecordStorage's screen mode or, while a run is active, advances the game itself
 * through the abstract hooks.
 */
public abstract class GameMIDlet extends MIDlet implements GameScreen, Runnable {
    /**
     * Created as a GameView in the constructor; repaintScreen casts it to Canvas, so the
     * implementation must be a Canvas.
     */
    protected GameController canvas;

    /**
     * This class only assigns -1 (no run, or a run just ended) and 3 (playing); pauseApp also
     * tests for 1 and 2.
     */
    public int gameState = -1;

    /** 1 draws the menu texts in black and white instead of the theme colours. */
    public int invertColors;

    protected ScriptScreen scriptScreen;

    private GameScreen currentScreen;
    private int elapsedTime = -1;
    private long lastTickTime = -1;
    private int frameIndex = -1;
    /**
     * Ring buffer of the last eight clamped tick lengths in milliseconds. frameTimeSum is kept
     * equal to their total, and frameIndex points at the oldest slot, which the next tick
     * overwrites.
     */
    private int[] frameTimes;
    private int frameTimeSum = -1;
    /**
     * Cleared when the app is paused mid-run, so audio stays off for the rest of that run; it is
     * restored when the run ends.
     */
    private boolean soundOn = true;

    /**
     * Loop exit flag, set by destroyApp or by screen mode 4 in selectScreen.
     */
    private boolean destroyed;
    private boolean started;
    /**
     * Set only when the platform called destroyApp, so that run does not call notifyDestroyed as
     * well.
     */
    private boolean destroyRequested;
    private boolean paused;
    private boolean resourcesReleased;
    private boolean forceRender;
    /**
     * True only while repaintScreen waits on serviceRepaints; paintScreen ignores paints at any
     * other time.
     */
    private boolean painting;
    /**
     * True while a game run is active; selectScreen then returns null, and the loop steps the game
     * instead of a screen.
     */
    private boolean running;

    protected GameListener audio;
    protected Vibrator vibrator;
    private Thread gameThread;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set by the constructor; MidiResources reaches the canvas through it to read key names.
     */
    private static GameMIDlet instance;

    protected GameListener2 scoreScreen;

    protected abstract void initResources();
    protected abstract void initMenu();
    protected abstract void onPause();
    protected abstract void releaseResources();
    public abstract int[][] getKeyMap();
    public abstract String getLocalizedText(int id);
    public abstract void onKeyEvent(int keyCode, int gameAction);
    public abstract void onCommand(Command c);
    protected abstract void onStart();
    protected abstract void onDestroy();
    protected abstract void startGame();
    protected abstract void endGame();
    protected abstract void onSceneChanged();
    protected abstract boolean updateGame(int dt2);
    protected abstract void drawGame(Graphics g);
    protected abstract void drawOverlay(Graphics g);
    protected abstract void prepareFrame(int dt2);

    public static GameMIDlet getInstance() {
        return instance;
    }

    public GameMIDlet() {
        instance = this;

        try {
            frameTimes = new int[8];
            resetFrameTimer();
            canvas = new GameView();
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
            audio = new MidiManager();
            audio.setActive(true);
            // Defaults, which the settings record below overwrites when present; register 3 equal
            // to 0 switches audio off.
            RecordStorage.setRegister(3, 1);
            RecordStorage.setRegister(0, 1);
            vibrator = new Vibrator();
            scriptScreen = new ScriptScreen(canvas);

            DataInputStream is;
            // The record holds register 0 first and register 3 second, the same order run writes
            // them in.
            if ((is = RecordStorage.openRecordReader("settings")) != null) {
                try {
                    RecordStorage.setRegister(0, is.readInt());
                    RecordStorage.setRegister(3, is.readInt());
                    if (RecordStorage.getRegister(3) == 0) {
                        audio.setActive(false);
                    }
                } catch (Exception e) {
                    // A truncated record keeps the defaults above for the values it lacks.
                }
                is.close();
            }
            RecordStorage.saveRecord();

            MidiResources.init();
            TextDialog.initialize(ScriptScreen.getStateCodes());

            RecordStorage.setCounter(4, 1);
            scoreScreen = new HighScoreScreen();
            scoreScreen.init(this, scriptScreen, canvas);
            RecordStorage.setCounter(7, 1);
            RecordStorage.setCounter(6, 1);
        } catch (Throwable t) {
        }
    }

    protected void startApp() {
        try {
            // The platform calls startApp again after pauseApp; only the first call creates the
            // loop thread.
            if (started) {
                resumeGame();
                return;
            }
            running = true;
            initResources();
            onStart();
            canvas.setMidlet(this);
            canvas.setPaused(true);
            gameThread = new Thread(this);
            gameThread.start();
            started = true;
        } catch (Throwable t) {
        }
    }

    protected void pauseApp() {
        try {
            audio.stop();
            // Outside game states 1 and 2, a pause during a run turns sound off until that run
            // ends (see updateGameState).
            if (running && gameState != 2 && gameState != 1) {
                soundOn = false;
                audio.setActive(false);
            }

            paused = true;
            onPause();
        } catch (Throwable t) {
        }
    }

    protected final void resumeGame() {
        try {
            if (gameState == -1) {
                initMenu();
            }

            RecordStorage.modified = true;
            // Resetting the tick time keeps the paused interval out of the next tick's dt and
            // elapsedTime.
            lastTickTime = System.currentTimeMillis();
            paused = false;

            if (gameState != -1) {
                TextDialog.scroll(0);
            }
        } catch (Throwable t) {
        }
    }

    protected void destroyApp(boolean unconditional) {
        try {
            destroyRequested = true;
            destroyed = true;
            if (gameThread != null) {
                // Waiting for the loop thread lets it save settings and release resources before
                // destroyApp returns.
                gameThread.join();
                gameThread = null;
            }
        } catch (Throwable t) {
        }
    }

    public void run() {
        try {
            while (!destroyed) {
                if (!paused) {
                    long now = System.currentTimeMillis();
                    // dt is added to elapsedTime before clamping, so elapsedTime follows wall time
                    // while the average counts at most 500 ms per tick.
                    int dt = (int)(now - lastTickTime);
                    elapsedTime += dt;
                    lastTickTime = now;

                    if (dt > 500) {
                        dt = 500;
                    }

                    // Swaps the oldest sample out of the running sum. With seven ticks of 40 and
                    // one of 500, the sum is 780 and dt2 is 780 >> 3 = 97.
                    frameTimeSum -= frameTimes[frameIndex];
                    frameTimeSum += dt;
                    frameTimes[frameIndex] = dt;
                    // Addition binds tighter than &, so the index wraps from 7 to 0.
                    frameIndex = frameIndex + 1 & 7;
                    int dt2 = frameTimeSum >> 3;
                    currentScreen = selectScreen();

                    if (currentScreen != null) {
                        currentScreen.onShow();
                        // onShow may change the screen mode. If the selection moved, the new screen
                        // takes over and the frame timer restarts so it starts from a fresh
                        // average.
                        GameScreen next = selectScreen();
                        if (currentScreen != next) {
                            if (next != null) {
                                next.onEnter();
                                resetFrameTimer();
                            }
                            currentScreen = next;
                        } else if (currentScreen == scriptScreen) {
                            onSceneChanged();
                        }

                        // selectScreen may have set destroyed (mode 4), or the app may have been
                        // paused meanwhile; either way the update and paint are skipped for this
                        // tick.
                        if (destroyed || paused) {
                            // skip
                        } else {
                            // When the MIDlet itself is the screen (mode 1), prepareFrame is not
                            // called.
                            if (currentScreen != this) {
                                prepareFrame(dt2);
                            }
                            currentScreen.onUpdate(dt2, elapsedTime);
                            repaintScreen();
                        }
                    } else if (running) {
                        boolean repaint = updateGameState(dt2, elapsedTime);
                        if (destroyed || paused || !repaint) {
                            // skip
                        } else {
                            repaintScreen();
                        }
                    }
                }
                // The loop never sleeps; yielding lets the event and paint threads run between
                // ticks.
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }

            if (destroyed) {
                audio.stop();

                // Writes register 0 and then register 3, matching the order the constructor reads
                // them in.
                DataOutputStream os;
                (os = RecordStorage.openRecordWriter("settings")).writeInt(RecordStorage.getRegister(0));
                os.writeInt(RecordStorage.getRegister(3));
                os.close();
                RecordStorage.saveRecord();
                onDestroy();
                releaseResources();
                // Keeps MidiResources.close from running a second time.
                if (!resourcesReleased) {
                    MidiResources.close();
                    resourcesReleased = true;
                }

                // Reached without destroyApp only when the loop ended through screen mode 4, so
                // the MIDlet must then announce its own destruction.
                if (!destroyRequested) {
                    this.notifyDestroyed();
                }
            }
        } catch (Throwable t) {
        }
    }

    private void repaintScreen() {
        // serviceRepaints blocks until the pending paint has run, so painting is true for exactly
        // that paint.
        painting = true;
        Canvas c = (Canvas)canvas;
        c.repaint();
        c.serviceRepaints();
        painting = false;
    }

    public final void forceRepaint() {
        // forceRender reaches the screen's paint as its second argument for this one repaint only.
        forceRender = true;
        repaintScreen();
        forceRender = false;
    }

    public final void paintScreen(Graphics g) {
        if (!painting) {
            return;
        }

        if (currentScreen != null) {
            // The overlay is drawn first, so the screen paints on top of it; resumeGame sets
            // RecordStorage.modified.
            if (currentScreen != this && RecordStorage.modified) {
                drawOverlay(g);
            }
            currentScreen.paint(g, forceRender);
        } else if (running) {
            switch (gameState) {
                case 3:
                    drawGame(g);
                    break;
            }
        }

        // Records that a frame reached the display, which lets dispatchCommand act on the next
        // command.
        if (!RecordStorage.frameDrawn) {
            RecordStorage.frameDrawn = true;
        }
    }

    public final void handleKeyPressed(int keyCode) {
        int gameAction = 0;
        try {
            // getGameAction can throw for a key code with no mapping; the action then stays 0.
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }

        if (currentScreen != null) {
            currentScreen.onKeyEvent(keyCode, gameAction);
        } else if (running) {
            dispatchKey(keyCode, gameAction);
        }
    }

    public final void keyRepeated(int keyCode) {
        if (currentScreen != null) {
            canvas.getGameAction(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (currentScreen != null) {
            canvas.getGameAction(keyCode);
        }
    }

    public final void dispatchCommand(Command c) {
        // Commands are taken at most once per painted frame. A handled command clears frameDrawn
        // and the next paint sets it again, so a second command before that paint is dropped.
        if (!RecordStorage.frameDrawn) {
            return;
        }

        if (currentScreen != null) {
            currentScreen.onCommand(c);
        } else if (running && gameState == 3) {
            onCommand(c);
            // During play a command also acts as key 5 with the game action FIRE.
            dispatchKey(Canvas.KEY_NUM5, Canvas.FIRE);
        }

        if (RecordStorage.frameDrawn) {
            RecordStorage.frameDrawn = false;
        }
    }

    private void dispatchKey(int keyCode, int gameAction) {
        // Only state 3 forwards keys to the game; every other state ignores them.
        switch (gameState) {
            case -1:
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                onKeyEvent(keyCode, gameAction);
                break;
        }
    }

    private boolean updateGameState(int dt2, int elapsed) {
        boolean repaint = true;
        TextDialog.scroll(0);

        switch (gameState) {
            case -1:
                // Starting a run moves straight to state 3 and recurses once, so the first game
                // update happens in the same tick.
                startGame();
                gameState = 3;
                repaint = updateGameState(dt2, elapsed);
                break;
            case 3:
                if (MidiResources.getString(152).compareTo("1") == 0) {
                    RecordStorage.setRegister(4, 1);
                } else {
                    RecordStorage.setRegister(4, 0);
                }

                if (!soundOn) {
                    audio.setActive(false);
                }

                // updateGame returning false ends the run. Sound comes back if register 3 allows
                // it, the state returns to -1, and this tick does no repaint.
                if (!updateGame(dt2)) {
                    if (!soundOn) {
                        if (RecordStorage.getRegister(3) == 1) {
                            audio.setActive(true);
                        }
                        soundOn = true;
                    }

                    endGame();
                    gameState = -1;
                    // With running false and screen mode 0, selectScreen returns scriptScreen on the
                    // next tick.
                    running = false;
                    repaint = false;

                    RecordStorage.setScreenMode(0);
                }
                break;
        }

        return repaint;
    }

    protected final void resetFrameTimer() {
        // Seeds all eight slots with 40 ms, so the sum is 320 and dt2 reads 40 until real ticks
        // replace the samples.
        elapsedTime = 0;
        lastTickTime = System.currentTimeMillis();
        frameIndex = 0;
        for (int i = 0; i < 8; i++) {
            frameTimes[i] = 40;
        }
        frameTimeSum = 320;
    }

    private GameScreen selectScreen() {
        // Returning null while running sends the loop down the game path instead of a screen.
        if (running) {
            return null;
        }

        switch (RecordStorage.getScreenMode()) {
            case 0:
                return scriptScreen;
            case 1:
                return this;
            case 2:
                return scoreScreen;
            // Modes 3 and 6 and any unlisted value keep the current screen, so no switch happens.
            case 3:
                return currentScreen;
            case 4:
                // Screen mode 4 ends the loop, which then saves settings and shuts down.
                destroyed = true;
                return null;
            case 6:
                return currentScreen;
            default:
                return currentScreen;
        }
    }
}
