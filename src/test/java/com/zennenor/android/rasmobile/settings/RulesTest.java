/*
 * Checks three pieces of app logic without a screen: the password codec, including reading an
 * older settings file, the states PasswordFlow reports as passwords are entered, and how
 * CommandMatcher matches text, arguments and tap counts. AppSettings and CommandMatcher are
 * process-wide instances, so each test uses its own command keys or puts the settings back when it
 * is done.
 */
package com.zennenor.android.rasmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennenor.android.rasmobile.activity.command.CommandMatcher;
import com.zennenor.android.rasmobile.activity.command.CommandMatcher.Command;
import com.zennenor.android.rasmobile.activity.password.PasswordFlow;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteListJsonCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void passwordCodecReadsTheCurrentAndTheLegacyTag() throws Exception {
		// decryptPassword yields text that no longer contains the plain password, and
		// decryptPasswordLegacy turns it back, even for an empty password.
		String cipher = PasswordFlow.decryptPassword("Pa55 word");
		assertFalse(cipher.contains("Pa55"));
		assertEquals("Pa55 word", PasswordFlow.decryptPasswordLegacy(cipher));
		assertEquals("", PasswordFlow.decryptPasswordLegacy(PasswordFlow.decryptPassword("")));

		// a settings file of an older version keeps the password under the plain PASSWORD tag
		Application app = RuntimeEnvironment.getApplication();
		// The legacy codec encodes 1357 under the key string. The result holds no digits of it and
		// is written as the PASSWORD element, next to a lock flag of 1.
		String legacy = SiteListJsonCodec.legacyCodec.encode("<PASSWORD_CIPHER_KEY>", "1357");
		assertFalse(legacy.contains("1357"));
		Files.write(new File(app.getFilesDir(), "settings.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<SETTINGS><USE_PASSWORD_LOCK>1</USE_PASSWORD_LOCK><PASSWORD>" + legacy + "</PASSWORD></SETTINGS>")
				.getBytes(StandardCharsets.UTF_8));
		AppSettings settings = AppSettings.getInstance();
		settings.loadSettings(app);
		assertEquals("1357", settings.getPassword());
		assertTrue(settings.isUsePasswordLock());
		// The shared instance is left with the lock off and an empty password, because the
		// settings tests read the same AppSettings.
		settings.setUsePasswordLock(false);
		settings.setPassword("");
	}

	@Test
	public void passwordFlowSteps() {
		PasswordFlow create = new PasswordFlow("");
		// Creating a password: an empty entry keeps state 0 and a first entry gives 1. A different
		// confirmation gives 2 and the matching one gives 5. Once the state is 5, further input
		// changes nothing, not even the stored password.
		assertEquals(0, create.onPasswordEntered(""));
		assertEquals(1, create.onPasswordEntered("abc"));
		assertEquals(2, create.onPasswordEntered("ABC"));
		assertEquals(5, create.onPasswordEntered("abc"));
		assertEquals(5, create.onPasswordEntered("other"));
		assertEquals("abc", create.getPassword());

		// With an existing password the flow starts at 3. A wrong or empty entry gives 4 and the
		// right one gives 5.
		PasswordFlow check = new PasswordFlow("abc");
		assertEquals(3, check.getState());
		assertEquals(4, check.onPasswordEntered("abcd"));
		assertEquals(4, check.onPasswordEntered(""));
		assertEquals(5, check.onPasswordEntered("abc"));
	}

	@Test
	public void hiddenCommandsMatchExactTextArgumentsAndTheTwentiethInput() {
		CommandMatcher matcher = CommandMatcher.getInstance();
		int[] runs = new int[2];
		List<String> arguments = new ArrayList<>();
		assertTrue(matcher.register("rules.text", new Command("show me the query", () -> runs[0]++)));
		// A second register under the same key returns false and keeps the first command, which is
		// why runs[0] ends at 1 rather than 100 or more.
		assertFalse(matcher.register("rules.text", new Command("other", () -> runs[0] += 100)));
		// Matching is exact: a different letter case, a trailing space or only a prefix of the
		// text does not fire the command.
		for (String input : new String[] {"Show me the query", "show me the query ", "show me the"}) {
			matcher.onInput("rules.text", input);
		}
		assertFalse(matcher.isMatched("rules.text"));
		matcher.onInput("rules.text", "show me the query");
		assertTrue(matcher.isMatched("rules.text"));
		assertEquals(1, runs[0]);

		matcher.register("rules.args", new Command("pimp my red", new CommandMatcher.ArgumentCallback() {
			@Override
			public void handleArguments(List<String> args) {
				arguments.addAll(args);
			}
		}));
		// Words after the command text are passed on as arguments. Runs of two or three spaces
		// still give exactly two arguments.
		matcher.onInput("rules.args", "pimp my red  kt   s1");
		assertEquals(List.of("kt", "s1"), arguments);

		matcher.register("rules.count", new Command(() -> runs[1]++));
		// A command without text fires on the twentieth trigger and stays matched through the
		// fortieth, yet its callback runs only once. reset then clears the match.
		for (int i = 1; i <= 40; i++) {
			matcher.trigger("rules.count");
			assertEquals(i >= 20, matcher.isMatched("rules.count"));
		}
		assertEquals(1, runs[1]);
		matcher.reset("rules.count");
		assertFalse(matcher.isMatched("rules.count"));
	}
}
