/*
 * Builds and shows the main window once the shared settings load: a file-management tab and a
 * settings tab whose two combo boxes write their selected index straight back into AppSettings.
 * Before the window is built, it sets the system look and feel and names the X11 window class. On
 * Linux it adds TalneBex to the gconf list /apps/maximus/exclude_class, and it creates the
 * text-to-speech settings singleton. Closing the window saves the play lists if they are loaded,
 * then ends the process.
 */
package talnebex;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class TalneBex
{
	public TalneBex()
	{
		// If the settings cannot be loaded, the user is told and the constructor returns before
		// any window is built.
		if(AppSettings.getInstance().tryToLoadSettings() == false)
		{
			JOptionPane.showMessageDialog(null, "Kein TicToc-Player gefunden.");
			return;
		} 
		
		try
		{
			// A failure leaves the default look and feel in place; the error is only printed.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			Toolkit xToolkit = Toolkit.getDefaultToolkit();
			// Sets the X11 toolkit's private WM class name, so window rules can match
			// "TalneBex". Other toolkits lack the field, and the exception is ignored.
			Field awtAppClassNameField = xToolkit.getClass().getDeclaredField("awtAppClassName");
			awtAppClassNameField.setAccessible(true);
			awtAppClassNameField.set(xToolkit, "TalneBex");
		}
		catch (Exception e)
		{
		}
		
		// Für Maximus
		handleMaximusConfig();
		 
		// Called for its side effect. Building the singleton reads the saved clip list and may ask
		// about new music before the main window appears.
		TextToSpeachSettings.getInstance();
		
		final JFrame mainFrame = new JFrame("TalneBex");
		Container p = mainFrame.getContentPane();
		
		// The process is ended by hand in this listener so the play lists can be written first,
		// but only when PlayLists reports them loaded.
		mainFrame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e)
			{
				if(PlayLists.isLoaded())
					PlayLists.getInstance().saveLists();
				System.exit(0);
			}
		});
		
		p.setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Dateiverwaltung", new MusicSetings());
		PanelBuilder settings = new PanelBuilder(new FormLayout("default,5dlu,default", "default,3dlu,default"));
		settings.setDefaultDialogBorder();
		// Item order matters: the selected index is what is stored as the DNSe type, so inserting
		// or reordering items changes the meaning of saved values.
		final JComboBox dnse = new JComboBox(new String[]{"Auto", "Normal", "Studio", "Rock", "R&B", "Dance", "Konzertsaal"});
		dnse.setSelectedIndex(AppSettings.getInstance().getDNSeType());
		dnse.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e)
			{
				// Only the newly selected item is stored, and only once the frame is visible, so
				// selection changes made during setup are not written back.
				if(e.getStateChange() == ItemEvent.SELECTED && mainFrame.isVisible())
					AppSettings.getInstance().setDNSeType((byte)dnse.getSelectedIndex());
			}
		});
		settings.addLabel("DNSe:", CC.xy(1, 1));
		settings.add(dnse, CC.xy(3, 1));
		// As with DNSe, the index into this array is stored as the audio guide language, so the
		// order must stay fixed.
		final JComboBox language = new JComboBox(new String[]{"Englisch", "Japanisch", "Französisch", "Deutsch", "Italienisch", "Koreanisch", "Russisch", "Spanisch"});
		language.setSelectedIndex(AppSettings.getInstance().getAudioGuideLang());
		language.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED && mainFrame.isVisible())
					AppSettings.getInstance().setAudioGuideLang((byte)language.getSelectedIndex());
			}
		});
		settings.addLabel("Sprache für Sprachführung:", CC.xy(1, 3));
		settings.add(language, CC.xy(3, 3));
		tabbedPane.addTab("Einstellungen", settings.getPanel());
		p.add(tabbedPane, BorderLayout.CENTER);
		
		mainFrame.setSize(600, 400);
		mainFrame.setLocationByPlatform(true);
		mainFrame.setVisible(true);
	}

	public static void main(String[] args)
	{
		new TalneBex();
	}
	
	private void handleMaximusConfig()
	{
		// Only Linux runs gconftool. Any failure, including a missing tool, is swallowed and
		// startup continues.
		String osName = System.getProperty("os.name");
		if(osName.startsWith("Linux"))
		{
			Process p;
			ArrayList<String> cmdList = new ArrayList<String>();
			cmdList.add("gconftool");
			cmdList.add("-g");
			cmdList.add("/apps/maximus/exclude_class");
			try
			{
				p = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
				final StringBuilder output = new StringBuilder();
				final Process p2 = p;
				// Output is drained on its own thread while waitFor blocks, so the child cannot
				// stall on a full pipe.
				Thread outputReader = new Thread(){
					public void run()
					{
						try
						{
							BufferedReader reader = new BufferedReader(new InputStreamReader(p2.getInputStream()));
							String line;
							while((line = reader.readLine()) != null)
							{
								output.append(line);
							}
						}
						catch(Exception e){}
					}
				};
				outputReader.start();
				p.waitFor();
				// The reader thread has read all of the output once it has finished.
				outputReader.join();
				// Nothing is written when the read failed or the name is already present, so
				// repeated starts don't add duplicates.
				if(p.exitValue() == 0 && output.toString().contains("TalneBex") == false)
				{
					cmdList.clear();
					String value = output.toString();
					// Drops the final "]" and appends the entry. For example "[a,b]" becomes
					// "[a,b,TalneBex]". Empty output throws, and the exception is ignored.
					value = value.substring(0, value.length() - 1) + ",TalneBex]";
					cmdList.add("gconftool");
					cmdList.add("-t");
					cmdList.add("list");
					cmdList.add("--list-type");
					cmdList.add("string");
					cmdList.add("-s");
					cmdList.add("/apps/maximus/exclude_class");
					cmdList.add(value);
					p = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
					p.waitFor();
				}
			}
			catch(Exception e){}
		}
	}
}
