/*
 * Runs the game's main thread and acts as a screen-level state machine: one int game state decides
 * what updateLogic advances, what paint draws, where key presses go and how soft-key commands are
 * read. run first calls initialize, which shows a preloader and then a splash with a progress bar
 * while resources, strings and stored settings load. It then loops, updating and repainting, until
 * the state becomes STATE_QUIT, and finally frees resources and asks the MIDlet to quit. Every
 * state change goes through setGameState, which also builds the menus, prepares scrolling text
 * windows and toggles soft keys. Settings, the reached level and the entered name letters are kept
 * in a record store.
 */
package ng.games.pacman;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ng.games.MainMIDlet;
import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.levels.Level;
import ng.games.pacman.media.GameEffects;
import ng.games.pacman.scores.ScoresHandler;
import ng.games.pacman.screen.GameScreen;
import ng.games.pacman.settings.Settings;
import ng.games.pacman.util.Increaser;
import ng.games.pacman.util.menu.Menu;

/**
 * Implements Runnable for the loop thread and CommandListener for the OK and Exit soft keys added
 * to the game screen.
 */
public class Game implements Runnable, CommandListener {
    /**
     * State codes are switched on in updateLogic, paint, keyPressed, commandAction and
     * menuItemSelected, so a new state needs a case in each place that should react to it. The
     * value -1 is also used, as a blank state during startup.
     */
    public static final byte STATE_SPLASH = 0;

    public static final byte STATE_MAIN_MENU = 1;

    public static final byte STATE_GAME_IN_PROCESS = 2;

    public static final byte STATE_SCOREBOARD = 3;

    public static final byte STATE_ENTER_NAME = 4;

    public static final byte STATE_SETTINGS_MENU = 5;
    
    public static final int STATE_SELECT_LEVEL_MENU =  6;
    
    public static final int STATE_PRELOADER = 7;
    
    
    private static final int STATE_PAUSE_MENU =  8;
    
    private static final int STATE_SETTINGS_AFTER_PAUSE = 9;
    
    private static final int STATE_HELP = 10;
    
    private static final int STATE_CREDITS = 11;
    
    private static final byte STATE_LOADING = 12;
    
    private static final byte STATE_REGISTER = (byte)12;

    /**
     * Once gameState holds this value, the loop in run ends and shutdown begins.
     */
    public static final byte STATE_QUIT = 99;
    
    
    /**
     * Positions of the main menu items. createMainMenu stores each label at its constant's index,
     * and processMainMenu switches on the same values, so the two must stay in step.
     */
    public static final byte MAIN_MENU_NEW_GAME = 0;
    
    public static final byte MAIN_MENU_SETTINGS = 1;
    
    public static final byte MAIN_MENU_TOP = 2;
    
    public static final byte MAIN_MENU_HELP = 3;
    
    public static final byte MAIN_MENU_CREDITS = 4;
    
    public static final byte MAIN_MENU_QUIT = 5;
    
    /**
     * Row indices of the settings menu. createSettingsMenu gives each row its sub-item list, and
     * applyNewSettings reads the chosen sub-item of each row by the same index.
     */
    public static final byte SETTINGS_MENU_RETURN = 0;
    
    private static final int SETTINGS_MENU_LANGUAGE = 1;
    
    private static final int SETTINGS_MENU_SOUND = 2;
    
    private static final int SETTINGS_MENU_DIFFICULTY = 3;
    
    /**
     * Positions of the pause menu items. createPauseMenu and processPauseMenu both rely on them.
     */
    private static final int PAUSE_MENU_RESUME = 0;
    
    private static final int PAUSE_MENU_SETTINGS = 1;
    
    private static final int PAUSE_MENU_MAIN_MENU = 2;
    
    private static final int PAUSE_MENU_EXIT = 3;
    
    /**
     * Holds one index into ResourceManager.INPUT_LETTERS for each name slot. Up and down keys
     * change these indices in STATE_ENTER_NAME, and they are saved and restored with the settings,
     * so the last entered name comes back as the default.
     */
    private int [] userNameIndices = new int [Settings.MAX_USER_NAME];
    
    /**
     * Slot of the name that the cursor is on. drawEnterName highlights this slot, and up/down key
     * presses change only its letter.
     */
    private int currentUserNameIndex = 0;

    
    
    /**
     * Starts at 0, the same value as STATE_SPLASH. For that reason initialize first switches to
     * -1, so the later switch to the splash is not ignored as a same-state change.
     */
    private int gameState;
    
    private GameScreen gameScreen;
    
    private Menu settingsMenu;
    
    private Menu mainMenu;
    
    private Menu pauseMenu;
    
    private Menu selectLevelMenu;
    
    private Image splashImage;
    
    private Image preloaderImage;
    
    /**
     * initialize sets this to the moment loading ends. The splash therefore leaves on the first
     * updateLogic tick after that.
     */
    private long splashHideTime;//Time in milliseconds when Splash should disappear.
    
    public static Object lock = new Object();
    
    private MainMIDlet midlet;
    
    /**
     * ResourceManager, GameManager and ScoresHandler are all taken as shared singletons, so this
     * class works with the same instances as other code.
     */
    private ResourceManager rm = ResourceManager.getInstance();
    
    private GameManager gameManager = GameManager.getInstance();
    
    /**
     * paint sets this to true after each frame. It is exposed through synchronized accessors.
     */
    private boolean repainted;
    
    private long startTime;
    
    private ScoresHandler scoreboard = ScoresHandler.getInstance();
    
    private boolean isSoundOn = false;
    
