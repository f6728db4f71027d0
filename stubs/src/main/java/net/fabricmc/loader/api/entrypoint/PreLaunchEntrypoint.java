// Stand-in for Fabric Loader's PreLaunchEntrypoint; no registry here serves Fabric Loader.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
