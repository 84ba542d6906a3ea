// Stand-in for Better Revive's API (not served here): a restore on revive.
package de.selrivik.better_revive.api;

public interface AddonInventoryRestoreTransaction {
	void commit();

	void rollback();
}
