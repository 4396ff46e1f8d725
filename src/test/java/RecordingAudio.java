/** Takes House's place for audio, to see what the game asks of its sound. */
final class RecordingAudio implements GameListener {
    /**
     * -1 means nothing has been played yet. The fields are volatile because the test thread reads
     * them.
     */
    volatile int lastSound = -1;
    volatile int resets;
    volatile boolean active = true;

    public void play(int id, int loops) {
        lastSound = id;
    }

    public void onItemChanged(int id, boolean loop) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void stop() {
        // Counts the calls, which PauseTest expects on a pause.
        resets++;
    }
}
