package ng.games.pacman.settings;

import javax.microedition.lcdui.Font;

/**
 * Layout numbers assume a fixed 128x160 screen; menu, framer and screen code all clip and centre
 * against these values.
 */
public class Settings {

    public static final int SCREEN_WIDTH = 128;                          //screen width
    public static final int SCREEN_HEIGHT = 160;                          //screen height
    //colors
    public static final int BACKGROUND_COLOR = 0x4400;                      //background color
    public static final int MENU_TEXT_COLOR = 0x0;                          //normal text color
    public static final int MENU_HIGHLIGHTED_TEXT_COLOR = 0xf0c373;          //hightlighted text color
    //menu positions
    public static final int MENU_UP_BOUND_GAP = 45;                         //top border of menu
    /**
     * Not final, so other code may change these menu values at run time; MENU_FONT below is built
     * only once, when the class loads.
     */
    public static int MENU_DOWN_BOUND_GAP = 5;                             //bottom border of menu
    public static int MAIN_MENU_TEXT_HR_ALIGMENT = 1;                      //main menu text alignment style (0 - left, 1 - center)
    public static int MENU_HORIZONTAL_GAP = 10;                            //horizontal gap in pixels from start of screen
    public static int MENU_PER_LINE_GAP = 2;                              //gap from previous menu item
    public static int MENU_FONT_SIZE = 8;                                  //font size of menu text
    private static int MENU_FONT_STYLE = 0;                                 //font style of menu text
    /**
     * MENU_FONT_STYLE and MENU_FONT_SIZE must be declared above this line, or class setup would
     * read them while they are still zero.
     */
    public static final Font MENU_FONT = Font.getFont(Font.FACE_PROPORTIONAL, MENU_FONT_STYLE, MENU_FONT_SIZE); //font of menu text
    public static int MENU_HORIZONTAL_MENU_GAP = 25;                       //horizontal gap between two columns of menu
    /**
     * Milliseconds: 3000 keeps the splash up for three seconds.
     */
    public static final long SPLASH_DURATION = 3000;                       //duration is ms in that splash screen show are shown
    public static final String LEVEL_FILE_NAME = "levels.pak";                    //name of file that contains level data

