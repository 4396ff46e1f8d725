/**
 * Callbacks for playing by id and loop count, item changes, activation and stopping.
 */
public abstract interface GameListener
{
    public abstract void play(int id, int loops);
    public abstract void onItemChanged(int i, boolean flag);
    public abstract void setActive(boolean active);
    public abstract void stop();
}
