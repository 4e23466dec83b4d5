/*
 * Process-wide singleton that routes tagged input to registered commands and runs a command's
 * action when its condition is met. register keeps a copy of each Command under a unique tag in a
 * Pending record, which also holds an input count and a matched flag. onInput, which trigger calls
 * with an empty string, counts calls, compares the whole text, or passes the words after the
 * command text to an ArgumentCallback, depending on the match type. isMatched and reset read and
 * clear the flag, and every access locks the entries map.
 */
package com.zennenor.android.rasmobile.activity.command;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("WeakerAccess")
public class CommandMatcher
{
	public static final CommandMatcher getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/*
	 * How to use.
	 *
	 * CommandMatcher.getInstance().onInput(tag, stringValue);
	 *
	 * Customizable Command class
	 *  */
	public static class Command
	{
		public enum MatchType
		{
			COUNTING,
			TEXT_MATCHING,
			TEXT_MATCHING_WITH_ARGUMENT,
		}

		public MatchType type = MatchType.COUNTING;
		/**
		 * A Command built with only an action is a COUNTING one that fires on the twentieth input,
		 * the defaultCount, unless count is changed before register.
		 */
		public int count = defaultCount;
		public String text = "";
		public Runnable action = null;

		private Command() {}

		public Command(Runnable action) {
			this.action = action;
		}
		public Command(String text, Runnable action) {
			type = MatchType.TEXT_MATCHING;
			this.text = text;
			this.action = action;
		}
		public Command(String text, CommandMatcher.ArgumentCallback action) {
			type = MatchType.TEXT_MATCHING_WITH_ARGUMENT;
			this.text = text;
			this.action = action;
		}
		public Command copy() {
			Command command = new Command();
			command.type = type;
			command.text = text;
			command.count = count;
			command.action = action;

			return command;
		}
		@Override
		public Object clone() {
			return copy();
		}
	}

	/**
	 * run passes the arguments onInput collected and then empties the list; copy shares the action
	 * object, so every registration of one callback fills the same list.
	 */
	public abstract static class ArgumentCallback implements Runnable
	{
		private List<String> arguments = new ArrayList<>();

		public abstract void handleArguments(List<String> arguments);

		@Override
		public final void run() {
			handleArguments(arguments);
			arguments.clear();
		}
	}

	/**
	 * A duplicate tag returns false and the existing entry stays; the Command is copied, so later
	 * edits to the caller's object change nothing.
	 */
	public boolean register(String tag, Command command) {

		synchronized (entries) {
			if (entries.containsKey(tag))
				return false;

			entries.put(tag, new Pending(command));
		}

		return true;
	}

	public void trigger(String tag) {
		onInput(tag, "");
	}

	public void onInput(String tag, String text) {
		Pending pending;

		synchronized (entries) {
			if (!entries.containsKey(tag))
				return;
			if ((pending = entries.get(tag)) == null)
				return;

			// Actions run while the entries lock is held, so other threads that call into the
			// matcher wait until the action returns.
			switch (pending.command.type) {
				case TEXT_MATCHING:
					if (pending.command.text.compareTo(text) == 0) {
						pending.matched = true;
						if (pending.command.action != null) {
							pending.command.action.run();
							return;
						}
					} else
						return;
					break;
				case TEXT_MATCHING_WITH_ARGUMENT:
					// Example: with command text "to", the input "go to 3  5" leaves " 3  5" after
					// the last occurrence, which splits into "", "3", "", "5" and yields the
					// arguments 3 and 5.
					if (text.contains(pending.command.text)) {
						int location = text.lastIndexOf(pending.command.text);
						ArgumentCallback callback;

						if (location != -1 && (callback = (ArgumentCallback)pending.command.action) != null) {
							int commandTextLength = pending.command.text.length();
							String arguments[] = text.substring(location + commandTextLength, text.length()).split(" ");

							pending.matched = true;
							callback.arguments.clear();
							for (String argument : arguments) {
								argument = argument.trim();
								if (!argument.isEmpty())
									callback.arguments.add(argument);
							}

							pending.command.action.run();
							return;
						} else
							return;
					} else
						return;
				default:
					// count keeps rising after the match and reset leaves it alone, so an entry
					// fires only once, on exactly the count-th input.
					++pending.count;
					if (pending.count == pending.command.count) {
						pending.matched = true;
						if (pending.command.action != null) {
							pending.command.action.run();
							return;
						}
					} else
						return;
					break;
			}
		}
	}

	public boolean isMatched(String tag) {
		synchronized (entries) {
			if (!entries.containsKey(tag))
				return false;

			Pending pending = entries.get(tag);
			if (pending == null)
				return false;

			return pending.matched;
		}
	}

	public void reset(String tag) {
		synchronized (entries) {
			if (!entries.containsKey(tag))
				return;

			Pending pending = entries.get(tag);
			if (pending == null)
				return;

			pending.matched = false;
		}
	}

	private TreeMap<String, Pending> entries = new TreeMap<>();

	private class Pending
	{
		private int count = 0;
		private Command command = null;
		private boolean matched = false;

		private Pending(Command command) {
			this.command = command.copy();
		}
	}

	private static int defaultCount = 20;

	private static final class InstanceHolder
	{
		private static final CommandMatcher INSTANCE = new CommandMatcher();
	}

	private CommandMatcher() {

	}
}