    /**
     * Highest level index the player has reached. It sets how many entries the level select menu
     * offers, and it is persisted by saveSettings and loadSettings.
     */
    private int reachedLevel = 0;
    
    
    private GameEffects gameEffects;
    
    
    private Command okCommand;
    private Command exitCommand;
    
    private Image menuBackroundImage;
    
    /**
     * Scroll offset for the help, credits, loading and scoreboard windows. It is advanced every
     * loop tick by the elapsed time and reset to 0 whenever one of those windows is entered.
     */
    private Increaser windowPositionIncreaser;
    
    private long lastIterationTime;
    
    private int offset = 0;
    
    /**
     * Denominator of the progress bar. loadingProgress equal to this value fills the whole bar.
     */
    private final int maxProgressValue = 30;
    
    /**
     * Text lines of the current scrolling window. setGameState fills it for help, credits and
     * loading, and leaving the loading window clears it.
     */
    private String[] lines;
    
    public int loadingProgress;
    
    private static Game instance = null;
    
    private int state;
    
    /**
     * Records itself as the shared instance, so getInstance returns null until a Game has been
     * constructed, and after that the most recently constructed one.
     */
    public Game(MainMIDlet midlet) {
        this.midlet = midlet;
        startTime = System.currentTimeMillis();
        instance = this;
    }
    
    public static Game getInstance(){
    	return instance;
    }
    
