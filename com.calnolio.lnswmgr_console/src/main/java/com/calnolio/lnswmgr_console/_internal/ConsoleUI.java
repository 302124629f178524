/*
 * Implements a console dialogue that completes an incomplete GotoURI, and a one-line text display
 * of download progress. The selection and host prompts read lines until the input is usable and
 * throw when console input ends. Download progress arrives through listener objects. They update
 * byte counters held by this instance and redraw a single status line that ends in a carriage
 * return, so the next redraw writes over it. Messages go through printLine, which pads each
 * message to cover the last status line and, while a download is running, redraws that status line
 * below it.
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
 * Simple command-line based user interface for completing GotoURIs and displaying progress.
 */
public class ConsoleUI implements GotoURI.CompletionUI, ProgressAccess {
    /**
     * Creates a new instance.
     * <p>
     * This implementation always needs access to a JDK console.
     *
     * @return the new instance, or null if it cannot be retrieved
     */
    public static @Nullable ConsoleUI create() {
        // Without a console no instance is made; the methods below print and read through
        // System.console() without checking it again.
        if (System.console() == null) {
            return null;
        }
        return new ConsoleUI();
    }

    private ConsoleUI() {
    }

    @Override
    public @NotNull Program selectProgramFromList(@NotNull List<Program> programs) {
        assert System.console() != null;
        printLine("The provided GotoURI could not be matched to a distinct installed application. "
                + "Please select the application to be executed from the list:");
        System.console().printf("%n");
        for (int i = 0; i < programs.size(); ++i) {
            // Indexes are shown 1-based, so the first program appears as [1]; the chosen index is
            // turned back to 0-based on return.
            System.console().printf(" [%s] %s%n", i + 1, programs.get(i).getName());
        }
        System.console().printf("%n");
        printLine("Please enter the index of the application that you want to execute.");

        int selectionIndex = 0;
        // selectionIndex starts at 0, so the loop prompts at least once. It repeats until the
        // input is between 1 and the list size; an out-of-range number is read again without a
        // message, and the end of the input ends the command.
        while (selectionIndex < 1 || selectionIndex > programs.size()) {
            String inputString = System.console().readLine();
            if (inputString == null) {
                throw new NoSuchElementException("The console input ended before an application was selected.");
            }
            try {
                // Integer.parseInt does not trim, so input such as " 2" counts as unparsable and
                // gets the invalid-input message.
                selectionIndex = Integer.parseInt(inputString);
            }
            catch (NumberFormatException e) {
                // -1 keeps the loop condition true after unparsable input.
                selectionIndex = -1;
                printLine("The input was invalid. Please enter the index of the application that you want to execute.");
            }
        }

        return programs.get(selectionIndex - 1);
    }

    @Override
    public @NotNull GotoURI.CompletionParts fillMissingURIParts(boolean contextKeyRequired, @Nullable String hostAddress,
                                                                @Nullable String contextKey) throws KickStarterException {
        printLine("The provided GotoURI ist incomplete.");

        URL hostURL = null;

        // Only a missing host is asked for, and the user is asked again until the input parses as
        // a URL or ends. A host that was given but is malformed throws instead.
        if (hostAddress == null) {
            printLine("Please add the host server.");
            while (hostURL == null) {
                String inputString = System.console().readLine();
                if (inputString == null) {
                    throw new KickStarterException(Text.valueOf("The console input ended before a host server was entered."));
                }
                try {
                    hostURL = new URL(inputString);
                }
                catch (MalformedURLException e) {
                    printLine("You have entered an invalid URL. Please enter the address of the host server in the format <scheme>://<Address>:<Port>.");
                }
            }
        } else {
            try {
                hostURL = new URL(hostAddress);
            }
            catch (MalformedURLException e) {
                throw new KickStarterException("The host part of the given GotoURI is invalid!", e);
            }
        }

        // The context key is asked for once, and only when the caller requires one and none was
        // given; the line read is passed through StringUtil.trimToNull with no retry.
        if (contextKeyRequired && contextKey == null) {
            printLine("Please add the execution context of the application.");
            contextKey = StringUtil.trimToNull(System.console().readLine());
        }

        return new GotoURI.CompletionParts(hostURL, contextKey);
    }

    /**
     * Number of cells in the progress bar, so each cell stands for 2 percent.
     */
    private static final int barWidth = 50; // characters

    /**
     * Last rendered parts of the status line, kept so printLine can redraw it between listener
     * updates.
     */
    private String percentText = "";
    private String progressBarText = "";
    private String rateText = "";

    /**
     * Length of the status line last drawn; paddingFor uses it to blank out leftover characters
     * after a carriage return, and 0 means there is nothing to cover.
     */
    private int lastLineLength;

    /**
     * Shared by every listener this instance hands out; totalBytes above 0 marks a running
     * download and makes printLine redraw the bar.
     */
    private long totalBytes;
    private long downloadedBytes;

    /**
     * Each listener keeps its own redraw timing, while byte totals and rendered texts live in the
     * enclosing instance. started must come first, since refreshProgressDisplay draws nothing
     * while totalBytes is 0.
     */
    private class DownloadStatusListener implements StatusListener {
        public synchronized void started(long bytesToDownload) {
            printLine("Download has been started.");

            totalBytes = bytesToDownload;
            downloadedBytes = 0;
        }

