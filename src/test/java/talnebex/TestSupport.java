package talnebex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Lays out a TICTOC volume for a test, starts the program and answers its dialogs. */
public class TestSupport
{
	static final File VOLUME = new File("/media/TICTOC_TEST");

	static void layOut(int dnse, int language) throws Exception
	{
		delete(VOLUME);
		Process p = new ProcessBuilder("sh", "stubs/tictoc-volume.sh", VOLUME.getPath()).start();
		if(p.waitFor() != 0)
			throw new IllegalStateException("stubs/tictoc-volume.sh failed");
		RandomAccessFile settings = new RandomAccessFile(new File(VOLUME, "System/AppSetting.dat"), "rw");
		settings.seek(4);
		settings.write(dnse);
		settings.seek(15);
		settings.write(language);
		settings.close();
	}

	static void file(String path, byte[] content) throws Exception
	{
		File file = new File(VOLUME, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** An .mp3 holding only an ID3v1 tag; the padding keeps the tag reader's seeks in the file. */
	static byte[] mp3(String title, String artist, String album)
	{
		byte[] data = new byte[1024 + 128];
		put(data, 1024, "TAG");
		put(data, 1027, title);
		put(data, 1057, artist);
		put(data, 1087, album);
		data[data.length - 1] = (byte)255;
		return data;
	}

	private static void put(byte[] data, int offset, String text)
	{
		System.arraycopy(text.getBytes(), 0, data, offset, text.length());
	}

	static void delete(File file)
	{
		File[] children = file.listFiles();
		if(children != null)
			for(File child : children)
				delete(child);
		file.delete();
	}

	/** A playlist as PlayLists.saveLists writes it. */
	static void writeList(String name, String... entries) throws Exception
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(VOLUME, "Playlists/" + name)), "UnicodeLittle");
		out.write("SPL PLAYLIST\r\nVERSION 1.00\r\n\r\n");
		for(String entry : entries)
			out.write(entry + "\r\n");
		out.write("\r\nEND PLAYLIST\r\n\r\n");
		out.close();
	}

	/** A file's text, after checking that it is UTF-16LE with a byte order mark. */
	static String read(String path) throws Exception
	{
		byte[] data = Files.readAllBytes(new File(VOLUME, path).toPath());
		if(data.length < 2 || data[0] != (byte)0xff || data[1] != (byte)0xfe)
			throw new AssertionError(path + " is not UTF-16LE with a byte order mark");
		return new String(data, "UTF-16");
	}

	/** TTSDB.dat's text as TextToSpeachSettings.save writes it for these entries. */
	static String textToSpeachDb(String... entries)
	{
		StringBuilder text = new StringBuilder("\u01ff\u0100\u0000").append((char)entries.length).append("\u0000\r\n");
		for(String entry : entries)
			text.append(entry).append("\r\n\u0001");
		return text.append('\u01ff').toString();
	}

	static <T> T waitFor(Callable<T> condition) throws Exception
	{
		for(long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			T result = condition.call();
			if(result != null && !Boolean.FALSE.equals(result))
				return result;
		}
		throw new AssertionError("timed out");
	}

	/** Waits for a dialog of the program and presses its button: "yes", "no" or "ok". */
	static JOptionPane answer(String button) throws Exception
	{
		JOptionPane pane = waitFor(() -> {
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing())
					return find(window, JOptionPane.class, null);
			return null;
		});
		AbstractButton pressed = find(pane, AbstractButton.class, UIManager.getString("OptionPane." + button + "ButtonText"));
		SwingUtilities.invokeAndWait(pressed::doClick);
		waitFor(() -> !pane.isShowing());
		return pane;
	}

	/** Starts the program as main does and answers the dialogs that it opens first. */
	static JFrame start(String... answers) throws Exception
	{
		new Thread(TalneBex::new).start();
		for(String answer : answers)
			answer(answer);
		return waitFor(() -> {
			for(Frame frame : Frame.getFrames())
				if(frame.isShowing() && "TalneBex".equals(frame.getTitle()))
					return (JFrame)frame;
			return null;
		});
	}

	/** Finds a component by type and, where text is given, a button by its text; menus are searched too. */
	static <T> T find(Component component, Class<T> type, String text)
	{
		if(type.isInstance(component) && (text == null || component instanceof AbstractButton && text.equals(((AbstractButton)component).getText())))
			return type.cast(component);
		Component[] children = component instanceof JMenu ? ((JMenu)component).getMenuComponents()
				: component instanceof Container ? ((Container)component).getComponents() : new Component[0];
		for(Component child : children)
		{
			T found = find(child, type, text);
			if(found != null)
				return found;
		}
		return null;
	}

	/** Drags with the left button over the given rows of the tree, one after another. */
	static void drag(JTree tree, int... rows) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for(int row : rows)
			{
				Rectangle bounds = tree.getRowBounds(row);
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						bounds.x + 2, bounds.y + 2, 0, false, MouseEvent.NOBUTTON));
			}
		});
	}

	/** Opens the tree's popup menu on the first of the selected rows and clicks menu, then item. */
	static void choose(JTree tree, int[] selectedRows, String menu, String item) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			tree.setSelectionRows(selectedRows);
			Rectangle bounds = tree.getRowBounds(selectedRows[0]);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
			JPopupMenu popup = null;
			for(Window window : Window.getWindows())
				if(popup == null && window.isShowing())
					popup = find(window, JPopupMenu.class, null);
			find(find(popup, JMenu.class, menu), JMenuItem.class, item).doClick();
			popup.setVisible(false);
		});
	}

	/**
	 * Started in a JVM of its own: starts the program, answers its dialogs with the arguments after
	 * the first, marks a.mp3 and c.mp3 "Schnell" and b.mp3 "Langsam" when the first is "mark", then
	 * closes the main window.
	 */
	public static void main(String[] args) throws Exception
	{
		JFrame frame = start(Arrays.copyOfRange(args, 1, args.length));
		if(args[0].equals("mark"))
		{
			JTree tree = find(frame, JTree.class, null);
			choose(tree, new int[]{1, 3}, "Playlists", "Schnell");
			choose(tree, new int[]{2}, "Playlists", "Langsam");
		}
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}

	/** Runs main above in a JVM of its own, with the given HOME, and returns its exit code. */
	static int runOwnJvm(File home, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), TestSupport.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		builder.environment().put("HOME", home.getPath());
		Process p = builder.start();
		if(!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			throw new AssertionError("the program did not close");
		}
		return p.exitValue();
	}
}
