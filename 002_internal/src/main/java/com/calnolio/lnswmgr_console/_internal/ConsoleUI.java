/*
 * Prompts the user on the system console to resolve an ambiguous or incomplete GotoURI and prints
 * update progress, including a download progress line that redraws itself in place. Every message
 * goes through printLine, which pads over any longer progress line still on screen and, while a
 * download is active (totalBytes > 0), redraws the progress line below the message. The inner
 * download listener updates the shared byte counters and rendered texts, redraws at most once per
 * update interval, and resets that state when finished. Instances come only from create, which
 * returns null when no console is attached.
 */
package com.calnolio.lnswmgr_console._internal;

import com.calnolio.lnswmgr_core.GotoURI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.progress.ProgressSteps;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.NoSuchElementException;

import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Console user-interface implementation
 */
public class ConsoleUI implements GotoURI.CompletionUI, ProgressAccess {

	/**
	 * Number of cells between the brackets of the progress bar, so each cell stands for 2 percent.
	 */
	private static final int BAR_WIDTH = 50;
	/**
	 * Minimum time between two progress redraws, which also serves as the time window for the
	 * speed figure.
	 */
	private static final long UPDATE_INTERVAL_MILLIS = 500;

	/**
	 * Size announced by started; zero means no download is active, and printLine then skips the
	 * progress redraw.
	 */
	private long totalBytes;
	private long downloadedBytes;
	private String percentText = "";
	private String progressBar = "";
	private String speedText = "";
	/**
	 * Length of the progress line last written with a carriage return, used to pad the next output
	 * so no leftover characters of it remain visible.
	 */
	private int lastLineLength;

	private ConsoleUI() {
	}

	/**
	 * @return the new UI instance or <code>null</code> if no console is
	 *         available
	 */
	@Nullable
	public static ConsoleUI create() {
		if (System.console() == null) {
			return null;
		}

		return new ConsoleUI();
	}

	@NotNull
	public Program selectProgramFromList(@NotNull List<Program> alternatives) {
		assert System.console() != null;

		printLine("The provided GotoURI could not be matched to a distinct installed application. Please select the application to be executed from the list:");
		System.console().printf("%n");
		for (int i = 0; i < alternatives.size(); i++) {
			System.console().printf(" [%s] %s%n", i + 1, alternatives.get(i).getName());
		}
		System.console().printf("%n");
		printLine("Please enter the index of the application that you want to execute.");

		// Starting at 0 makes the loop read at least once. In-range numbers end it, numbers
		// outside 1..size prompt again silently, non-numeric input prints a message, and the end
		// of the input ends the command.
		int pos = 0;
		while (pos < 1 || pos > alternatives.size()) {
			String line = System.console().readLine();
			if (line == null) {
				throw new NoSuchElementException("The console input ended before an application was selected.");
			}
			try {
				pos = Integer.parseInt(line);
			} catch (NumberFormatException e) {
				pos = -1;
				printLine("The input was invalid. Please enter the index of the application that you want to execute.");
			}
		}
		// The user enters a 1-based index, so it is shifted to the 0-based list position.
		return alternatives.get(pos - 1);
	}

	@NotNull
	public GotoURI.CompletionParts fillMissingURIParts(boolean executionContextRequired, @Nullable String host,
                                                       @Nullable String execContext) throws KickStarterException {

		printLine("The provided GotoURI ist incomplete.");

		URL serverAddr = null;
		if (host == null) {
			printLine("Please add the host server.");
			// Prompts again until the input parses as a URL; the end of the input aborts with an
			// exception instead of looping forever.
			while (serverAddr == null) {
				String line = System.console().readLine();
				if (line == null) {
					throw new KickStarterException(Text.valueOf("The console input ended before a host server was entered."));
				}
				try {
					serverAddr = new URL(line);
				} catch (MalformedURLException e) {
					printLine("You have entered an invalid URL. Please enter the address of the host server in the format <scheme>://<Address>:<Port>.");
				}
			}
		} else {
			try {
				// A host supplied in the URI is not re-prompted, so a malformed value fails the
				// whole completion.
				serverAddr = new URL(host);
			} catch (MalformedURLException e) {
				throw new KickStarterException("The host part of the given GotoURI is invalid!", e);
			}
		}
		if (executionContextRequired && execContext == null) {
			printLine("Please add the execution context of the application.");
			// The execution context is read once without validation and is not prompted for again.
			execContext = StringUtil.trimToNull(System.console().readLine());
		}
		return new GotoURI.CompletionParts(serverAddr, execContext);
	}

	@Override
	public void setProgressStep(@NotNull ProgressStep progressStep) {
		// Only the en_US text of the step is printed; if there is none, the step produces no
		// output.
		Text text = ProgressSteps.getText(progressStep).getLocalizedTexts().getIfPresent(LanguageTag.en_US);
		if (text != null) {
			printLine(text.stringValue());
		}
	}