    /**
     * Resource names are passed to ResourceManager.getImage; renaming one here means renaming the
     * matching resource too.
     */
    public static final String WALL_TILES = "tiles";                        //image with tiles
    public static final String FOOD_TILE = "food";                                 //image with pill
    public static final String PLAYER_IMAGE = "willy";                            //image of pacman player
    public static final String MENU_BACKGROUND_IMAGE = "pmw_bg";                  //image of menu background
    public static final String LIFE_INDICATOR_IMAGE = "willy_sm";                 //image of player life indicator
    public static final String SPLASH_IMAGE = "splash";                            //image of splash screen
    public static final String MONSTER_IMAGE1 = "ghost1";                          //image of 1st monster
    public static final String MONSTER_IMAGE2 = "ghost2";                          //image of 2nd monster
    public static final String WINE_IMAGE = "wine";                                //image of wine bonus
    public static final String WATCH_IMAGE = "watch";                             //image of watch bonus
    public static final String CAKE_IMAGE = "cake";                                //image of cake bonus
    public static final String PHONE_IMAGE = "phone";                              //image of phone bonus
    public static final String PRELOADER_IMAGE = "preloader";                      //image of preloader
    public static final String CONFIRM_IMAGE = "confirm_icon";
    public static final String DECLINE_IMAGE = "decline_icon";
    public static final String BONUS_TILES = "bonus";                              //image of bonuses tile (wine,watch,... etc.)
    //misc
    public static final int PLAYER_FRAMES_COUNT = 3;
    public static final int MONSTER_FRAMES_COUNT = 3;
    //positions & dimensions
    public static final int CELL_WIDTH = 16;
    public static final int CELL_HEIGHT = 16;
    //correlation of tile width and speed of pacman and greed
    public static final int PLAYER_SPEED[] = {32, 32, 48};                             //pacman's speed depending on level difficulty
    public static final int MONSTER_SPEED[] = {10, 26, 48};                             //monster's speed depending on level difficulty
    public static final int FRAME_ANIMATION_SPEED = 4;                              //velocity of animation (speed of getting next frame )
    public static final int START_PLAYER_LIFES = 3;                                  //life's of pacman
    public static final int MAXIMUM_PLAYER_LIFES = 6;                                //maximum life's of pacman
    public static final int LIFE_INDICATOR_DRAW_LEFT = 5;                                 //left-top corner of the indicator of pacman's life
    public static final int LIFE_INDICATOR_DRAW_TOP = 5;
    public static final int LIFE_INDICATORS_INTERVAL = 15;                           //size of interval between icons of lifes
    public static final int SCORE_INDICATOR_DRAW_TOP = 5;                                 //top corner of score indication
    public static final int SCORE_INDICATOR_DRAW_RIGHT = 123;                            //right corner of score indication
    public static final int SCORE_INDICATOR_COLOR = 0xff;                            //color of score
    public static final int FOOD_SCORE = 10;                                         //one pill score
    public static final int ADDITIONAL_BONUS_SCORE = 100;                            //score for a bonus
    /**
     * Milliseconds: 10000 gives ten seconds.
     */
    public static final int BONUS_TIMEOUT = 10000;                                   //10 sec timeout for bonus object showing
    public static final int SCORE_BOARD_SIZE = 10;                                   //number of top-10
    public static final int WINDOW_TITLE_TEXT_TOP = 5;                                    //text position
    public static final int SCOREBOARD_TITLE_LEFT = 5;                                    //left corner of scoreboard position
    public static final int SCORE_BOARD_LEFT_OFFSET = 10;                                //offset of scoreboard
    public static final int SCORES_HORIZONTAL_DISTANCE = 20;                         //horizontal intervals
    public static final int SCORES_VERICAL_DISTANCE = 12;
    public static final int WINDOW_TITLE_OFFSET = 25;                                //window title position
    public static final int WINDOW_TITLE_LINE_POSITION = 20;
    public static final int WINDOW_BOTTOM_OFFSET = 25;                               //bottom window offset
    public static final int SCORES_BACKGROUND_COLOR = 0;                             //scoreboard background color
    public static final int GAME_TEXT_COLOR = 0xffffff;                              //color of text in game
    public static final String SCORE_STORAGE_NAME = "pmscores";                    //text storage name(top 10)
    public static final String SETTINGS_STORAGE_NAME = "pmsettings";               //settings storage name
    public static final int PAUSE_BOX_WIDTH = 100;                                   //size of pause dialog box
    public static final int PAUSE_BOX_HEIGHT = 50;
    public static final int PAUSE_COMMANDS_GAP = 5;                                  //and gap between options
    public static final int PAUSE_BOX_COLOR = 0xff;                                  //background color (BLUE)
    public static final int PAUSE_BOX_FRAME_COLOR = 0xff0000;                        //frame color (RED)
    public static final int PAUSE_TEXT_COLOR = 0xffffff;                             //text color (WHITE)
    public static final int ENTER_NAME_LEFT = 10;                                    //position of enter name string
    /**
     * Font sizes of 8 match Font.SIZE_SMALL in MIDP, which is the value getFont takes here.
     */
    public static final int DEFAULT_FONT_SIZE = 8;                                   //size of font
    public static final Font DEFAULT_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, DEFAULT_FONT_SIZE); //default font
    public static final int INPUT_NAME_BOX_SELECTED_COLOR = 0xff0000;                //selected name box color
    public static final int INPUT_NAME_BOX_DESELECTED_COLOR = 0xffffff;              //deselected name box color
    public static final int MAX_USER_NAME = 6;                                       //maximum length of user's name
    public static final int TEXT_SCROLLING_SPEED = 8;                                //speed of text scrolling
    public static final boolean DISCRET_MODE = false;                               //discrete control mode of pacman's actions disabled
    public static final int PROGRESS_BAR_COLOR = 0xff0000;                          //preloader bar
    public static final int PROGRESS_BAR_FRAME_COLOR = 0x0;                         //preloader frame color (for outline)
    public static final int PROGRESS_BAR_HOFFSET = 5;
    public static final int PROGRESS_BAR_VOFFSET = 5;
    public static final int PROGRESS_BAR_HEIGHT = 5;
    /**
     * Pixel gap from the bottom corners used when GameScreen places the soft key icons.
     */
    public static final int BUTTONS_OFFSET = 4;                           //gap between screen edge and command button
}