    /**
     * Logic and repaint run only while the game screen is shown. While it is hidden the loop polls
     * every 50 ms, so the game does not advance in the background. Any exception that escapes the
     * loop is printed, and in that case freeResources and quitApp are not reached.
     */
    public void run() {
    	try {
    		initialize();
    		
    		while (getGameState() != STATE_QUIT) {
    			if (gameScreen.isShown()){
    				updateLogic();
    				repaintScreen();
    				Thread.yield();
    			}
    			else {
    				try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		}
    		freeResources();
            midlet.quitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private int getGameState() {
        return gameState;
    }
    
    /**
     * Order matters here. Each image is loaded before its state is set and repainted, so paint
     * never draws a missing image. The preloader image is dropped once the splash is up. Game and
     * string resources load while the splash and its progress bar are shown. Commands are attached
     * only after loading.
     */
    private void initialize() {
        loadingProgress = 0;
        gameScreen = GameScreen.getInstance();
        gameScreen.setGame(this);
        
        // Switches to -1 so that showHideButtons hides the soft buttons and paint draws nothing
        // before the preloader is ready.
        setGameState(-1);
        MainMIDlet.display.setCurrent(gameScreen);
        repaintScreen();
        
        preloaderImage = ResourceManager.getInstance().getImage(Settings.PRELOADER_IMAGE);
        setGameState(STATE_PRELOADER);
        repaintScreen();
        
        splashImage = ResourceManager.getInstance().getImage(Settings.SPLASH_IMAGE);
        setGameState(STATE_SPLASH);
        repaintScreen();
        preloaderImage = null;
        
        try {
			gameManager.loadGameResources();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // String resources must be loaded before any menu is built. setGameState builds the menus
        // when the splash gives way to the main menu.
        rm.loadStringResources();
        
        windowPositionIncreaser = new Increaser(0, 8, 0, 1);
        windowPositionIncreaser.setRoll(true);
        lastIterationTime = System.currentTimeMillis();
        
        gameEffects = GameEffects.getInstance();
        
        // Progress steps from this method add 3 toward maxProgressValue. For example, at
        // loadingProgress 3 the fill is 117 * 3 / 30 = 11 pixels wide.
        increaseProgress(2);
        // Sets the locale, sound flag, reached level, difficulty and name letters before the title
        // music check below reads isSoundOn.
        loadSettings();
        
        increaseProgress(1);
        gameScreen.setCommandListener(this);
        gameScreen.addCommand(getOKCommand());
        gameScreen.addCommand(getExitCommand());
        
        repaintScreen();
        
        splashHideTime = System.currentTimeMillis();
        
        if (isSoundOn) {
        	gameEffects.playTitleMusic();
        }
    }
    
    /**
     * Public so that loading code outside this class can advance the bar. Each call repaints at
     * once, so the bar moves even while this thread is busy loading.
     */
    public void increaseProgress(int incr) {
        loadingProgress += incr;
        repaintScreen();
    }
    
    /**
     * serviceRepaints blocks until the pending paint has run, so each frame or loading step is
     * drawn before the caller goes on.
     */
    public void repaintScreen() {
    	gameScreen.repaint();
		gameScreen.serviceRepaints();
    }
    
    /**
     * Moves the scroll increaser by the real time since the last tick, then runs the per-state
     * logic. Synchronized on this like commandAction, so a soft-key command never runs in the
     * middle of a logic step.
     */
    private synchronized void updateLogic() {
        windowPositionIncreaser.shiftTime((int) (System.currentTimeMillis() - lastIterationTime));
        lastIterationTime = System.currentTimeMillis();
        windowPositionIncreaser.increase();
        switch (getGameState()) {
            case STATE_SPLASH:
                if (System.currentTimeMillis() >= splashHideTime) {
                    setGameState(STATE_MAIN_MENU);
                }
                break;
            case STATE_MAIN_MENU:
                mainMenu.updateLogic();
                break;
            case STATE_GAME_IN_PROCESS:
                gameManager.updateLogic();
                // When a game ends, the reached level is raised but never lowered. The player then
                // goes to name entry only if the score qualifies for the high score table, and
                // otherwise back to the main menu.
                if (gameManager.isGameFinished()) {
                	if (reachedLevel < gameManager.getLevel()) {
                		reachedLevel = gameManager.getLevel();
                	}
                	if (scoreboard.checkForHiscore(gameManager.getScore())) {
                		setGameState(STATE_ENTER_NAME);
                	}
                	else {
                		setGameState(STATE_MAIN_MENU);
                	}
                }
                break;
            case STATE_SETTINGS_MENU:
            case STATE_SETTINGS_AFTER_PAUSE:
                settingsMenu.updateLogic();
                break;
            case STATE_SELECT_LEVEL_MENU:
            	selectLevelMenu.updateLogic();
            	break;
            case STATE_PAUSE_MENU:
            	pauseMenu.updateLogic();
            	break;
        }
    }
    
    /**
     * Built lazily and reused, so addCommand and removeCommand in showHideButtons always act on
     * the same Command object.
     */
    private Command getOKCommand() {
        if (okCommand == null) {
            okCommand = new Command("OK", Command.OK, 1);
        }
        
        return okCommand;
    }

    /**
     * Typed BACK, so commandAction treats it as the back or cancel action in every state that
     * checks for Command.BACK.
     */
    private Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.BACK, 2);
        }
        
        return exitCommand;
    }

    public synchronized boolean isRepainted() {
		return repainted;
	}

	public synchronized void setRepainted(boolean repainted) {
		this.repainted = repainted;
	}

	/**
	 * OK fires the current menu's selected item, and the other command backs out of the current
	 * screen. The exceptions are the game itself, where any command pauses play and opens the
	 * pause menu, and the loading window, where any command returns to the main menu.
	 */
	public synchronized void commandAction(Command command, Displayable displayable) {
        switch (getGameState()) {
            case STATE_SPLASH:
                break;
            case STATE_MAIN_MENU:
                if (command.getCommandType() == Command.OK) {
                	mainMenu.menuFired();
                } else {
                    setGameState(STATE_QUIT); 
                }
                break;
            case STATE_SETTINGS_MENU:
            case STATE_SETTINGS_AFTER_PAUSE:
                if (command.getCommandType() == Command.OK) {
                	settingsMenu.menuFired();
                } else {
                	quitSettingsMenu();
                }
                break;
            case STATE_SCOREBOARD:
            case STATE_HELP:
            case STATE_CREDITS:
                if (command.getCommandType() == Command.BACK) {
	                setGameState(STATE_MAIN_MENU);
                }
                break;
            case STATE_ENTER_NAME:
                if (command.getCommandType() == Command.OK) {
                    // Joins the letter chosen in each slot into the player name, then stores it
                    // with the final score.
                    StringBuffer userName = new StringBuffer(Settings.MAX_USER_NAME);
                    for (int i = 0; i < Settings.MAX_USER_NAME; ++i) {
                        userName.append(ResourceManager.INPUT_LETTERS[userNameIndices[i]]);
                    }
                    scoreboard.addToHiscores(userName.toString(), gameManager.getScore());
                    setGameState(STATE_SCOREBOARD);
                } else {
                    setGameState(STATE_MAIN_MENU);
                }
                break;
            case STATE_SELECT_LEVEL_MENU:
            	if (command.getCommandType() == Command.OK) {
                	selectLevelMenu.menuFired();
                } else {
                	setGameState(STATE_MAIN_MENU);
                }
            	break;
            case STATE_PAUSE_MENU:
            	if (command.getCommandType() == Command.OK) {
                	pauseMenu.menuFired();
                } else {
                	resumeGame();
                }
            	break;
            case STATE_GAME_IN_PROCESS:
            	gameManager.pause();
            	setGameState(STATE_PAUSE_MENU);
            	break;
            case STATE_LOADING:
            	setGameState(STATE_MAIN_MENU);
            	lines = null;
            	break;
                    
        }
    }
    
    /**
     * The state is switched before the game manager resumes, so the next logic tick already runs
     * the game.
     */
    private void resumeGame() {
    	setGameState(STATE_GAME_IN_PROCESS);
		gameManager.resume();
    }

    /**
     * Draws whatever belongs to the current state. Preloader and splash draw images, menus
     * delegate to their Menu, and the text windows draw a title and scrolled lines. States without
     * a case draw nothing.
     */
    public void paint(Graphics graphics) {
    	switch (getGameState()) {
            case STATE_SPLASH:
                drawSplash(graphics);
                break;
            case STATE_MAIN_MENU:
                drawMainMenu(graphics);
                break;
            case STATE_SETTINGS_MENU:
            case STATE_SETTINGS_AFTER_PAUSE:
                drawSettingsMenu(graphics);
                break;
            case STATE_GAME_IN_PROCESS:
                drawGameBoard(graphics);
                break;
            case STATE_SCOREBOARD:
                drawScoreboard(graphics);
                break;
            case STATE_ENTER_NAME:
                drawEnterName(graphics);
                break;
            case STATE_SELECT_LEVEL_MENU:
            	drawSelectLevelMenu(graphics);
            	break;
            case STATE_PRELOADER:
            	drawPreloader(graphics);
            	break;
            case STATE_PAUSE_MENU:
            	drawPauseMenu(graphics);
            	break;
            case STATE_HELP:
            	drawHelpScreen(graphics);
            	break;
            case STATE_CREDITS:
            	drawCredits(graphics);
            	break;
            case STATE_REGISTER:
            	drawRegister(graphics);
            	break;
        }
       setRepainted(true);
    }
    
    private void drawRegister(Graphics graphics) {
    	drawWindow(graphics, rm.getStringResource(27), rm.getStringResource(17));
	}

	private void drawCredits(Graphics graphics) {
    	drawWindow(graphics, rm.getStringResource(18), rm.getStringResource(19));
	}

	private void drawHelpScreen(Graphics graphics) {
		drawWindow(graphics, rm.getStringResource(16), rm.getStringResource(17));
	}

	/**
	 * The backLabel argument is not used. Only the title and the scrolling lines are drawn.
	 */
	private void drawWindow(Graphics graphics, String head, String backLabel) {
    	drawWindowTitle(head, graphics);
		drawScrollableStrings(lines, windowPositionIncreaser.getValue(), Settings.DEFAULT_FONT, graphics);
    }

	/**
	 * Draws the title and the congratulation text. It then centres the row of letter boxes
	 * vertically in the space left above y = 128, and draws one box per name slot with the cursor
	 * slot in the selected colour.
	 */
	private final void drawEnterName(Graphics graphics) {
        int yPos = drawWindowTitle(rm.getStringResource(4), graphics);
        yPos = drawStrings(rm.getCongratulaion(), 0, yPos, Settings.DEFAULT_FONT, graphics);
        int xPos = 0;
        // Example: if the text ends at yPos 80 and the font height is 12, the row starts at 80 +
        // (128 - 80 - 16) / 2 = 96.
        yPos += (128 - yPos - (Settings.DEFAULT_FONT.getHeight() + 4)) / 2;
        xPos = Settings.ENTER_NAME_LEFT;
        for (int i = 0; i < userNameIndices.length ; ++i) {
            int currentLetterWidth = Settings.DEFAULT_FONT.stringWidth(ResourceManager.INPUT_LETTERS[userNameIndices[i]]); 
            if (i == currentUserNameIndex) {
                graphics.setColor(Settings.INPUT_NAME_BOX_SELECTED_COLOR);
            }
            else {                        
                graphics.setColor(Settings.INPUT_NAME_BOX_DESELECTED_COLOR);
            }
            // Every box has the width of the widest letter plus 3 pixels, so boxes line up
            // whatever letters they hold. The letter inside is centred by half the width
            // difference.
            graphics.drawRect(xPos, 
                              yPos, 
                              ResourceManager.getMaxLetterWidth() + 3, 
                              Settings.DEFAULT_FONT.getHeight() + 4);
            graphics.setColor(Settings.GAME_TEXT_COLOR);
            graphics.drawString(ResourceManager.INPUT_LETTERS[userNameIndices[i]], 
                                xPos + 3 + (ResourceManager.getMaxLetterWidth() - currentLetterWidth) / 2, 
                                yPos + 3, 
                                Graphics.TOP|Graphics.LEFT);
            // Steps by the box width plus 7 pixels, which leaves a fixed gap between boxes.
            xPos += ResourceManager.getMaxLetterWidth() + 10;
        }
    }

	/**
	 * Draws the centred title and the rule under it. It returns the title's top plus 25 as the y
	 * where the window's content should begin.
	 */
	private int drawWindowTitle(String windowTitle, Graphics graphics) {
		graphics.setFont(Settings.DEFAULT_FONT);
        graphics.setColor(Settings.GAME_TEXT_COLOR);
        int x = (Settings.SCREEN_WIDTH - Settings.DEFAULT_FONT.stringWidth(windowTitle)) / 2;
        int y = Settings.WINDOW_TITLE_TEXT_TOP;
        graphics.drawString(windowTitle, x, y, Graphics.TOP|Graphics.LEFT);
        graphics.drawLine(0, Settings.WINDOW_TITLE_LINE_POSITION, Settings.SCREEN_WIDTH, Settings.WINDOW_TITLE_LINE_POSITION);
        y += 25;
		return y;
	}

	private int drawStrings(String[] strings, int offset, int y, Font font, Graphics graphics) {
        int x = 0;
        int fontHeight = font.getHeight();
        int numLinesForScreen = (Settings.SCREEN_HEIGHT - y - Settings.WINDOW_BOTTOM_OFFSET) / 12;
        graphics.setClip(0, y, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT - y - Settings.WINDOW_BOTTOM_OFFSET);
        int min;
        int max;
        if (numLinesForScreen < strings.length) {
            min = (offset) / fontHeight;
            max = Math.min(strings.length, min + numLinesForScreen + 1);    
        } else
        {
            min = 0;
            max = strings.length;
            offset = 0;
        }        
        for (int i = min; i < max; ++i) {
            x = (Settings.SCREEN_WIDTH - font.stringWidth(strings[i])) / 2;
            graphics.drawString(strings[i], x, y - (offset) % fontHeight, Graphics.TOP|Graphics.LEFT);
            y += fontHeight;
        }
        graphics.setClip(0, 0, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT);
        return y;
	}

	/**
	 * The text starts at the bottom of the clip area and moves up as offset grows. Each line i
	 * sits at clipStart + clipEnd - offset + i * fontHeight. Only indices whose lines might be
	 * visible are drawn. For an empty array max becomes -1, so nothing is drawn.
	 */
	private void drawScrollableStrings(String[] strings, int offset, Font font, Graphics graphics) {
        int fontHeight = font.getHeight();
        int clipStart = Settings.WINDOW_TITLE_OFFSET;
        int clipEnd = Settings.SCREEN_HEIGHT - clipStart - Settings.WINDOW_BOTTOM_OFFSET;
        graphics.setClip(0, clipStart, Settings.SCREEN_WIDTH, clipEnd);
        int y = clipStart + clipEnd - offset;      
        
        // find the first and last lines that may fall inside the clip area
        
		int min = -(y) / fontHeight - 1;
		if (min < 0)
			min = 0;
		int max = (clipEnd - y) / fontHeight + 3;
		if (max >= strings.length - 1)
			max = strings.length - 1;
		for (int i = min; i <= max; ++i) {
			y = clipStart + clipEnd - offset + i * fontHeight;
			// lines fade out towards the top and bottom of the screen
			int c;
			// The grey level is highest around y = 80 and drops linearly towards 0 and 160, and it
			// is clamped to 0..255. Examples: y = 40 gives 850 * 40 / 160 = 212, y = 80 gives 425
			// and is clamped to 255, y = 150 gives 850 * 10 / 160 = 53.
			if (y > 80) {
				c = (850 * (160 - y)) / 160;
			} else {
				c = (850 * y) / 160;
			} 
			if (c > 255)
				c = 255;
			if (c < 0)
				c = 0;
			graphics.setColor(c, c, c);
			graphics.drawString(strings[i], (Settings.SCREEN_WIDTH - font.stringWidth(strings[i])) / 2, y, Graphics.TOP|Graphics.LEFT);
		}             
		graphics.setClip(0, 0, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT);
		
	}
    
    /**
     * The game board is painted first and the pause menu on top of it. createPauseMenu removes the
     * menu background so that the board stays visible.
     */
    private void drawPauseMenu(Graphics graphics) {
		gameManager.paint(graphics);
		pauseMenu.paint(graphics);
	}

	private void drawPreloader(Graphics graphics) {
		graphics.drawImage(preloaderImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER );
	}

	private void drawSelectLevelMenu(Graphics graphics) {
		selectLevelMenu.paint(graphics);
	}

	private void drawSettingsMenu(Graphics graphics) {
        settingsMenu.paint(graphics);
    }

    private void drawScoreboard(Graphics graphics) {
        drawWindowTitle(rm.getStringResource(3), graphics);
        
        scoreboard.paint(graphics, windowPositionIncreaser.getValue());
    }

    private void drawGameBoard(Graphics graphics) {
        gameManager.paint(graphics);
    }

    private void drawSplash(Graphics graphics) {        
        graphics.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER );        
        drawProgressBar(graphics);
	}

