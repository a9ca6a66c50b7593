// Stand-in for Minecraft's Registry: values by id, and the tags that datapacks give them.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
	private final Map<class_2960, T> values = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new IdentityHashMap<>();
	public final Map<class_2960, Set<class_2960>> tags = new HashMap<>();

	public void register(class_2960 id, T value) {
		values.put(id, value);
		ids.put(value, id);
	}

	/**
	 * Unknown ids give null here, while Minecraft's entity type registry is defaulted and returns
	 * pig.
	 */
	public T method_10223(class_2960 id) {
		return values.get(id);
	}

	public class_2960 method_10221(T value) {
		return ids.get(value);
	}

	public Set<class_2960> method_10235() {
		return values.keySet();
	}

	public boolean method_10250(class_2960 id) {
		return values.containsKey(id);
	}

	public boolean isIn(T value, class_6862<T> tag) {
		return tags.getOrDefault(tag.id(), Set.of()).contains(method_10221(value));
	}
}
