// Stand-in for Better Revive's API (the mod that loads this add-on; not served here): a capture on death.
package de.selrivik.better_revive.api;

public interface AddonInventoryTransaction {
	AddonInventorySnapshot snapshot();

	void commit();

	void rollback();
}
