/*
 * Runs CityMode's board rules directly: neighbour counts per cell, placement that needs that
 * count, the score change on replacing a building, and the score thresholds for level, tier and
 * slot.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** CityMode's rules, run at the main menu, where the game thread leaves the city alone. */
public class CityRulesTest {
    /**
     * Each test starts from an empty board, with cellLevels recomputed to match.
     */
    @Before
    public void emptyCity() throws Exception {
        MidletHarness.start();
        Arrays.fill(CityMode.shownMessages, true);
        CityMode.enter();
        Arrays.fill(CityMode.cells, 0);
        CityMode.updateBoard();
    }

    /**
     * Cells hold three ints each, row by row on the 5x5 board: the tier at (row * 5 + column) * 3
     * and the cost one after it, so the centre's tier sits at 36.
     */
    private static void build(int row, int column, int tier, int cost) {
        CityMode.cells[(row * 5 + column) * 3] = tier;
        CityMode.cells[(row * 5 + column) * 3 + 1] = cost;
    }

    /** Places a piece at the centre: lets it drop in, then fires. */
    private static void fireAtCentre(int tier, int cost) {
        CityMode.beginPlacement(tier, cost, 0);
        // The 1000 ms lets the piece drop in. Key 53 is the keypad 5, used as fire, and the last
        // update lets the press act.
        CityMode.update(1000, 0);
        CityMode.keyPressed(53, 0);
        CityMode.update(1, 0);
    }

    @Test
    public void cellLevelCountsNeighbourTiersOneToThree() {
        build(0, 1, 1, 50);
        build(1, 0, 2, 200);
        build(2, 3, 4, 500);
        CityMode.updateBoard();
        // Cell (0,0) touches a tier 1 and a tier 2, so its level is 2. Cell (0,2) touches only the
        // tier 1 at (0,1), so its level is 1.
        assertEquals(2, CityMode.cellLevels[0]);
        assertEquals(1, CityMode.cellLevels[2]);
        // A tier-4 neighbour does not count.
        assertEquals(0, CityMode.cellLevels[2 * 5 + 2]);
    }

    @Test
    public void placementNeedsTheCellLevel() {
        fireAtCentre(3, 350);
        assertFalse(CityMode.sliding);
        build(1, 2, 1, 50);
        build(2, 1, 2, 200);
        CityMode.updateBoard();
        fireAtCentre(3, 350);
        assertTrue(CityMode.sliding);
    }

    @Test
    public void replacingABuildingSubtractsItsCost() {
        build(2, 2, 1, 200);
        CityMode.score = 200;
        fireAtCentre(1, 50);
        // The 200 points, plus 50 for the new building, minus the 200 of the one it replaces,
        // leave 50.
        assertEquals(50, CityMode.score);
        CityMode.update(3100, 0);
        assertEquals(50, CityMode.cells[(2 * 5 + 2) * 3 + 1]);
    }

    @Test
    public void levelsTiersAndSlotsFollowTheScore() {
        CityMode.score = 249;
        CityMode.updateLevel();
        assertEquals(2, CityMode.level);
        assertEquals(0, CityMode.cursor);
        CityMode.score = 250;
        CityMode.updateLevel();
        assertEquals(3, CityMode.level);
        // Tier 2 unlocks at level 3 and the slot cursor moves onto it.
        assertEquals(1, CityMode.cursor);
        assertEquals(-1, CityMode.unlockedSlot);
        CityMode.score = 2200;
        CityMode.updateLevel();
        assertEquals(10, CityMode.level);
        assertEquals(3, CityMode.cursor);
        assertEquals(0, CityMode.unlockedSlot);
        assertEquals(4, CityMode.getSelection());
        CityMode.cursor = 0;
        // House wraps selections past 4 with (selection - 1) % 4 + 1, so 5 hands over tier 1.
        assertEquals(5, CityMode.getSelection());
    }
}
