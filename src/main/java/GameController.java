import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Implementations must extend Canvas, because GameMIDlet casts them to Canvas for repainting.
 */
public interface GameController {
    void attachGame(GameMIDlet midlet);
    void setSoundEnabled(boolean enabled);
    void addIconCommand(Command c, Image img);
    void addCommand(Command c);
    int getGameAction(int keyCode);
    int getHeight();
    int getWidth();
    String getKeyName(int keyCode);
}
