/*
 * Checks that audio files in Music that TTSDB.dat does not list yet are offered for speech at
 * start. Answering yes writes one RIFF clip per audio file into TTS and lists those files in
 * TTSDB.dat, and a later start leaves clips and list alone. The first start answers no; startAgain
 * then rebuilds the TextToSpeachSettings singleton on a thread of its own while the test answers
 * its prompt.
 */
package talnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class NewMusicTest
{
	/**
	 * The audio files that are spoken; notes.txt and README are laid out too but must get no clip.
	 */
	private static final String[] AUDIO = {"dusk.mp3", "larks.ogg", "nightfall.mp3", "plain-tone.wav"};

	@After
	public void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
	}

	/** Builds TextToSpeachSettings anew, as the next start of the program does, answering its prompt. */
	private void startAgain(String answer) throws Exception
	{
		// Clearing mInstance by reflection makes getInstance build the object anew, which is what
		// brings up the prompt.
		Field instance = TextToSpeachSettings.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Thread start = new Thread(TextToSpeachSettings::getInstance);
		start.start();
		TestSupport.answer(answer);
		start.join(60000);
	}

	@Test
	public void newMusicIsSpokenOnceWhenAnsweredYes() throws Exception
	{
		TestSupport.layOut(0, 0);
		TestSupport.file("Music/nightfall.mp3", TestSupport.mp3("Nightfall", "Owl Choir", ""));
		TestSupport.file("Music/dusk.mp3", TestSupport.mp3("Evening", "", "Dusk Album"));
		TestSupport.file("Music/larks.ogg", Files.readAllBytes(Paths.get(getClass().getResource("/larks.ogg").toURI())));
		TestSupport.file("Music/plain-tone.wav", new byte[0]);
		TestSupport.file("Music/notes.txt", new byte[0]);
		TestSupport.file("Music/README", new byte[0]);
		File textToSpeachDir = new File(TestSupport.VOLUME, "TTS");
		File textToSpeachDb = new File(TestSupport.VOLUME, "System/TTSDB.dat");

		TestSupport.start("no");
		assertEquals(0, textToSpeachDir.list().length);
		assertEquals(0, textToSpeachDb.length());

		// The spoken text is read from standard output, so output is captured here and restored
		// even when startAgain fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			startAgain("yes");
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Owl Choir Nightfall"));
		assertTrue(printed.toString().contains("Dusk Album Evening"));
		assertTrue(printed.toString().contains("Larks Band Morning Song"));
		for(String audio : AUDIO)
		{
			File clip = new File(textToSpeachDir, audio.substring(0, audio.lastIndexOf('.')) + ".wav");
			assertTrue(clip.getName(), new String(Files.readAllBytes(clip.toPath()), "ISO-8859-1").startsWith("RIFF"));
			// A fixed time stamp on each clip, and later on TTSDB.dat, shows whether the second
			// start rewrites any of them.
			clip.setLastModified(1000000000000L);
		}
		assertEquals(TestSupport.textToSpeachDb("\\Music\\dusk.mp3", "\\Music\\larks.ogg", "\\Music\\nightfall.mp3", "\\Music\\plain-tone.wav"),
				TestSupport.read("System/TTSDB.dat"));

		// The next start asks again, for notes.txt and README alone: the listed files are neither spoken nor saved again.
		textToSpeachDb.setLastModified(1000000000000L);
		startAgain("yes");
		assertFalse(new File(textToSpeachDir, "notes.wav").exists());
		for(File clip : textToSpeachDir.listFiles())
			assertEquals(clip.getName(), 1000000000000L, clip.lastModified());
		assertEquals(1000000000000L, textToSpeachDb.lastModified());
	}
}
