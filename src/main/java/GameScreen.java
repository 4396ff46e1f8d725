/*
 * Contract for one screen: show and enter hooks, timed updates, painting, key events and commands;
 * ScriptScreen implements it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameScreen
{
	public abstract void onShow();

	public abstract void onEnter();

	public abstract void onUpdate(int dt, int elapsed);

	public abstract void paint(Graphics g, boolean force);

	public abstract void onKeyEvent(int code, int gameAction);

	public abstract void onCommand(Command c);
}
