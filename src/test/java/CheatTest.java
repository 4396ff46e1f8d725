/*
 * Types digit runs into CityMode with every message flagged as shown. The run "62642887" leaves
 * the cheat locked. The run "626428826" then unlocks it, putting unlockedSlot and cursor at 3 and
 * the selection at 8.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CheatTest {
    @Test
    public void typedCodeUnlocksEveryTierAndSlotAndAWrongDigitRestarts() throws Exception {
        MidletHarness.start();
        Arrays.fill(CityMode.shownMessages, true);
        CityMode.enter();
        for (char c : "62642887".toCharArray()) {
            CityMode.keyPressed(c, 0);
        }
        assertFalse(CityMode.isCheatUnlocked());
        for (char c : "626428826".toCharArray()) {
            CityMode.keyPressed(c, 0);
        }
        CityMode.clearKeys();
        assertTrue(CityMode.isCheatUnlocked());
        assertEquals(3, CityMode.unlockedSlot);
        assertEquals(3, CityMode.cursor);
        assertEquals(8, CityMode.getSelection());
    }
}
