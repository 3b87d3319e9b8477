package com.milelor.autowalk.platform.services;

/**
 * The {@code IPlatformHelper} interface defines a contract for fetching
 * loader-related information.
 * <p>
 * It serves as a platform-agnostic API used by the common code to access
 * environment details from the active loader.
 * </p>
 */
public interface IPlatformHelper {

    /**
     * Returns the name of the platform (loader) this instance of the mod is
     *     running on.
     *
     * @return the loader name
     */
    String getPlatformName();

    /**
     * Checks if a mod with the given ID is present.
     *
     * @param modId the mod ID
     * @return {@code true} if the mod is loaded, {@code false} otherwise
     */
    boolean isModLoaded(String modId);

}