	@Override
	public StatusListener getDownloadStatusListener() {
		return new DownloadStatusListener();
	}

	private void printLine(@NotNull String line) {
		// The progress line ends with a carriage return, leaving the cursor at its start, so the
		// padding overwrites its remaining characters.
		System.console().printf("%s%s%n", line, paddingFor(line));
		if (totalBytes > 0) {
			refreshProgress();
		}
	}

	@NotNull
	private String paddingFor(String line) {
		StringBuilder padding = new StringBuilder();
		// Example: after a 80-character progress line, a 30-character message gets 50 spaces; a
		// longer line gets none.
		for (int i = 0; i < Math.max(0, lastLineLength - line.length()); i++) {
			padding.append(' ');
		}
		return padding.toString();
	}

	private void refreshProgress() {

		String progressLine = String.format(" %s [%s] %s", percentText, progressBar, speedText);
		// The carriage return keeps the cursor on this line, so the next redraw or message
		// overwrites it.
		System.console().printf("%s%s\r", progressLine, paddingFor(progressLine));
		lastLineLength = progressLine.length();
	}

	/**
	 * Reads and writes the counters and texts of the enclosing ConsoleUI, so its calls drive what
	 * printLine shows.
	 */
	private class DownloadStatusListener implements StatusListener {

		private long lastUpdateTime = 0;
		private long bytesSinceUpdate = 0;

		@Override
		public synchronized void started(long totalSize) {
			printLine("Download has been started.");
			totalBytes = totalSize;
			downloadedBytes = 0;
		}

		@Override
		public void skip(long numBytes) {
			// Skipped bytes advance the overall progress but are not added to bytesSinceUpdate, so
			// they do not inflate the shown speed.
			downloadedBytes += numBytes;
			refreshDisplay();
		}

		@Override
		public synchronized void update(long numBytes) {
			bytesSinceUpdate += numBytes;
			downloadedBytes += numBytes;
			refreshDisplay();
		}

		@Override
		public synchronized void finished() {
			String msg = "Download completed.";
			// Printed directly rather than through printLine, so the progress line is not drawn
			// again under the completion message.
			System.console().printf("%s%s\n", msg, paddingFor(msg));

			totalBytes = 0;
			downloadedBytes = 0;
			lastLineLength = 0;
			bytesSinceUpdate = 0;
			lastUpdateTime = 0;
			speedText = "";
		}

		private void refreshDisplay() {

			long currentTime = System.currentTimeMillis();

			// Because lastUpdateTime starts at 0, the first call after started always redraws.
			if (totalBytes > 0 && (currentTime - lastUpdateTime) > UPDATE_INTERVAL_MILLIS) {

				percentText = formatPercent();
				progressBar = formatProgressBar();
				speedText = formatSpeed(currentTime);

				refreshProgress();

				lastUpdateTime = currentTime;
				bytesSinceUpdate = 0;
			}
		}

		private String formatPercent() {
			assert totalBytes > 0;
			// Integer division truncates; for example 37 of 200 bytes gives 18.
			long percentage = 100L * downloadedBytes / totalBytes;
			StringBuilder text = new StringBuilder();
			// Left-pads the number to three digits so the line keeps its width, e.g. 5 becomes "
			// 5%".
			if (percentage < 100) {
				text.append(' ');
			}
			if (percentage < 10) {
				text.append(' ');
			}
			text.append(percentage);
			text.append("%");
			return text.toString();
		}

		private String formatProgressBar() {
			assert totalBytes > 0;
			double percentage = (100d * downloadedBytes / totalBytes);
			StringBuilder bar = new StringBuilder();
			boolean arrowFlag = true;
			for (double i = 0; i < BAR_WIDTH; i++) {

				// Cell i is filled once the download reaches its upper bound of (i + 1) * 2
				// percent; at 37 percent that gives 18 '=' cells, one '>' and 31 spaces, and at
				// 100 percent all 50 cells are '=' with no arrow.
				double currentWalkPercentage = ((i + 1) * 100 / BAR_WIDTH);

				if (currentWalkPercentage <= percentage) {
					bar.append("=");
				} else {
					if (arrowFlag) {
						bar.append(">");
						arrowFlag = false;
					} else {
						bar.append(" ");
					}
				}
			}
			return bar.toString();
		}

		private String formatSpeed(long currentTime) {

			// At the first redraw the time since the last one is unknown, so no speed is shown.
			if (bytesSinceUpdate == 0 || lastUpdateTime == 0) {
				return "";
			}

			// Calculate transfer rate of last time window in kBps
			double kBps = bytesSinceUpdate / (double) (currentTime - lastUpdateTime);

			if (kBps < 1000) {
				return String.format("%.1f kB/s", kBps);
			} else {
				return String.format("%.1f MB/s", kBps / 1000);
			}
		}
	}
}
