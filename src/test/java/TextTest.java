import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TextTest {
    @Test
    public void textsTakeTheirParamsAndKeyNames() throws Exception {
        House house = MidletHarness.start();
        // Message id 62 maps to table index 54, and id 38 to index 7.
        assertEquals("House: worth 50 points.", MidiResources.getFormattedString(62, new String[] { "House", "50" }));
        String five = house.canvas.getKeyName(Canvas.KEY_NUM5);
        assertEquals("Press " + five + " to take the building.", MidiResources.getString(38));
        // An id with no text gives "", which a Command accepts as a label.
        assertEquals("", MidiResources.getString(143));
    }
}
