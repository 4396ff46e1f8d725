/** A general game listener extending GameScreen.
  */
public interface GameListener2 extends GameScreen {
   /**
    * Receives the game, the screen and a controller on each state change.
    */
   void onStateChanged(GameMIDlet game, ScriptScreen screen, GameController stateFlag)  ;
   int handleCommand(int id, int[] argsList, String sAttr);
   
}
