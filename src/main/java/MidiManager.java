import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI track at a time, and creates a new player for each request after closing the
 * previous one.
 */
public final class MidiManager implements GameListener, PlayerListener {
   
   
   // Current player and a spare one that is never assigned.
   private Player player = null, backupPlayer = null;
   private int loopCount = 0;
   // Sound assets.
   private Hashtable soundsById ;
   // Track if sound is playing
   // to allow close player to free resources.
   private boolean soundEnabled = true, playing = false;
   private boolean ready = false;
   
   //============================================================
   
   public MidiManager() {
      // Create a new sound manager.
      soundsById = new Hashtable( ) ;
   }
   
   /**
    * Turning sound off closes any playing player, while turning it on starts nothing until the
    * next request.
    */
   public final void setActive(boolean active) {
      soundEnabled = active;
      // Shutdown all sound if disabled.
      if (!soundEnabled) stopPlayer();
   }
   
   /**
    * The map is never filled here, so this lookup does nothing either way.
    */
   public final void onItemChanged(int itemId, boolean loop) {
      Integer soundID = new Integer(itemId);
      if(soundsById.containsKey(soundID)) {
      }
   }
   
   private void stopPlayer() {
      // The player is closed only while marked playing, and a failed close leaves the reference
      // set.
      if (player != null && playing) {
         try {
            // Stop the current player.
            player.close();
            player = null;
         } catch (Exception ex) {
            // Do nothing.
         }
      }
      // Track if sound is playing.
      playing = false;
   }
   
   public final void stop() {
      // Stop any currently playing sound.
      stopPlayer();
   }
   
   /** Called when a player has an event such as 'end of media'.
    */
   public final void playerUpdate(Player player, String event, Object eventData) {
      //Comparison using '==' because we should be
      // sending the same strings in the manager.
      if (event == PlayerListener.END_OF_MEDIA && player != null) {
         // A loop count of -1 means repeat forever and is never decremented. For example, 3 allows
         // three more restarts.
         if (loopCount != 0) {
            // Decrement and loop again.
            if (loopCount != -1) {
               loopCount--;
            }
            try {
               player.start();
            } catch (Exception ex) {
               // Do nothing.
            }
         } else {
            // The count has reached zero: the finished player stays stopped.
            try {
               player.stop();
            } catch (Exception ex) {
               // Do nothing.
            }
         }
      }
   }
   
   /** Sound Playing routines.
    */
   public final void play(int id, int loops) {
      // An id of -1 means no sound. The old player is closed before the flag is set so that the
      // new one takes over the playing state.
      if (soundEnabled && id != -1) {
         stopPlayer();
         playing = true;
         
         //Play the sound with the given loop count.
         playSound(id, loops);
      }
   }
   
   /** Creates a MIDI player for the given sound and starts it.
    */
   private void playSound(int soundRefId, int loops) {
      // Checked again so that direct calls honour the same rules as play.
      if (soundEnabled && soundRefId != -1) {
         try {
            ByteArrayInputStream bais;
            VolumeControl vc;
            //Create the player from the sound data.
            bais = new ByteArrayInputStream(MidiResources.readResource(soundRefId));
            // Any failure in creating, prefetching or starting the player is swallowed, and the
            // sound stays silent.
            player = Manager.createPlayer(bais, "audio/midi");
            //Loop as specified.
            player.setLoopCount(loops);
            //We listen for various events such as endOfMedia.
            player.addPlayerListener(this);
            // Prefetch happens before the volume is read, so the control is available and start
            // has less delay.
            player.prefetch();
            
            // Adjust volume.
            vc = (VolumeControl) player.getControl("VolumeControl");
            // Not every device exposes a volume control, so the level is set only when one exists.
            if (vc != null) {
               // Adjust volume level (scale 0 - 100)
               vc.setLevel(40);
            }
            //Start the player.
            player.start();
            
         } catch (Exception ex) {
         }
      }
   }
   
}
