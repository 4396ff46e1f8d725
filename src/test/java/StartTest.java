/*
 * Checks what the loading run leaves on the 240x320 device: a full bar, gameState -1 and register
 * 4 at 0. It also checks that a settings record cut to one int keeps the default sound setting,
 * while a new House still builds its score screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingRunEndsInTheMainMenu() throws Exception {
        House house = MidletHarness.start();
        assertEquals(240, GameMIDlet.screenWidth);
        assertEquals(320, GameMIDlet.screenHeight);
        assertEquals(100, House.loadingBar.percent);
        assertEquals(-1, house.gameState);
        // String 152 is "0": the run leaves the left-to-right layout.
        assertEquals(0, RecordStorage.getRegister(4));
    }

    @Test
    public void aTruncatedSettingsRecordKeepsTheDefaultsAndTheStartGoesOn() throws Exception {
        MidletHarness.start();
        RecordStorage.openRecordWriter("settings").writeInt(0);
        RecordStorage.saveRecord();
        RecordStorage.setRegister(3, 0);
        House next = new House();
        assertEquals(1, RecordStorage.getRegister(3));
        assertNotNull(next.scoreScreen);
    }
}
