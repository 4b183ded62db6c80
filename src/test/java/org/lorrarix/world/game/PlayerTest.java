/*
 * Checks how a seat picks its card from its hand against the static pile and cut suits under each
 * Strategy, and which exceptions come from a missing suit or an empty hand.
 */
package org.lorrarix.world.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;
import org.lorrarix.world.error.WorldAccessException;
import org.lorrarix.world.error.WorldDataException;
import org.lorrarix.world.game.Card.Suit;

public class PlayerTest {

	private Player seatHolding(Card... cards) {
		Player p = new Player("Tina", true);
		p.hand.addAll(List.of(cards));
		return p;
	}

	@Test
	public void strategiesPickAsTheirCommentsSay() throws Exception {
		// A new Game resets the static pile and suits that pickCardOfSuit reads.
		new Game(2);
		Card queen = new Card(12, Suit.Heart), three = new Card(3, Suit.Heart), seven = new Card(7, Suit.Heart);
		Card king = new Card(13, Suit.Heart);
		Player p = seatHolding(queen, three, seven, new Card(9, Suit.Club));
		Game.pile.suit = Suit.Heart;
		Game.pile.cards.add(new Card(10, Suit.Heart));
		p.strategy = Player.Strategy.AVOID_DEALING;
		// With a 10 on top, queen is above it and three and seven are below, so AVOID_DEALING
		// takes seven; when every card is above, as with queen and king, it takes queen.
		assertEquals(seven, p.pickCardOfSuit(Suit.Heart));
		Player above = seatHolding(queen, king);
		above.strategy = Player.Strategy.AVOID_DEALING;
		assertEquals(queen, above.pickCardOfSuit(Suit.Heart));
		p.strategy = Player.Strategy.HIGHEST_FIRST;
		assertEquals(queen, p.pickCardOfSuit(Suit.Heart));
		p.strategy = Player.Strategy.LOWEST_FIRST;
		assertEquals(three, p.pickCardOfSuit(Suit.Heart));
		// No diamond in hand raises WorldAccessException, and an empty hand given to pickCard
		// raises WorldDataException.
		assertThrows(WorldAccessException.class, () -> p.pickCardOfSuit(Suit.Diamond));
		assertEquals(queen, p.pickCard());
		assertThrows(WorldDataException.class, () -> seatHolding().pickCard());
	}

	@Test
	public void leadingAvoidsTheSuitsJustCut() throws Exception {
		new Game(2);
		Card diamond = new Card(2, Suit.Diamond);
		Player p = seatHolding(new Card(14, Suit.Heart), new Card(13, Suit.Club), diamond);
		p.strategy = Player.Strategy.HIGHEST_FIRST;
		Game.currentSuit = Suit.Heart;
		Game.previousSuit = Suit.Club;
		// With no suit to follow, leading skips the current and previous cut suits, so the diamond
		// goes first; once only those suits remain, the Ace of Hearts (rank 14) is chosen.
		assertEquals(diamond, p.pickCardOfSuit(null));
		p.hand.remove(diamond);
		assertEquals(14, p.pickCardOfSuit(null).rank);
	}
}
