// Stand-in for the outside module com.calnolio.lnswmgr_core: reads what a host offers, and installs it.
package com.calnolio.lnswmgr_core;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.http.Http;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramType;
import com.calnolio.program.ReleaseLifeCycleState;
import com.calnolio.program.SwReleaseId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A host is a tree of files: programs.properties lists the programs (programs=ID,ID... and
 * ID.name, ID.type), PROGRAMID/versions.properties lists a program's releases (versions=RELID,...),
 * PROGRAMID/RELID/descriptor.properties describes one release and PROGRAMID/RELID/files/ holds its
 * files.
 */
public final class KickStarterAPI {

	private static final Logger LOG = LogManager.getLogger(KickStarterAPI.class);

	private KickStarterAPI() {
	}

	public static @NotNull Stream<InstallableProgram> readInstallablePrograms(@NotNull URL host, @NotNull ProxySettings proxySettings)
			throws KickStarterException {
		Properties programs = readProperties(host, proxySettings, "The host " + host + " offers no program list.", "programs.properties");
		return list(programs.getProperty("programs")).map(id -> new InstallableProgram(id,
				programs.getProperty(id + ".name", id), ProgramType.valueOf(programs.getProperty(id + ".type"))));
	}

	public static @NotNull IList<ProgramDescriptorLocation> readInstallableProgramDescriptorLocations(@NotNull URL host,
			@NotNull ProxySettings proxySettings, @NotNull String programID) throws KickStarterException {
		Properties versions = readProperties(host, proxySettings,
				"The host " + host + " offers no program with ID " + programID + ".", programID, "versions.properties");
		return IList.of(list(versions.getProperty("versions")).map(ProgramDescriptorLocation::new).collect(Collectors.toList()));
	}

	/**
	 * @param version a release ID, or a feature release for the newest release of it
	 */
	public static @NotNull NewProgramDescriptor downloadProgramDescriptor(@NotNull String programID, @NotNull URL host,
			@NotNull ProxySettings proxySettings, @NotNull String version) throws KickStarterException, IOException {
		String releaseId;
		try {
			releaseId = SwReleaseId.of(version).toString();
		} catch (IllegalArgumentException e) {
			releaseId = selectRelease(programID, readProgramDescriptors(host, proxySettings, programID),
					Integer.parseInt(version)).toString();
		}
		byte[] content = read(host, proxySettings,
				"The host " + host + " offers no release " + releaseId + " of program " + programID + ".",
				programID, releaseId, "descriptor.properties");
		return new NewProgramDescriptor(programID, host,
				ProgramDescriptor.parse(content, ProgramPaths.get().resourceVerifierLookup()));
	}

	/**
	 * @return the newest generally available release, where an LTS release wins over a newer one
	 *     that is not
	 */
	public static @NotNull String readNewestVersion(@NotNull URL host, @NotNull ProxySettings proxySettings,
			@NotNull String programID) throws KickStarterException, IOException {
		return selectRelease(programID, readProgramDescriptors(host, proxySettings, programID), null).toString();
	}

	/**
	 * @param featureRelease null for the generally available releases, otherwise the releases of that
	 *     feature release whatever their state
	 * @return the newest of those releases, where an LTS release wins over a newer one that is not
	 */
	static @NotNull SwReleaseId selectRelease(@NotNull String programID, @NotNull List<ProgramDescriptor> descriptors,
			@Nullable Integer featureRelease) throws KickStarterException {
		return descriptors.stream().map(d -> d.swReleaseInfo)
				.filter(info -> featureRelease == null
						? info.releaseLifeCycleStateAtReleaseDate == ReleaseLifeCycleState.GENERAL_AVAILABLE
						: info.swReleaseId.getFeatureRelease() == featureRelease)
				.max(Comparator.<ProgramDescriptor.SwReleaseInfo, Boolean>comparing(info -> info.ltsRelease)
						.thenComparing(info -> info.swReleaseId))
				.orElseThrow(() -> new KickStarterException(Text.valueOf("The host offers no "
						+ (featureRelease == null ? "generally available release" : "release of feature release " + featureRelease)
						+ " of program " + programID + ".")))
				.swReleaseId;
	}

