/*
 * Checks how the file tree shows Music: folders first, then files, each group sorted by name, with
 * a free-space label beside the tree. It also checks how PlayLists reports a file's type from
 * slow.spl and fast.spl read at start, where a file in both lists counts as fast.
 */
package talnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

public class TreeTest
{
	@After
	public void removeVolume()
	{
		TestSupport.delete(TestSupport.VOLUME);
	}

	/**
	 * Joins the names of the node's direct children, one space apart, in tree order; each child
	 * must hold a File.
	 */
	private String names(DefaultMutableTreeNode node)
	{
		String names = "";
		for(int i = 0; i < node.getChildCount(); i++)
			names += ((File)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject()).getName() + " ";
		return names.trim();
	}

	@Test
	public void treeShowsFoldersThenFilesWithTheirPlaylistTypes() throws Exception
	{
		TestSupport.layOut(0, 0);
		for(String name : new String[]{"b.mp3", "a.mp3", "both.mp3", "Zebra/inner.mp3"})
			TestSupport.file("Music/" + name, new byte[0]);
		// An empty folder still gets a row.
		new File(TestSupport.VOLUME, "Music/Alpha").mkdir();
		TestSupport.writeList("slow.spl", "\\Music\\a.mp3", "\\Music\\both.mp3");
		TestSupport.writeList("fast.spl", "\\Music\\Zebra\\inner.mp3", "\\Music\\both.mp3");

		JTree tree = TestSupport.find(TestSupport.start("no"), JTree.class, null);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		assertEquals("Alpha Zebra a.mp3 b.mp3 both.mp3", names(root));
		assertEquals("inner.mp3", names((DefaultMutableTreeNode)root.getChildAt(1)));
		JLabel freeSpace = (JLabel)SwingUtilities.getAncestorOfClass(MusicSetings.class, tree).getComponent(1);
		// The free space must be a number followed by GB, MB or KB; GB is expected with one
		// trailing space.
		assertTrue(freeSpace.getText().matches("Freier Speicherplatz: [0-9.]+ (GB |MB|KB)"));

		PlayLists lists = PlayLists.getInstance();
		File music = new File(TestSupport.VOLUME, "Music");
		assertEquals(PlayLists.IS_SLOW_TYPE, lists.getTypeFor(new File(music, "a.mp3")));
		assertEquals(PlayLists.IS_NO_TYPE, lists.getTypeFor(new File(music, "b.mp3")));
		assertEquals(PlayLists.IS_FAST_TYPE, lists.getTypeFor(new File(music, "Zebra/inner.mp3")));
		assertEquals("listed in both", PlayLists.IS_FAST_TYPE, lists.getTypeFor(new File(music, "both.mp3")));
	}
}
