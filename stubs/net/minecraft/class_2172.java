// Stand-in for Minecraft's CommandSource: suggests the ids that start with what is typed, or whose path does for minecraft's.
package net.minecraft;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
	static CompletableFuture<List<String>> method_9270(Iterable<class_2960> ids, SuggestionsBuilder builder) {
		String typed = builder.getRemaining();
		for (class_2960 id : ids) {
			if (id.toString().startsWith(typed) || id.getNamespace().equals("minecraft") && id.getPath().startsWith(typed)) {
				builder.suggest(id.toString());
			}
		}
		return builder.buildFuture();
	}
}
