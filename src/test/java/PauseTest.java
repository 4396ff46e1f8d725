/*
 * Hiding the canvas must freeze CityMode's moveTimer, stop the audio, and save House.storedValue
 * as the first int of the city record. Showing it again must let the timer count down.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingTheCanvasPausesSavesAndStopsSoundShowingResumes() throws Exception {
        House house = MidletHarness.start();
        RecordingAudio audio = new RecordingAudio();
        house.audio = audio;
        MidletHarness.enterCity();
        House.storedValue = 77;
        // A large value keeps the timer counting for the whole test.
        CityMode.moveTimer = 1000000;
        GameView view = (GameView) house.canvas;
        view.hideNotify();
        Thread.sleep(100);
        int frozen = CityMode.moveTimer;
        Thread.sleep(300);
        assertEquals(frozen, CityMode.moveTimer);
        assertTrue(audio.resets > 0);
        assertEquals(77, RecordStorage.openRecordReader("citymode").readInt());
        view.showNotify();
        MidletHarness.waitFor("the city to run again", () -> CityMode.moveTimer < frozen);
    }
}
