/*
 * Keeps up to 42 PNG images from /images/ in parallel key and image arrays, where an empty key
 * marks a free slot and lookups scan the keys linearly by name. The constructor clears every key
 * and then preloads three glyph strips, which the text methods clip to show one character at a
 * time. Drawing a cached image stores its size in width and height, and a status bar is drawn as a
 * gradient whose colour cycles in steps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache
{
	/**
	 * Checks all 42 keys in order and returns the first matching slot, or -1 when the name is not
	 * cached.
	 */
	public int findSlot(String image)
	{
		for (int i=0;i<42;i++)
		{
			if (image.compareTo(keys[i])==0)
				return i;
		}
		
		return -1;
	}
	public int findFreeSlot()
	{
		for (int i=0;i<42;i++)
		{
			if (keys[i].compareTo("")==0)
				return i;
		}
		
		return -1;
	}
	
	public void evict(String image)
	{
		int slot = findSlot(image);
		if (slot == -1)
			return;
		
		// The empty key lets findFreeSlot reuse the slot, and nulling the image drops the cache's
		// reference to it.
		keys[slot] = "";
		images[slot] = null;
	}
	
	/**
	 * Frees a slot by index rather than by name, so num must be 0 to 41.
	 */
	public void freeImage(int num)
	{		
		keys[num] = "";
		images[num] = null;
	}
	
	
	public ImageCache()
	{
		// Keys are filled before the first loadImage because findSlot and findFreeSlot call
		// compareTo on every entry.
		for (int i=0;i<42;i++)
			keys[i] = "";
		
		loadImage("0toz");
		loadImage("frame");
		loadImage("0toz3");
		loadImage("0tozz");
		
	}
	
	public void paint(Graphics g)
	{
	}
	
	public void loadImage(String loadFile)
	{
		// Check if the file is loaded already.
		if (findSlot(loadFile) >=0) 
			return;
		
		int i = findFreeSlot();
		
		String path = "/images/" + loadFile + ".png";

		try {
			images[i]=Image.createImage(path);
			// The keys array is important so that we can cache a collection of images.
			keys[i]=loadFile;
		} catch (Exception err) 
		{
			System.out.println("Ooops .. Error reading file " + loadFile);
		}
	}
	
	// Use this to draw a file without caching it.
	public static void drawImageFile(String drawFile,Graphics g, int x, int y)
	{
		drawFile = "/images/" + drawFile + ".png";
		try {
			// Decodes the file again on every call and ignores any failure.
			Image image = Image.createImage(drawFile);
			g.drawImage(image,x,y,Graphics.TOP|Graphics.LEFT);
		} catch (Exception err) 
		{
			
		}
	}
	
	public void drawCached(String drawFile, Graphics g, int x, int y)
	{
		int i = findSlot(drawFile);
		if (i >= 0)
		{
			// Draw the image.
			g.drawImage(images[i], x, y,Graphics.TOP|Graphics.LEFT);
						
			// Stores the drawn image's size in the public width and height fields for callers to
			// read.
			width = images[i].getWidth();
			height = images[i].getHeight();
		} else 
			System.out.println("Ooops .. Error reading file " + drawFile);
	}
	
	public void UpdateSize(String drawFile)
	{
		int i = findSlot(drawFile);
		if (i >= 0)
		{
			width = images[i].getWidth();
			height = images[i].getHeight();
		} 
	}

	
	
	Image[] images = new Image[42];
	String[] keys = new String[42];
	
	public int width;
	public int height;
	
	public void drawCachedAnchored(String drawFile, Graphics g, int x, int y)
	{
		int i = findSlot(drawFile);
		if (i >= 0)
		{
			// Draw the image.
			g.drawImage(images[i], x, y, Graphics.HCENTER|Graphics.VCENTER);
		} else 
			System.out.println("Ooops .. Error reading file " + drawFile);
	}
	
	public void drawText9(Graphics g, int x,int y,String text)
	{
		for (int i=0;i<text.length();i++)
		{
			char ch= text.charAt(i);
			
			// The character's offset from '0' picks a cell of the strip: the clip shows one
			// 9-pixel cell at x+9*i, and the strip is shifted left by 9*size so that cell lands
			// inside it. For 'A', size is 17 and the strip is drawn at x+9*i-153.
			if (ch >= '0' && ch <= 'Z')
			{
				int size = ch - '0';
				g.setClip(x + 9 * i, y, 9, 11);
				drawCached("0toz", g ,x+ 9 * i - 9 * size, y);
			}
			
		}
		
	}

	public void drawTextNine(Graphics g, int x,int y,String text)
	{
		for (int i=0;i<text.length();i++)
		{
			char ch= text.charAt(i);
			
			if (ch >= '0' && ch <= 'Z')
			{
				int size = ch - '0';
				g.setClip(x + 9 * i, y, 9, 11);
				drawCached("0toz", g ,x+ 9 * i - 9 * size, y);
			}
			
		}
		
	}
	
	public void drawText7(Graphics g, int x,int y,String text)
	{
		for (int i=0;i<text.length();i++)
		{
			char ch= text.charAt(i);
			
			if (ch >= '0' && ch <= 'Z')
			{
				int size = ch - '0';
				g.setClip(x + 7 * i, y, 7, 7);
				drawCached("0toz3", g ,x+ 7 * i - 7 * size, y);
			}
			
		}
		
	}
	
	public void drawText5(Graphics g, int x,int y,String text)
	{
		for (int i=0;i<text.length();i++)
		{
			char ch= text.charAt(i);
			
			if (ch >= '0' && ch <= 'Z')
			{
				int size = ch - '0';
				g.setClip(x + 5 * i, y, 5, 7);
				drawCached("0tozz", g ,x+ 5 * i - 5 * size, y);
			}
			
		}
		
	}
	
	
	
	public void drawCenterText9(Graphics g, int x,int y,String text)
	{
		// Starts half the text's pixel width left of x so that the string is centred; with 4
		// characters, ax is x-18.
		int ax = x - (text.length() * 9) / 2;
		
		for (int i=0;i<text.length();i++)
		{
			char ch= text.charAt(i);
			
			if (ch >= '0' && ch <= 'Z')
			{
				int size = ch - '0';
				g.setClip(ax + 9 * i, y, 9, 9);
				drawCached("0toz", g ,ax + 9 * i - 9 * size, y);
			}
			
		}
		
	}
	
	public void drawStatusBar(Graphics g, int cur)
	{
		int eachProg = 176-145;
		
		g.setColor(0);
		// We need to know the size of the screen.
		int width = 176,height=191;
		g.setClip(0,0,width,height);
		
		int[] cl = new int[] { 0x80, 0x800000, 0x8000, 0x808000, 0x000000};
		
		// The band is cur/31, but an exact nonzero multiple stays in the lower band: cur 31 gives
		// band 0 (colour 0x80) and a 108-pixel bar, while cur 40 gives band 1 and a bar 40*108/31
		// = 139 pixels long.
		int ue = (cur / eachProg);
		if ((cur % eachProg) == 0 && cur != 0)
			ue--;
		drawGradientBar(g,35, 191-11, cur * 108 / eachProg,11, 0xFFFFFF, cl[ue % 5]);
	}

	// Draws horizontal lines fading from cl1 at the middle to cl2 at the top and bottom.
	public void drawGradientBar(Graphics g,int x,int y,int width,int height,int cl1,int cl2)
	{
		int sr,sg,sb;
		int er,eg,eb;
		
		sr = (cl1 & 0xFF0000) >> 16;
		sg = (cl1 & 0x00FF00) >> 8;
		sb = (cl1 & 0x0000FF);
		
		er = (cl2 & 0xFF0000) >> 16;
		eg = (cl2 & 0x00FF00) >> 8;
		eb = (cl2 & 0x0000FF);
		
		// Rows are drawn in pairs around cy. With height 11, height/2 is 5, so rows cy-4 to cy+4
		// are filled and the middle row is drawn twice.
		int cy = y + height/2;
		width--;
		for (int i=0;i<height/2;i++)
		{
			g.setColor(((sr + (er - sr) * i/(height/2)) << 16) 
					  +((sg + (eg - sg) * i/(height/2)) << 8) 
					  +(sb + (eb - sb) * i/(height/2)));
			g.drawLine(x, cy + i, x + width, cy + i);
			g.drawLine(x, cy - i, x + width, cy - i);
		}
	}

	public void fillArea(Graphics g, int x, int y, int width, int height)
	{
	}

	// Helps J2ME memory management.
	public void collectGarbage()
	{
		System.gc();		
	}

	public void fillArea(Graphics g, int x, int y, int width, int height, int color)
	{
	}
}