	/**
	 * The frame is drawn at PROGRESS_BAR_HOFFSET. The 4 pixel fill starts at x = 6 and has a width
	 * of (width - 1) scaled by loadingProgress / maxProgressValue.
	 */
	private void drawProgressBar(Graphics graphics) {
    	int width = 118;
		int y = 150;
		graphics.setColor(Settings.PROGRESS_BAR_FRAME_COLOR);
        graphics.drawRect(Settings.PROGRESS_BAR_HOFFSET, y, width, Settings.PROGRESS_BAR_HEIGHT);
        graphics.setColor(Settings.PROGRESS_BAR_COLOR);
        graphics.fillRect(6, y+1, (width - 1) * loadingProgress / maxProgressValue, 4);
	}

	private void drawMainMenu(Graphics graphics) {
        mainMenu.paint(graphics);
    }
    
    /**
     * The labels are placed at the MAIN_MENU_* indices, so the index the menu reports matches the
     * cases in processMainMenu.
     */
    private Menu createMainMenu() {
        int mainMenuItemCount = 6;
        String [] mainMenuItems = null;
        Menu mainMenu = null;
        try {
            mainMenuItems = new String[mainMenuItemCount];
            mainMenuItems[MAIN_MENU_NEW_GAME] = rm.getStringResource(0);
            mainMenuItems[MAIN_MENU_SETTINGS] = rm.getStringResource(2);
            mainMenuItems[MAIN_MENU_TOP] = rm.getStringResource(3);
            mainMenuItems[MAIN_MENU_HELP] = rm.getStringResource(16);
            mainMenuItems[MAIN_MENU_CREDITS] = rm.getStringResource(18);
            mainMenuItems[MAIN_MENU_QUIT] = rm.getStringResource(1);

            mainMenu = new Menu(mainMenuItems, null);
        } catch (Exception e) {
            e.printStackTrace();
        }    
        
        applyDefaultMenuSettings(mainMenu);
        
        return mainMenu;
    }
    
