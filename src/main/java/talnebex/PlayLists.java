/*
 * Keeps a map from each file's absolute path to its playlist type. The map is loaded from slow.spl
 * and fast.spl in a Playlists folder beside the music base directory, and saveLists writes both
 * files back. A single instance is created lazily and loads in its constructor, so AppSettings
 * must have found the music directory first. setTypeFor sets a static changed flag, which isLoaded
 * reports.
 */
package talnebex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PlayLists {

	/**
	 * IS_NO_TYPE is never stored in the map; a missing key means a file has no type.
	 */
	public static final int IS_NO_TYPE = 0;
	public static final int IS_SLOW_TYPE = 1;
	public static final int IS_FAST_TYPE = 2;

	private static PlayLists mInstance = null;
	private HashMap<String, Integer> mTypeList;
	/**
	 * isLoaded returns true only after an instance exists and setTypeFor has been called at least
	 * once.
	 */
	private static boolean mWasChanged = false;

	public static boolean isLoaded() {
		if (mInstance != null && mWasChanged)
			return true;
		return false;
	}

	private PlayLists() {
		mInstance = this;
		mTypeList = new HashMap<String, Integer>();

		loadPlayLists();
	}

	private void loadPlayLists() {
		// Failures are swallowed. A list that does not exist yet is skipped, so fast.spl still
		// loads without slow.spl. If reading slow.spl fails, fast.spl is not read either.
		try {
			File playLists = new File(AppSettings.getInstance()
					.getMusicBaseDir().getParent(), "Playlists");
			load(new File(playLists, "slow.spl"), IS_SLOW_TYPE);
			load(new File(playLists, "fast.spl"), IS_FAST_TYPE);
		} catch (Exception e) {
		}
	}

	/**
	 * Skips three header lines, the two header lines and the blank line that saveLists writes.
	 * Each later line is a path relative to the volume root, which is the parent of the Playlists
	 * folder. Lines that do not name an existing file are dropped, so the blank line and "END
	 * PLAYLIST" add nothing.
	 */
	private void load(File toLoad, int type) throws Exception {
		if (!toLoad.isFile())
			return;
		String line = null;
		BufferedReader load = new BufferedReader(new InputStreamReader(
				new FileInputStream(toLoad), "UTF-16"));

		load.readLine();
		load.readLine();
		load.readLine();
		while ((line = load.readLine()) != null) {
			// Example: the line "\Music\a.mp3" becomes the path <root>/Music/a.mp3.
			File test = new File(toLoad.getParentFile().getParentFile(), line
					.replace("\\", "/"));
			if (test.isFile()) {
				mTypeList.put(test.getAbsolutePath(), type);
			}
		}
		load.close();

	}

	public static PlayLists getInstance() {
		if (mInstance == null)
			new PlayLists();

		return mInstance;
	}

	public int getTypeFor(File file) {
		Integer type = mTypeList.get(file.getAbsolutePath());
		if (type == null)
			return IS_NO_TYPE;
		return type;
	}

	/**
	 * The old entry is removed first and a new one is stored only for a non-zero type, so
	 * IS_NO_TYPE clears the file's mark.
	 */
	public void setTypeFor(File file, int type) {
		mWasChanged = true;
		mTypeList.remove(file.getAbsolutePath());
		if (type != IS_NO_TYPE) {
			mTypeList.put(file.getAbsolutePath(), type);
		}
	}

	public void saveLists() {
		if (mTypeList != null) {
			try {

				File playLists = new File(AppSettings.getInstance()
						.getMusicBaseDir().getParent(), "Playlists");
				File slow = new File(playLists, "slow.spl");
				File fast = new File(playLists, "fast.spl");

				// "UnicodeLittle" writes UTF-16 little-endian with a byte order mark, which the
				// UTF-16 decoder in load detects.
				FileOutputStream slowOut = new FileOutputStream(slow);
				slowOut.getChannel().truncate(0);
				BufferedWriter slowList = new BufferedWriter(
						new OutputStreamWriter(slowOut, "UnicodeLittle"));

				FileOutputStream fastOut = new FileOutputStream(fast);
				fastOut.getChannel().truncate(0);
				BufferedWriter fastList = new BufferedWriter(
						new OutputStreamWriter(fastOut, "UnicodeLittle"));

				slowList.write("SPL PLAYLIST\r\n");
				slowList.write("VERSION 1.00\r\n\r\n");
				fastList.write("SPL PLAYLIST\r\n");
				fastList.write("VERSION 1.00\r\n\r\n");

				ArrayList<File> slowArray = new ArrayList<File>();
				ArrayList<File> fastArray = new ArrayList<File>();
				// Each file lands in one of the two lists according to its type; entries with any
				// other type value are left out.
				for (String key : mTypeList.keySet()) {
					Integer type = mTypeList.get(key);
					if (type == IS_SLOW_TYPE) {
						slowArray.add(new File(key));
					} else if (type == IS_FAST_TYPE) {
						fastArray.add(new File(key));
					}
				}
				Collections.sort(slowArray);
				Collections.sort(fastArray);

				String value;
				for (File file : slowArray) {
					// The path is cut from the character before the first "Music", which is the
					// leading separator, and slashes become backslashes: /media/TICTOC/Music/a.mp3
					// becomes \Music\a.mp3.
					value = file.getAbsolutePath().substring(
							file.getAbsolutePath().indexOf("Music") - 1);
					value = value.replace("/", "\\");
					slowList.write(value);
					slowList.write("\r\n");
				}

				for (File file : fastArray) {
					value = file.getAbsolutePath().substring(
							file.getAbsolutePath().indexOf("Music") - 1);
					value = value.replace("/", "\\");
					fastList.write(value);
					fastList.write("\r\n");
				}

				// The footer closes each list; on reading, its lines match no file and are
				// skipped.
				slowList.write("\r\nEND PLAYLIST\r\n\r\n");
				fastList.write("\r\nEND PLAYLIST\r\n\r\n");

				slowList.close();
				fastList.close();
			} catch (Exception e) {
			}
		}
	}
}
