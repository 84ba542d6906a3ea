// Stand-in for Minecraft 1.20.1's Identifier: a namespace and a path, equal by value.
package net.minecraft;

public final class class_2960 {
	private final String id;

	public class_2960(String namespace, String path) {
		// Unchecked, unlike Minecraft's Identifier.
		id = namespace + ":" + path;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof class_2960 identifier && id.equals(identifier.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
