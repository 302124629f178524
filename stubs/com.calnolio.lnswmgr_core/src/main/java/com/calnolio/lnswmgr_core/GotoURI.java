// Stand-in for the outside module com.calnolio.lnswmgr_core: the address of an online program.
package com.calnolio.lnswmgr_core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ln://HOST[:PORT]/goto/PROGRAMID[/CONTEXTKEY] for a host reached over http, lns://... for https.
 */
public final class GotoURI {

	private static final String GOTO_PATH = "/goto/";

	/** Completes a goto URI that names no host. */
	public interface CompletionUI {
		@NotNull Program selectProgramFromList(@NotNull List<Program> programs);

		@NotNull CompletionParts fillMissingURIParts(boolean contextKeyRequired, @Nullable String hostAddress,
				@Nullable String contextKey) throws KickStarterException;
	}

	public static final class CompletionParts {
		@NotNull private final URL host;
		@Nullable private final String contextKey;

		public CompletionParts(@NotNull URL host, @Nullable String contextKey) {
			this.host = host;
			this.contextKey = contextKey;
		}
	}

	@NotNull private final URL host;
	@NotNull private final String programID;
	@Nullable private final String contextKey;

	private GotoURI(@NotNull URL host, @NotNull String programID, @Nullable String contextKey) {
		this.host = host;
		this.programID = programID;
		this.contextKey = contextKey;
	}

	/**
	 * A URI without a host takes the host of the one installed online program with that program ID;
	 * with several, the user selects one, and with none, the user enters the host.
	 *
	 * @param ui null when there is no console to ask
	 */
	public static @NotNull GotoURI parse(@NotNull String uri, @NotNull Callable<List<Program>> installedOnlinePrograms,
			@Nullable CompletionUI ui) throws KickStarterException {
		URI parsed;
		try {
			parsed = new URI(uri);
		} catch (URISyntaxException e) {
			throw new KickStarterException("Invalid GotoURI " + uri, e);
		}
		String scheme = "ln".equals(parsed.getScheme()) ? "http" : "lns".equals(parsed.getScheme()) ? "https" : null;
		String path = parsed.getPath();
		if (scheme == null || path == null || !path.startsWith(GOTO_PATH) || path.length() == GOTO_PATH.length()) {
			throw new KickStarterException(Text.valueOf(
					"A GotoURI has the form ln://HOST:PORT/goto/PROGRAMID[/CONTEXTKEY] or lns://..., not " + uri));
		}
		String[] parts = path.substring(GOTO_PATH.length()).split("/");
		String programID = parts[0];
		String contextKey = parts.length > 1 ? parts[1] : null;
		if (parsed.getRawAuthority() != null) {
			try {
				return new GotoURI(new URL(scheme + "://" + parsed.getRawAuthority()), programID, contextKey);
			} catch (MalformedURLException e) {
				throw new KickStarterException("The host part of the GotoURI " + uri + " is invalid.", e);
			}
		}

		List<Program> candidates;
		try {
			candidates = installedOnlinePrograms.call().stream()
					.filter(p -> p.getProgramID().equals(programID)).collect(Collectors.toList());
		} catch (Exception e) {
			throw new KickStarterException("Can't read the installed programs.", e);
		}
		if (candidates.size() == 1) {
			return new GotoURI(candidates.get(0).getHost(), programID, contextKey);
		}
		if (ui == null) {
			throw new KickStarterException(Text.valueOf("The GotoURI " + uri
					+ " names no host, and without a console it can't be completed."));
		}
		if (candidates.size() > 1) {
			return new GotoURI(ui.selectProgramFromList(candidates).getHost(), programID, contextKey);
		}
		CompletionParts completion = ui.fillMissingURIParts(false, null, contextKey);
		return new GotoURI(completion.host, programID, completion.contextKey);
	}

	public @NotNull URL getHost() {
		return host;
	}

	public @NotNull String getProgramID() {
		return programID;
	}

	public @Nullable String getContextKey() {
		return contextKey;
	}

	static @NotNull String format(@NotNull URL host, @NotNull String programID, @Nullable String contextKey) {
		String hostAddress = host.toString().replaceAll("^http", "ln").replaceFirst("/$", "");
		return hostAddress + GOTO_PATH + programID + (contextKey == null ? "" : "/" + contextKey);
	}

	@Override
	public String toString() {
		return format(host, programID, contextKey);
	}
}
