import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Screen callbacks the canvas calls for showing, input and painting.
 */
public interface GameScreen
{
	public abstract void onShow();

	public abstract void onHide();

	public abstract void onPointer(int i, int j);

	public abstract void paint(Graphics g, boolean downscale);

	public abstract void onKeyEvent(int code, int state);

	public abstract void onCommand(Command c);
}
