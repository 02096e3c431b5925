/*
 * Keeps the list of music files that already have a spoken title clip and creates missing clips
 * with the eSpeak program. On first use the singleton reads the optional eSpeak path and the saved
 * list, then walks the music directory. Any file whose normalised path is not in the list counts
 * as new. After the user confirms and picks a language, each new file gets a .wav clip built from
 * its tags or its file name. Each successful clip adds the path to the list, which is then written
 * back to the list file.
 */
package talnebex;

import adamb.vorbis.CommentField;
import adamb.vorbis.VorbisCommentHeader;
import adamb.vorbis.VorbisIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.farng.mp3.AbstractMP3Tag;
import org.farng.mp3.MP3File;

public class TextToSpeachSettings
{
	private static TextToSpeachSettings mInstance;
	/**
	 * Absolute paths with / turned into \, the same form that the new-file lookup, the removal in
	 * createTextToSpeach and save all use.
	 */
	private ArrayList<String> mTextToSpeachFiles;
	/**
	 * Executable taken from the first line of the eSpeak path file, or null to run plain espeak
	 * from the search path.
	 */
	private String mESpeakPath;
	
	private TextToSpeachSettings()
	{
		// Assigned before loading, so getInstance returns this object from here on instead of
		// building a second one.
		mInstance = this;
		mTextToSpeachFiles = new ArrayList<String>();
		if(AppSettings.getInstance().getEspeakPathDat() != null && AppSettings.getInstance().getEspeakPathDat().isFile())
		{
			try
			{
				RandomAccessFile read = new RandomAccessFile(AppSettings.getInstance().getEspeakPathDat(), "r");
				mESpeakPath = read.readLine();
				read.close();
			}
			catch (Exception e)
			{
			}
		}
		else
			mESpeakPath = null;
		loadSettings();
	}
	
	public static TextToSpeachSettings getInstance()
	{
		if(mInstance == null)
			new TextToSpeachSettings();
		return mInstance;
	}
	
