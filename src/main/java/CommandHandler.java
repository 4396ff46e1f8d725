import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// Command handler.
final class CommandHandler implements CommandListener {
   
   private final ScriptScreen owner;
   
   // Construction.
   CommandHandler(final ScriptScreen owner) {
      this.owner = owner;
   }
   
   // Called when a command is invoked.
   public final void commandAction(final Command command, final Displayable displayable) {
      // If no frame has been drawn since the last command...
      if(!RecordStorage.frameDrawn) {
         // Commands are ignored until a frame is drawn.
         return;
      }
         // If the delete command was invoked...
		if(command == owner.deleteCommand) {
              // Delete the character before the caret.
              ScriptScreen.setCaretPosition(owner, ScriptScreen.getTextField(owner).getCaretPosition());
              // The character before the caret is deleted only when the caret is past the start
              // and the field has text.
              if(ScriptScreen.getCaretPosition(owner) != 0 && ScriptScreen.getTextField(owner).size() != 0) {
                  ScriptScreen.getTextField(owner).delete(ScriptScreen.getCaretPosition(owner) - 1, 1);
              }
            // Otherwise the save command was invoked...
			} else {

			    // The page index is set to 0 first, so the name is stored under index 0, the only page
			    // slot.
			    ScriptScreen.resetPageIndex(owner, 0);

                // Trimmed before the newline replacement, so newlines turned into spaces at either
                // end remain.
                String nm = ScriptScreen.getTextField(owner).getString().trim();
				// Replace all new line characters with spaces.
				nm = nm.replace('\n', ' ');
				// Save the entered name.
                RecordStorage.setPageName(ScriptScreen.getPageIndex(owner), nm);
                // Close the form.
				ScriptScreen.clearForm(owner, null);
				// The canvas is shown again after the form closes, and register 0 is set last to resume
				// the script.
				ScriptScreen.clearTextField(owner, null);
				// Show the canvas again.
				ScriptScreen.getListener().setPaused(true);
				// Handle the command.
				GameMIDlet.getInstance().dispatchCommand(command);
				// Resume processing the script.
				RecordStorage.setRegister(0, 1);
		}
    // This only assigns false when frameDrawn is already false.
    if(!RecordStorage.frameDrawn) {
        RecordStorage.frameDrawn = false;
    }
}
}