	private static List<ProgramDescriptor> readProgramDescriptors(URL host, ProxySettings proxySettings, String programID)
			throws KickStarterException, IOException {
		List<ProgramDescriptor> descriptors = new ArrayList<>();
		for (ProgramDescriptorLocation location : readInstallableProgramDescriptorLocations(host, proxySettings, programID)) {
			descriptors.add(downloadProgramDescriptor(programID, host, proxySettings, location.getVersion()).programDescriptor);
		}
		return descriptors;
	}

	/**
	 * @return the installations in the programs folder, ordered by installation ID
	 */
	public static @NotNull List<Program> loadInstalledPrograms() throws IOException {
		Path programsDir = ProgramPaths.get().programsDir();
		if (!Files.isDirectory(programsDir)) {
			return List.of();
		}
		List<Program> programs = new ArrayList<>();
		try (Stream<Path> dirs = Files.list(programsDir)) {
			for (Path dir : dirs.sorted().collect(Collectors.toList())) {
				if (Files.exists(dir.resolve(Program.INSTALLATION_FILE))) {
					programs.add(Program.load(dir));
				}
			}
		}
		return programs;
	}

	public static @NotNull List<Program> loadInstalledOnlinePrograms() throws IOException {
		return loadInstalledPrograms().stream().filter(p -> p.getProgramType() == ProgramType.ONLINE).collect(Collectors.toList());
	}

	/**
	 * Installs the newest release of the program that the goto URI names, with generated
	 * installation ID and name.
	 */
	public static @NotNull Program install(@NotNull Name name, @NotNull GotoURI gotoURI, @NotNull Collection<Name> installedNames,
			@NotNull InstallationType installationType, @NotNull String downloadOption, @NotNull ProxySettings proxySettings,
			@Nullable ProgressAccess ui) throws KickStarterException, IOException {
		String programID = gotoURI.getProgramID();
		return install(name, installedNames, Name.NIL, installationType, IMap.of(Map.of()), programID, downloadOption,
				gotoURI.getHost(), readNewestVersion(gotoURI.getHost(), proxySettings, programID), gotoURI.getContextKey(),
				proxySettings, ui);
	}

	/**
	 * Downloads the release's files and descriptor into programs/INSTALLATION_ID and records the
	 * installation there; also creates its data folder.
	 *
	 * @param name NIL for PROGRAMNAME-N, the first that no installed program has
	 * @param installationID NIL for PROGRAMID-N, the first that no installation folder has
	 * @param release a release ID, or a feature release for the newest release of it
	 * @param downloadOption the only way here is a direct download from the host, whatever is given
	 */
	public static @NotNull Program install(@NotNull Name name, @NotNull Collection<Name> installedNames, @NotNull Name installationID,
			@NotNull InstallationType installationType, @NotNull IMap<String, Name> installationParameters,
			@NotNull String programID, @NotNull String downloadOption, @NotNull URL host, @NotNull String release,
			@Nullable String contextKey, @NotNull ProxySettings proxySettings, @Nullable ProgressAccess ui)
			throws KickStarterException, IOException {
		InstallableProgram offered = readInstallablePrograms(host, proxySettings).filter(p -> p.getProgramID().equals(programID))
				.findFirst().orElseThrow(() -> new KickStarterException(
						Text.valueOf("The host " + host + " offers no program with ID " + programID + ".")));
		if (ui != null) {
			ui.setProgressStep(ProgressStep.READING_DESCRIPTOR);
		}
		ProgramDescriptor descriptor = downloadProgramDescriptor(programID, host, proxySettings, release).programDescriptor;
		String releaseId = descriptor.swReleaseInfo.swReleaseId.toString();

		ProgramPaths paths = ProgramPaths.get();
		String id = installationID.isNil()
				? firstFree(programID, candidate -> !Files.exists(paths.programsDir().resolve(candidate)))
				: installationID.toString();
		Name displayName = name.isNil()
				? Name.safeValueOf(firstFree(offered.getProgramName(), candidate -> !installedNames.contains(Name.safeValueOf(candidate))))
				: name;
		Path dir = paths.programsDir().resolve(id);
		if (Files.exists(dir)) {
			throw new KickStarterException(Text.valueOf("An installation with ID " + id + " exists already."));
		}
		Files.createDirectories(dir);
		Files.createDirectories(paths.dataDir(id));
		installFiles(programID, host, descriptor, dir, ui, proxySettings);
		descriptor.write(dir.resolve(Program.DESCRIPTOR_FILE));

		Properties installation = new Properties();
		installation.setProperty(Program.PROGRAM_ID, programID);
		installation.setProperty(Program.PROGRAM_NAME, offered.getProgramName());
		installation.setProperty(Program.NAME, displayName.toString());
		installation.setProperty(Program.HOST, host.toString());
		installation.setProperty(Program.INSTALLATION_TYPE, installationType.name());
		if (contextKey != null) {
			installation.setProperty(Program.CONTEXT_KEY, contextKey);
		}
		installationParameters.toMap().forEach((key, value) -> installation.setProperty(Program.PARAMETER_PREFIX + key, value.toString()));
		try (OutputStream out = Files.newOutputStream(dir.resolve(Program.INSTALLATION_FILE))) {
			installation.store(out, null);
		}
		if (ui != null) {
			ui.setProgressStep(ProgressStep.FINISHED);
		}
		LOG.info("Installed " + programID + " " + releaseId + " as " + id + ".");
		return Program.load(dir);
	}

