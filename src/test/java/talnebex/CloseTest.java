/*
 * Checks that closing the main window saves the playlists marked in the tree, by running
 * TestSupport.main in its own JVM with a separate HOME and reading the saved files back from the
 * test volume, which holds a.mp3, b.mp3 and c.mp3 in Music.
 */
package talnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CloseTest
{
	private final File home = new File("target/close-home").getAbsoluteFile();

	@Before
	public void layOut() throws Exception
	{
		TestSupport.layOut(0, 0);
		for(String name : new String[]{"a.mp3", "b.mp3", "c.mp3"})
			TestSupport.file("Music/" + name, new byte[0]);
		home.mkdirs();
	}

	@After
	public void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
	}

	@Test
	public void closingSavesMarkedPlaylists() throws Exception
	{
		// d.mp3 is listed in fast.spl, with no slow.spl yet: it stays listed.
		TestSupport.file("Music/d.mp3", new byte[0]);
		TestSupport.writeList("fast.spl", "\\Music\\d.mp3");
		// With "mark", main marks rows 1 and 3 (a.mp3, c.mp3) fast and row 2 (b.mp3) slow, answers
		// one dialog "no", then closes; exit code 0 is expected.
		assertEquals(0, TestSupport.runOwnJvm(home, "mark", "no"));
		String header = "SPL PLAYLIST\r\nVERSION 1.00\r\n\r\n";
		String end = "\r\nEND PLAYLIST\r\n\r\n";
		assertEquals(header + "\\Music\\b.mp3\r\n" + end, TestSupport.read("Playlists/slow.spl"));
		assertEquals(header + "\\Music\\a.mp3\r\n\\Music\\c.mp3\r\n\\Music\\d.mp3\r\n" + end, TestSupport.read("Playlists/fast.spl"));
	}

	@Test
	public void closingWithNothingMarkedWritesNoPlaylists() throws Exception
	{
		assertEquals(0, TestSupport.runOwnJvm(home, "keep", "no"));
		assertArrayEquals(new String[0], new File(TestSupport.VOLUME, "Playlists").list());
	}
}
