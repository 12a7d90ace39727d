/*
 * Drives MarvinEditorHost in two ways: as a child JVM fed commands on stdin, and in-process
 * through processCall. The process test writes four commands, closes input, then expects one
 * prefixed reply line per request on each of stdout and stderr. The editor tests set a structure,
 * run ShowEditor on another thread so the test can work the window while that call is outstanding,
 * edit the text, press a button or send a close event, then read the results. Parameters set by
 * one processCall are seen by later calls in the same JVM.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class MarvinEditorHostTest {

	private static final String PREAMBLE = "Spotfire.ProcessCommunication ";
	/**
	 * One carbon atom; the edit tests swap its " C " for " N ".
	 */
	private static final String MOLFILE = "methane\n\n\n"
			+ "  1  0  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "M  END\n";

	private static String b64(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String call(String request) throws Exception {
		// Whatever the host writes to this writer is discarded; only the returned reply is
		// checked.
		return MarvinEditorHost.processCall(request, new PrintWriter(new StringWriter()));
	}

	private static List<String> preambleLines(File file) throws Exception {
		// Only prefixed lines count, with the prefix cut off, so other output on either stream
		// cannot change the counts.
		return Files.readAllLines(file.toPath()).stream().filter(line -> line.startsWith(PREAMBLE))
				.map(line -> line.substring(PREAMBLE.length())).collect(Collectors.toList());
	}

	@Test
	public void answersEachRequestWithOneLineOnEachStreamAndExitsAtEndOfInput() throws Exception {
		File out = File.createTempFile("host", ".out");
		File err = File.createTempFile("host", ".err");
		// Same JVM and class path, so the host class resolves in the child.
		String javaBinary = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(javaBinary, "-cp", System.getProperty("java.class.path"), "MarvinEditorHost")
				.redirectOutput(out).redirectError(err).start();
		// Closing the writer ends stdin, which must make the host exit with status 0.
		try (PrintWriter in = new PrintWriter(process.getOutputStream())) {
			in.println("GetSupportedFormats");
			in.println("SetParameter " + b64("structure") + " " + b64(MOLFILE));
			in.println("GetResult " + b64("nothing"));
			in.println("NoSuchCommand");
		}
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		List<String> replies = preambleLines(out);
		assertEquals(4, replies.size());
		assertEquals("TW9sRmlsZQ==", replies.get(0));
		// SetParameter replies with an empty string.
		assertEquals("", replies.get(1));
		// An unknown command gives empty replies on both streams rather than failing.
		assertEquals("", replies.get(3));
		List<String> errors = preambleLines(err);
		assertEquals(4, errors.size());
		assertEquals("", errors.get(0));
		assertEquals("", errors.get(1));
		// Reading a parameter never set reports a NullPointerException trace, Base64-encoded, on
		// stderr.
		assertTrue(new String(java.util.Base64.getDecoder().decode(errors.get(2)), StandardCharsets.UTF_8)
				.startsWith("java.lang.NullPointerException"));
		assertEquals("", errors.get(3));
	}

	private static CompletableFuture<String> showEditor() {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return call("ShowEditor");
			} catch (Exception e) {
				// The supplier cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
		});
	}

	private static Frame waitForEditor() throws InterruptedException {
		// Polls every 50 ms for up to 30 s for a showing frame with this title.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			for (Window window : Window.getWindows()) {
				if (window instanceof Frame && window.isShowing() && "Structure Editor".equals(((Frame) window).getTitle())) {
					return (Frame) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no Structure Editor window");
	}

	private static <T extends Component> T find(Container container, Class<T> type, String buttonText) {
		for (Component component : container.getComponents()) {
			// A null buttonText matches any instance; otherwise the component must be a JButton
			// for the cast.
			if (type.isInstance(component) && (buttonText == null || buttonText.equals(((JButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, buttonText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void editSketch(Frame editor) throws Exception {
		JTextArea sketch = find(editor, JTextArea.class, null);
		// Runs on the event thread and finishes before the button is pressed.
		SwingUtilities.invokeAndWait(() -> sketch.setText(sketch.getText().replace(" C ", " N ")));
	}

	private static void assertResults(String dialogResult, String structure) throws Exception {
		assertEquals(b64(dialogResult), call("GetResult " + b64("dialogresult")));
		assertEquals(b64(structure), call("GetResult " + b64("structure")));
	}

	@Test
	public void okReturnsTheEditedStructure() throws Exception {
		call("SetParameter " + b64("structure") + " " + b64(MOLFILE));
		CompletableFuture<String> shown = showEditor();
		Frame editor = waitForEditor();
		editSketch(editor);
		SwingUtilities.invokeAndWait(() -> find(editor, JButton.class, "OK").doClick());
		// ShowEditor returns an empty reply once OK closes the window.
		assertEquals("", shown.get(30, TimeUnit.SECONDS));
		assertFalse(editor.isDisplayable(), "the closed editor is disposed");
		assertResults("OK", MOLFILE.replace(" C ", " N "));
	}

	@Test
	public void cancelAndClosingKeepTheStructureThatWasSet() throws Exception {
		String molfile = MOLFILE.replace("methane", "unchanged");
		// Capitalised here but read back as "structure", so names match regardless of case.
		call("SetParameter " + b64("Structure") + " " + b64(molfile));
		CompletableFuture<String> shown = showEditor();
		Frame editor = waitForEditor();
		editSketch(editor);
		SwingUtilities.invokeAndWait(() -> find(editor, JButton.class, "Cancel").doClick());
		shown.get(30, TimeUnit.SECONDS);
		assertResults("Cancel", molfile);

		// A SetParameter with no value leaves the structure empty, as the final check expects.
		call("SetParameter " + b64("structure"));
		shown = showEditor();
		Frame closed = waitForEditor();
		// Closing the window counts as Cancel.
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		shown.get(30, TimeUnit.SECONDS);
		assertResults("Cancel", "");
	}
}
