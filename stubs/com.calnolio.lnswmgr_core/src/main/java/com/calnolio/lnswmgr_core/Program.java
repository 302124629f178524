// Stand-in for the outside module com.calnolio.lnswmgr_core: an installed program.
package com.calnolio.lnswmgr_core;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.Folder;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.update.OfflineDirectUpdateHandler;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An installation folder holds the program's files, the descriptor of its release and
 * installation.properties, which records what the installation was made from.
 */
public class Program implements ProgramAPI {

	static final String INSTALLATION_FILE = "installation.properties";
	static final String DESCRIPTOR_FILE = "descriptor.properties";
	static final String PROGRAM_ID = "programID", PROGRAM_NAME = "programName", NAME = "name", HOST = "host",
			CONTEXT_KEY = "contextKey", INSTALLATION_TYPE = "installationType", PARAMETER_PREFIX = "parameter.";

	public ProgramDescriptor programDescriptor;
	@NotNull private final String programID;
	@NotNull private final String programName;
	@NotNull private final Name name;
	@NotNull private final URL host;
	@Nullable private final String contextKey;
	@Nullable private final Folder installDir;

	protected Program(@NotNull ProgramDescriptor programDescriptor, @NotNull String programID, @NotNull String programName,
			@NotNull Name name, @NotNull URL host, @Nullable String contextKey, @Nullable Folder installDir) {
		this.programDescriptor = programDescriptor;
		this.programID = programID;
		this.programName = programName;
		this.name = name;
		this.host = host;
		this.contextKey = contextKey;
		this.installDir = installDir;
	}

	static @NotNull Program load(@NotNull Path installDir) throws IOException {
		Properties installation = new Properties();
		try (InputStream in = Files.newInputStream(installDir.resolve(INSTALLATION_FILE))) {
			installation.load(in);
		}
		return new Program(
				ProgramDescriptor.read(installDir.resolve(DESCRIPTOR_FILE), ProgramPaths.get().resourceVerifierLookup()),
				installation.getProperty(PROGRAM_ID), installation.getProperty(PROGRAM_NAME),
				Name.safeValueOf(installation.getProperty(NAME)), new URL(installation.getProperty(HOST)),
				installation.getProperty(CONTEXT_KEY), Folder.of(installDir));
	}

	public @NotNull String getProgramID() {
		return programID;
	}

	/** The name that the host gives the program. */
	public @NotNull String getProgramName() {
		return programName;
	}

	/** The display name of this installation. */
	public @NotNull Name getName() {
		return name;
	}

	public @NotNull ProgramType getProgramType() {
		return programDescriptor.programType;
	}

	public @NotNull SwReleaseId getSwReleaseId() {
		return getSwReleaseInfo().swReleaseId;
	}

	public @NotNull ProgramDescriptor.SwReleaseInfo getSwReleaseInfo() {
		return programDescriptor.swReleaseInfo;
	}

	public @NotNull URL getHost() {
		return host;
	}

	public @NotNull String createGotoUri() {
		return GotoURI.format(host, programID, contextKey);
	}

	@Override
	public Folder getInstallDir() {
		return installDir;
	}

	public @NotNull Path getDescriptorPath() {
		return JdkFileBridge.toJdkPath(installDir).resolve(DESCRIPTOR_FILE);
	}

	@Override
	public boolean isServiceInstallation() {
		return installDir != null && ServiceHandler.isServiceInstalled(this);
	}

	/**
	 * Replaces the program's files and descriptor by those of the handler's new release. The
	 * handler's {@link ProgramDuringUpdateHandler#preUpdate()} runs first and may call the update
	 * off; {@link ProgramDuringUpdateHandler#postUpdate()} runs after the files changed, or failed to.
	 */
	public void update(@Nullable ProgressAccess ui, @NotNull OfflineDirectUpdateHandler handler,
			@NotNull ProxySettings proxySettings) throws KickStarterException, IOException {
		ProgramDuringUpdateHandler duringUpdateHandler = handler.getProgramDuringUpdateHandler();
		if (!duringUpdateHandler.preUpdate()) {
			return;
		}
		try {
			Path dir = JdkFileBridge.toJdkPath(installDir);
			ProgramDescriptor next = handler.getNewProgramDescriptor().programDescriptor;
			KickStarterAPI.installFiles(programID, handler.getHost(), next, dir, ui, proxySettings);
			for (String file : programDescriptor.files()) {
				if (!next.files().contains(file)) {
					Files.deleteIfExists(dir.resolve(file));
				}
			}
			next.write(getDescriptorPath());
			programDescriptor = next;
		} finally {
			duringUpdateHandler.postUpdate();
		}
	}
}
