/*
 * Holds a property table, a count starting at one, and Settings reset when constructed.
 */
import java.util.Hashtable;

public class Updater implements Runnable
{
	public void run()
	{
	}
	
	public Updater()
	{
		settings = new Settings();
		settings.reset();
	}
	
	public void onEnter()
	{
	}
	
	public void onExit()
	{
	}

	public Hashtable properties = new Hashtable();
	public int count = 1;
	public Settings settings; // See settings class.
}
