/*
 * Leaves the city with the back soft key. A ranking score opens the name form, whose delete and
 * Save commands are driven by hand before the HoF record and table are checked. A score of 0 goes
 * straight back to the menu.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void leavingWithARankingScoreAsksForANameAndShowsTheTable() throws Exception {
        House house = MidletHarness.start();
        MidletHarness.enterCity();
        CityMode.score = 500;
        CityMode.level = 4;
        // The right soft key leaves through the back command, so House submits 500 and level 4.
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the name form", () -> Display.getDisplay(house).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(house).getCurrent();
        TextField field = ScriptScreen.getTextField(house.scriptScreen);
        field.setString("Bobx");
        CommandHandler handler = new CommandHandler(house.scriptScreen);
        // Delete drops the last character, turning "Bobx" into "Bob".
        handler.commandAction(house.scriptScreen.deleteCommand, form);
        assertEquals("Bob", field.getString());
        handler.commandAction(new Command("Save", Command.OK, 1), form);
        // Register 13 back at 0 shows that the table request was taken.
        MidletHarness.waitFor("the table", () -> RecordStorage.getScreenMode() == 2 && RecordStorage.getCurrentScreen() == 5
                && RecordStorage.getRegister(13) == 0);
        // The best-score table comes first: its name, then the "-" that House passes for table 0,
        // then score and level. Two ranked rows are skipped before the one holding Bob.
        DataInputStream hof = RecordStorage.openRecordReader("HoF");
        assertEquals("Bob", hof.readUTF());
        assertEquals("-", hof.readUTF());
        assertEquals(500, hof.readInt());
        assertEquals(4, hof.readInt());
        for (int rank = 1; rank < 3; rank++) {
            hof.readUTF();
            hof.readInt();
            hof.readInt();
        }
        assertEquals("Bob", hof.readUTF());
        assertEquals(500, hof.readInt());
        assertEquals(4, hof.readInt());
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the menu", () -> RecordStorage.getCurrentScreen() == 6 && RecordStorage.getScreenMode() == 0);
    }

    @Test
    public void leavingWithAScoreThatDoesNotRankReturnsToTheMenu() throws Exception {
        House house = MidletHarness.start();
        MidletHarness.enterCity();
        CityMode.score = 0;
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the menu", () -> RecordStorage.getCurrentScreen() == 6 && RecordStorage.getScreenMode() == 0);
        assertFalse(Display.getDisplay(house).getCurrent() instanceof Form);
    }
}
