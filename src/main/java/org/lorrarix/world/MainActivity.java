/*
 * Runs one card game on a single screen, where players must follow the suit on the pile when they
 * can. A start method sets the opponent, difficulty and delay. startGame then deals the deck and
 * gives computer players a strategy. advanceTurn and renderTable redraw the pile, the user's hand
 * and the computer seats. Computer turns chain on their own: renderTable posts playStep on
 * uiHandler after delayMs, and playStep steps the game and calls advanceTurn again. Game.log is
 * the channel from game logic to display; it is scanned for "throws", "LEFT THE TABLE" and
 * "LORRARIX", then emptied once shown. The gameOver and inMenu flags stop the chain and decide
 * what back presses and rotation do.
 */
package org.lorrarix.world;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import org.lorrarix.world.error.WorldConfigException;
import org.lorrarix.world.game.Card;
import org.lorrarix.world.game.Game;
import org.lorrarix.world.game.Pile;
import org.lorrarix.world.game.Player;

/**
 * Activity that runs one game of Lorrarix at a time, switching between the menu scroll and the game
 * area in place instead of starting new activities.
 */
public class MainActivity extends Activity {

	/**
	 * Built in startGame with right margins of 5, 2 and 1 pixels respectively.
	 */
	LinearLayout.LayoutParams wideParams;
	LinearLayout.LayoutParams midParams;
	LinearLayout.LayoutParams narrowParams;
	
	TextView turnNote = null;
	TextView statusLabel = null;
	TextView spareLabel = null;
	
	LinearLayout cardsLayout = null;
	LinearLayout pileLayout = null;
	TextView statusMsg = null;
	LinearLayout gameArea = null;
	ScrollView menuScroll = null;
	Button nextButton = null;
	ImageButton sortButton = null;
	LinearLayout spareLayout = null;
	TextView seat1Text = null;
	TextView seat2Text = null;
	TextView seat3Text = null;
	TextView seat4Text = null;
	ImageView seat1Img = null;
	ImageView seat2Img = null;
	ImageView seat3Img = null;
	ImageView seat4Img = null;
	
	Spinner difficultySpinner = null;
	TextView difficultyLabel = null;

	Handler uiHandler;
	Handler delayHandler;
	/**
	 * Milliseconds to wait before a computer step and before redrawing after a thrown card is
	 * shown; speed 0, 1, 2 and 3 give 3000, 2000, 1000 and 500.
	 */
	int delayMs = 1000;
	Game game;
	
	/**
	 * True while the menu scroll is shown; back presses, rotation and onCreateOptionsMenu branch
	 * on it.
	 */
	boolean inMenu = true;
	
	private Menu optionsMenu;
	Context context = this;
	
	/**
	 * Index into difficultyNames and the spinner positions; startGame maps it to a strategy and a
	 * number of exchangeCards rounds.
	 */
	int difficulty = 1;
	String[] difficultyNames = {"Easy", "Normal", "Hard", "Very Hard"};
	
	/**
	 * Index into speedNames; converted to delayMs by applySpeedDelay or the speed spinner
	 * listener.
	 */
	int speed = 2;		
	String[] speedNames = {"Very Slow", "Slow", "Normal", "Fast"};
	