	static @NotNull String firstFree(@NotNull String base, @NotNull Predicate<String> isFree) {
		for (int i = 1;; i++) {
			if (isFree.test(base + "-" + i)) {
				return base + "-" + i;
			}
		}
	}

	/**
	 * Downloads each file of the release that the folder does not hold yet with the listed digest.
	 */
	static void installFiles(@NotNull String programID, @NotNull URL host, @NotNull ProgramDescriptor descriptor, @NotNull Path dir,
			@Nullable ProgressAccess ui, @NotNull ProxySettings proxySettings) throws KickStarterException, IOException {
		if (ui != null) {
			ui.setProgressStep(ProgressStep.DOWNLOADING_FILES);
		}
		String release = descriptor.swReleaseInfo.swReleaseId.toString();
		for (String file : descriptor.files()) {
			Path target = dir.resolve(file);
			if (Files.exists(target) && descriptor.verify(file, Files.readAllBytes(target))) {
				continue;
			}
			byte[] content = download(host, proxySettings, ui == null ? null : ui.getDownloadStatusListener(),
					"The host " + host + " lacks the file " + file + " of program " + programID + " " + release + ".",
					programID, release, "files", file);
			if (!descriptor.verify(file, content)) {
				throw new KickStarterException(Text.valueOf("The file " + file + " of program " + programID + " " + release
						+ " does not match its descriptor."));
			}
			Path temporary = Files.createTempFile(dir, file, ".download");
			Files.write(temporary, content);
			Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static Stream<String> list(@Nullable String commaSeparated) {
		return Arrays.stream(commaSeparated == null ? new String[0] : commaSeparated.split(","))
				.map(String::trim).filter(s -> !s.isEmpty());
	}

	private static Properties readProperties(URL host, ProxySettings proxySettings, String notFoundMessage, String... path)
			throws KickStarterException {
		Properties properties = new Properties();
		try {
			properties.load(new ByteArrayInputStream(read(host, proxySettings, notFoundMessage, path)));
		} catch (IOException e) {
			throw new KickStarterException("Can't read " + String.join("/", path) + " from the host " + host + ".", e);
		}
		return properties;
	}

	private static byte[] read(URL host, ProxySettings proxySettings, String notFoundMessage, String... path)
			throws KickStarterException {
		return download(host, proxySettings, null, notFoundMessage, path);
	}

	private static byte[] download(URL host, ProxySettings proxySettings, @Nullable StatusListener listener,
			String notFoundMessage, String... path) throws KickStarterException {
		URL url;
		HttpURLConnection connection;
		try {
			url = new URL(host.toString().replaceFirst("/$", "") + "/" + String.join("/", path));
			connection = Http.open(url, proxySettings);
		} catch (FileNotFoundException e) {
			throw new KickStarterException(notFoundMessage, e);
		} catch (IOException e) {
			throw new KickStarterException("Can't reach the host " + host + " (" + e + ").", e);
		}
		try (InputStream in = connection.getInputStream()) {
			if (listener != null) {
				listener.started(connection.getContentLengthLong());
			}
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				content.write(buffer, 0, n);
				if (listener != null) {
					listener.update(n);
				}
			}
			if (listener != null) {
				listener.finished();
			}
			return content.toByteArray();
		} catch (IOException e) {
			throw new KickStarterException("Can't read " + url + " (" + e + ").", e);
		} finally {
			connection.disconnect();
		}
	}
}
