/**
 * Callbacks through which game state changes are reported.
 */
public abstract interface GameListener
{
    public abstract void onValueChanged(int i, int v);
    public abstract void onItemChanged(int i, boolean flag);
    public abstract void setActive(boolean active);
    public abstract void onReset();
}
