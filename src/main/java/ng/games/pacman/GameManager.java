package ng.games.pacman;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.levels.Level;
import ng.games.pacman.media.GameEffects;
import ng.games.pacman.screen.GameScreen;
import ng.games.pacman.settings.Settings;
import ng.games.pacman.util.Increaser;
import ng.games.pacman.util.image.ImageFramer;

/**
 * The game play: moves the player and the monsters through the current level by the clock, in
 * pixels on 16 pixel cells, scores food and bonuses and counts lives and levels. Directions are
 * the Canvas game actions UP, DOWN, LEFT and RIGHT, 0 standing still.
 */
public class GameManager {

    private static final int[] DIRECTIONS = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};

    private static GameManager instance = null;

    private Level level;

    private int levelIndex;

    private int score;

    private int lives;

    private boolean gameFinished;

    private boolean paused;

    private int difficulty;

    private int playerX, playerY;

    private int playerDirection, wantedDirection;

    private int[] monstersX, monstersY, monsterDirections;

    /**
     * Pixels earned by the clock and not moved yet.
     */
    private Increaser playerMover, monsterMover;

    private Increaser animation;

    private long lastUpdateTime;

    private Random random = new Random();

    private ImageFramer wallFramer, foodFramer, bonusFramer, playerFramer, monster1Framer, monster2Framer;

    private Image lifeImage;

    private GameManager() {
        setDifficulty(1);
        // Rolls back to the first player frame after the last one.
        animation = new Increaser(0, Settings.FRAME_ANIMATION_SPEED, 0, Settings.PLAYER_FRAMES_COUNT - 1);
        animation.setRoll(true);
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    /**
     * Loads the level pack and the game images, adding to the splash's progress bar after each.
     */
    public void loadGameResources() throws IOException {
        Level.loadLevelPack(Settings.LEVEL_FILE_NAME);
        Game.getInstance().increaseProgress(3);
        wallFramer = loadFrames(Settings.WALL_TILES);
        foodFramer = loadFrames(Settings.FOOD_TILE);
        bonusFramer = loadFrames(Settings.BONUS_TILES);
        playerFramer = loadFrames(Settings.PLAYER_IMAGE);
        monster1Framer = loadFrames(Settings.MONSTER_IMAGE1);
        monster2Framer = loadFrames(Settings.MONSTER_IMAGE2);
        lifeImage = ResourceManager.getInstance().getImage(Settings.LIFE_INDICATOR_IMAGE);
        Game.getInstance().increaseProgress(3);
    }

    /**
     * A strip of frames one cell wide each.
     */
    private ImageFramer loadFrames(String name) {
        Image image = ResourceManager.getInstance().getImage(name);
        Game.getInstance().increaseProgress(3);
        // For example, a strip 64 pixels wide gives 4 frames.
        return new ImageFramer(image, image.getWidth() / Settings.CELL_WIDTH);
    }

    public void startGame(int levelNumber) {
        score = 0;
        lives = Settings.START_PLAYER_LIFES;
        gameFinished = false;
        startLevel(levelNumber);
        resume();
    }

    private void startLevel(int levelNumber) {
        levelIndex = levelNumber;
        level = Level.getLevel(levelNumber);
        monstersX = new int[level.getMonstersCount()];
        monstersY = new int[level.getMonstersCount()];
        monsterDirections = new int[level.getMonstersCount()];
        placeObjects();
    }

    /**
     * Puts the player and the monsters on the cells the level holds for them, standing still.
     */
    private void placeObjects() {
        playerX = level.getPlayerX() * Settings.CELL_WIDTH;
        playerY = level.getPlayerY() * Settings.CELL_HEIGHT;
        playerDirection = 0;
        wantedDirection = 0;
        for (int i = 0; i < monstersX.length; i++) {
            monstersX[i] = level.getMonsterX(i) * Settings.CELL_WIDTH;
            monstersY[i] = level.getMonsterY(i) * Settings.CELL_HEIGHT;
            monsterDirections[i] = 0;
        }
    }

    /**
     * Moves everyone by the time since the last call, a pixel at a time, so that no touch or wall
     * is passed over however long the call was in coming.
     */
    public void updateLogic() {
        if (paused) {
            return;
        }
        long now = System.currentTimeMillis();
        // The pause time is not counted, since resume restarts lastUpdateTime.
        int elapsed = (int) (now - lastUpdateTime);
        lastUpdateTime = now;
        animation.shiftTime(elapsed);
        animation.increase();
        playerMover.shiftTime(elapsed);
        playerMover.increase();
        monsterMover.shiftTime(elapsed);
        monsterMover.increase();
        // The whole pixels are taken out and the value is cleared. Each mover keeps only its
        // unspent fraction of time, so movement never builds up between calls.
        int playerSteps = playerMover.getValue();
        int monsterSteps = monsterMover.getValue();
        playerMover.setValue(0);
        monsterMover.setValue(0);
        // Player and monster steps alternate one pixel at a time, with a touch check after each.
        // Whoever has steps left goes on alone.
        while ((playerSteps > 0 || monsterSteps > 0) && !gameFinished) {
            if (playerSteps-- > 0) {
                movePlayer();
            }
            // A player step may have eaten the last food of the last level, which ends the game.
            if (!gameFinished) {
                if (monsterSteps-- > 0) {
                    moveMonsters();
                }
                // Checked even when only the player moved, so walking into a monster counts too.
                checkMonsters();
            }
        }
    }

    /**
     * Takes the chosen turn as soon as the way is free, then keeps going until a wall stops it.
     */
    private void movePlayer() {
        // A chosen turn waits until the way is free; meanwhile the player keeps its current
        // course.
        if (wantedDirection != playerDirection && canMove(playerX, playerY, wantedDirection)) {
            playerDirection = wantedDirection;
        }
        if (canMove(playerX, playerY, playerDirection)) {
            playerX += stepX(playerDirection);
            playerY += stepY(playerDirection);
            // Eats the cell under the player's centre. For example, x = 24 gives (24 + 8) / 16 =
            // 2.
            eat((playerX + Settings.CELL_WIDTH / 2) / Settings.CELL_WIDTH,
                (playerY + Settings.CELL_HEIGHT / 2) / Settings.CELL_HEIGHT);
        }
    }

    private void eat(int cellX, int cellY) {
        byte object = level.getObjectAt(cellX, cellY);
        if (object == Level.FOOD) {
            level.setObjectAt(cellX, cellY, Level.EMPTY_SPACE);
            level.setFoodCount(level.getFoodCount() - 1);
            score += Settings.FOOD_SCORE;
            GameEffects.getInstance().playEatFood();
            if (level.getFoodCount() == 0) {
                GameEffects.getInstance().playLevelComplete();
                // Going to the next level replaces the level and the monster arrays, and puts
                // everyone on its start cells.
                if (levelIndex + 1 < Level.getLevelsCount()) {
                    startLevel(levelIndex + 1);
                } else {
                    gameFinished = true;
                }
            }
        } else if (object >= Level.WATCH && object <= Level.WINE) {
            level.setObjectAt(cellX, cellY, Level.EMPTY_SPACE);
            score += Settings.ADDITIONAL_BONUS_SCORE;
            GameEffects.getInstance().playBonus();
        }
    }

    /**
     * At each cell boundary a monster picks a free way: mostly the one that brings it nearest the
     * player, else a random one, and back the way it came only from a dead end.
     */
    private void moveMonsters() {
        for (int i = 0; i < monstersX.length; i++) {
            // A new direction is chosen only on the cell grid, so a monster always crosses a whole
            // cell.
            if (monstersX[i] % Settings.CELL_WIDTH == 0 && monstersY[i] % Settings.CELL_HEIGHT == 0) {
                // Chases two times in three, as nextInt(3) gives 1 or 2; otherwise it wanders.
                boolean chasing = random.nextInt(3) > 0;
                int bestRank = Integer.MAX_VALUE;
                // Stays 0, standing still, when no way is free.
                int best = 0;
                for (int d = 0; d < DIRECTIONS.length; d++) {
                    int direction = DIRECTIONS[d];
                    if (!canMove(monstersX[i], monstersY[i], direction)) {
                        continue;
                    }
                    // Pixel distance to the player from one cell ahead in that direction, across
                    // plus down.
                    int rank = chasing ? Math.abs(monstersX[i] + stepX(direction) * Settings.CELL_WIDTH - playerX)
                            + Math.abs(monstersY[i] + stepY(direction) * Settings.CELL_HEIGHT - playerY)
                            : random.nextInt(1000);
                    // The penalty is larger than any distance or random rank below 1000, so going
                    // back wins only when it is the sole free way. A monster standing still
                    // (direction 0) is never penalised.
                    if (stepX(direction) == -stepX(monsterDirections[i]) && stepY(direction) == -stepY(monsterDirections[i])) {
                        rank += 100000;
                    }
                    if (rank < bestRank) {
                        bestRank = rank;
                        best = direction;
                    }
                }
                monsterDirections[i] = best;
            }
            monstersX[i] += stepX(monsterDirections[i]);
            monstersY[i] += stepY(monsterDirections[i]);
        }
    }

    /**
     * A monster overlapping the player by half a cell eats it: a life is lost and everyone goes
     * back to the start, or with no lives left the game is finished.
     */
    private void checkMonsters() {
        for (int i = 0; i < monstersX.length; i++) {
            // With 16 pixel cells this means fewer than 8 pixels apart on both axes.
            if (Math.abs(monstersX[i] - playerX) < Settings.CELL_WIDTH / 2
                    && Math.abs(monstersY[i] - playerY) < Settings.CELL_HEIGHT / 2) {
                GameEffects.getInstance().playPlayerEaten();
                lives--;
                if (lives == 0) {
                    gameFinished = true;
                } else {
                    level.resetObjects();
                    placeObjects();
                }
                // Only one catch is counted, costing one life, per step.
                return;
            }
        }
    }

    private boolean canMove(int x, int y, int direction) {
        // A whole cell-sized box moved one pixel must stay clear of walls.
        return !level.isIntersectingWall(x + stepX(direction), y + stepY(direction),
                                         Settings.CELL_WIDTH, Settings.CELL_HEIGHT);
    }

    private static int stepX(int direction) {
        // 0 and any other action give no movement.
        return direction == Canvas.RIGHT ? 1 : direction == Canvas.LEFT ? -1 : 0;
    }

    private static int stepY(int direction) {
        return direction == Canvas.DOWN ? 1 : direction == Canvas.UP ? -1 : 0;
    }

    /**
     * Draws the visible part of the level, scrolled so that the player stays in view, then the
     * lives and the score.
     */
    public void paint(Graphics g) {
        int viewX = viewOffset(playerX, level.getWidth() * Settings.CELL_WIDTH, Settings.SCREEN_WIDTH);
        int viewY = viewOffset(playerY, level.getHeight() * Settings.CELL_HEIGHT, Settings.SCREEN_HEIGHT);
        // Takes in the partly visible cell at the right edge, but no cell past the level.
        int lastX = Math.min(level.getWidth() - 1, (viewX + Settings.SCREEN_WIDTH) / Settings.CELL_WIDTH);
        int lastY = Math.min(level.getHeight() - 1, (viewY + Settings.SCREEN_HEIGHT) / Settings.CELL_HEIGHT);
        // A centred small level has a negative view offset, hence the clamp to 0.
        for (int x = Math.max(0, viewX / Settings.CELL_WIDTH); x <= lastX; x++) {
            for (int y = Math.max(0, viewY / Settings.CELL_HEIGHT); y <= lastY; y++) {
                byte object = level.getObjectAt(x, y);
                int drawX = x * Settings.CELL_WIDTH - viewX;
                int drawY = y * Settings.CELL_HEIGHT - viewY;
                // Codes from WALL upward are wall tiles, picked in order from the wall strip.
                if (object >= Level.WALL) {
                    wallFramer.drawFrame(g, object - Level.WALL, drawX, drawY);
                } else if (object == Level.FOOD) {
                    foodFramer.drawFrame(g, 0, drawX, drawY);
                } else if (object >= Level.WATCH && object <= Level.WINE) {
                    bonusFramer.drawFrame(g, object - Level.WATCH, drawX, drawY);
                }
            }
        }
        playerFramer.drawFrame(g, animation.getValue(), playerX - viewX, playerY - viewY);
        for (int i = 0; i < monstersX.length; i++) {
            ImageFramer monsterFramer = (i % 2 == 0) ? monster1Framer : monster2Framer;
            // The animation counts player frames; the monsters reuse them modulo their own frame
            // count.
            monsterFramer.drawFrame(g, animation.getValue() % Settings.MONSTER_FRAMES_COUNT,
                                    monstersX[i] - viewX, monstersY[i] - viewY);
        }
        for (int i = 0; i < lives; i++) {
            g.drawImage(lifeImage, Settings.LIFE_INDICATOR_DRAW_LEFT + i * Settings.LIFE_INDICATORS_INTERVAL,
                        Settings.LIFE_INDICATOR_DRAW_TOP, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(Settings.SCORE_INDICATOR_COLOR);
        g.setFont(Settings.DEFAULT_FONT);
        g.drawString(Integer.toString(score), Settings.SCORE_INDICATOR_DRAW_RIGHT, Settings.SCORE_INDICATOR_DRAW_TOP,
                     Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * A level smaller than the screen is centred; a larger one follows the position, stopping at
     * its edges.
     */
    private static int viewOffset(int position, int levelSize, int screenSize) {
        if (levelSize <= screenSize) {
            // Negative, so the level is drawn shifted inward. For example, a 160 pixel level on a
            // 176 pixel screen gives -8.
            return (levelSize - screenSize) / 2;
        }
        // Centres the player's cell. For example, with a 176 pixel screen, position 200 gives 200
        // + 8 - 88 = 120.
        return Math.max(0, Math.min(levelSize - screenSize, position + Settings.CELL_WIDTH / 2 - screenSize / 2));
    }

    public void keyPressed(int keyCode) {
        int action = GameScreen.getGMAction(keyCode);
        // Only the four arrows set the wanted direction; any other key leaves the course
        // unchanged.
        if (stepX(action) != 0 || stepY(action) != 0) {
            wantedDirection = action;
        }
    }

    public void pause() {
        paused = true;
    }

    /**
     * Restarts the clock, so the time spent paused moves nothing.
     */
    public void resume() {
        paused = false;
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean isGameFinished() {
        return gameFinished;
    }

    /**
     * The zero-based level being played.
     */
    public int getLevel() {
        return levelIndex;
    }

    public int getScore() {
        return score;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        // New movers drop any time already earned. The difficulty must be a valid index into both
        // speed tables.
        playerMover = new Increaser(0, Settings.PLAYER_SPEED[difficulty], 0, Integer.MAX_VALUE);
        monsterMover = new Increaser(0, Settings.MONSTER_SPEED[difficulty], 0, Integer.MAX_VALUE);
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void freeResources() {
        // paint and updateLogic use these, so call this only once play has stopped.
        level = null;
        wallFramer = null;
        foodFramer = null;
        bonusFramer = null;
        playerFramer = null;
        monster1Framer = null;
        monster2Framer = null;
        lifeImage = null;
    }
}
