// Stand-in for Brigadier's CommandDispatcher: walks the command tree word by word to run or complete input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
	private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

	public void register(ArgumentBuilder<S> command) {
		root.then(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		CommandContext<S> context = new CommandContext<>(source);
		ArgumentBuilder<S> node = root;
		// Splitting at spaces makes each argument here take exactly one word. Brigadier's argument
		// types read from the whole input and may take several words, as quoted strings do.
		for (String word : input.trim().split(" +")) {
			node = child(node, word, context);
		}
		if (node.command == null) {
			throw UNKNOWN.create();
		}
		return node.command.run(context);
	}

	/**
	 * Completions of the input's last word, after the words before it are parsed.
	 */
	public List<String> complete(String input, S source) throws CommandSyntaxException {
		CommandContext<S> context = new CommandContext<>(source);
		String[] words = input.stripLeading().split(" ", -1);
		ArgumentBuilder<S> node = root;
		for (int i = 0; i < words.length - 1; i++) {
			node = child(node, words[i], context);
		}
		String last = words[words.length - 1];
		List<String> completions = new ArrayList<>();
		for (ArgumentBuilder<S> child : node.children) {
			if (!child.requirement.test(source)) {
				continue;
			}
			if (child.type == null && child.name.startsWith(last)) {
				completions.add(child.name);
			} else if (child.suggestions != null) {
				completions.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder(last)).join());
			}
		}
		return completions;
	}

	// Literals match by name; an argument takes the word when its type parses it.
	private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, CommandContext<S> context) throws CommandSyntaxException {
		CommandSyntaxException error = UNKNOWN.create();
		for (ArgumentBuilder<S> child : node.children) {
			if (!child.requirement.test(context.getSource())) {
				continue;
			}
			if (child.type == null) {
				if (child.name.equals(word)) {
					return child;
				}
				continue;
			}
			try {
				context.putArgument(child.name, child.type.parse(word));
				return child;
			} catch (CommandSyntaxException exception) {
				error = exception;
			}
		}
		throw error;
	}
}