    /**
     * After the shared defaults are applied, the text colour is overridden and the background
     * image is removed, so the menu is drawn over the paused board.
     */
    private Menu createPauseMenu() {
    	int pauseMenuItemCount = 4;
    	String [] pauseMenuItems = null;
    	Menu pauseMenu = null;
    	try {
    		pauseMenuItems = new String[pauseMenuItemCount];
    		
    		pauseMenuItems[PAUSE_MENU_RESUME] = rm.getStringResource(13);
    		pauseMenuItems[PAUSE_MENU_SETTINGS] = rm.getStringResource(2);
    		pauseMenuItems[PAUSE_MENU_MAIN_MENU] = rm.getStringResource(15);
    		pauseMenuItems[PAUSE_MENU_EXIT] = rm.getStringResource(1);
    		
    		pauseMenu = new Menu(pauseMenuItems, null);
    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	applyDefaultMenuSettings(pauseMenu);
    	pauseMenu.setTextColor(Settings.PAUSE_TEXT_COLOR);
    	pauseMenu.setBackgroundImage(null);
    	return pauseMenu;
    }
    
    /**
     * Offers reachedLevel + 1 entries with labels counted from 1, while the index reported on
     * selection counts from 0 and goes to gameManager.startGame. Example: reachedLevel 2 gives
     * three entries labelled 1 to 3, and picking the third starts level index 2.
     */
    private Menu createSelectLevelMenu() {
    	
    	Menu selectLevelMenu = null;
    	try {
    		String[] items = new String[reachedLevel + 1];
    		for (int i = 0; i < items.length; ++i) {
    			items[i] = rm.getStringResource(14) + " " + (i + 1);
    		}
    		selectLevelMenu = new Menu(items, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyDefaultMenuSettings(selectLevelMenu);
    	
		return selectLevelMenu;
    }
    
    /**
     * Each row has its own list of sub-items. The return row has none, the language row lists
     * ResourceManager.locales, the sound row has two options where index 0 means on, and the
     * difficulty row has three options. The horizontal alignment is set to 0 after the shared
     * defaults, so it overrides them.
     */
    private Menu createSettingsMenu() {
        int settingsMenuItemCount = 4;
        String [] mainMenuItems = null;
        String [][] settingsMenuSubItems = null;
        Menu settingsMenu = null;
        try {
            mainMenuItems = new String[settingsMenuItemCount];
            mainMenuItems[SETTINGS_MENU_RETURN] = rm.getStringResource(7);
            mainMenuItems[SETTINGS_MENU_LANGUAGE] = rm.getStringResource(8);
            mainMenuItems[SETTINGS_MENU_SOUND] = rm.getStringResource(9);
            mainMenuItems[SETTINGS_MENU_DIFFICULTY] = rm.getStringResource(20);
            
            settingsMenuSubItems = new String[][] 
            {
                new String[]{}, 
                ResourceManager.locales,
                new String []{rm.getStringResource(10), rm.getStringResource(11)},
                new String []{rm.getStringResource(21), rm.getStringResource(22), rm.getStringResource(23)}
            };
            
            settingsMenu = new Menu(mainMenuItems, settingsMenuSubItems);
            
            applyDefaultMenuSettings(settingsMenu);
                    
            settingsMenu.setTextHrAligment(0);
        } catch (Exception e) {
            e.printStackTrace();
        }  
        
        return settingsMenu;
    }
    
    /**
     * Gives every menu the shared colours, gaps, alignment and background image. It also hands
     * this Game to the menu through setEngine. menuBackroundImage must already be loaded, which
     * setGameState ensures before it first builds the menus.
     */
    private void applyDefaultMenuSettings(Menu menu) {
    	menu.setTextHrAligment(Settings.MAIN_MENU_TEXT_HR_ALIGMENT);
    	menu.setTextColor(Settings.MENU_TEXT_COLOR);
    	menu.setHighlightTextColor(Settings.MENU_HIGHLIGHTED_TEXT_COLOR);	
    	
    	menu.setUpBoundGap(Settings.MENU_UP_BOUND_GAP);
    	menu.setDownBoundGap(Settings.MENU_DOWN_BOUND_GAP);
    	
    	menu.setTextHrAligment(Settings.MAIN_MENU_TEXT_HR_ALIGMENT);
        menu.setHorizontalGap(Settings.MENU_HORIZONTAL_GAP); 
        menu.setPerLineGap(Settings.MENU_PER_LINE_GAP);
        menu.setHorizontalMenuGap(Settings.MENU_HORIZONTAL_MENU_GAP);
        menu.setBackgroundImage(menuBackroundImage);
        menu.setEngine(this);
    }
    
    /**
     * Only changes the state. The run loop notices the change, frees resources and quits the
     * MIDlet.
     */
    public void quitGame() {
        setGameState(STATE_QUIT);
    }
    
    /**
     * Drops the references to the menu background, game data and levels, then requests garbage
     * collection before the application exits.
     */
    private void freeResources() {
    	menuBackroundImage = null;
        gameManager.freeResources();        
        Level.freeLevels();
        
        System.gc();
    }
    
    /**
     * Saves scores and settings before the sound effects are released.
     */
    public final void destroyGame() {
    	saveSettings();
    	gameEffects.destroy();
    }
    
    /**
     * Sends a key to the component that owns the current state. In the splash, scoreboard and
     * preloader states keys are ignored.
     */
    public void keyPressed(int keyCode) {
        switch (getGameState()) {
            case STATE_SPLASH:
                break;
            case STATE_MAIN_MENU:
                mainMenu.keyPressed(keyCode);
                break;
            case STATE_SETTINGS_MENU:
            case STATE_SETTINGS_AFTER_PAUSE:
                settingsMenu.keyPressed(keyCode);
                break;
            case STATE_SCOREBOARD:
                break;
            case STATE_GAME_IN_PROCESS:                
                gameManager.keyPressed(keyCode);
                break;
            case STATE_SELECT_LEVEL_MENU:
            	selectLevelMenu.keyPressed(keyCode);
            	break;
            case STATE_ENTER_NAME:
                // Keys are translated into Canvas game actions. Up and down step the current
                // slot's letter, wrapping at both ends of INPUT_LETTERS. Right moves the cursor
                // forward and wraps to slot 0. Left moves it back and wraps from slot 0 to index
                // 5.
                switch (GameScreen.getGMAction(keyCode)) {
                    case Canvas.UP:
                        userNameIndices[currentUserNameIndex]--;
                        if (userNameIndices[currentUserNameIndex] < 0) {
                            userNameIndices[currentUserNameIndex] = ResourceManager.INPUT_LETTERS.length - 1;
                        } 
                        break;
                    case Canvas.RIGHT:
                        currentUserNameIndex++;
                        if (currentUserNameIndex >= Settings.MAX_USER_NAME) {
                            currentUserNameIndex = 0;
                        }
                        break;
                    case Canvas.DOWN:
                    	userNameIndices[currentUserNameIndex]++;
                        if (userNameIndices[currentUserNameIndex] >= ResourceManager.INPUT_LETTERS.length) {
                            userNameIndices[currentUserNameIndex] = 0;
                        } 
                        break;
                    case Canvas.LEFT:
                        currentUserNameIndex--;
                        if (currentUserNameIndex < 0) {
                            currentUserNameIndex= 5;
                        }
                        break;
                }               
                break;
            case STATE_PRELOADER:
            	break;
            case STATE_PAUSE_MENU:
            	pauseMenu.keyPressed(keyCode);
            	break;
        }
    }

    /**
     * Handles an item chosen in the menu of the current state. In level select, the chosen index
     * is the zero-based level to start.
     */
    public void menuItemSelected(int index) {
        switch (getGameState()) {
            case STATE_SPLASH:
                break;
            case STATE_MAIN_MENU:
                processMainMenu(index);
                break;
            case STATE_SELECT_LEVEL_MENU:
            	gameManager.startGame(index);
            	setGameState(STATE_GAME_IN_PROCESS);
            	break;
            case STATE_SETTINGS_MENU:
            case STATE_SETTINGS_AFTER_PAUSE:
                processSettingsMenu(index);
                break;
            case STATE_PAUSE_MENU:
            	//handle pause menu items
            	processPauseMenu(index);
            	break;
        }
    }
    
    /**
     * Choosing settings rebuilds the settings menu and enters STATE_SETTINGS_AFTER_PAUSE, so
     * leaving settings returns to this pause menu. Both leaving to the main menu and exiting first
     * raise reachedLevel to the current level, so the progress is offered in level select and
     * saved later.
     */
    private void processPauseMenu(int index) {
    	switch (index) {
    		case PAUSE_MENU_RESUME:
    			resumeGame();
    			break;
    		case PAUSE_MENU_SETTINGS:
    			settingsMenu = createSettingsMenu();
    			setGameState(STATE_SETTINGS_AFTER_PAUSE);
    			break;
    		case PAUSE_MENU_MAIN_MENU:
    			if (reachedLevel < gameManager.getLevel()) {
            		reachedLevel = gameManager.getLevel();
            	}
    			setGameState(STATE_MAIN_MENU);
    			break;
    		case PAUSE_MENU_EXIT:
    			if (reachedLevel < gameManager.getLevel()) {
            		reachedLevel = gameManager.getLevel();
            	}
    			quitGame();
    			break;
    	}
	}

	/**
	 * For a new game the level select menu is rebuilt each time, so it reflects the current
	 * reachedLevel. Its selection starts on the last entry, the highest level reached.
	 */
	private void processMainMenu(int index) {
    	switch (index) {
    		case MAIN_MENU_NEW_GAME:
    			selectLevelMenu = createSelectLevelMenu();
    			selectLevelMenu.setSelectedItemIndex(reachedLevel);
    			setGameState(STATE_SELECT_LEVEL_MENU);
    			break;
    		case MAIN_MENU_SETTINGS:
    			setGameState(STATE_SETTINGS_MENU);
    			break;
    		case MAIN_MENU_HELP:
    			setGameState(STATE_HELP);
    			break;
    		case MAIN_MENU_QUIT:
    			setGameState(STATE_QUIT);
    			break;
    		case MAIN_MENU_CREDITS:
    			setGameState(STATE_CREDITS);
    			break;
    		case MAIN_MENU_TOP:
    			setGameState(STATE_SCOREBOARD);
    			break;
    	}
	}

	/**
	 * Only the return row acts on selection. The choices in the other rows are read from the menu
	 * when returning.
	 */
	private void processSettingsMenu(int index) {
        switch (index) {
            case SETTINGS_MENU_RETURN:
                applyNewSettings();
                break;
        }        
    }

    /**
     * Reads the chosen sub-items and applies them. Locale is the chosen language index. Sound
     * changes only when the choice differs from the current flag, which starts or stops the title
     * music. Difficulty goes to the game manager. All three menus are then rebuilt so their labels
     * are fetched again after setLocale.
     */
    private void applyNewSettings() {
        rm.setLocale(settingsMenu.getSelectedSubItem(SETTINGS_MENU_LANGUAGE));
        
        if (isSoundOn != (settingsMenu.getSelectedSubItem(SETTINGS_MENU_SOUND) == 0)) {
            isSoundOn = settingsMenu.getSelectedSubItem(SETTINGS_MENU_SOUND) == 0;
            gameEffects.setSoundOn(isSoundOn);
            if (isSoundOn) {
            	if (gameState != Game.STATE_GAME_IN_PROCESS)
    				gameEffects.playTitleMusic();
            } else {
            	gameEffects.stopTitleMusic();
            }
        }
        gameManager.setDifficulty(settingsMenu.getSelectedSubItem(SETTINGS_MENU_DIFFICULTY));
        
        mainMenu = createMainMenu();
        settingsMenu = createSettingsMenu();
        pauseMenu = createPauseMenu();
        
        quitSettingsMenu();
    }
    
    /**
     * Returns to the screen settings were opened from: the main menu for STATE_SETTINGS_MENU, and
     * the pause menu otherwise.
     */
    private void quitSettingsMenu() {
    	if (getGameState() == Game.STATE_SETTINGS_MENU)
    		setGameState(STATE_MAIN_MENU);
    	else
    		setGameState(Game.STATE_PAUSE_MENU);
	}

	/**
	 * Writes one record to the settings store: locale, sound flag, reached level, difficulty, then
	 * one int per name slot. This is 13 + 4 * MAX_USER_NAME bytes. loadSettings reads the same
	 * fields in the same order. The first save adds the record, and later saves overwrite record
	 * ID 1. The store is closed in every case.
	 */
	public void saveSettings() {
    	scoreboard.saveScores();
    	RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(Settings.SETTINGS_STORAGE_NAME, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(rm.getLocale());
            dos.writeBoolean(isSoundOn);
            dos.writeInt(reachedLevel);
            dos.writeInt(gameManager.getDifficulty());
            for (int i = 0; i < userNameIndices.length; i++) {
            	dos.writeInt(userNameIndices[i]);
            }
            
            byte[] bytes = baos.toByteArray();
            
            if (rs.getNumRecords() == 0) {
                rs.addRecord(bytes, 0, bytes.length);
            } else {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (rs != null) {
        			rs.closeRecordStore();
        		}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
        }
    }
        
    /**
     * Restores the fields from the first record, in the order saveSettings writes them. With no
     * record, locale 0 and sound on are used. If reading fails part way, the exception is printed,
     * the fields read so far keep their new values, and setSoundOn below is skipped.
     */
    private void loadSettings() {
        byte[] bytes;
        RecordStore rs = null; 
        try {
        	rs = RecordStore.openRecordStore(Settings.SETTINGS_STORAGE_NAME, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            if (re.hasNextElement()) {
                bytes = re.nextRecord();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
                rm.setLocale(dis.readInt());
                isSoundOn = dis.readBoolean();
                reachedLevel = dis.readInt();
                gameManager.setDifficulty(dis.readInt());
                for (int i = 0; i < Settings.MAX_USER_NAME; i++) {
                	userNameIndices[i] = dis.readInt();
                }
            } else {
                rm.setLocale(0);
                isSoundOn = true;
            }
            gameEffects.setSoundOn(isSoundOn);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (rs != null) {
        			rs.closeRecordStore();
        		}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Opens the pause menu only when a game is running, but always asks the game manager to pause.
     */
    public void pauseGame() {
    	if (getGameState() == STATE_GAME_IN_PROCESS) {
    		setGameState(STATE_PAUSE_MENU);
    	}
    	gameManager.pause();
    }
    
    /**
     * Setting the current state again does nothing, so scroll offsets and menus are not reset by a
     * repeated call. gameState is assigned last, so the checks below still see the previous state.
     * For example, the menus and background image are built only on the move from the splash to
     * the main menu.
     */
    public void setGameState(int state) {
    	if (state == gameState) {
    		return;
    	}
    	showHideButtons(state);
    	if (state == STATE_MAIN_MENU) {
    		splashImage = null;
    		if (gameState == STATE_SPLASH) {
    			menuBackroundImage = ResourceManager.getInstance().getImage(Settings.MENU_BACKGROUND_IMAGE);
    			mainMenu = createMainMenu();
    			settingsMenu = createSettingsMenu();
    			pauseMenu = createPauseMenu();
    		}
    	}
    	
        // The text windows start scrolled to 0. Their maximum offset is 110 plus the content
        // height. Example: 20 help lines with a 12 pixel font give 110 + 240 = 350.
        if (state == STATE_SCOREBOARD || state == STATE_HELP || state == STATE_CREDITS || state == STATE_LOADING) {
            windowPositionIncreaser.setValue(0);
            switch (state) {
                case STATE_SCOREBOARD:
                    windowPositionIncreaser.setMaximum(110 + scoreboard.getRecordsCount() * Settings.SCORES_VERICAL_DISTANCE);
                    break;
                case STATE_HELP:
                    lines = rm.getHelp();
                    windowPositionIncreaser.setMaximum(110 + Settings.DEFAULT_FONT.getHeight() * lines.length);
                    break;
                case STATE_CREDITS:
                	lines = rm.getCredits();
                	windowPositionIncreaser.setMaximum(110 + Settings.DEFAULT_FONT.getHeight() * lines.length);
                    break;
                case STATE_LOADING:
                	StringBuffer msg = new StringBuffer();
                	msg.append(rm.getStringResource(28));
                	msg.append(" ");
                	// Uses the application property sms-code when it is set. Otherwise a string
                	// resource takes its place in the message. The message is then wrapped to 118
                	// pixels wide.
                	String smsCode = midlet.getAppProperty("sms-code"); 
                	if (smsCode == null) {
                		msg.append(rm.getStringResource(29));
                	} else {
                		msg.append(smsCode);
                	}
                	msg.append(" ");
                	msg.append(rm.getStringResource(30));
                	lines = ResourceManager.breakIntoLines(msg.toString(), Settings.DEFAULT_FONT, 118);
                	windowPositionIncreaser.setMaximum(110 + Settings.DEFAULT_FONT.getHeight() * lines.length);
                	break;
            }
        }
        // Presets the settings rows to the current locale, sound flag (0 for on, 1 for off) and
        // difficulty, so opening settings shows the values now in use.
        if (state == STATE_SETTINGS_MENU || state == STATE_SETTINGS_AFTER_PAUSE) {
        	settingsMenu.setSelectedSubItem(SETTINGS_MENU_LANGUAGE, rm.getLocale());
        	settingsMenu.setSelectedSubItem(SETTINGS_MENU_SOUND, isSoundOn ? 0 : 1);
        	settingsMenu.setSelectedSubItem(SETTINGS_MENU_DIFFICULTY, gameManager.getDifficulty());
        }
        
        this.gameState = state; 
    }
    
    /**
     * The OK command is removed in the scrolling text windows and added back in every other state,
     * so those windows are left only through the BACK command. The soft buttons are hidden during
     * startup, the splash and play, and shown in all other states.
     */
    private void showHideButtons(int state) {
    	boolean show = true;
    	if ((state == STATE_SCOREBOARD || state == STATE_HELP || state == STATE_CREDITS || state == STATE_LOADING )) {
    		show = false;
    	}
    	if (show) {
    		gameScreen.addCommand(getOKCommand());
    	} else {
    		gameScreen.removeCommand(getOKCommand());
    	}
		
		if (state == STATE_SPLASH || state == STATE_GAME_IN_PROCESS || state == STATE_PRELOADER || state == -1) {
			gameScreen.hideButtons();
		} else {
			gameScreen.showButtons();
		}
    }
}
