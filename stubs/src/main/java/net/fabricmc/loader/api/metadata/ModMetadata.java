// Stand-in for Fabric Loader's ModMetadata; no registry here serves Fabric Loader.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
