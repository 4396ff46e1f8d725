/** The high-score screen: a GameScreen that takes the scores of finished games.
  */
public interface GameListener2 extends GameScreen {
   /**
    * Receives the game, the script screen and the canvas once, when the MIDlet is built.
    */
   void init(GameMIDlet game, ScriptScreen screen, GameController canvas);
   int submitScore(int table, int[] values, String name);
   
}
