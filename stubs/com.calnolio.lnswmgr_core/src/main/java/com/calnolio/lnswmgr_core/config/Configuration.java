// Stand-in for the outside module com.calnolio.lnswmgr_core: the configuration, kept in config.xml in the data folder.
package com.calnolio.lnswmgr_core.config;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.program.ProgramPaths;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Collectors;

import ln.base_data.text.Name;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

/**
 * &lt;configuration&gt; holds &lt;proxy type="NONE|SYSTEM|MANUAL" address="..."/&gt; and a
 * &lt;program installationID="..." programID="..." name="..."/&gt; for each installed program.
 * Each change is saved at once.
 */
public final class Configuration {

	private static final String PROXY = "proxy", TYPE = "type", ADDRESS = "address", PROGRAM = "program",
			INSTALLATION_ID = "installationID", PROGRAM_ID = "programID", NAME = "name";

	@NotNull private final Path file;
	@NotNull private final Element root;

	private Configuration(@NotNull Path file, @NotNull Element root) {
		this.file = file;
		this.root = root;
	}

	/**
	 * @return the saved configuration, or an empty one where none is saved yet
	 * @throws IOException when the configuration file is unreadable
	 */
	public static @NotNull Configuration get() throws IOException {
		Path file = ProgramPaths.get().configFile();
		if (!Files.exists(file)) {
			return empty();
		}
		try (InputStream in = Files.newInputStream(file)) {
			return new Configuration(file, new SAXBuilder().build(in).detachRootElement());
		} catch (JDOMException | IOException e) {
			throw new IOException("The configuration file " + file + " is unreadable: " + e.getMessage(), e);
		}
	}

	/**
	 * @return an empty configuration, which replaces the saved one at its first change
	 */
	public static @NotNull Configuration empty() {
		return new Configuration(ProgramPaths.get().configFile(), new Element("configuration"));
	}

	public @NotNull ProxySettings getProxySettings() {
		Element proxy = root.getChild(PROXY);
		if (proxy == null) {
			return ProxySettings.NO_PROXY;
		}
		switch (ProxySettings.Type.valueOf(proxy.getAttributeValue(TYPE))) {
		case SYSTEM:
			return ProxySettings.SYSTEM_PROXY;
		case MANUAL:
			return ProxySettings.manual(URI.create(proxy.getAttributeValue(ADDRESS)));
		default:
			return ProxySettings.NO_PROXY;
		}
	}

	public void setProxySettings(@NotNull ProxySettings proxySettings) throws IOException {
		root.removeChildren(PROXY);
		Element proxy = new Element(PROXY).setAttribute(TYPE, proxySettings.getType().name());
		if (proxySettings.getAddress() != null) {
			proxy.setAttribute(ADDRESS, proxySettings.getAddress().toString());
		}
		root.addContent(proxy);
		save();
	}

	/**
	 * @return the display names of the installed programs
	 */
	public @NotNull Collection<Name> getInstalledProgramsNames() {
		return root.getChildren(PROGRAM).stream().map(e -> Name.safeValueOf(e.getAttributeValue(NAME)))
				.collect(Collectors.toList());
	}

	public void programAdded(@NotNull Program program) throws IOException {
		root.getChildren(PROGRAM).removeIf(e -> isOf(e, program));
		root.addContent(new Element(PROGRAM).setAttribute(INSTALLATION_ID, program.getInstallDir().name())
				.setAttribute(PROGRAM_ID, program.getProgramID()).setAttribute(NAME, program.getName().toString()));
		save();
	}

	public void programRemoved(@NotNull Program program) throws IOException {
		root.getChildren(PROGRAM).removeIf(e -> isOf(e, program));
		save();
	}

	private static boolean isOf(Element programElement, Program program) {
		return program.getInstallDir().name().equals(programElement.getAttributeValue(INSTALLATION_ID));
	}

	private void save() throws IOException {
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root.detach()), out);
		}
	}
}
