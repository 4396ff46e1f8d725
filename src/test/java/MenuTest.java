/*
 * Drives the main menu's bar and its entries: the bar's limits around a hidden entry, the options
 * entry toggling sound through register 3, the help pages, and the high-score table.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void barSkipsTheHiddenEntryAndStopsAtTheEnds() throws Exception {
        MidletHarness.start();
        // Seven presses go past the last visible entry, so the bar must stop there.
        for (int i = 0; i < 7; i++) {
            MidletHarness.press(MidletHarness.DOWN);
        }
        // Five visible entries: More games (counter 4) is hidden, so the bar stops on Exit, at 4.
        assertEquals(4, RecordStorage.selectedEntry);
        assertEquals(4, RecordStorage.values[5]);
        MidletHarness.press(MidletHarness.UP);
        assertEquals(3, RecordStorage.selectedEntry);
    }

    @Test
    public void optionCyclesTheSoundRegisterWhichMutesAndBackKeepsTheSelection() throws Exception {
        House house = MidletHarness.start();
        RecordingAudio audio = new RecordingAudio();
        house.audio = audio;
        MidletHarness.choose(2);
        MidletHarness.waitFor("options", () -> RecordStorage.getCurrentScreen() == 1);
        Thread.sleep(100);
        // Register 3 starts at 1. Each fire flips it, and onSceneChanged makes the audio's active
        // flag follow it on the next tick.
        assertEquals(1, RecordStorage.getRegister(3));
        MidletHarness.press(MidletHarness.FIRE);
        assertEquals(0, RecordStorage.getRegister(3));
        assertFalse(audio.active);
        MidletHarness.press(MidletHarness.FIRE);
        assertEquals(1, RecordStorage.getRegister(3));
        assertTrue(audio.active);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the menu", () -> RecordStorage.getCurrentScreen() == 6);
        Thread.sleep(100);
        // Back returns to the menu with the bar still on Options, entry 2.
        assertEquals(2, RecordStorage.selectedEntry);
    }

    @Test
    public void helpScrollsItsPagesAndDownOnTheLastGoesBack() throws Exception {
        MidletHarness.start();
        MidletHarness.choose(3);
        MidletHarness.waitFor("help", () -> RecordStorage.getCurrentScreen() == 2);
        Thread.sleep(100);
        // The first page counts before any press. Each down that is not on the last page scrolls
        // and stays on screen 2.
        int pages = 1;
        while (!TextDialog.isAtEnd()) {
            MidletHarness.press(MidletHarness.DOWN);
            assertEquals(2, RecordStorage.getCurrentScreen());
            pages++;
        }
        assertTrue(pages > 1);
        // Down on the last page leaves help for the menu, screen 6.
        MidletHarness.press(MidletHarness.DOWN);
        assertEquals(6, RecordStorage.getCurrentScreen());
    }

    @Test
    public void highScoresEntryShowsTheTableAndBackReturns() throws Exception {
        MidletHarness.start();
        MidletHarness.choose(1);
        // Screen mode 2 is the table's mode, which HighScoreTest also waits for.
        MidletHarness.waitFor("the table", () -> RecordStorage.getScreenMode() == 2);
        Thread.sleep(200);
        // The request in register 13 is taken once.
        assertEquals(0, RecordStorage.getRegister(13));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the menu", () -> RecordStorage.getCurrentScreen() == 6 && RecordStorage.getScreenMode() == 0);
    }
}
