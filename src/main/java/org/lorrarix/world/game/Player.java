package org.lorrarix.world.game;

import java.util.ArrayList;
import java.util.Random;

import org.lorrarix.world.error.InvalidWorldException;
import org.lorrarix.world.error.WorldAccessException;
import org.lorrarix.world.error.WorldDataException;
import org.lorrarix.world.error.WorldStateException;
import org.lorrarix.world.game.Card.Suit;

/**
 * A seat at the table. label, name and describe expose name only when computer is true.
 */
public final class Player {
	public static Player nullPlayer = new Player("NULL", true);

	/**
	 * How the Player picks the card to throw.
	 */
	public enum Strategy {
		LOWEST_FIRST, RANDOM, AVOID_DEALING, HIGHEST_FIRST
	}

	public Strategy strategy = Strategy.RANDOM;
	public ArrayList<Card> hand = new ArrayList<>();
	private String name;
	public boolean computer;

	public Player(String name, boolean computer) {
		this.name = name;
		this.computer = computer;
	}

	public final String getLabel() {
		return computer ? name : "p";
	}

	/**
	 * When s is null, this returns the live hand list itself, so changes to the result change the
	 * hand.
	 */
	public final ArrayList<Card> cardsOfSuit(Suit s) {
		ArrayList<Card> cards = null;
		if (s == null)
			cards = hand;
		else {
			cards = new ArrayList<>();
			for (Card card : hand) {
				if (card.suit.equals(s)) {
					cards.add(card);
				}
			}
		}
		return cards;
	}

	public final void throwCard(Card toThrow, boolean force) throws InvalidWorldException, WorldStateException {
		// The suit check runs before removal, so a rejected throw leaves the hand unchanged.
		if (!force && !toThrow.suit.equals(Game.pile.suit)) {
			throw new WorldStateException(
					"The suite of the card is different than the suite of the pile or the pile was never initialized!");
		}
		// remove returns false when the card is not in this hand, and that case raises
		// InvalidWorldException.
		if (hand.remove(toThrow)) {
			Game.pile.cards.add(toThrow);
		} else {
			throw new InvalidWorldException("The card was not found in the given source!");
		}
		Game.logMessage(describe() + " throws " + toThrow.getName());
	}

	public final String getName() {
		return computer ? name : "Player";
	}

	public final Card highestOfSuit(Suit s) {
		Card finalCard = null;
		for (Card card : cardsOfSuit(s)) {
			if (finalCard == null || card.rank > finalCard.rank)
				finalCard = card;
		}
		return finalCard;
	}

	public final String describe() {
		return computer ? name : "Player";
	}

	public final Card lowestOfSuit(Suit s) {
		Card finalCard = null;
		for (Card card : cardsOfSuit(s)) {
			if (finalCard == null || card.rank < finalCard.rank)
				finalCard = card;
		}
		return finalCard;
	}

	/**
	 * Throws WorldDataException on an empty hand. When leading it picks by strategy, and when
	 * following it plays the highest card of any suit.
	 */
	public final Card pickCard() throws WorldAccessException, WorldDataException {
		Card toReturn = null;
		if (hand.size() == 0) {
			throw new WorldDataException("The player is out of cards!");
		}
		// empty pile
		if (Game.pile.cards.size() == 0)
			toReturn = pickCardOfSuit(null);
		// pick the highest card in the hand
		else
			toReturn = highestOfSuit(null);
		return toReturn;
	}

	/**
	 * A null s means leading: the suits tracked in Game.currentSuit and previousSuit are filtered
	 * out of the candidates. Otherwise only cards of s are candidates.
	 */
	public final Card pickCardOfSuit(Suit s) throws WorldAccessException {

		ArrayList<Card> cards = null;
		if (s == null) {
			cards = hand;
			if (Game.currentSuit != null) {
				ArrayList<Card> filtered;
				if (Game.previousSuit == null) {
					// remove the set of cards of the current suit
					filtered = new ArrayList<>();
					for (Card c : cards) {
						if (!c.suit.equals(Game.currentSuit))
							filtered.add(c);

						// The filtered list replaces the hand only once it holds a card, so a hand
						// made up entirely of excluded suits stays unfiltered.
						if (filtered.size() > 0)
							cards = filtered;
					}
				} else {
					// remove the set of cards of the current and previous suit
					filtered = new ArrayList<>();
					for (Card c : cards) {
						if (!c.suit.equals(Game.currentSuit) && !c.suit.equals(Game.previousSuit))
							filtered.add(c);

						if (filtered.size() > 0)
							cards = filtered;
					}
				}

			}
		} else
			cards = cardsOfSuit(s);
		// Raised when no candidate exists. Game treats this as having no card of the led suit.
		if (cards.size() == 0)
			throw new WorldAccessException("Player '" + this.getLabel() + "' is out of cards of suite '" + s + "' !");
		Card cToReturn = null;
		// pick highest card in the suit
		if (strategy.equals(Strategy.HIGHEST_FIRST)) {
			// first element of the list
			cToReturn = cards.get(0);
			for (Card c : cards) {
				if (c.rank > cToReturn.rank) {
					cToReturn = c;
				}
			}
		}
		// pick lowest card in the suit
		else if (strategy.equals(Strategy.LOWEST_FIRST)) {
			// first element of the list
			cToReturn = cards.get(0);
			for (Card c : cards) {
				if (c.rank < cToReturn.rank) {
					cToReturn = c;
				}
			}
		} else if (strategy.equals(Strategy.AVOID_DEALING)) {
			// avoid dealing
			// first element of the list
			cToReturn = cards.get(0);
			// AVOID_DEALING on a pile with a highest card takes the highest rank below it. With
			// pile highest 10 and cards [3, 12, 7], it picks 7. With [12, 13], nothing is lower,
			// so the first card, 12, stays.
			if (Game.pile == null || Game.pile.highestCard() == null) {
				// option 1: Pick the highest card
				for (Card c : cards) {
					if (c.rank > cToReturn.rank) {
						cToReturn = c;
					}
				}
			} else {
				// option 2 : Pick a card which is lower than the current pile
				// no guarantee
				int pileRank = Game.pile.highestCard().rank;
				for (Card c : cards) {
					if (c.rank < pileRank && (c.rank > cToReturn.rank || cToReturn.rank >= pileRank)) {
						cToReturn = c;
					}
				}
			}
		} else {
			// option picking a random card from the suite
			Random rand = new Random();
			// RANDOM is the default strategy.
			int randomCardIndex = rand.nextInt(cards.size());
			cToReturn = cards.get(randomCardIndex);
		}
		return cToReturn;
	}
}
