import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static game state and a single-record store. Each store keeps its data in record 1.
 */
public final class RecordStorage {
   
   private static int currentScreen = 0;
   private static int screenMode = 5;
   
    public static int selectedEntry = 0;
    
    public static int  values[];
    
    public static boolean modified;
   
	private static String recordName = null;
	private static ByteArrayOutputStream recordBuffer = null;
	private static DataOutputStream recordWriter = null;
	private static DataInputStream recordReader = null;
   
   public static boolean frameDrawn = false;
   /**
    * Register 0 is set to 1 by the command handler to resume the script.
    */
   private static int[] registers = new int[14];
    
    private static int[] counters = new int[12];
    
   private static String[] pageNames = new String[1];
   
   /**
    * Indexes are not checked, so a value outside 0..13 throws.
    */
   public static void setRegister(final int index, final int value) {
      registers[index] = value;
   }
   
   public static int getRegister(final int idx) {
      return registers[idx];
   }
   
    public static void setCounter(final int idx, final int counter) {
        counters[idx] = counter;
    }

    public static int getCounter(final int idx) {
        return counters[idx];
    }
   
   /**
    * Only index 0 exists, so any other index throws.
    */
   public static void setPageName(final int index, final String pageName) {
      pageNames[index] = pageName;
   }
   
   /**
    * Always returns the single stored name whatever the index.
    */
   public static String getPageName(final int index) {
      return pageNames[0];
   }
   
   public static void setCurrentScreen(final int screen) {
      RecordStorage.currentScreen = screen;
   }
   
   public static int getCurrentScreen() {
      return currentScreen;
   }
   
   /**
    * The mode GameMIDlet picks its screen by; it starts at 5.
    */
   public static void setScreenMode(final int mode) {
      RecordStorage.screenMode = mode;
   }
   
   public static int getScreenMode() {
      return screenMode;
   }
   
   // Open a record input stream.
   public static DataInputStream openRecordReader(final String recordName) {
   
      // A missing store or record 1 yields null instead of an exception.
      try {
         // Open the existing record store.
         final RecordStore store = RecordStore.openRecordStore(recordName, false);
         try {
			// Create a new record input stream.
			recordReader = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         } finally {
			// Close the record store.
			store.closeRecordStore();
         }
      } catch (Exception e) {
         recordReader = null;
      }
   
      return recordReader;
   }
   
   /** Opens a record writer to save record data.
     */
   public static DataOutputStream openRecordWriter(final String recordName) {
      
      // Only buffers in memory. Nothing reaches the store until saveRecord is called.
      try {
         // Save the record name.
         RecordStorage.recordName = recordName;
         // Create a new buffer output stream.
         recordBuffer = new ByteArrayOutputStream();
         // Create an output stream.
         recordWriter = new DataOutputStream(recordBuffer);
      } catch (Exception e) {
      }
   
      return recordWriter;
   }
   
   public static void saveRecord() {
   
      try {
         // Save any changes.
         if(recordBuffer != null) {
            // The buffer is cleared before writing, so a failed write loses the data and later
            // saves do nothing.
            try {
               // Get the record buffer as an array.
               final byte record[] = recordBuffer.toByteArray();
               // Close the buffer stream and clear resources.
               recordBuffer.close();
               // Record 1 is replaced when the store already holds records, otherwise it is added,
               // so the record stays at id 1.
               recordBuffer = null;
				// Open the record store for writing.
				final RecordStore store = RecordStore.openRecordStore(recordName, true);
				try {
				// If the record exists...
				if(store.getNumRecords() > 0) {
					// Replace the existing record.
					store.setRecord(1, record, 0, record.length);
					// Otherwise...
				} else {
					// Add the new record.
               store.addRecord(record, 0, record.length);
            }
				} finally {
				// Close the record store.
				store.closeRecordStore();
				}
            } catch (Exception e) {
            }
         }
		// If an record writer is open...
		if(recordWriter != null) {
			// Flush and close the stream.
			recordWriter.close();
         // Closing the writer after the buffer has been taken adds nothing to the saved bytes.
         recordWriter = null;
      }
		// If an record reader is open...
		if(recordReader != null) {
			// Close the stream.
         recordReader.close();
         recordReader = null;
		}
      } catch (Exception e) {
      }
	}
}
