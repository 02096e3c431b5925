/*
 * Checks the window that a start with a player opens and the settings file that its combo boxes
 * write. The class starts the program once with setting bytes 2 and 3 laid out, and the tests run
 * in name order because b_ changes the selections that a_ reads.
 */
package talnebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	private static final File SETTINGS = new File(TestSupport.VOLUME, "System/AppSetting.dat");
	private static JFrame frame;

	@BeforeClass
	public static void start() throws Exception
	{
		TestSupport.layOut(2, 3);
		// A fixed time stamp, checked in b_, shows whether building the window wrote the file.
		SETTINGS.setLastModified(1000000000000L);
		frame = TestSupport.start();
	}

	@AfterClass
	public static void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
	}

	@Test
	public void a_startWithPlayerShowsTabsAndSettings()
	{
		JTabbedPane tabs = TestSupport.find(frame, JTabbedPane.class, null);
		assertEquals("Dateiverwaltung", tabs.getTitleAt(0));
		assertEquals("Einstellungen", tabs.getTitleAt(1));
		JComboBox dnse = TestSupport.find(tabs.getComponentAt(1), JComboBox.class, null);
		assertEquals("Studio", dnse.getSelectedItem());
		// The language box is the fourth component of the panel that holds the dnse box.
		assertEquals("Deutsch", ((JComboBox)dnse.getParent().getComponent(3)).getSelectedItem());
	}

	@Test
	public void b_choosingSettingsWritesBytesFourAndFifteen() throws Exception
	{
		assertEquals("nothing written while the window is built", 1000000000000L, SETTINGS.lastModified());
		JComboBox dnse = TestSupport.find(frame, JComboBox.class, null);
		JComboBox language = (JComboBox)dnse.getParent().getComponent(3);
		SwingUtilities.invokeAndWait(() -> {
			dnse.setSelectedItem("Konzertsaal");
			language.setSelectedItem("Spanisch");
		});
		byte[] data = Files.readAllBytes(SETTINGS.toPath());
		assertArrayEquals(new byte[]{6, 7}, new byte[]{data[4], data[15]});
	}
}
