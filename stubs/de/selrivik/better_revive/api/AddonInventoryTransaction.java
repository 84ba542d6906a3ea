// Stand-in for Better Revive's API (not served here): a capture on death.
package de.selrivik.better_revive.api;

public interface AddonInventoryTransaction {
	AddonInventorySnapshot snapshot();

	void commit();

	void rollback();
}
