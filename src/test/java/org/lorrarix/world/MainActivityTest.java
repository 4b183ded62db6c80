/*
 * Drives MainActivity through Robolectric as a user would: it clicks menu buttons, cards, Next
 * Move and dialog buttons, and it advances the main looper clock so the timed computer turns run.
 * Helpers read the live game, the human seat, the static pile and transcript, and the private
 * options menu. Each test starts from a fresh activity on the menu.
 */
package org.lorrarix.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrarix.world.game.Card;
import org.lorrarix.world.game.Game;
import org.lorrarix.world.game.Player;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// The looper is idled after setup so work posted during startup has finished before any
		// test looks at the views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup menuButtons() {
		// The menu's first child holds its buttons; the first test shows that index 7 reads "USA".
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(0);
	}

	/** Presses the opponent's button: 1 India ... 5 USA. */
	private void play(int opponent) {
		// Opponent buttons start at child 3, so play(1) clicks child 3 and play(5) clicks child 7.
		menuButtons().getChildAt(2 + opponent).performClick();
	}

	/** The options menu that the action bar made and MainActivity keeps. */
	private boolean menuItemShown(int id) {
		try {
			// The menu is read by reflection from the private field optionsMenu; a missing field
			// becomes an AssertionError, so the calling test fails without declaring checked
			// exceptions.
			java.lang.reflect.Field menu = MainActivity.class.getDeclaredField("optionsMenu");
			menu.setAccessible(true);
			return ((android.view.Menu) menu.get(activity)).findItem(id).isVisible();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void idle() {
		// Advancing the clock by one delayMs gives a computer seat the time for one timed step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.delayMs));
	}

	private boolean usersTurn() {
		// Both conditions are needed because the human can be the current player before the Next
		// button is shown.
		return activity.game.currentPlayer == activity.humanPlayer && activity.nextButton.getVisibility() == View.VISIBLE;
	}

	private void untilUsersTurn() {
		// The loop is capped at 1000 steps and stops once the game is back on the menu, so a game
		// that ends cannot spin forever.
		for (int i = 0; i < 1000 && !activity.inMenu && !usersTurn(); i++)
			idle();
	}

	private void next() {
		activity.findViewById(R.id.next).performClick();
	}

	private String status() {
		return activity.statusMsg.getText().toString();
	}

	private AlertDialog dialog(String title) {
		// Searches every shown dialog by title, because the latest dialog may be a different one.
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString()))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + title);
	}

	private ShadowAlertDialog latest() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void yes(String title) {
		dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs whatever the button's handler posted before the test checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertMenu() {
		assertTrue(activity.inMenu);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.gameArea).getVisibility());
	}

	@Test
	public void startsOnTheMenu() {
		assertMenu();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.difficultySpinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.speedSpinner).getVisibility());
		assertEquals("USA", ((TextView) menuButtons().getChildAt(7)).getText().toString());
		// On the menu, rules are hidden and about is shown.
		assertFalse(menuItemShown(R.id.show_rules));
		assertTrue(menuItemShown(R.id.about_us));
	}

	@Test
	public void spinnersSetDifficultyAndSpeed() {
		((Spinner) activity.findViewById(R.id.difficultySpinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Difficulty is Very Hard", ShadowToast.getTextOfLatestToast());
		assertEquals(3, activity.difficulty);
		((Spinner) activity.findViewById(R.id.speedSpinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Speed is Very Slow", ShadowToast.getTextOfLatestToast());
		assertEquals(3000, activity.delayMs);
	}

	@Test
	public void eachOpponentStartsADealtGame() {
		// Seat counts in opponent order: India 4, Pakistan 4, England 5, Canada 4, USA 5.
		int[] seats = { 4, 4, 5, 4, 5 };
		int[] splashes = { R.drawable.indiasplash, R.drawable.pakistansplash, R.drawable.englandsplash,
				R.drawable.canadasplash, R.drawable.usasplash };
		for (int opponent = 1; opponent <= 5; opponent++) {
			play(opponent);
			assertEquals(seats[opponent - 1], activity.game.players.size());
			int cards = Game.pile.cards.size();
			for (Player p : activity.game.players)
				cards += p.hand.size();
			// After the deal, the hands and the pile together hold all 52 cards.
			assertEquals(52, cards);
			assertEquals(activity.game.findCard("Ace of Spades"), Game.pile.cards.get(0));
			assertEquals(1, activity.pileLayout.getChildCount());
			assertEquals(splashes[opponent - 1],
					shadowOf(activity.findViewById(R.id.gameArea).getBackground()).getCreatedFromResId());
			assertTrue(menuItemShown(R.id.restart_game));
			assertTrue(menuItemShown(R.id.show_gameplay));
			// Returning to the menu before the next opponent means every play() is a click from
			// the menu.
			activity.returnToMenu();
		}
	}

	@Test
	public void computerSeatsPlayAfterEachDelayUntilTheUsersTurn() {
		play(1);
		// If the deal left the user to move, pressing Next hands the turn to a computer seat that
		// waits on the timer.
		if (usersTurn())
			next();
		String before = Game.transcript;
		// One millisecond short of the delay, nothing has been played; after the remaining time
		// the transcript has grown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.delayMs - 1));
		assertEquals(before, Game.transcript);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.delayMs + 1));
		assertNotEquals(before, Game.transcript);
		untilUsersTurn();
		assertTrue(usersTurn());
		assertEquals("Player's turn.", activity.turnNote.getText().toString());
		for (int seat = 1; seat < activity.game.players.size(); seat++) {
			Player p = activity.game.players.get(seat);
			// Seats 1 to 3 map to c1Cards to c3Cards, and each shows the seat's name, a space and
			// its hand size.
			TextView text = activity.findViewById(new int[] { R.id.c1Cards, R.id.c2Cards, R.id.c3Cards }[seat - 1]);
			assertEquals(p.getName() + " " + p.hand.size(), text.getText().toString());
		}
		assertEquals(View.VISIBLE, activity.seat1Img.getVisibility());
		// With India's four seats, seat4Img stays invisible.
		assertEquals(View.INVISIBLE, activity.seat4Img.getVisibility());
		assertFalse(status().isEmpty());
		assertEquals(Game.pile.cards.size(), activity.pileLayout.getChildCount());
		assertEquals(activity.humanPlayer.hand.size(), activity.cardsLayout.getChildCount());
	}

	@Test
	public void tappingACardThrowsItOnlyOnTheUsersTurnAndSuit() {
		play(4);
		if (usersTurn())
			next();
		int held = activity.humanPlayer.hand.size();
		activity.cardsLayout.getChildAt(0).performClick();
		assertEquals("It is not your turn!  Please click 'Next Move'", ShadowToast.getTextOfLatestToast());
		assertEquals(held, activity.humanPlayer.hand.size());
		// Plays up to 200 user turns, looking for a hand that holds both the pile's suit and
		// another suit; follow and other keep the last index of each kind.
		for (int i = 0; i < 200; i++) {
			untilUsersTurn();
			List<Card> hand = activity.humanPlayer.hand;
			int follow = -1, other = -1;
			for (int c = 0; c < hand.size(); c++) {
				if (hand.get(c).suit == Game.pile.suit)
					follow = c;
				else
					other = c;
			}
			if (follow >= 0 && other >= 0) {
				// Tapping an off-suit card is refused with a toast and leaves the hand's view
				// count unchanged.
				activity.cardsLayout.getChildAt(other).performClick();
				assertEquals("You must choose a '" + Game.pile.suit + "' to throw!", ShadowToast.getTextOfLatestToast());
				assertEquals(hand.size(), activity.cardsLayout.getChildCount());
				Card card = hand.get(follow);
				activity.cardsLayout.getChildAt(follow).performClick();
				assertFalse(activity.humanPlayer.hand.contains(card));
				assertTrue(Game.transcript.contains("Player throws " + card.getName()));
				return;
			}
			next();
		}
		throw new AssertionError("the user never had to follow suit");
	}

	@Test
	public void nextMovePlaysTheUsersTurn() {
		play(2);
		untilUsersTurn();
		// The hand is copied because the activity changes its own list when the card is thrown.
		List<Card> hand = new ArrayList<>(activity.humanPlayer.hand);
		next();
		assertTrue(Game.transcript.contains("Player throws "));
		assertNotEquals(hand, activity.humanPlayer.hand);
		assertNotEquals(activity.humanPlayer, activity.game.currentPlayer);
	}

	@Test
	public void sortOrdersTheHandBySuitHighestFirst() {
		play(3);
		untilUsersTurn();
		String status = status();
		activity.findViewById(R.id.sortCards).performClick();
		List<Card> hand = activity.humanPlayer.hand;
		for (int c = 1; c < hand.size(); c++) {
			Card a = hand.get(c - 1), b = hand.get(c);
			// The order is suit ordinal ascending (Spade, Heart, Diamond, Club), then rank
			// descending, so Ace of Spades comes before 2 of Spades and 2 of Spades before King of
			// Hearts.
			assertTrue(a.suit.ordinal() < b.suit.ordinal() || a.suit == b.suit && a.rank > b.rank);
		}
		assertEquals(status, status());
		assertEquals(hand.size(), activity.cardsLayout.getChildCount());
	}

	@Test
	public void theEndCongratulatesOrConsolesAndReturnsToTheMenu() {
		boolean won = false, lost = false;
		// Plays up to 40 games against Pakistan until both a win and a loss have been seen; the
		// "beatPakistan" count grows only on a win.
		for (int game = 0; game < 40 && !(won && lost); game++) {
			int wins = activity.getPreferences(0).getInt("beatPakistan", 0);
			play(2);
			while (!activity.inMenu) {
				untilUsersTurn();
				// Checked again because the game can end while untilUsersTurn runs.
				if (!activity.inMenu)
					next();
			}
			String title = latest().getTitle().toString();
			if (title.equals("Congratulations!")) {
				won = true;
				assertEquals(wins + 1, activity.getPreferences(0).getInt("beatPakistan", 0));
			} else {
				lost = true;
				assertEquals("Sorry!", title);
				assertEquals(wins, activity.getPreferences(0).getInt("beatPakistan", 0));
			}
			assertMenu();
		}
		assertTrue(won && lost);
	}

	@Test
	public void finishPlaysTheGameOutAndRestartThenGoesStraightToTheMenu() {
		for (int game = 0; game < 40; game++) {
			play(1);
			// finishGame only asks for confirmation; the table still has its four seats until
			// "Finish Game" is accepted.
			activity.finishGame(null);
			assertEquals("Finish Game", latest().getTitle().toString());
			assertEquals(4, activity.game.players.size());
			yes("Finish Game");
			idle();
			// One delay after confirming, a single player remains and the final dialog names the
			// winner.
			assertEquals(1, activity.game.players.size());
			assertTrue(latest().getMessage().toString().contains("LORRARIX"));
			// Some finished games return to the menu on their own, so the loop looks for one that
			// leaves the table shown; restarting then goes to the menu with no new dialog.
			if (!activity.inMenu) {
				assertTrue(status().contains("LORRARIX"));
				int shown = ShadowAlertDialog.getShownDialogs().size();
				shadowOf(activity).clickMenuItem(R.id.restart_game);
				assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
				assertMenu();
				return;
			}
		}
		throw new AssertionError("finish never ended with the table shown");
	}

	@Test
	public void restartAsksBeforeReturningToTheMenu() {
		play(5);
		shadowOf(activity).clickMenuItem(R.id.restart_game);
		// Restart only asks; the game stays open until "Restart Game" is accepted.
		assertFalse(activity.inMenu);
		yes("Restart Game");
		assertMenu();
		assertFalse(menuItemShown(R.id.restart_game));
	}

	@Test
	public void rulesAndGameplayShowTheirTexts() {
		play(1);
		shadowOf(activity).clickMenuItem(R.id.show_rules);
		assertEquals(activity.getString(R.string.gamePlay),
				latest().getMessage().toString());
		shadowOf(activity).clickMenuItem(R.id.show_gameplay);
		// The transcript records the opening with the Ace of Spades, and the gameplay dialog shows
		// it in full.
		assertTrue(Game.transcript.contains("throws Ace of Spades"));
		assertEquals(Game.transcript, latest().getMessage().toString());
	}

	@Test
	public void statisticsShowTheWinsAndAbout() {
		// commit() stores the count before the dialog reads it; the message has one "Won
		// <country>: \t<count>\n" line per opponent, with 0 when unset, and ends with the about
		// text.
		activity.getPreferences(0).edit().putInt("beatCanada", 2).commit();
		shadowOf(activity).clickMenuItem(R.id.about_us);
		String message = latest().getMessage().toString();
		assertTrue(message.contains("Won India: \t0\n"));
		assertTrue(message.contains("Won Canada: \t2\n"));
		assertTrue(message.endsWith(activity.getString(R.string.aboutUs)));
	}

	@Test
	public void backAsksDuringAGameAndLeavesFromTheMenu() {
		play(3);
		if (usersTurn())
			next();
		// Back during a game asks to quit instead of leaving.
		activity.onBackPressed();
		assertFalse(activity.inMenu);
		yes("Quit Game");
		assertMenu();
		// the step that was queued is dropped with the game
		String transcript = Game.transcript;
		idle();
		// Two full delays pass, and no stale step adds to the transcript.
		idle();
		assertEquals(transcript, Game.transcript);
		// Back from the menu finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningTheDeviceRedrawsTheTableAndPlayGoesOn() {
		play(1);
		untilUsersTurn();
		String status = status();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// assertSame shows the activity is kept instead of recreated, so the table must be redrawn
		// from the live game with its status and hand intact.
		assertSame(activity, controller.get());
		assertEquals(status, status());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gameArea).getVisibility());
		assertEquals(activity.humanPlayer.hand.size(), activity.cardsLayout.getChildCount());
		next();
		untilUsersTurn();
		// Play continues until either the user's turn comes back or the game ends on the menu.
		assertTrue(usersTurn() || activity.inMenu);
	}
}
