/*
 * Registers the Trinkets grave inventory addon with the Better Revive API once, when the mod
 * initializes, and logs a confirmation through a logger named after the mod id.
 */
package de.selrivik.better_revive_trinkets;

import de.selrivik.better_revive.api.BetterReviveApi;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterReviveTrinkets implements ModInitializer {
	public static final String MOD_ID = "better_revive_trinkets";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		BetterReviveApi.registerGraveInventoryAddon(new TrinketsGraveInventoryAddon());
		LOGGER.info("Registered Trinkets grave inventory bridge for Better Revive API 1.0");
	}
}
