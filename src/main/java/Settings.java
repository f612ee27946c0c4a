/**
 * Holds a timeout, name and level, with defaults set by reset. parse reads these three values in
 * that order from a delimited string and needs a delimiter after each one.
 */
public class Settings
{
	public void reset()
	{
		level = 0;
		timeout = 10000;
		name = "";
	}
	
	// Reads "timeout,name,level" entries, each ended by ',' or '/'.
	public void parse(String data)
	{
		for (int i=0;i<3;i++)
		{
			int index = data.indexOf(",");
			int slash = data.indexOf("/");
			// The nearer of ',' and '/' ends the value, so "5000,abc,2/" gives timeout 5000, name
			// "abc" and level 2.
			if (index == -1 || (slash != -1 && slash < index))
				index = slash;
			String SetVal = data.substring(0,index);
			switch (i)
			{
				case 0: timeout = Integer.parseInt(SetVal);
					break;
				case 1: name = SetVal;
					break;
				case 2: level = Integer.parseInt(SetVal);
					break;
			}
			data = data.substring(index + 1);
		}
	}
	
	public int timeout;
	public String name;
	public int level;
	
}
