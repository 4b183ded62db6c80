package org.lorrarix.world.game;

import java.util.ArrayList;
import java.util.Random;

import org.lorrarix.world.error.InvalidWorldException;
import org.lorrarix.world.error.WorldAccessException;
import org.lorrarix.world.error.WorldDataException;
import org.lorrarix.world.error.WorldStateException;
import org.lorrarix.world.game.Card.Suit;

/**
 * Drives one game of Lorrarix. The pile, log, transcript and suit history are static, so all Game
 * instances share them, and Player reads them directly.
 */
public final class Game {

	static public Pile pile = new Pile();
	static public String log = "";
	static public String transcript = "";
	static public Suit currentSuit = null;
	static public Suit previousSuit = null;

	private ArrayList<Card> initialCards;
	public ArrayList<Card> cards;
	public Player currentPlayer = null;
	private Card spadeAce = null;

	String[] names = { "Andy", "Aaron", "Tina", "Julie", "Moe", "Raj", "Anu", "Dave", "Joe", "Jacob", "Shah", "Salman",
			"Susan", "Carol", "Eddie", "Charles", "George", "Afiz", "Iqbal", "Hamza", "Ali", "Anam", "Riza", "Mark" };

	public Card selectedCard = null;

	int turnCount = 0;

	public ArrayList<Player> players = new ArrayList<>();

	/**
	 * Order matters: players and deck come first, then the shared pile is replaced by an empty one
	 * and its suit forced to Spade before the first updateTable call. The suit history is cleared.
	 */
	public Game(int numPlayers) {
		createPlayers(numPlayers);
		buildDeck();
		pile = new Pile();
		// Lets the opening non-forced throw of the spade ace pass the suit check in
		// Player.throwCard.
		pile.suit = Suit.Spade;
		log = "";
		transcript="";
		currentSuit = null;
		previousSuit = null;
	}

	/**
	 * Index 0 is named by its index with computer=false, and every other seat gets a random name
	 * with computer=true.
	 */
	private void createPlayers(int numPlayers) {
		for (int i = 0; i < numPlayers; i++) {
			Player p;
			if (i == 0) {
				p = new Player(Integer.toString(i), false);
			} else {
				p = new Player(randomName(), true);
			}
			players.add(p);
		}
	}

	/**
	 * The transcript stops growing once a line containing "LORRARIX" (the game-over message) has
	 * been appended, while log keeps growing.
	 */
	public static void logMessage(String line) {
		log += line + "\n";
		if(!transcript.contains("LORRARIX"))
			transcript+=line + "\n";

	}

	private void buildDeck() {
		cards = new ArrayList<Card>();
		int suitCnt = 0;
		for (Suit suit : Suit.values()) {
			int codeCnt = 13;
			for (int rank = 2; rank <= 14; rank++) {
				Card card = new Card(rank, suit);
				cards.add(card);
				// codeCnt runs from 13 down to 1, so the first suit's 2 gets "c13" and its ace
				// "c1", and the second suit's 2 gets "c26" and its ace "c14".
				card.imageName = "c" + (13 * suitCnt + codeCnt);
				codeCnt--;
				if (rank == 14 && suit.equals(Suit.Spade)) {
					this.spadeAce = card;
				}
			}
			suitCnt++;
		}
		// This is a shallow copy of the list, so findCard still finds every Card object after
		// cards is changed.
		this.initialCards = (ArrayList<Card>) this.cards.clone();
	}

	/**
	 * Retries until the drawn name matches no existing player's label. taken is true when the name
	 * belongs to a player already.
	 */
	private String randomName() {
		while (true) {
			Random rand = new Random();
			String randomName = names[rand.nextInt(names.length)];
			boolean taken = false;
			for (Player p : players) {
				if (p == null)
					continue;
				if (p.getLabel().equals(randomName)) {
					taken = true;
					break;
				}
			}
			if (!taken)
				return randomName;
		}
	}

	/**
	 * Returns null when no card has that name.
	 */
	public final Card findCard(String name) {
		for (Card card : initialCards) {
			if (card.getName().equals(name))
				return card;
		}
		return null;
	}

	/**
	 * Runs after every throw. It drops players with empty hands, seats the opener on the first
	 * call, and advances the turn.
	 */
	public final void updateTable() {
		// First Remove Players 
		ArrayList<Player> toRem = new ArrayList<>();
		for (Player p : players) {
			boolean playerOut = p.hand.size()==0;
			// make sure the left out players are not the dealers or owners of the pile
			if (playerOut) {
				if(pile.highestCard()!=null && pile.highestCard().owner.equals(p))
					logMessage(p.describe() + " still has the highest card in Pile and so cannot be removed!");
				else if (pile.cards.size()==0 && pile.owner.equals(p))
					logMessage(p.describe() + " is the dealer for an empty pile and so cannot be removed !!!");
				else {
					// Removal is deferred until after the loop, because removing while iterating
					// players would throw ConcurrentModificationException.
					toRem.add(p);
					logMessage(p.describe() + " LEFT THE TABLE!");
					// Assign the owner to the player with the highest card
					if(pile.owner.equals(p))
						pile.owner = pile.highestCard().owner;
				}
			}
		}
		for (Player p:toRem) {
			// A leaving current player hands the turn back to his predecessor, so that the advance
			// below reaches his successor.
			if (p == currentPlayer)
				currentPlayer = players.get((players.indexOf(p) + players.size() - 1) % players.size());
			players.remove(p);
		}

		// First call only: whoever holds the spade ace becomes the dealer and throws it at once.
		if (currentPlayer == null) {
			for (Player p : players) {
				if (p.hand.contains(this.spadeAce)) {
					currentPlayer = p;
					pile.owner = p;
					// Instantly throw the spade
					try {
						p.throwCard(this.spadeAce, false);
					} catch (Exception e) {
						break;
					}
					// Advance to the next player
					currentPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
					break;
				}
			}
		} else if (!pile.isEmpty()) {
			// Update the current and owner
			currentPlayer = players.get((players.indexOf(currentPlayer) + 1) % players.size());
			// The turn has returned to the dealer, so the trick is complete. The holder of the
			// highest card of the led suit deals next, and the pile is discarded.
			if (currentPlayer == pile.owner) {
				// the owner of the highest card of the pile becomes the dealer
				Card highest = pile.highestCard();
				pile.owner = highest.owner;
				currentPlayer = highest.owner;
				pile.discardCards();
				logMessage("Pile Discarded.\n" + pile.owner.describe() + " is now the dealer.");
			}
		}
	}

