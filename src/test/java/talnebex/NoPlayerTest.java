package talnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;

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
		main.join(10000);
		assertFalse(main.isAlive());
		for(Frame frame : Frame.getFrames())
			assertFalse(frame.isShowing());
		assertFalse(AppSettings.getInstance().tryToLoadSettings());
	}
}
