/*
 * Checks how the program finds a player volume: with none, it shows one message, ends its start
 * thread and opens no window; with one created under /Volumes by the stub script, settings load
 * and the music folder lies on it.
 */
package talnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class NoPlayerTest
{
	@Test
	public void startWithoutPlayerOpensNoMainWindow() throws Exception
	{
		TestSupport.delete(TestSupport.VOLUME);
		Thread main = new Thread(TalneBex::new);
		main.start();
		assertEquals("Kein TicToc-Player gefunden.", TestSupport.answer("ok").getMessage());
		// The join is bounded, so a start that hangs fails the checks below instead of blocking.
		main.join(10000);
		assertFalse(main.isAlive());
		for(Frame frame : Frame.getFrames())
			assertFalse(frame.isShowing());
		assertFalse(AppSettings.getInstance().tryToLoadSettings());
	}

	@Test
	public void playerMountedUnderVolumesIsFound() throws Exception
	{
		TestSupport.delete(TestSupport.VOLUME);
		File volumes = new File("/Volumes");
		boolean existed = volumes.exists();
		File volume = new File(volumes, "TICTOC_TEST");
		try
		{
			assertEquals(0, new ProcessBuilder("sh", "stubs/tictoc-volume.sh", volume.getPath()).start().waitFor());
			assertTrue(AppSettings.getInstance().tryToLoadSettings());
			assertEquals(new File(volume, "Music"), AppSettings.getInstance().getMusicBaseDir());
		}
		finally
		{
			TestSupport.delete(volume);
			// /Volumes is removed again only when the test created it.
			if(!existed)
				volumes.delete();
		}
	}
}
