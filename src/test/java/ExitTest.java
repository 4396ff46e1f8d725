/*
 * With sound muted in register 3, firing visible entry 4, Exit, must reach screen mode 4. It must
 * also leave a settings record starting with 1 and then the register's 0.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEntrySavesTheSettingsAndEndsTheMidlet() throws Exception {
        MidletHarness.start();
        RecordStorage.setRegister(3, 0);
        MidletHarness.choose(4);
        MidletHarness.waitFor("the exit", () -> RecordStorage.getScreenMode() == 4);
        Thread.sleep(300);
        DataInputStream settings = RecordStorage.openRecordReader("settings");
        assertEquals(1, settings.readInt());
        assertEquals(0, settings.readInt());
    }
}
