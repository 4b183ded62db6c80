/*
 * Models one playing card with a fixed rank and suit, plus a mutable owner and image name; its
 * name text is how the tests find cards, for example through findCard("Ace of Spades").
 */
package org.lorrarix.world.game;

/**
 * One card of the deck. rank runs 2 to 14, where 11 to 14 are Jack, Queen, King and Ace. owner is
 * the Player who holds the card, and imageName names its drawable.
 */
public final class Card {

	public enum Suit {
		Spade, Heart, Diamond, Club
	}

	static final String[] faceNames = { "Jack", "Queen", "King", "Ace" };

	public final int rank;
	public final Suit suit;
	public Player owner = null;
	public String imageName = null;

	public Card(int rank, Suit suit) {
		this.rank = rank;
		this.suit = suit;
	}

	public final String rankName() {
		// Ranks above 10 index faceNames at rank minus 11, so rank 12 gives "Queen" and rank 14
		// gives "Ace"; rank 7 gives "7".
		return rank > 10 ? faceNames[rank - 11] : Integer.toString(rank);
	}

	/**
	 * Unique within the deck, such as "Queen of Hearts".
	 */
	public final String getName() {
		// The suit's enum name gets an "s" added, so rank 12 of Heart reads "Queen of Hearts".
		return rankName() + " of " + suit + "s";
	}

	public final String name() {
		return getName();
	}
}
