/* Stand-in for Fabric Loader: a mod's main entrypoint. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
