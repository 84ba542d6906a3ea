// Stand-in for Fabric Loader's ModInitializer (not served here): the entrypoint that Fabric calls.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