        /**
         * Skipped bytes advance the percentage and bar but are not added to bytesSinceUpdate, so
         * they do not count toward the shown rate.
         */
        public void skip(long bytes) {
            downloadedBytes += bytes;
            refreshProgressDisplay();
        }

        public synchronized void update(long bytes) {
            bytesSinceUpdate += bytes;
            downloadedBytes += bytes;
            refreshProgressDisplay();
        }

        /**
         * The completion text is padded over the status line and ends with a newline; the counters
         * are then reset so printLine stops redrawing the bar.
         */
        public synchronized void finished() {
            String text = "Download completed.";
            System.console().printf("%s%s\n", text, paddingFor(text));

            totalBytes = 0;
            downloadedBytes = 0;
            lastLineLength = 0;
            bytesSinceUpdate = 0;
            lastUpdateMillis = 0;
            rateText = "";
        }

        private void refreshProgressDisplay() {
            final long currentTimeMillis = System.currentTimeMillis();

            // Redraws at most once per updateIntervalMillis. lastUpdateMillis starts at 0, so the
            // first update draws at once, and later updates within 500 ms only add up bytes.
            if (totalBytes > 0 && currentTimeMillis - lastUpdateMillis > updateIntervalMillis) {
                percentText = percentText();
                progressBarText = progressBarText();
                rateText = rateText(currentTimeMillis);

                redrawStatusLine();

                lastUpdateMillis = currentTimeMillis;
                bytesSinceUpdate = 0;
            }
        }

        private String percentText() {
            assert totalBytes > 0;

            // Integer division rounds down: 1999 of 4000 bytes gives 49, so 100% appears only when
            // every byte has arrived.
            final long percent = 100 * downloadedBytes / totalBytes;

            StringBuilder sb = new StringBuilder();
            // Left-pads to four characters so the bar does not shift: 5 becomes "  5%", 42 becomes
            // " 42%", and 100 stays "100%".
            if (percent < 100) {
                sb.append(' ');
            }
            if (percent < 10) {
                sb.append(' ');
            }
            sb.append(percent);
            sb.append("%");

            return sb.toString();

        }

        private String progressBarText() {
            assert totalBytes > 0;

            final double percent = 100.0 * downloadedBytes / totalBytes;

            StringBuilder sb = new StringBuilder();

            boolean printedCaret = false;
            for (double i = 0; i < barWidth; ++i) {
                // Cell i is full once its upper edge of (i + 1) * 2 percent is reached. At 37.5
                // percent, cells 0 to 17 get '=', cell 18 gets '>' and the other 31 cells are
                // blank; at 100 percent all 50 are '='.
                if (((i + 1) * 100 / barWidth) <= percent) {
                    sb.append("=");
                }
                else if (!printedCaret) {
                    sb.append(">");
                    printedCaret = true;
                }
                else {
                    sb.append(" ");
                }
            }

            return sb.toString();
        }

        private String rateText(long currentTimeMillis) {
            // At the first redraw the time since the last one is unknown, so no rate is shown.
            if (bytesSinceUpdate == 0 || lastUpdateMillis == 0) {
                return "";
            }

            // Bytes per millisecond equal kilobytes of 1000 bytes per second: 600000 bytes over
            // 600 ms gives 1000.0, shown as "1.0 MB/s", and 300000 bytes over 600 ms shows "500.0
            // kB/s".
            double rate = (double) bytesSinceUpdate / (currentTimeMillis - lastUpdateMillis);
            if (rate < 1000) {
                return String.format("%.1f kB/s", rate);
            }
            else {
                return String.format("%.1f MB/s", rate / 1000);
            }
        }

        /**
         * Time of the last redraw and the bytes received since then; together they give the rate
         * at the next redraw.
         */
        private long lastUpdateMillis = 0;
        private long bytesSinceUpdate = 0;
    }

    private static final long updateIntervalMillis = 500; // ms 

    @Override
    public void setProgressStep(@NotNull ProgressStep step) {
        // use the English text of the step
        Text progressText = ProgressSteps.getText(step).getLocalizedTexts().getIfPresent(LanguageTag.en_US);
        // A step with no en_US text prints nothing.
        if (progressText != null) {
            printLine(progressText.stringValue());
        }
    }

    @Override
    public StatusListener getDownloadStatusListener() {
        // Each call makes a new listener with fresh redraw timing, but the byte counters it writes
        // are shared with any earlier listener.
        return new DownloadStatusListener();
    }

    private void printLine(@NotNull String str) {
        // The padding writes over the status line that occupied this console line, because that
        // line ended with a carriage return, not a newline.
        System.console().printf("%s%s%n", str, paddingFor(str));

        // redraw download status to ensure that it's still displayed
        if (totalBytes > 0) {
            redrawStatusLine();
        }
    }

    private @NotNull String paddingFor(String str) {
        StringBuilder sb = new StringBuilder();
        // After a 70-character status line, a 20-character message gets 50 spaces; a message of 70
        // characters or more gets none.
        for (int i = 0; i < Math.max(0, lastLineLength - str.length()); ++i) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private void redrawStatusLine() {
        final String line = String.format(" %s [%s] %s", percentText, progressBarText, rateText);
        // The carriage return leaves the cursor at the start of the line, so the next redraw or
        // message writes over this one.
        System.console().printf("%s%s\r", line, paddingFor(line));
        lastLineLength = line.length();
    }
}