	private void loadSettings()
	{
		File dat = AppSettings.getInstance().getTextToSpeachDat();
		try(InputStreamReader in = new InputStreamReader(new FileInputStream(dat), "UTF-16"))
		{
			BufferedReader read = new BufferedReader(in);
			String line = null;
			int index;
			while((line = read.readLine()) != null)
			{
				// Each line keeps its text from the first backslash and is prefixed with the
				// parent of the list file's directory. For a list file /m/d/list and a line whose
				// text from the first backslash is \Music\a.mp3, the entry becomes \m\Music\a.mp3.
				// Lines without a backslash are skipped.
				index = line.indexOf("\\");
				if(index != -1)
					mTextToSpeachFiles.add((dat.getParentFile().getParent() + line.substring(index)).replace("\\\\", "\\").replace("/", "\\"));
			}
			// The new-file scan runs only after a successful read; if the list file cannot be
			// opened, the exception skips it.
			checkForNewFiles();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void checkForNewFiles()
	{
		ArrayList<File> newMusicFiles = new ArrayList<File>();
		checkForNewFiles(AppSettings.getInstance().getMusicBaseDir(), newMusicFiles);
		// Nothing is created unless the user answers yes, and the list is saved only if at least
		// one clip was made.
		if(newMusicFiles.size() > 0)
		{
			JComboBox langSel = new JComboBox(new String[]{"Englisch", "Deutsch"});
			boolean save = false;
			if(JOptionPane.showConfirmDialog(null, new Object[]{"Neue Musik gefunden.", "In welcher Sprache sollen die Textinfos angelegt werden?", langSel}) == JOptionPane.YES_OPTION)
			{
				for(File file : newMusicFiles)
				{
					// Index 0 selects the eSpeak voice english; any other index selects german.
					if(createTextToSpeach(langSel.getSelectedIndex() == 0 ? "english" : "german", file))
					{
						save = true;
					}
				}
			}
				
			if(save)
				save();
		}
	}
	
	public boolean createTextToSpeach(String lang, File file)
	{
		// Name of the spoken clip: the music file's base name plus ".wav" in the text-to-speech
		// directory. A name with no dot is kept whole.
		File target = new File(AppSettings.getInstance().getTextToSpeachDir(), file.getName().replaceFirst("\\.[^.]*$", "") + ".wav");
		boolean created = false;
		// Lower-cased copy used for the extension checks and for the fallback spoken text.
		String fileName = file.getName().toLowerCase();
		
		if(fileName.endsWith(".mp3"))
		{
			try
			{
				MP3File mp3 = new MP3File(file);
				// ID3v1 is preferred when present. The spoken text is artist and title, else album
				// and title, else the title alone; nothing is spoken from the tags when the title
				// is blank.
				AbstractMP3Tag tag = mp3.hasID3v1Tag() ? mp3.getID3v1Tag() : mp3.getID3v2Tag();
				if(tag.getSongTitle().trim().length() > 0)
				{
					if(tag.getLeadArtist().trim().length() > 0)
					{
						System.out.println(tag.getLeadArtist() + " " + tag.getSongTitle());
						created = runTextToSpeach(target, tag.getLeadArtist() + " " + tag.getSongTitle(), lang);
					}
					else if(tag.getAlbumTitle().trim().length() > 0)
					{
						System.out.println(tag.getAlbumTitle() + " " + tag.getSongTitle());
						created = runTextToSpeach(target, tag.getAlbumTitle() + " " + tag.getSongTitle(), lang);
					}
					else
					{
						System.out.println(tag.getSongTitle());
						created = runTextToSpeach(target, tag.getSongTitle(), lang);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(fileName.endsWith(".ogg"))
		{
			try
			{
				VorbisCommentHeader comments = VorbisIO.readComments(file);
				String text = "";
				// TITLE values are appended and ARTIST values prefixed, so TITLE=Song and
				// ARTIST=Band give "Band Song" in either field order.
				for(CommentField field : comments.fields)
				{
					if(field.name.toUpperCase().equals("TITLE"))
						text += field.value;
					else if(field.name.toUpperCase().equals("ARTIST"))
						text = field.value + " " + text;
				}
				System.out.println(text);
				if(text.trim().length() > 0)
					created = runTextToSpeach(target, text, lang);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
		
		// Falls back to the lower-cased file name without its extension when the tags gave nothing
		// or eSpeak failed; for example, My Song.MP3 is spoken as "my song".
		if(created == false && (fileName.endsWith(".mp3") || fileName.endsWith(".ogg") || fileName.endsWith(".wav") || fileName.endsWith(".wma") || fileName.endsWith(".flac")))
		{
			created = runTextToSpeach(target, fileName.substring(0, fileName.lastIndexOf(".")), lang);
		}
		
		if(created)
		{
			// Removing before adding keeps a single entry when a clip is recreated.
			mTextToSpeachFiles.remove(file.getAbsolutePath().replace("/", "\\"));
			mTextToSpeachFiles.add(file.getAbsolutePath().replace("/", "\\"));
		}
		
		return created;
	}
	
	private boolean runTextToSpeach(File target, String text, String lang)
	{
		Process p;
		ArrayList<String> cmdLine = new ArrayList<String>();
		// Voice lang, speed 140, pitch 40 and word gap 10, with output written to the target .wav
		// file; the text goes last as a single argument.
		if(mESpeakPath != null)
			cmdLine.add(mESpeakPath);
		else
			cmdLine.add("espeak");
		cmdLine.add("-v");
		cmdLine.add(lang);
		cmdLine.add("-s");
		cmdLine.add("140");
		cmdLine.add("-p");
		cmdLine.add("40");
		cmdLine.add("-g");
		cmdLine.add("10");
		cmdLine.add("-w");
		cmdLine.add(target.getAbsolutePath());
		cmdLine.add(text);
		try
		{
			p = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));
			p.waitFor();
			// Only exit status 0 counts as a created clip.
			if(p.exitValue() == 0)
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			String osName = System.getProperty("os.name");
			if(osName.startsWith("Linux"))
				JOptionPane.showMessageDialog(null, "Für diese Funktion benötigen Sie das Programm eSpeak.\n\nUnter Ubuntu einfach mit 'sudo apt-get install espeak' installieren.");
			else if(osName.startsWith("Windows"))
			{
				if(JOptionPane.showConfirmDialog(null, "Für diese Funktion benötigen Sie das Programm eSpeak.\n\nMöchten Sie die espeak.exe jetzt auswählen?") == JOptionPane.YES_OPTION)
				{
					JFileChooser chooser = new JFileChooser(new File(System.getenv("ProgramFiles")));
					chooser.showOpenDialog(null);
					if(chooser.getSelectedFile() != null && chooser.getSelectedFile().getName().equals("espeak.exe"))
					{
						mESpeakPath = chooser.getSelectedFile().getAbsolutePath();
						try
						{
							RandomAccessFile write = new RandomAccessFile(AppSettings.getInstance().getEspeakPathDat(), "rw");
							write.writeBytes(chooser.getSelectedFile().getAbsolutePath() + "\r\n");
							write.close();
						}
						catch(Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}
			else if(osName.startsWith("Mac OS"))
				JOptionPane.showMessageDialog(null, "Für diese Funktion benötigen Sie das Programm eSpeak.");
		}
		return false;
	}
	
	private void checkForNewFiles(File file, ArrayList<File> newMusicFiles)
	{
		// Recurses into subdirectories; only plain files whose normalised path is missing from the
		// list are collected.
		for(File music : file.listFiles())
		{
			if(music.isDirectory())
				checkForNewFiles(music, newMusicFiles);
			else if(!mTextToSpeachFiles.contains(music.getAbsolutePath().replace("/", "\\")))
				newMusicFiles.add(music);
		}
	}
	
	public void save()
	{
		try
		{
			FileOutputStream out = new FileOutputStream(AppSettings.getInstance().getTextToSpeachDat());
			// Truncating clears the old content before the list is rewritten.
			out.getChannel().truncate(0);
			// UnicodeLittle writes UTF-16 little-endian with a byte-order mark, which the UTF-16
			// reader in loadSettings accepts.
			BufferedWriter textToSpeachList = new BufferedWriter(new OutputStreamWriter(out, "UnicodeLittle"));
			Collections.sort(mTextToSpeachFiles);
			// Fixed header characters, with the entry count written as a single UTF-16 unit,
			// followed by CR LF.
			textToSpeachList.write(0x01ff);
			textToSpeachList.write(0x0100);
			textToSpeachList.write(0);
			textToSpeachList.write(mTextToSpeachFiles.size());
			textToSpeachList.write(0x0000);
			textToSpeachList.write(0x000d);
			textToSpeachList.write(0x000a);
			for(String file : mTextToSpeachFiles)
			{
				// Each entry is written from the character before "Music", dropping the leading
				// directories that loadSettings adds back on reading.
				String value = file.substring(file.indexOf("Music") - 1);
				textToSpeachList.write(value);
				writeSeparator(textToSpeachList);
			}
			textToSpeachList.write(0x01ff);
			textToSpeachList.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends an entry with CR, LF and a character of value 1. When reading, loadSettings drops
	 * everything before the next backslash, so the trailing value never reaches a parsed path.
	 */
	private void writeSeparator(BufferedWriter write) throws Exception
	{
		write.write(0x000d);
		write.write(0x000a);
		write.write(0x0001);
	}
}