	/**
	 * The preference key is the text of the given string resource, so beat must be a valid string
	 * id; an opponent never beaten reads as 0.
	 */
	private int getSavedWins(int beat) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getInt(getString(beat), 0);
	}
 
	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a dialog whose Close button only dismisses it.
	 */
	private void showMessage(String heading, String message) {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle(heading)
				.setMessage(message)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	/**
	 * Copy of the pile taken in playStep before the step runs, so advanceTurn can show the old
	 * pile with the newly thrown card added.
	 */
	Pile selectedPile = null;
	Player humanPlayer = null;	
	/**
	 * String resource id that keys this opponent's win counter; each start method sets it before
	 * startGame.
	 */
	int opponentId = Integer.MIN_VALUE;
	/**
	 * First entry of the user's card list in advanceTurn, ahead of the playable cards.
	 */
	String selectPrompt = "Select card...";
	
	/**
	 * Set by returnToMenu; while true, advanceTurn returns at once, so pending callbacks do
	 * nothing.
	 */
	boolean gameOver = false;

	/**
	 * During a game, leaving needs confirmation because returnToMenu drops the game; from the
	 * menu, the default back behaviour applies.
	 */
	@Override
	public void onBackPressed() {
		if (!inMenu) {
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("Quit Game")
			.setMessage("Progress will be lost, are you sure you wish to return to the menu?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							returnToMenu();
						}
					})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// advanceTurn(false) redraws without posting another computer step. The status is saved
		// and restored because renderTable overwrites statusMsg with Game.log, which an earlier
		// render has already emptied.
		if (!inMenu) {
			//Layout orientation has changed during the game, redraw the table
			menuScroll.setVisibility(View.GONE);
			difficultyLabel.setVisibility(View.GONE);
			difficultySpinner.setVisibility(View.GONE);

			showGameMenuItems();
			gameArea.setVisibility(View.VISIBLE);
			
			String status = statusMsg.getText().toString();
			advanceTurn(false);
			statusMsg.setText(status);
			
		}
	}
	
	/**
	 * Wires both spinners, caches the menu views, starts with the game area hidden and computes
	 * screenScale, which sizes every card and button view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiHandler = new Handler();
		delayHandler = new Handler();
		setContentView(R.layout.activity_main);
		
		final Spinner difficultySpinner = (Spinner) findViewById(R.id.difficultySpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.difficulties, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(adapter);
		difficultySpinner.setSelection(adapter.getPosition("Normal"));
		difficultySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// pos indexes difficultyNames directly, so the array resource must list the
					// same four levels in this order.
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						Toast.makeText(context, "Difficulty is " + difficultyNames[pos], Toast.LENGTH_SHORT).show();
						difficulty = pos;
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		final Spinner speedSpinner = (Spinner) findViewById(R.id.speedSpinner);
		ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(this, R.array.speeds, android.R.layout.simple_spinner_item);
		speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(speedAdapter);
		speedSpinner.setSelection(speedAdapter.getPosition("Normal"));
		speedSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						Toast.makeText(context, "Speed is " + speedNames[pos], Toast.LENGTH_SHORT).show();
						speed = pos;
						// Same mapping as applySpeedDelay; a position outside 0..3 leaves delayMs
						// unchanged.
						switch (speed) {
						case 0: delayMs = 3000; break;
						case 1: delayMs = 2000; break;
						case 2: delayMs = 1000; break;
						case 3: delayMs = 500; break;
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		this.difficultySpinner = difficultySpinner;
		difficultyLabel = (TextView) findViewById(R.id.difficultyLabel);
		gameArea = (LinearLayout) findViewById(R.id.gameArea);
		menuScroll = (ScrollView) findViewById(R.id.menu);
		
		hideGameMenuItems();
		gameArea.setVisibility(View.GONE);
		
		  // Detect screen size.
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Screen width in inches. For example, 1080 px at 480 dpi is 2.25 in, and 1920 px at 480
	    // dpi is 4 in, giving a diagonal of about 4.59 in.
	    double x_size = metrics.widthPixels / metrics.xdpi;
	    double y_size = metrics.heightPixels / metrics.ydpi;
	    // Screen diagonal size.
	    double phys_screen_diag = Math.sqrt(Math.pow(x_size, 2) + Math.pow(y_size, 2));
	    
	    // Now calculate the screen (SP) pixel size due to the screen density scale.
	    screenScale = metrics.scaledDensity * phys_screen_diag;
	    // With scaledDensity 3, the example gives screenScale ≈ 13.8; small and normal layouts
	    // divide it by 1.5, giving ≈ 9.2.
	    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ;
	    if (screenSize  < Configuration.SCREENLAYOUT_SIZE_LARGE) {
	    	screenScale = screenScale / 1.5;
		}
	}
	/**
	 * Stays -1 until onCreate runs; views are sized as multiples of it, so a card at 26× is about
	 * 238 px in the example above.
	 */
	double screenScale = -1;
	
	
	/**
	 * The menu is kept so hideGameMenuItems and showGameMenuItems can toggle items later; before
	 * this runs they do nothing because optionsMenu is null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
	    getMenuInflater().inflate(R.menu.activity_main, menu);
	    if (!inMenu) {
	    	showGameMenuItems();
	    }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.restart_game:
	        	confirmRestart();
	            break;
	            
	        case R.id.finish_game:
	        	confirmFinish();
	            break;
	        	
	        case R.id.show_rules:
	            showRules();
	            break;
	                        
	        case R.id.show_gameplay:
	            showGameplay();
	            break;
	            
	            
	        // Reads all five win counters and shows them above the about text; a counter never
	        // written shows 0.
	        case R.id.about_us: 
	        	int beatCount = getSavedWins(R.string.beatindia);
	        	String stats = "\nWon India: \t" + beatCount;
	        	beatCount = getSavedWins(R.string.beatpakistan);
	        	stats = stats + "\nWon Pakistan: \t" + beatCount;
	        	beatCount = getSavedWins(R.string.beatengland);
	        	stats = stats + "\nWon England: \t" + beatCount;
	        	beatCount = getSavedWins(R.string.beatcanada);
	        	stats = stats + "\nWon Canada: \t" + beatCount;
	        	beatCount = getSavedWins(R.string.beatusa);
	        	stats = stats + "\nWon USA: \t" + beatCount;
	        	showMessage("Statistics",  stats + "\n\n" + getString(R.string.aboutUs));
	        	break;
	        	
	        default:
	        	break;
	    }
	    return true;
	}
	
	/**
	 * Callers pass 4 or 5. The flags and the pile snapshot are reset first so nothing from a
	 * previous game leaks into this one.
	 */
	private void startGame(int numOfPlayers) {
		gameOver = false;
		inMenu = false;
		selectedPile = null;
		humanPlayer = null;
		
		menuScroll.setVisibility(View.GONE);
		difficultyLabel.setVisibility(View.GONE);
		difficultySpinner.setVisibility(View.GONE);

		showGameMenuItems();
		gameArea.setVisibility(View.VISIBLE);


		game = new Game(numOfPlayers);

		try {
			// Shuffle and distribute cards:		    	
			// Dealing requires a full, undealt deck.
			if (game.cards.size() != 52)
				throw new WorldConfigException("Deck Size is not 52 - Please initialize (May have already been shuffled)");

			// Deals one random remaining card at a time, starting from a random seat and moving
			// round-robin. With 4 players each gets 13 cards. With 5 players, 52 = 5×10 + 2, so
			// the starting seat and the next seat get 11 cards and the rest get 10.
			Random rn = new Random();

			// Now deal cards
			int currentPlayerNo = rn.nextInt(game.players.size());
			while (game.cards.size() != 0) {
				int randomCard = rn.nextInt(game.cards.size());
				Card c = game.cards.get(randomCard);
				game.players.get(currentPlayerNo).hand.add(c);
				c.owner = game.players.get(currentPlayerNo);
				game.cards.remove(c);

				currentPlayerNo = (currentPlayerNo + 1) % game.players.size();
			}

		} catch (WorldConfigException e2) {
			e2.printStackTrace();
		}		
		
		// Harder levels also call exchangeCards before the table is set up: once at level 2 and
		// three times at level 3. Level 0 keeps RANDOM.
		Player.Strategy strat = Player.Strategy.RANDOM;
		switch (difficulty) {
		case 0: strat = Player.Strategy.RANDOM; break;
		case 1: strat = Player.Strategy.AVOID_DEALING; break;
		case 2: strat = Player.Strategy.AVOID_DEALING; game.exchangeCards(); break;
		case 3: strat = Player.Strategy.HIGHEST_FIRST; game.exchangeCards(); game.exchangeCards(); game.exchangeCards(); break;
		}
		
		// The chosen strategy goes only to players whose computer flag is set.
		for (Player p: game.players) {
			if (p.computer) {
				p.strategy = strat;
			}
		}

		//Hands are dealt, set up the table
		game.updateTable(); 
	

		// Seat 0 is the user; advanceTurn and renderTable detect the user's turn by comparing
		// currentPlayer with this.
		humanPlayer = game.players.get(0);

		wideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wideParams.setMargins(0, 0, 5, 0);

		midParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		midParams.setMargins(0, 0, 2, 0);

		narrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		narrowParams.setMargins(0, 0, 1, 0);
	

		// Views are looked up again for every game and kept in fields for the render methods.
		turnNote = (TextView) findViewById(R.id.turnNote);
		cardsLayout = (LinearLayout) findViewById(R.id.cards);
		pileLayout = (LinearLayout) findViewById(R.id.pile);
		statusMsg = (TextView) findViewById(R.id.statusmsg);
    	nextButton = (Button) findViewById(R.id.next);
    	sortButton = (ImageButton) findViewById(R.id.sortCards);
    	
    	seat1Text = (TextView) findViewById(R.id.c1Cards);
    	seat2Text = (TextView) findViewById(R.id.c2Cards);
    	seat3Text = (TextView) findViewById(R.id.c3Cards);
    	seat4Text = (TextView) findViewById(R.id.c4Cards);
    	seat1Img = (ImageView) findViewById(R.id.c1CardsImg);
    	seat2Img = (ImageView) findViewById(R.id.c2CardsImg);
    	seat3Img = (ImageView) findViewById(R.id.c3CardsImg);
    	seat4Img = (ImageView) findViewById(R.id.c4CardsImg);
			
		statusMsg.setText("");
				
	    // Both buttons are sized 16 × 26 screenScale units.
	    sortButton.setLayoutParams(new LinearLayout.LayoutParams ( (int) (screenScale*16), (int) (screenScale*26)));
	    nextButton.setLayoutParams(new LinearLayout.LayoutParams ( (int) (screenScale*16), (int) (screenScale*26)));
		
	    // Small and normal layouts cap only the height of seat images; large and bigger layouts
	    // cap width at 11× and height at 13×.
	    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ;
		if (screenSize  < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Small 
			seat1Img.setMaxHeight( (int) (screenScale*17));
			seat2Img.setMaxHeight( (int) (screenScale*17));
			seat3Img.setMaxHeight( (int) (screenScale*17));
			seat4Img.setMaxHeight( (int) (screenScale*17));
		} else {
			// Bigger screen
	    	seat1Img.setMaxWidth( (int) (screenScale*11));
	    	seat2Img.setMaxWidth( (int) (screenScale*11));
	    	seat3Img.setMaxWidth( (int) (screenScale*11));
	    	seat4Img.setMaxWidth( (int) (screenScale*11));
	    	seat1Img.setMaxHeight( (int) (screenScale*13));
	    	seat2Img.setMaxHeight( (int) (screenScale*13));
	    	seat3Img.setMaxHeight( (int) (screenScale*13));
	    	seat4Img.setMaxHeight( (int) (screenScale*13));
		}
		
		
		
		// First draw of the table; if the first current player is a computer, this starts the step
		// chain.
		advanceTurn(true);
	}
	
	
	/**
	 * Game.transcript is static and keeps growing; renderTable adds a separator after each
	 * non-empty status.
	 */
	private void showGameplay() {
		showMessage("Entire GamePlay", Game.transcript);
	}

	private void confirmRestart() {
		// A status containing LORRARIX means the game has ended, so it returns without asking.
		if (!statusMsg.getText().toString().contains("LORRARIX")) {
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("Restart Game")
			.setMessage("Progress will be lost, are you sure you wish to restart?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					returnToMenu();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

		} else {
			returnToMenu();
		}
	}
	
	/**
	 * On Yes, steps are played under the game lock until playStep returns false. The table is then
	 * redrawn once without posting a step, and the transcript is shown.
	 */
	private void confirmFinish() {
		new AlertDialog.Builder(MainActivity.this)
		.setTitle("Finish Game")
		.setMessage("Game will be simulated using random throws unitl complete.  Do you wish to continue?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				boolean hasPlayed  = true;
				synchronized (game) {
					while (hasPlayed) {
						hasPlayed = game.playStep();
					}
				}			
				advanceTurn(false);
				showGameplay();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}
	
	/**
	 * Has no effect before onCreateOptionsMenu; that method reapplies visibility from inMenu when
	 * the menu is created.
	 */
	private void hideGameMenuItems() {
		if (optionsMenu != null) {
		    optionsMenu.findItem(R.id.restart_game).setVisible(false);
		    optionsMenu.findItem(R.id.finish_game).setVisible(false);
		    optionsMenu.findItem(R.id.show_rules).setVisible(false);
		    optionsMenu.findItem(R.id.show_gameplay).setVisible(false);
		}
	}
	
	private void showGameMenuItems() {
		if (optionsMenu != null) {
		    optionsMenu.findItem(R.id.restart_game).setVisible(true);
		    optionsMenu.findItem(R.id.finish_game).setVisible(true);
		    optionsMenu.findItem(R.id.show_rules).setVisible(true);
		    optionsMenu.findItem(R.id.show_gameplay).setVisible(true);
		}
	}

	/**
	 * Leaves the game object in place; startGame replaces it. Setting the background resource to 0
	 * drops the opponent's splash image.
	 */
	public final void returnToMenu() {
		// Queued steps and redraws are dropped, and gameOver makes any later advanceTurn return at
		// once, so nothing drives the table of a game that has been left.
		gameOver = true;
		uiHandler.removeCallbacksAndMessages(null);
		
		hideGameMenuItems();

		System.gc();
		gameArea.setBackgroundResource(0);
		System.gc();

		
		gameArea.setVisibility(View.GONE);
		
		menuScroll.setVisibility(View.VISIBLE);

		inMenu = true;

	}

	
	/**
	 * Shows whose turn it is. On the user's turn, it lists the cards of the pile suit, or the
	 * whole hand when none match. It then either animates the last throw or redraws at once.
	 */
	public final void advanceTurn(boolean doStep) {

		if (gameOver) return;

	      turnNote.setText(game.currentPlayer.getName() + "'s turn.");

	      
	      if (game.currentPlayer.equals(humanPlayer)) {
		      ArrayAdapter<String> playerCards = new ArrayAdapter<String>(MainActivity.this,
		              android.R.layout.simple_spinner_item);
		      playerCards.add(selectPrompt);	      
		      ArrayList<Card> followed = humanPlayer.cardsOfSuit(Game.pile.suit);
		      if (followed.size() == 0) followed = humanPlayer.hand;
		      for (Card card: followed) {
		      	String cardName = card.name();
		      	playerCards.add(cardName);
		      }
	      }
	      

	      boolean animateCard = false;

	      // Show the last thrown card before redrawing the table
	      String[] logLines = Game.log.split("\n");
	      // A log of fewer than three lines skips the throw display and goes straight to
	      // renderTable.
	      if (logLines.length > 2) {
	    	  for (String logLine: logLines) {
	    		  if (logLine.contains("throws")) {
	    			  String cardName = logLine.split("throws")[1].trim();
		  			  Card c = game.findCard(cardName);

		  			  animateCard = true;

		  			  if (c != null) {

			  			  // The pile is drawn as it was before the step, from selectedPile, plus
			  			  // the thrown card; renderTable then redraws it from Game.pile after
			  			  // delayMs.
			  			  pileLayout.removeAllViews();
			  			  if (selectedPile != null) {
			  				  for (Card cc: selectedPile.cards) {
				  				  addPileCard(cc);
				  			  }
			  			  }
			  			  
			  			  addPileCard(c);
			  			  pileLayout.invalidate();
			  			  statusMsg.setText(logLine);					  			
			  			  uiHandler.postDelayed(new Runnable() {
			  				  @Override
			  				  public void run() {
			  					  renderTable(doStep);
			  				  }
			  			  }, delayMs);
			  		  }

		  			  break;
	    		  }    		  
	    	  }
	    	  
	      }
	      
	      // When no throw line was found, the redraw happens now and keeps the doStep choice.
	      if (!animateCard) {
	    	  renderTable(doStep);		    	  
	      }

	}

	/**
	 * View passed to the last playStep call; reused when renderTable posts the next computer step.
	 */
	View pendingView;
	
	
	/**
	 * Redraws the pile, the user's hand and the seat counts, reacts to end-of-game log lines,
	 * moves the log into statusMsg and may post the next computer step.
	 */
	public final void renderTable(boolean doStep) {
	      // Buttons are shown for players without the computer flag or after the game ends. Otherwise
	      // they are hidden and the next step is posted after delayMs, so computer players play on
	      // their own in a chain through playStep.
	      if (!game.currentPlayer.computer || statusMsg.getText().toString().contains("LORRARIX")) {
	    	  nextButton.setVisibility(Button.VISIBLE);
	    	  sortButton.setVisibility(Button.VISIBLE);
	      } else {
	    	  nextButton.setVisibility(Button.INVISIBLE);
	    	  sortButton.setVisibility(Button.INVISIBLE);

	    	  
	    	  if (doStep) {
	    	      uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
							playStep(pendingView);
					}
		    	  }, delayMs);
	    	  }
	      }

	      pileLayout.removeAllViews();

	      // Drawn from Game.pile, which reflects the state after the step.
	      for (Card card: Game.pile.cards) {
		  		  addPileCard(card);
		  }

	      cardsLayout.removeAllViews();
	      
	      String cardList = "";
	      for (Card card: humanPlayer.hand) {
	    	  if (card.rank < 11) {
	    		  cardList = cardList + card.rank + "" + card.suit.toString().charAt(0) + " ";
	    	  } else {
				  cardList = cardList + card.rankName().charAt(0) + "" + card.suit.toString().charAt(0)  + " ";	    		  
	    	  }
	    	  // Looks up the drawable by card.imageName; a name with no matching drawable gives
	    	  // resource id 0.
	    	  int resId = getResources().getIdentifier(card.imageName, "drawable", getPackageName());
	    	  ImageView imageView = new ImageView(this);
	    	  imageView.setImageResource(resId);
	    	  imageView.setMaxWidth( (int) (screenScale*26));
	    	  imageView.setAdjustViewBounds(true);
	    	  final String cardName = card.name();
	    	  // The card name is captured now, and the card is found again in the hand when
	    	  // clicked. If the user holds the pile's suit, other suits are refused; when the pile
	    	  // has no suit, any card is accepted.
	    	  imageView.setOnClickListener(new View.OnClickListener() {
	    		  @Override
	    		  public void onClick(View v) {
						if (game.currentPlayer.equals(humanPlayer)) {
				    		Card card = null;
				    		for (Card someCard : humanPlayer.hand) {
				    			if (someCard.name().equals(cardName)) {
				    				card = someCard;
				    				break;
				    			}
				    				
				    		}
						    if ((Game.pile.suit != null) && humanPlayer.cardsOfSuit(Game.pile.suit).size() != 0) {
							    if (!Game.pile.suit.equals(card.suit)) {
						            showToast("You must choose a '" + Game.pile.suit + "' to throw!", context);
						            return;
						    	}
						    }

						    // performClick runs the next button's click handler, so a chosen card
						    // takes the same path as a Next press.
						    game.selectedCard = card;
						    nextButton.performClick();
						} else {
						    showToast("It is not your turn!  Please click 'Next Move'", context);
						}	    			  
	    		  }
	    	  });
	    	  
	    	  cardsLayout.addView(imageView);

	      }

	      
	      // Only the first line containing "LEFT THE TABLE" is handled. A line that also contains
	      // "Player" counts as the user's win: the counter keyed by opponentId goes up by one (for
	      // example, 2 stored becomes 3), and commit writes it synchronously before returnToMenu.
	      if (Game.log.contains("LEFT THE TABLE")) {
	    	  String[] logLines = Game.log.split("\n");
	    	  for (String logLine: logLines) {
	
	    			  if (logLine.contains("LEFT THE TABLE") && logLine.contains("Player")) {
	    				  showMessage("Congratulations!", "You left the table!\nYou Win!");

	    			      SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    			      int beatCount = 1 + getSavedWins(opponentId);
	    			      SharedPreferences.Editor editor = settings.edit();
	    			      editor.putInt(getString(opponentId), beatCount);
	    			      editor.commit();

	    				  returnToMenu();
		    			  break;
	    			  } else if (logLine.contains("LEFT THE TABLE")) {
	    				  showMessage("Left Table!", logLine.replace("LEFT THE TABLE", "left the Table"));
	    				  break;
	    			  }
	
	    	  }
	      }

	      // Runs after the left-table scan, so one render can raise both dialogs.
	      if (Game.log.contains("LORRARIX")) {
	    	  String[] logLines = Game.log.split("\n");
	    	  for (String logLine: logLines) {
	
	    			  // Likewise, "LORRARIX" together with "Player" is read as the user's loss.
	    			  if (logLine.contains("LORRARIX") && logLine.contains("Player")) {
	    				  showMessage("Sorry!", "You are LORRARIX!\nYou Loose!");
	    				  returnToMenu();
		    			  break;
	    			  } else if (logLine.contains("LORRARIX")) {
	    				  showMessage("LORRARIX!", logLine);
	    				  break;
	    			  }
	
	    	  }
	      }


	      // The text after the last newline is dropped, so "A\nB\n" is shown as "A\nB". The log is
	      // then emptied, so the next render sees only new lines.
	      if (!statusMsg.getText().toString().contains("LORRARIX")) {
	    	  String logNoEmptyLastLine = Game.log;
	    	  if (logNoEmptyLastLine.lastIndexOf("\n") != -1)
	    		  logNoEmptyLastLine = logNoEmptyLastLine.substring(0, logNoEmptyLastLine.lastIndexOf("\n"));  
		      statusMsg.setText(logNoEmptyLastLine);
		      Game.log = "";
		      // A transcript separator is added only when this render showed some text.
		      if (!logNoEmptyLastLine.trim().equals("")) {
		    	  Game.transcript= Game.transcript + " --- \n";
		      }
	      } else {
	    	  showToast("Game Over. Please restart game!", this);
	      }
	      

		  // Cleared after each redraw; a card click sets it again just before clicking next.
		  game.selectedCard = null;

		  // Final button visibility depends only on whether it is the user's turn, overriding the
		  // earlier block.
		  if (game.currentPlayer.equals(humanPlayer)) {

	    	  nextButton.setVisibility(Button.VISIBLE);      	  
	    	  sortButton.setVisibility(Button.VISIBLE);    
		  } else {
	    	  nextButton.setVisibility(Button.INVISIBLE);      	  
	    	  sortButton.setVisibility(Button.INVISIBLE);    
		  }
		  
		  // Seats are cleared and then refilled in player order. Each computer takes the first
		  // empty text and the first invisible image, so with 3 computers the fourth seat stays
		  // blank.
		  seat1Text.setText("");
		  seat2Text.setText("");
		  seat3Text.setText("");
		  seat4Text.setText("");
		  
		  seat1Img.setVisibility(ImageView.INVISIBLE);
		  seat2Img.setVisibility(ImageView.INVISIBLE);
		  seat3Img.setVisibility(ImageView.INVISIBLE);
		  seat4Img.setVisibility(ImageView.INVISIBLE);
		  
		  TextView[] seatTexts = {
			  seat1Text, seat2Text, seat3Text, seat4Text
		  };
		  
		  ImageView[] seatImages = {
			seat1Img, seat2Img, seat3Img, seat4Img
		  };
		  
		  for (Player p: game.players) {
			  if (p.computer) {
				  
				  TextView useSeat = null;
				  for (int i=0; i<seatTexts.length; i++) {
					  useSeat = seatTexts[i];
					  if (useSeat.getText().equals("")) {
						  useSeat.setText(p.getName() + " " + p.hand.size());
						  break;
					  }
				  }
				  
				  //Set up seat images
				  ImageView useImg = null;
				  for (int i=0; i<seatImages.length; i++) {
					  useImg = seatImages[i];
					  if (useImg.getVisibility() == ImageView.INVISIBLE) {
						  int numOfCards = p.hand.size();
						  // Back image by hand size: more than 5 cards gives cback7, 4–5 gives
						  // cback5, 2–3 gives cback3, and 0–1 gives cback2.
						  if (numOfCards > 5) {
							  useImg.setImageDrawable(getResources().getDrawable(R.drawable.cback7));
						  } else if (numOfCards > 3) {
							  useImg.setImageDrawable(getResources().getDrawable(R.drawable.cback5));
						  } else if (numOfCards > 1) {
							  useImg.setImageDrawable(getResources().getDrawable(R.drawable.cback3));
						  } else {
							  useImg.setImageDrawable(getResources().getDrawable(R.drawable.cback2));						  
						  }
						  useImg.setVisibility(ImageView.VISIBLE);
						  break;
					  }
				  }				  
			  }
		  }	

		  // Scrolls the game area back to the top after each redraw.
		  this.gameArea.scrollTo(0, 0);

	}
			

	

	/**
	 * Has the View-argument signature used by layout click handlers; forwards to the confirmation
	 * dialog.
	 */
	public void finishGame(View v) {
		confirmFinish();
	}

	/**
	 * Sized the same way as hand cards: 26 screenScale units wide, keeping the image's aspect
	 * ratio.
	 */
	private void addPileCard(Card card) {
		  int resId = getResources().getIdentifier(card.imageName, "drawable", getPackageName());
		  ImageView imageView = new ImageView(this);
		  imageView.setImageResource(resId);
		  imageView.setMaxWidth( (int) (screenScale*26));
		  imageView.setAdjustViewBounds(true);
		  pileLayout.addView(imageView);		
	}
	
	
	/**
	 * The pile is copied before game.playStep changes it, so advanceTurn can show the old pile
	 * with the new throw. The buttons stay hidden until renderTable shows them again on the user's
	 * turn.
	 */
	public void playStep(View view) {
    	nextButton.setVisibility(Button.INVISIBLE);    	  
    	sortButton.setVisibility(Button.INVISIBLE);   
        
		
        selectedPile = new Pile();
        selectedPile.cards.addAll(Game.pile.cards);
        pendingView = view;
        game.playStep();
		advanceTurn(true);
	}

	public void restartGame(View v) {
		confirmRestart();
	}

	/**
	 * Click-handler form of showGameplay.
	 */
	public void showEntire(View v) {
		showGameplay();
	}
	
	/**
	 * Shows the rules from the gamePlay string resource in a dialog with a Close button.
	 */
	public void showRules() {
		new AlertDialog.Builder(MainActivity.this)
		.setTitle("Game Rules")
		.setMessage(R.string.gamePlay)
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();	  
	}
	

	/**
	 * Click-handler form of showRules.
	 */
	public void showRules(View v) {
		showRules();
	}
	

	
	
	
	/**
	 * For each suit in enum order, repeatedly moves the highest remaining card into the new hand,
	 * so each suit ends up in descending order.
	 */
	public void sortCards(View v) {
		ArrayList<Card> newHand = new ArrayList<Card>();
		for (Card.Suit suit : Card.Suit.values()) {
			while (humanPlayer.cardsOfSuit(suit).size() != 0) {
				Card highest = humanPlayer.highestOfSuit(suit);
				newHand.add(highest);
				humanPlayer.hand.remove(highest);				
			}
		}
		humanPlayer.hand = newHand;
		// The status is kept because the redraw would replace it with the already-emptied log.
		String tmp = statusMsg.getText().toString();
		advanceTurn(false);
		statusMsg.setText(tmp);
	}
	


	
	
	
	/**
	 * Fixed settings override the spinner choices: difficulty 1, speed 1 (2000 ms) and 4 players.
	 */
	public void start1(View v) {

		opponentId = R.string.beatindia;
		difficulty = 1;
		speed = 1;
		applySpeedDelay();
		
		System.gc();
		gameArea.setBackgroundResource(R.drawable.indiasplash);
		System.gc();

		startGame(4);
	}
	
	/**
	 * Difficulty 2, speed 2 (1000 ms), 4 players.
	 */
	public void start2(View v) {
			getSavedWins(R.string.beatindia);
			opponentId = R.string.beatpakistan;
			difficulty = 2;
			speed = 2;
			applySpeedDelay();
			
			System.gc();
			gameArea.setBackgroundResource(R.drawable.pakistansplash);
			System.gc();

			
			startGame(4);
	}
	
	/**
	 * Difficulty 2, speed 2 (1000 ms), and the only start besides start5 with 5 players.
	 */
	public void start3(View v) {
			getSavedWins(R.string.beatpakistan);
			opponentId = R.string.beatengland;
			difficulty = 2;
			speed = 2;
			applySpeedDelay();
			
			System.gc();
			gameArea.setBackgroundResource(R.drawable.englandsplash);
			System.gc();

			
			startGame(5);
	}
	
	/**
	 * Difficulty 3, speed 3 (500 ms), 4 players.
	 */
	public void start4(View v) {
			getSavedWins(R.string.beatengland);
			opponentId = R.string.beatcanada;
			difficulty = 3;
			speed = 3;
			applySpeedDelay();
			
			System.gc();
			gameArea.setBackgroundResource(R.drawable.canadasplash);
			System.gc();

			startGame(4);
	}
	
	/**
	 * Difficulty 3, speed 3 (500 ms), 5 players.
	 */
	public void start5(View v) {
			getSavedWins(R.string.beatcanada);
			opponentId = R.string.beatusa;
			difficulty = 3;
			speed = 3;
			applySpeedDelay();
			
			System.gc();
			gameArea.setBackgroundResource(R.drawable.usasplash);
			System.gc();

			startGame(5);
	}

	
	
	/**
	 * Must run after speed is set, because delayMs is not recomputed elsewhere except by the speed
	 * spinner; a value outside 0..3 leaves delayMs unchanged.
	 */
	private void applySpeedDelay() {
		switch (speed) {
		case 0: delayMs = 3000; break;
		case 1: delayMs = 2000; break;
		case 2: delayMs = 1000; break;
		case 3: delayMs = 500; break;
		}
	}
	
	
}
