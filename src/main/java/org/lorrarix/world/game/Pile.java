/*
 * Holds the cards played in the current round, the suit they must follow, the owner and a discard
 * list. A round ends in discardCards, which moves the cards to discarded, or in giveTo, which
 * moves them into a hand; both reset the suit to null.
 */
package org.lorrarix.world.game;

import java.util.ArrayList;

import org.lorrarix.world.game.Card.Suit;

public final class Pile {
	public ArrayList<Card> cards = new ArrayList<>();
	public Suit suit = null;
	Player owner = null;
	ArrayList<Card> discarded = new ArrayList<>();

	public final void discardCards() {
		for (Card c : this.cards) {
			this.discarded.add(c);
		}
		this.cards = new ArrayList<>();
		this.suit = null;
	}

	public final void giveTo(Player p) {
		for (Card c : this.cards) {
			p.hand.add(c);
			c.owner = p;
		}
		// The cards are in a hand now, so none of them is discarded.
		this.cards = new ArrayList<>();
		discardCards();
	}

	public final boolean isEmpty() {
		return this.cards.size() == 0;
	}

	public final Card highestCard() {
		Card highest = null;
		int tempRank = -1;
		for (Card c : this.cards) {
			// Off-suit cards never win, and suit must be non-null whenever cards is non-empty.
			if (this.suit.equals(c.suit) && c.rank > tempRank) {
				highest = c;
				tempRank = c.rank;
			}
		}
		return highest;
	}

}
