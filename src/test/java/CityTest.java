/*
 * Plays one placement through the keys, with a recording audio and the console captured. Slot 1
 * fires, open messages are closed, and the piece moves up once and lands at row 1, column 2. The
 * test then checks the score, the cell, sound 32, the printed vibration and the score saved in the
 * record.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CityTest {
    @Test
    public void placingAPieceScoresSavesTheCityAndSignalsTheLanding() throws Exception {
        House house = MidletHarness.start();
        RecordingAudio audio = new RecordingAudio();
        house.audio = audio;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            MidletHarness.enterCity();
            // Fire on slot 1 hands its piece, tier 1 at menuValues[0], to placement.
            MidletHarness.press(MidletHarness.FIRE);
            MidletHarness.waitFor("placement", () -> CityMode.mode == 1);
            Thread.sleep(200);
            while (CityMode.messageOpen) {
                MidletHarness.press(MidletHarness.DOWN);
            }
            // Waits for the piece to finish dropping in before it is moved.
            Thread.sleep(800);
            MidletHarness.press(MidletHarness.UP);
            MidletHarness.press(MidletHarness.FIRE);
            MidletHarness.waitFor("the landing", () -> audio.lastSound != -1);
        } finally {
            System.setOut(console);
        }
        assertEquals(House.menuValues[0], CityMode.score);
        assertEquals(1, CityMode.cells[(1 * 5 + 2) * 3]);
        assertEquals(32, audio.lastSound);
        assertTrue(out.toString().contains("DeviceControl.startVibra("));
        // The score is read after three ints, a boolean and three more ints of the city record.
        DataInputStream record = RecordStorage.openRecordReader("citymode");
        for (int i = 0; i < 3; i++) {
            record.readInt();
        }
        record.readBoolean();
        for (int i = 0; i < 3; i++) {
            record.readInt();
        }
        assertEquals(House.menuValues[0], record.readInt());
    }
}
