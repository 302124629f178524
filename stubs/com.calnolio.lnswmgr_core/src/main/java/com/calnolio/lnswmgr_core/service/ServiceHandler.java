// Stand-in for the outside module com.calnolio.lnswmgr_core: the operating system's service manager can't be
// had here. This records each service's registration, start type and state in service.properties in the
// installation's folder, so that later runs see them; no process is started or stopped.
package com.calnolio.lnswmgr_core.service;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public final class ServiceHandler {

	private static final String SERVICE_FILE = "service.properties", START_TYPE = "startType", STATE = "state";

	public static final class ServiceStatus {
		@NotNull private final ServiceState serviceState;

		private ServiceStatus(@NotNull ServiceState serviceState) {
			this.serviceState = serviceState;
		}

		public @NotNull ServiceState getServiceState() {
			return serviceState;
		}
	}

	private ServiceHandler() {
	}

	public static boolean isServiceHandlerAvailable() {
		return true;
	}

	/**
	 * @param requestDemandStartMode whether rights may be elevated on demand; the records here need
	 *     none
	 */
	public static @NotNull ServiceHandler create(boolean requestDemandStartMode) {
		return new ServiceHandler();
	}

	/**
	 * Only the administrator may change services.
	 */
	public static boolean canElevateRights() {
		return "root".equals(System.getProperty("user.name"));
	}

	public static boolean isServiceInstalled(@NotNull ProgramAPI program) {
		return Files.exists(serviceFile(program));
	}

	public boolean killServiceProcessSupported() {
		return true;
	}

	public void installService(@NotNull ProgramAPI program, @NotNull ServiceStartType startType) throws ServiceUpdateException {
		write(program, startType.name(), ServiceState.STOPPED);
	}

	public void installServiceAndStart(@NotNull ProgramAPI program, @NotNull ServiceStartType startType) throws ServiceUpdateException {
		write(program, startType.name(), ServiceState.RUNNING);
	}

	public void removeService(@NotNull ProgramAPI program) throws ServiceUpdateException {
		read(program);
		try {
			Files.delete(serviceFile(program));
		} catch (IOException e) {
			throw new ServiceUpdateException("Can't remove the service " + name(program) + ": " + e);
		}
	}

	public void startService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
		setState(program, ServiceState.RUNNING);
	}

	public void stopService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
		setState(program, ServiceState.STOPPED);
	}

	public void restartService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
		setState(program, ServiceState.RUNNING);
	}

	public void killServiceProcess(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
		setState(program, ServiceState.STOPPED);
	}

	public @NotNull ServiceStatus getServiceStatus(@NotNull ProgramAPI program) {
		try {
			return new ServiceStatus(ServiceState.valueOf(read(program).getProperty(STATE)));
		} catch (ServiceUpdateException e) {
			return new ServiceStatus(ServiceState.STOPPED);
		}
	}

	private void setState(ProgramAPI program, ServiceState state) throws ServiceUpdateException {
		write(program, read(program).getProperty(START_TYPE), state);
	}

	private static Path serviceFile(ProgramAPI program) {
		return JdkFileBridge.toJdkPath(program.getInstallDir()).resolve(SERVICE_FILE);
	}

	private static String name(ProgramAPI program) {
		return program.getInstallDir().name();
	}

	private Properties read(ProgramAPI program) throws ServiceUpdateException {
		Properties service = new Properties();
		try (InputStream in = Files.newInputStream(serviceFile(program))) {
			service.load(in);
		} catch (IOException e) {
			throw new ServiceUpdateException("No service is installed for " + name(program) + ".");
		}
		return service;
	}

	private void write(ProgramAPI program, String startType, ServiceState state) throws ServiceUpdateException {
		Properties service = new Properties();
		service.setProperty(START_TYPE, startType);
		service.setProperty(STATE, state.name());
		try (OutputStream out = Files.newOutputStream(serviceFile(program))) {
			service.store(out, null);
		} catch (IOException e) {
			throw new ServiceUpdateException("Can't record the service " + name(program) + ": " + e);
		}
	}
}
