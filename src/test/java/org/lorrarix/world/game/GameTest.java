/*
 * Builds small tables by hand: new Game(n) seats n players, give() deals named cards, and
 * updateTable starts the round by putting the Ace of Spades on the pile. Each playStep then moves
 * one seat, and the tests check the static pile, the current player, the cut suits and the log.
 */
package org.lorrarix.world.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class GameTest {

	private Game game;

	private Player give(int seat, String... names) {
		Player p = game.players.get(seat);
		for (String name : names) {
			Card c = game.findCard(name);
			// The owner is set as well as the hand, because trades and pickups are checked through
			// owner.
			p.hand.add(c);
			c.owner = p;
		}
		return p;
	}

	@Test
	public void spadeAceOpensTurnPassesAndHighestTakesTheTrick() {
		game = new Game(3);
		Player user = give(0, "King of Spades", "4 of Hearts", "5 of Hearts");
		Player opener = give(1, "Ace of Spades", "2 of Hearts", "3 of Hearts");
		Player third = give(2, "5 of Spades", "King of Hearts", "Queen of Hearts");
		game.updateTable();
		assertEquals(List.of(game.findCard("Ace of Spades")), Game.pile.cards);
		// The Ace of Spades holder at seat 1 opened, so turns run seat 2, seat 0, then back to
		// seat 1.
		assertSame(third, game.currentPlayer);
		assertTrue(game.playStep());
		assertSame(user, game.currentPlayer);
		game.playStep();
		assertTrue(Game.pile.isEmpty());
		// Once every seat has followed suit, the pile empties and the Ace's holder moves next.
		assertSame(opener, game.currentPlayer);
		// opener leads a heart; the third seat's King or Queen takes it and deals
		game.playStep();
		game.playStep();
		game.playStep();
		assertTrue(Game.pile.isEmpty());
		assertSame(third, game.currentPlayer);
		assertSame(third, Game.pile.owner);
		// The trick's winner becomes the pile's owner, the dealer.
		assertTrue(Game.log.contains("Pile Discarded.\n" + third.describe() + " is now the dealer."));
	}

	@Test
	public void playerWithoutTheSuitCutsAndHighestPicksUp() {
		game = new Game(3);
		Player user = give(0, "4 of Hearts", "5 of Hearts");
		Player opener = give(1, "Ace of Spades", "2 of Hearts");
		give(2, "3 of Spades", "6 of Hearts");
		game.updateTable();
		game.playStep();
		game.playStep();
		// The user has no spades and cuts with the higher heart, 5 over 4.
		assertTrue(Game.log.contains("Player does not have any Spades and so throws 5 of Hearts"));
		assertTrue(Game.pile.isEmpty());
		assertSame(opener, game.currentPlayer);
		// After a cut, the highest spade (the opener's Ace) picks up the whole pile, including the
		// cutting card, so none of those cards end up in discarded.
		assertSame(opener, game.findCard("5 of Hearts").owner);
		assertTrue(opener.hand.containsAll(List.of(game.findCard("Ace of Spades"), game.findCard("3 of Spades"))));
		assertEquals(List.of(game.findCard("4 of Hearts")), user.hand);
		assertTrue(Collections.disjoint(opener.hand, Game.pile.discarded));
		// the next game starts without this one's dealer and cut suit
		game = new Game(3);
		assertNull(Game.pile.owner);
		assertNull(Game.currentSuit);
	}

	@Test
	public void emptyHandLeavesAndTheTurnGoesToTheNextSeat() {
		game = new Game(4);
		give(0, "6 of Spades", "7 of Hearts");
		give(1, "Ace of Spades", "2 of Hearts");
		Player leaver = give(2, "3 of Spades");
		Player fourth = give(3, "4 of Spades", "5 of Hearts");
		game.updateTable();
		game.playStep();
		assertFalse(game.players.contains(leaver));
		assertTrue(Game.log.contains(leaver.describe() + " LEFT THE TABLE!"));
		// Removing the emptied seat 2 passes the turn to the seat after it, not past it.
		assertSame(fourth, game.currentPlayer);
	}

	@Test
	public void emptyHandStaysWhileHoldingTheHighestOrDealing() {
		game = new Game(3);
		give(0, "3 of Spades", "6 of Hearts", "7 of Hearts");
		Player opener = give(1, "Ace of Spades");
		give(2, "2 of Spades", "5 of Hearts");
		game.updateTable();
		game.playStep();
		// The opener's hand is empty after the Ace, but it stays because its card is still the
		// highest in the pile.
		assertTrue(Game.log.contains(opener.describe() + " still has the highest card in Pile"));
		game.playStep();
		game.updateTable();
		// Winning the trick makes it the dealer of an empty pile, so all three seats remain.
		assertTrue(Game.log.contains(opener.describe() + " is the dealer for an empty pile"));
		assertEquals(3, game.players.size());
		// the dealer leads a card drawn from the discarded ones
		game.playStep();
		assertTrue(Game.log.contains(opener.describe() + " picked up from discarded pile card"));
		assertEquals(1, Game.pile.cards.size());
		// With no cards in hand, the dealer leads a card drawn from discarded, and that card
		// leaves the discarded list.
		assertFalse(Game.pile.discarded.contains(Game.pile.cards.get(0)));
	}

	@Test
	public void lastPlayerLeftIsLorrarix() {
		game = new Game(2);
		give(0, "2 of Spades");
		Player last = give(1, "Ace of Spades");
		game.updateTable();
		// Seat 0 throws its only card and leaves; playStep returns false once one player remains,
		// and the log ends with the game-over lines.
		assertTrue(game.playStep());
		assertEquals(List.of(last), game.players);
		assertFalse(game.playStep());
		assertTrue(Game.log.endsWith("GAME OVER!\n" + last.describe() + " is LORRARIX!\n"));
	}

	@Test
	public void exchangeSwapsAComputersHighestForTheUsersLowestOfASuit() {
		game = new Game(2);
		Player user = give(0, "2 of Spades", "2 of Hearts", "2 of Diamonds", "2 of Clubs");
		Player computer = give(1, "Ace of Spades", "Ace of Hearts", "Ace of Diamonds", "Ace of Clubs");
		// Afterwards both hands keep four cards, and index 3 of each holds a swapped card of one
		// shared suit: the computer gets the 2 and the user gets the Ace, with owners updated.
		game.exchangeCards();
		Card twoOfComputer = computer.hand.get(3);
		Card aceOfUser = user.hand.get(3);
		assertEquals(2, twoOfComputer.rank);
		assertEquals(14, aceOfUser.rank);
		assertSame(twoOfComputer.suit, aceOfUser.suit);
		assertSame(computer, twoOfComputer.owner);
		assertSame(user, aceOfUser.owner);
		assertEquals(4, computer.hand.size());
	}
}
