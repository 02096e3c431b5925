/*
 * Shows the music base directory as a file tree where the user marks songs as fast, slow or
 * unmarked through a right-click popup; the free space is shown below the tree. The tree is built
 * once, and every node holds a File as its user object. The popup actions change PlayLists and
 * then call updateUI. The cell renderer asks PlayLists for each file's type to choose its icon, so
 * a new mark shows at once. The text-info actions pass each selected file to TextToSpeachSettings
 * and save once if any call returned true. Dragging with the left button selects rows one by one.
 */
package talnebex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class MusicSetings extends JPanel {

	private JTree mFileTree;

	public MusicSetings() {

		// The renderer and the popup cast every user object to File, so each node, the root
		// included, must hold a File.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.setUserObject(AppSettings.getInstance().getMusicBaseDir());
		root.setAllowsChildren(true);

		setLayout(new BorderLayout());

		mFileTree = new JTree(root);
		mFileTree.addMouseMotionListener(new MouseMotionListener() {

			// -2 means no drag is in progress; mouseMoved resets it, so the next drag starts a
			// fresh selection.
			private int mLastRow = -2;

			public void mouseMoved(MouseEvent e) {
				mLastRow = -2;
			}

			public void mouseDragged(MouseEvent e) {
				// The first drag event of a gesture clears any earlier selection.
				if (mLastRow == -2) {
					mFileTree.setSelectionPath(null);
				}

				if (!SwingUtilities.isLeftMouseButton(e))
					return;

				// getClosestRowForLocation returns the nearest row, so dragging below the last row
				// still picks the last row.
				int row = mFileTree.getClosestRowForLocation(e.getPoint().x, e
						.getPoint().y);
				// Acts only when the pointer enters a new row. An unselected row is added. An
				// already selected row instead deselects the row the pointer just left.
				if (mLastRow != row && row >= 0
						&& row < mFileTree.getRowCount()) {

					if (mFileTree.isRowSelected(row)) {
						if (mLastRow >= 0) {
							mFileTree.removeSelectionRow(mLastRow);
						}
					} else {
						mFileTree.addSelectionRow(row);
					}
				}
				// Updated even when the row is the same, so the next event compares against the
				// row now under the pointer.
				mLastRow = row;
			}
		});
		mFileTree.addMouseListener(new MouseListener() {

			// Called on both press and release because, depending on the platform, isPopupTrigger
			// is true on one or the other.
			private void showPopup(MouseEvent e) {

				if (e.isPopupTrigger()) {
					JPopupMenu popup = new JPopupMenu();
					Point p = e.getPoint();
					int[] selectedRows = mFileTree.getSelectionRows();
					int row = mFileTree.getClosestRowForLocation(p.x, p.y);
					// If the clicked row is not already selected, the selection is replaced by
					// that row. Otherwise the multi-selection is kept, so the action applies to
					// every selected row.
					boolean found = false;
					if (selectedRows != null) {
						for (int selectedRow : selectedRows) {
							if (selectedRow == row) {
								found = true;
								break;
							}
						}
					}
					if (!found && row >= 0 && row < mFileTree.getRowCount()) {
						mFileTree.setSelectionRow(row);
					}

					TreePath[] selectedPaths = mFileTree.getSelectionPaths();
					// Collected once when the popup opens; the action listeners below use this
					// fixed list.
					final ArrayList<File> selectedFiles = new ArrayList<File>();

					// Directories are dropped, so only plain files get marks; when only folders
					// are selected, no popup appears.
					for (TreePath path : selectedPaths) {
						File test = (File) ((DefaultMutableTreeNode) path
								.getLastPathComponent()).getUserObject();
						if (test.isFile()) {
							selectedFiles.add(test);
						}
					}

					if (!selectedFiles.isEmpty()) {

						JMenuItem fastItem = new JMenuItem("Schnell");
						fastItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {

								for (File file : selectedFiles) {
									PlayLists.getInstance().setTypeFor(file,
											PlayLists.IS_FAST_TYPE);
								}
								// updateUI repaints the tree, so the renderer asks for the new
								// type of each file.
								mFileTree.updateUI();
							}
						});

						JMenuItem slowItem = new JMenuItem("Langsam");
						slowItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {

								for (File file : selectedFiles) {
									PlayLists.getInstance().setTypeFor(file,
											PlayLists.IS_SLOW_TYPE);
								}
								mFileTree.updateUI();
							}
						});
						// Choosing this removes the file's entry from the map in PlayLists.
						JMenuItem noTypeItem = new JMenuItem("Keine Auswahl");
						noTypeItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {

								for (File file : selectedFiles) {
									PlayLists.getInstance().setTypeFor(file,
											PlayLists.IS_NO_TYPE);
								}
								mFileTree.updateUI();
							}
						});
						JMenu playlist = new JMenu("Playlists");
						playlist.add(fastItem);
						playlist.add(slowItem);
						playlist.addSeparator();
						playlist.add(noTypeItem);
						popup.add(playlist);

						JMenu textToSpeach = new JMenu("Neues TextInfo");
						
						JMenuItem englishItem = new JMenuItem("Englisch");
						englishItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {

								// The |= operator does not short-circuit, so every file is passed
								// on, and save runs once if any call returned true.
								boolean save = false;
								for (File file : selectedFiles) {
									save |= TextToSpeachSettings.getInstance().createTextToSpeach("english", file);
								}
								System.out.println(save);
								if(save)
									TextToSpeachSettings.getInstance().save();
							}
						});
						JMenuItem germanItem = new JMenuItem("Deutsch");
						germanItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {

								boolean save = false;
								for (File file : selectedFiles) {
									save |= TextToSpeachSettings.getInstance().createTextToSpeach("german", file);
								}
								if(save)
									TextToSpeachSettings.getInstance().save();
							}
						});
						textToSpeach.add(englishItem);
						textToSpeach.add(germanItem);
						popup.add(textToSpeach);
						
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseExited(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseClicked(MouseEvent e) {
			}
		});

		// Created once and shared by every row the renderer draws.
		final Icon fastIcon = new FastIcon();
		final Icon slowIcon = new SlowIcon();
		final Icon noTypeIcon = new NoTypeIcon();

		mFileTree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				Component c = super.getTreeCellRendererComponent(tree, value,
						sel, expanded, leaf, row, hasFocus);

				// The label shows only the file name instead of the full path that File.toString
				// would give.
				if (c instanceof JLabel) {
					((JLabel) c).setText(((File) (((DefaultMutableTreeNode) value)
							.getUserObject())).getName());

					File test = (File) (((DefaultMutableTreeNode) value)
							.getUserObject());
					// Directories keep the default folder icon; only files get a type icon.
					if (test.isFile()) {
						if (PlayLists.getInstance().getTypeFor(test) == PlayLists.IS_FAST_TYPE) {
							((JLabel) c).setIcon(fastIcon);
						} else if (PlayLists.getInstance().getTypeFor(test) == PlayLists.IS_SLOW_TYPE) {
							((JLabel) c).setIcon(slowIcon);
						} else {
							((JLabel) c).setIcon(noTypeIcon);
						}
					}
				}
				return c;
			}
		});

		mFileTree.setShowsRootHandles(true);

		// The tree is filled after the renderer is set. The first level is then opened by
		// expanding row 0, the root.
		buildTree(root, AppSettings.getInstance().getMusicBaseDir());

		mFileTree.expandPath(mFileTree.getPathForRow(0));

		add(new JScrollPane(mFileTree), BorderLayout.CENTER);

		// Freier Speicherplatz bestimmen
		long freeBytes = AppSettings.getInstance().getMusicBaseDir()
				.getFreeSpace();

		// Example: 3,221,225,472 bytes is 3,145,728 KB, which is 3,072 MB, which is 3.0 GB.
		// Rounding with Math.round(x * 100) / 100.0 keeps two decimals, so 1.23456 becomes 1.23.
		double kb_bytes = freeBytes / 1024d;
		double mb_bytes = kb_bytes / 1024d;
		double gb_bytes = mb_bytes / 1024d;

		String str = "Freier Speicherplatz: ";
		str += gb_bytes >= 1 ? Math.round(gb_bytes * 100) / 100.0 + " GB "
				: (mb_bytes >= 1 ? Math.round(mb_bytes * 100) / 100.0 + " MB"
						: Math.round(kb_bytes * 100) / 100.0 + " KB");

		add(new JLabel(str), BorderLayout.SOUTH);
	}

	/**
	 * Returns at once for a non-directory. Subdirectories are added first, each sorted with
	 * File.compareTo and filled recursively; plain files come after them as leaves.
	 */
	private void buildTree(DefaultMutableTreeNode node, File file) {

		if (!file.isDirectory()) {
			return;
		}

		File[] files = file.listFiles();
		ArrayList<File> musicFiles = new ArrayList<File>();
		ArrayList<File> dirs = new ArrayList<File>();

		for (File entry : files) {
			if (entry.isDirectory()) {
				dirs.add(entry);
			} else
				musicFiles.add(entry);
		}

		Collections.sort(dirs);
		Collections.sort(musicFiles);

		DefaultMutableTreeNode child;
		for (File dir : dirs) {
			child = new DefaultMutableTreeNode(dir);
			node.add(child);
			buildTree(child, dir);
		}

		for (File musicFile : musicFiles) {

			child = new DefaultMutableTreeNode(musicFile);
			node.add(child);
		}
	}

	/**
	 * A red 16 by 12 box with a white "S". The fill is one pixel narrower than the reported width,
	 * which leaves a gap before the label text.
	 */
	private final class FastIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {

			g.setColor(Color.red);
			g.fillRect(x, y, (getIconWidth() - 1), getIconHeight());
			g.setColor(Color.white);
			g.drawString("S", x + 5, y + 10);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 12;
		}
	}

	/**
	 * The same layout as FastIcon, but blue with an "L".
	 */
	private final class SlowIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {

			g.setColor(Color.blue);
			g.fillRect(x, y, (getIconWidth() - 1), getIconHeight());
			g.setColor(Color.white);
			g.drawString("L", x + 5, y + 10);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 12;
		}
	}

	/**
	 * A grey box with a red X. The lines stop two pixels short of the width and height, so they
	 * stay inside the filled area.
	 */
	private final class NoTypeIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {

			g.setColor(Color.lightGray);
			g.fillRect(x, y, (getIconWidth() - 1), getIconHeight());
			g.setColor(Color.red);
			g.drawLine(x, y, x + getIconWidth() - 2, y + getIconHeight() - 2);
			g.drawLine(x, y + getIconHeight() - 2, x + getIconWidth() - 2, y);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 12;
		}
	}
}
