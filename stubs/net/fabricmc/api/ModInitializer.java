// Stand-in for Fabric Loader's ModInitializer (Fabric Loader is not served here): the entrypoint that Fabric calls.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
