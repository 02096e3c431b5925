/*
 * Finds a player volume whose name starts with "TICTOC" and builds the settings file, music, TTS
 * and TTS database paths from its root. It reads two single-byte settings from fixed offsets in
 * that settings file. One lazily created instance holds the paths and bytes. The path getters
 * return null until tryToLoadSettings has found a volume. Each setter updates its cached byte and
 * writes it back in place at the offset the loader reads, 4 or 15.
 */
package talnebex;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;

import javax.swing.filechooser.FileSystemView;

public class AppSettings {

	/**
	 * The constructor stores itself here, so getInstance only has to call new.
	 */
	private static AppSettings mInstance;
	private byte mDNSeType;
	private byte mAudioGuideLang;
	private File mSettingsFile;
	private File mTextToSpeachDat;
	private File mTextToSpeachDir;
	private File mMusicBaseDir;
	private File mEspeakPathDat;

	private AppSettings() {
		mInstance = this;
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AppSettings getInstance() {
		if(mInstance == null)
			new AppSettings();
		return mInstance;
	}

	public boolean tryToLoadSettings() {
		String osName = System.getProperty("os.name");
		// Every drive root is scanned, and the first one whose display name starts with "TICTOC"
		// and that holds System/AppSetting.dat wins; break stops the scan there.
		if(osName.startsWith("Windows")) {
			File[] roots = File.listRoots();
			FileSystemView fsv = FileSystemView.getFileSystemView();
		    for ( File root : roots )
		    {
		    	File test = new File(root+"/System/AppSetting.dat");
		      if ( fsv.getSystemDisplayName(root).startsWith("TICTOC") && test.isFile())
		      {
		    	  mMusicBaseDir = new File(root, "Music");
		    	  mTextToSpeachDat = new File(test.getParent(), "TTSDB.dat");
		    	  mTextToSpeachDir = new File(root, "TTS");
		    	  // The eSpeak path file sits under the user's APPDATA folder, not on the volume,
		    	  // and only this branch sets it.
		    	  mEspeakPathDat = new File(System.getenv("APPDATA"),"TalneBex-eSpeak.dat");
		    	  mSettingsFile = test;
		    	  loadSettings();
		    	  break;
		      }
		    }
		}
		else if(osName.startsWith("Linux") || osName.startsWith("Mac OS")) {
			// The mount points are tried in order: /media, then /mnt, then /Volumes. A directory
			// counts only when exactly one entry matches, so two TICTOC volumes under /media fall
			// through to /mnt. Names containing "mini" in any letter case never match.
			File[] list = new File("/media").listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.startsWith("TICTOC") && !name.toLowerCase().contains("mini")) return true;
					return false;
				}
			});
			if(list == null || list.length != 1) {
				list = new File("/mnt").listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if(name.startsWith("TICTOC") && !name.toLowerCase().contains("mini")) return true;
						return false;
					}
				});
			}
			if(list == null || list.length != 1) {
				list = new File("/Volumes").listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if(name.startsWith("TICTOC") && !name.toLowerCase().contains("mini")) return true;
						return false;
					}
				});
			}
			// If no location gives exactly one match, the path fields keep their earlier values,
			// which are null on the first call.
			if(list != null && list.length == 1) {
				mSettingsFile = new File(list[0], "System/AppSetting.dat");
				mTextToSpeachDat = new File(list[0], "System/TTSDB.dat");
				mMusicBaseDir = new File(list[0], "Music");
				mTextToSpeachDir = new File(list[0], "TTS");
			}
			
			loadSettings();
		}

		// The result says only whether a settings file was found and still exists; a failed read
		// inside loadSettings does not change it.
		if(mSettingsFile == null || !mSettingsFile.isFile()) return false;
		return true;
	}

	/**
	 * The bytes between offsets 4 and 15 are skipped. Errors are printed and swallowed. A file
	 * that ends between the two offsets updates the first byte but leaves the second at its
	 * earlier value.
	 */
	private void loadSettings() {
		try (RandomAccessFile read = new RandomAccessFile(mSettingsFile, "r")) {
			read.seek(4);
			mDNSeType = read.readByte();
			
			read.seek(15);
			mAudioGuideLang = read.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cached value always changes. The file is written only when it exists, and "rw" mode
	 * overwrites this one byte while leaving the rest of the file intact.
	 */
	public void setDNSeType(byte mDNSeType) {
		this.mDNSeType = mDNSeType;

		if(mSettingsFile != null && mSettingsFile.isFile()) {
			try (RandomAccessFile write = new RandomAccessFile(mSettingsFile, "rw")) {
				write.seek(4);
				write.writeByte(this.mDNSeType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Works like setDNSeType, but at offset 15, the offset loadSettings reads the language byte
	 * from.
	 */
	public void setAudioGuideLang(byte mAudioGuideLang) {
		this.mAudioGuideLang = mAudioGuideLang;

		if(mSettingsFile != null && mSettingsFile.isFile()) {
			try (RandomAccessFile write = new RandomAccessFile(mSettingsFile, "rw")) {
				write.seek(15);
				write.writeByte(this.mAudioGuideLang);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public byte getDNSeType() {
		return mDNSeType;
	}
	
	public byte getAudioGuideLang() {
		return mAudioGuideLang;
	}


	public File getMusicBaseDir() {
		return mMusicBaseDir;
	}

	public File getTextToSpeachDat() {
		return mTextToSpeachDat;
	}

	public File getTextToSpeachDir() {
		return mTextToSpeachDir;
	}

	public File getEspeakPathDat() {
		return mEspeakPathDat;
	}
}
