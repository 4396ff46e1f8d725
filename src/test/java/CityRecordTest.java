/*
 * Saves a city of 300 points with a tier-2 building in the first cell and clears both in memory.
 * It then enters through the menu and expects the record back, with 300 points giving level 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CityRecordTest {
    @Test
    public void enteringTheCityLoadsItsRecord() throws Exception {
        MidletHarness.start();
        CityMode.score = 300;
        CityMode.cells[0] = 2;
        CityMode.cells[1] = 300;
        java.util.Arrays.fill(CityMode.shownMessages, true);
        CityMode.saveState();
        CityMode.score = 0;
        CityMode.cells[0] = 0;
        MidletHarness.enterCity();
        assertEquals(300, CityMode.score);
        assertEquals(2, CityMode.cells[0]);
        assertEquals(3, CityMode.level);
    }
}
