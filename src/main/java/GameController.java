/*
 * Display surface contract the MIDlet uses for commands, pause state, screen size, key actions and
 * key names.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface GameController {
    void setMidlet(GameMIDlet midlet);
    void setPaused(boolean flag);
    void setCommand(Command c, Image img);
    void clearCommand(Command c);
    int getGameAction(int keyCode);
    int getHeight();
    int getWidth();
    String getKeyName(int keyCode);
}