	/**
	 * Each computer player swaps their highest card of a random suit for the user's lowest card of
	 * that suit.
	 */
	public final void exchangeCards() {
		Player user = null;
		for (Player p : players) {
			if (!p.computer) {
				user = p;
				break;
			}
		}
		Random rand = new Random();
		for (Player p : players) {
			if (p.computer) {
				int ix = rand.nextInt(Suit.values().length);
				Suit suit = Suit.values()[ix];
				Card myCard = p.highestOfSuit(suit);
				Card userCard = user.lowestOfSuit(suit);
				// Nothing is swapped when either side lacks the chosen suit.
				if (myCard == null || userCard == null) {
					continue;
				}
				p.hand.remove(myCard);
				user.hand.add(myCard);
				myCard.owner = user;

				user.hand.remove(userCard);
				p.hand.add(userCard);
				userCard.owner = p;
			}
		}
	}

	/**
	 * Plays one throw. Returns false once one player remains (the game is over) or after an
	 * unexpected world error.
	 */
	public final boolean playStep() {

		if (players.size()==1) {
			logMessage("GAME OVER!\n" + players.get(0).describe() + " is LORRARIX!");
			return false;
		}

		Card toThrow = null;
		try {
			if (pile.suit == null) {
				// For the user a preset selectedCard overrides the pick. pickCard is
				// still called, so it can still raise the out-of-cards or off-suit exceptions.
				if (!currentPlayer.computer && selectedCard != null) {
					currentPlayer.pickCard();
					toThrow = selectedCard;
				} else
					toThrow = currentPlayer.pickCard();
				pile.suit = toThrow.suit;

				currentPlayer.throwCard(toThrow, false);
			} else {
				if (!currentPlayer.computer && selectedCard != null) {
					currentPlayer.pickCardOfSuit(pile.suit);
					toThrow = selectedCard;
				} else
					toThrow = currentPlayer.pickCardOfSuit(pile.suit);
				currentPlayer.throwCard(toThrow, false);
			}
		} catch (InvalidWorldException e) {
			// the card was not in the player's hand
			e.printStackTrace();
			return false;
		} catch (WorldDataException e) {
			// This happens when the player is out of cards
			// Pick a discarded card at random and throw
			Card random = null;
			if (pile.discarded.size() != 0) {
				Random rand = new Random();
				random = pile.discarded.remove(rand.nextInt(pile.discarded.size()));
			}
			toThrow = random;
			currentPlayer.hand.add(toThrow);
			toThrow.owner = currentPlayer;
			logMessage(currentPlayer.describe() + " picked up from discarded pile card : " + toThrow.getName());
			try {
				if (pile.suit == null)
					pile.suit = toThrow.suit;
				currentPlayer.throwCard(toThrow, false);
			} catch (InvalidWorldException e1) {
				e1.printStackTrace();
				return false;
			} catch (WorldStateException e1) {
				e1.printStackTrace();
				return false;
			}
		} catch (WorldStateException e) {
			e.printStackTrace();
			return false;
		} catch (WorldAccessException e) {
			// The player has no card of the pile's suit:
			// throw any card and give the pile to the owner of its highest card
			try {
				// The highest card is captured before giveTo empties the pile.
				Card highest = pile.highestCard();
				toThrow = currentPlayer.pickCard();
				// Use the selected card if one is set
				if (selectedCard != null)
					toThrow = selectedCard;
				currentPlayer.throwCard(toThrow, true);
				logMessage(currentPlayer.describe() + " does not have any " + pile.suit + "s and so throws "
						+ toThrow.getName());
				// Update the state
				if (currentSuit != null) {
					previousSuit = currentSuit;
				}
				// Records the suit just cut, so that pickCardOfSuit can avoid leading it next.
				currentSuit = pile.suit;

				String names = "";
				// The names are joined with commas and a final "&", so three cards read "A, B &
				// C".
				for (int i = 0; i < pile.cards.size(); i++) {
					names += pile.cards.get(i).getName();
					if (i < pile.cards.size() - 2)
						names += ", ";
					else if (i == pile.cards.size() - 2)
						names += " & ";
				}
				pile.giveTo(highest.owner);
				logMessage(highest.owner.describe() + " picks up cards: " + names);
				// Next Player will be highest card owner
				currentPlayer = highest.owner;
				pile.owner = currentPlayer;
			} catch (Exception e1) {
				System.err.println("Exception in Exception!!");
				e1.printStackTrace();
				return false;
			}
		}
		// A throw that emptied the pile through a pickup is not counted.
		if (!pile.isEmpty()) {
			turnCount++;
		}
		updateTable();
		return true;
	}
}
