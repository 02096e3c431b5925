/*
 * Checks that starting the program adds TalneBex to the gconf exclude_class string list once,
 * keeping the entries already there. Each run uses a fresh HOME, so gconftool and the program's
 * own JVM read and write the same per-user settings.
 */
package talnebex;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class MaximusTest
{
	private final File home = new File("target/maximus-home").getAbsoluteFile();

	@After
	public void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
		TestSupport.delete(home);
	}

	/**
	 * Runs gconftool with the test's HOME and returns the first line it prints, or null when it
	 * prints nothing.
	 */
	private String gconf(String... args) throws Exception
	{
		String[] command = new String[args.length + 1];
		command[0] = "gconftool";
		System.arraycopy(args, 0, command, 1, args.length);
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().put("HOME", home.getPath());
		Process p = builder.start();
		String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		p.waitFor();
		return out;
	}

	@Test
	public void startAddsTalneBexToExcludedClassesOnce() throws Exception
	{
		TestSupport.delete(home);
		Files.createDirectories(home.toPath());
		TestSupport.layOut(0, 0);
		gconf("-t", "list", "--list-type", "string", "-s", "/apps/maximus/exclude_class", "[Totem,Gimp]");
		assertEquals(0, TestSupport.runOwnJvm(home, "keep"));
		assertEquals("[Totem,Gimp,TalneBex]", gconf("-g", "/apps/maximus/exclude_class"));
		// A second start must not add the name again.
		assertEquals(0, TestSupport.runOwnJvm(home, "keep"));
		assertEquals("[Totem,Gimp,TalneBex]", gconf("-g", "/apps/maximus/exclude_class"));
	}
}
