/*
 * Checks the tree's popup menu on one window started once for the class: the Playlists submenu
 * marks the selected files fast, slow or unmarked, and Neues TextInfo speaks them into TTS and
 * lists them in TTSDB.dat. Both tests use the same tree and volume, so marks from one stay for the
 * other.
 */
package talnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PopupTest
{
	private static final File MUSIC = new File(TestSupport.VOLUME, "Music");
	/**
	 * Shared by both tests; the volume is removed only after the last one.
	 */
	private static JTree tree;

	@BeforeClass
	public static void start() throws Exception
	{
		TestSupport.layOut(0, 0);
		new File(MUSIC, "Birds").mkdir();
		for(String name : new String[]{"larks.ogg", "nightfall.mp3", "plain-tone.wav"})
			TestSupport.file("Music/" + name, new byte[0]);
		// Rows: 0 Music, 1 Birds, 2 larks.ogg, 3 nightfall.mp3, 4 plain-tone.wav.
		tree = TestSupport.find(TestSupport.start("no"), JTree.class, null);
	}

	@AfterClass
	public static void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
	}

	private int type(String name)
	{
		return PlayLists.getInstance().getTypeFor(new File(MUSIC, name));
	}

	@Test
	public void popupMarksSelectedFilesForPlaylists() throws Exception
	{
		// Down from larks.ogg to plain-tone.wav and back up to nightfall.mp3 deselects plain-tone.wav.
		TestSupport.drag(tree, 2, 3, 4, 3);
		int[] selected = tree.getSelectionRows();
		Arrays.sort(selected);
		assertArrayEquals(new int[]{2, 3}, selected);
		// Row 1 is the Birds folder, which stays unmarked though it is selected with the files.
		TestSupport.choose(tree, new int[]{2, 3, 1}, "Playlists", "Schnell");
		assertEquals(PlayLists.IS_FAST_TYPE, type("larks.ogg"));
		assertEquals(PlayLists.IS_FAST_TYPE, type("nightfall.mp3"));
		assertEquals(PlayLists.IS_NO_TYPE, type("plain-tone.wav"));
		assertEquals(PlayLists.IS_NO_TYPE, type("Birds"));

		TestSupport.choose(tree, new int[]{3, 4}, "Playlists", "Langsam");
		// Keine Auswahl on larks.ogg alone clears its fast mark, while nightfall.mp3 keeps the
		// slow mark it got a line above, which replaced its earlier fast one.
		TestSupport.choose(tree, new int[]{2}, "Playlists", "Keine Auswahl");
		assertEquals(PlayLists.IS_NO_TYPE, type("larks.ogg"));
		assertEquals(PlayLists.IS_SLOW_TYPE, type("nightfall.mp3"));
		assertEquals(PlayLists.IS_SLOW_TYPE, type("plain-tone.wav"));
	}

	@Test
	public void newTextInfoSpeaksSelectedFilesAndSavesTheList() throws Exception
	{
		TestSupport.choose(tree, new int[]{4, 2}, "Neues TextInfo", "Deutsch");
		assertTrue(new File(TestSupport.VOLUME, "TTS/larks.wav").length() > 0);
		assertTrue(new File(TestSupport.VOLUME, "TTS/plain-tone.wav").length() > 0);
		assertEquals(TestSupport.textToSpeachDb("\\Music\\larks.ogg", "\\Music\\plain-tone.wav"), TestSupport.read("System/TTSDB.dat"));
	}
}
