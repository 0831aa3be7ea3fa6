package dbviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the real windows of the viewers: answers their modal dialogs, fills fields, clicks buttons. */
class Gui {

	/** Starts a program window as its main does: init, in a frame, start. */
	static <T extends AbstractViewerApplication> T open(T viewer, Consumer<JDialog> connectAnswer) throws Exception {
		viewer.init();
		JFrame frame = new JFrame(viewer.getClass().getSimpleName());
		frame.getContentPane().add("Center", viewer);
		frame.setSize(viewer.getWidth() + 20, viewer.getHeight() + 60);
		frame.setVisible(true);
		// If start shows a modal dialog it does not return until that dialog closes, so the
		// answering thread must already be running before it.
		Thread answer = connectAnswer == null ? null : answer(connectAnswer);
		viewer.start();
		// The join only waits. An exception thrown in the answering thread ends that thread and is
		// not rethrown here.
		if (answer != null)
			answer.join();
		return viewer;
	}

	/** Waits (on another thread) for the next modal dialog that is no message and acts on it in the event thread. */
	static Thread answer(Consumer<JDialog> action) {
		return answer(false, action);
	}

	/** Waits (on another thread) for the next modal dialog, a message or not, and acts on it in the event thread. */
	static Thread answer(boolean message, Consumer<JDialog> action) {
		Thread t = new Thread(() -> {
			// The thread gives up after 20 seconds. A failure only ends this thread, so a caller's
			// join still returns and the test fails on its own assertions.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				// A dialog counts as a message when it contains a JOptionPane. Only the first
				// matching dialog is acted on, then the thread ends.
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
							&& find(w, JOptionPane.class).isEmpty() != message) {
						try {
							Thread.sleep(200); // a dialog hidden before its modal loop is entered would block for good
							// The action runs on the event thread, and this thread waits for it to
							// finish.
							SwingUtilities.invokeAndWait(() -> action.accept((JDialog) w));
						} catch (Exception ex) {
							throw new IllegalStateException(ex);
						}
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					// Being interrupted ends the wait silently, without an action.
					return;
				}
			}
			throw new IllegalStateException("no dialog");
		});
		t.start();
		return t;
	}

	/** Answers the next dialog, a message: returns its text after OK (from the join of the thread) */
	static Thread answerMessage(List<String> messages) {
		return answer(true, d -> {
			// String.valueOf turns a null message into "null" instead of throwing.
			messages.add(String.valueOf(find(d, JOptionPane.class).get(0).getMessage()));
			// Hiding the dialog ends its modal loop, so the code that showed it continues.
			d.setVisible(false);
		});
	}

	/**
	 * The search is depth-first and puts the root first, if it matches, then the children in
	 * container order.
	 */
	static <C extends Component> List<C> find(Component root, Class<C> type) {
		List<C> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(find(c, type));
		return found;
	}

	/** Sets the fields of a dialog by the texts of their labels: label, value, label, value, ... */
	static void fill(Container dialog, String... labelsAndValues) {
		// Entries are read in pairs, so the count must be even. A label that matches nothing is
		// skipped. The value goes to every text field and every other label with the same parent
		// as the label.
		for (int i = 0; i < labelsAndValues.length; i += 2)
			for (JLabel label : find(dialog, JLabel.class))
				if (labelsAndValues[i].equals(label.getText()))
					for (Component c : label.getParent().getComponents())
						if (c instanceof JTextField)
							((JTextField) c).setText(labelsAndValues[i + 1]);
						else if (c instanceof JLabel && c != label)
							((JLabel) c).setText(labelsAndValues[i + 1]);
	}

	static void click(Container window, String text) {
		// Only the first button whose text or name equals the given text is clicked.
		for (AbstractButton b : find(window, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getName())) {
				b.doClick();
				return;
			}
		throw new IllegalArgumentException("no button " + text);
	}

	/** The menu item of the viewer's menu bar with the name (its resource key) */
	static javax.swing.JMenuItem menuItem(AbstractViewerApplication viewer, String name) {
		// A menu's items are searched in its popup menu, where Swing keeps them.
		for (int i = 0; i < viewer.getJMenuBar().getMenuCount(); i++)
			for (javax.swing.JMenuItem item : find(viewer.getJMenuBar().getMenu(i).getPopupMenu(), javax.swing.JMenuItem.class))
				if (name.equals(item.getName()))
					return item;
		throw new IllegalArgumentException("no menu item " + name);
	}

	/** The texts of the fields of a window */
	static List<String> texts(Container window) {
		List<String> texts = new ArrayList<>();
		for (JTextField f : find(window, JTextField.class))
			texts.add(f.getText());
		return texts;
	}

	/**
	 * A title may be given only for Frame types, or the cast fails. With a null title, the first
	 * showing window of the type is returned. Returns null when none is showing.
	 */
	static <W extends Window> W showing(Class<W> type, String title) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((java.awt.Frame) w).getTitle())))
				return type.cast(w);
		return null;
	}
}
