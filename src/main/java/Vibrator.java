/*
 * Starts the device vibrator through DeviceControl unless setActive(false) disabled it; failures
 * are ignored.
 */
import com.nokia.mid.ui.DeviceControl;

public class Vibrator {   
	private boolean vibrationEnabled = true;
	
	public void vibrate(int milliseconds)
	{
		if(vibrationEnabled)
		{
		   try 
		   {
			   DeviceControl.startVibra(100, 800);
		   } 
		   catch (Exception e) 
		   {
		   }
		}
	}
	
	public void setActive(boolean flag)
	{
		vibrationEnabled = flag; 
	}
}
