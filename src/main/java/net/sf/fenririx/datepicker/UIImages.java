package net.sf.fenririx.datepicker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.fenririx.datepicker.util.DisplayHelper;

import org.eclipse.swt.graphics.Image;

/**
 * A collection of icons used by the system.
 * 
 */
public final class UIImages
{
	private static final Map cache;
	private static final String IMAGES_PATH = "net/sf/fenririx/datepicker/images/";

	static
	{
		cache = new HashMap();

		// Clean up images created by us on display dispose
		DisplayHelper.getDisplay().disposeExec(new Runnable() {
			public void run()
			{
				if (!cache.isEmpty())
				{
					Iterator iter = cache.values().iterator();
					while (iter.hasNext())
					{
						Image img = (Image)iter.next();
						if (!img.isDisposed())
							img.dispose();
					}
					return;
				}
			}
		});
	}

	/**
	 * Returns the image corresponding to the given filename. If necessary the image gets created.
	 * 
	 * @param filename The filename of the image to lookup. The filename may denote any image type
	 *            supported by the graphics system at runtime.
	 * @return The specified image.
	 */
	public static Image getImage(String filename)
	{
		Image img = (Image)cache.get(filename);
		if (img == null)
		{
			// Names are resolved relative to the images package on the classpath.
			img = loadImage(IMAGES_PATH + filename);
			// A failed load throws before this point, so no broken entry is cached.
			cache.put(filename, img);
		}
		return img;
	}

	private static Image loadImage(String filename)
	{
		ClassLoader loader = UIImages.class.getClassLoader();

		// A missing resource gives a null stream, and the Image constructor then fails.
		InputStream is = loader.getResourceAsStream(filename);
		try
		{
			return new Image(DisplayHelper.getDisplay(), is);
		}
		finally
		{
			// The image holds no reference to the stream once it is built or has failed.
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				// Nothing is left to release.
			}
		}
	}

	private UIImages()
	{
	}
}
