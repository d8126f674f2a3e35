/*
 * Loads a pack of maze levels from a resource into a static array and hands out deep copies, so a
 * game can change its copy's map, food count and positions without touching the loaded original.
 * The private constructor scans a raw grid. It moves monsters and the player off the grid into
 * coordinate arrays, records their start cells, and counts food. loadLevelPack must run before
 * getLevelsCount or getLevel, and freeLevels drops the array again. isIntersectingWall maps a
 * pixel box onto cells for collision, and resetObjects returns the actors to their start cells.
 */
package ng.games.pacman.levels;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import ng.games.pacman.settings.Settings;

public class Level {
	/**
	 * Cell codes stored in the map; isIntersectingWall treats any value of WALL or above as solid,
	 * so codes higher than 8 also block.
	 */
	public static final byte EMPTY_SPACE	=	0,
							 FOOD			=	1,
							 WATCH			=	2,
							 PHONE			=	3,
							 CAKE			=	4,
							 WINE			=	5,
							 MONSTER		=	6,
							 PLAYER			=	7,
							 WALL			=	8;

	/**
	 * Indexed [x][y]: the outer index is the column (width), the inner one the row (height).
	 */
	private byte[][] levelMap;
	/**
	 * Shared by all instances; null until loadLevelPack succeeds and again after freeLevels.
	 */
	private static Level[] loadedLevels;

	private int playerX, playerY;

	private int[] monstersX;
	private int[] monstersY;

	/**
	 * Start cells recorded once at construction and copied by copyLevel, so resetObjects can undo
	 * any later setMonsterPosition calls.
	 */
	private int[] startMonstersX, startMonstersY;

	private int foodCount;

	private int startPlayerX, startPlayerY;

	private short
		levelWidth,
		levelHeight;

	private Level(byte[][] unmappedLevel)
	{
		levelMap = unmappedLevel;
		// Width comes from the outer array, height from its first column; a grid with no columns
		// throws here.
		levelWidth = (short) unmappedLevel.length;
		levelHeight = (short) unmappedLevel[0].length;

		foodCount = 0;

		// Collects {x, y} pairs, because the number of monsters is known only after the scan.
		Vector monstersCoords = new Vector();

		// Monsters and the player are taken off the map and tracked by coordinates
		for (int x = 0; x < levelWidth; ++x)
			for (int y = 0; y < levelHeight; ++y)
				switch (getObjectAt(x, y)) {
					case MONSTER:
						monstersCoords.addElement(new int[] {x, y});
						setObjectAt(x, y, EMPTY_SPACE);
						break;
					// If several PLAYER cells exist, the last one in scan order (column by column,
					// top to bottom) wins.
					case PLAYER:
						playerX = x;
						playerY = y;
						startPlayerX = x;
						startPlayerY = y;
						setObjectAt(x, y, EMPTY_SPACE);
						break;
					case FOOD:
						++foodCount;
						break;
				}

		// Monster indexes follow scan order, so monster 0 is the leftmost, topmost one found.
		monstersX = new int[monstersCoords.size()];
		monstersY = new int[monstersCoords.size()];

		startMonstersX = new int[monstersCoords.size()];
		startMonstersY = new int[monstersCoords.size()];

		for (int i = 0; i < monstersCoords.size(); ++i) {
			int[] curCoords = (int[]) monstersCoords.elementAt(i);
			monstersX[i] = curCoords[0];
			monstersY[i] = curCoords[1];
			startMonstersX[i] = curCoords[0];
			startMonstersY[i] = curCoords[1];
		}
	}

	/**
	 * Only copyLevel calls this, and it fills every field itself.
	 */
	private Level()
	{
		// Do nothing here
	}

	public int getFoodCount() {
		return foodCount;
	}

	public void setFoodCount(int foodCount) {
		this.foodCount = foodCount;
	}

	/**
	 * Reads a big-endian short width, then height, then width columns of height bytes each; for
	 * example, width 3 and height 2 take 4 header bytes plus 6 cell bytes, and readFully throws
	 * EOFException if the stream ends early.
	 */
	private static Level loadFromStream(DataInputStream dis) throws IOException
	{
		short levelWidth = dis.readShort();
		short levelHeight = dis.readShort();

		byte[][] curLevel = new byte[levelWidth][levelHeight];

		for (short i = 0; i < levelWidth; ++i) {
			dis.readFully(curLevel[i]);
		}

		return new Level(curLevel);
	}

	public static void loadLevelPack(String levelsFile) 
	throws IOException
	{
		Vector v = new Vector();

		// The leading slash makes the name absolute from the classpath root; a missing resource
		// yields null, and the first read then fails.
		InputStream is = new Object().getClass().getResourceAsStream("/" + levelsFile);

		System.out.println("is = " + is);
		System.out.println("resourceName = " + levelsFile);

		DataInputStream dis = new DataInputStream(is);

		// A zero byte after a level marks the end of the pack
		do {
			v.addElement(loadFromStream(dis));
		} while (dis.readByte() != 0);

		// The static array is replaced only after the whole pack has been read, so an IOException
		// leaves any earlier pack in place.
		loadedLevels = new Level[v.size()];
		for (int i = 0; i < v.size(); ++i)
			loadedLevels[i] = (Level) v.elementAt(i);

		dis.close();
	}

	public static int getLevelsCount() {
		return loadedLevels.length;
	}

	public int getWidth() {
		return levelWidth;
	}

	public int getHeight() {
		return levelHeight;
	}

	/**
	 * Returns a fresh copy on each call, so the game can change the map and positions of its copy
	 * while the stored level stays as loaded.
	 */
	public static Level getLevel(int levelNum) {
		return loadedLevels[levelNum].copyLevel();
	}

	private Level copyLevel() {
		Level result = new Level();
		// Copies cell by cell so that the copy shares no arrays with the stored level.
		result.levelMap = new byte[levelWidth][levelHeight];
		for (int i = 0; i < levelWidth; ++i)
			for (int j = 0; j < levelHeight; ++j)
				result.levelMap[i][j] = levelMap[i][j];

		result.monstersX = new int[getMonstersCount()];
		result.monstersY = new int[getMonstersCount()];

		result.startMonstersX = new int[getMonstersCount()];
		result.startMonstersY = new int[getMonstersCount()];

		for (int i = 0; i < getMonstersCount(); ++i) {
			result.monstersX[i] = monstersX[i];
			result.monstersY[i] = monstersY[i];

			result.startMonstersX[i] = startMonstersX[i];
			result.startMonstersY[i] = startMonstersY[i];
		}

		result.playerX = playerX;
		result.playerY = playerY;
		result.levelWidth = levelWidth;
		result.levelHeight = levelHeight;
		result.foodCount = foodCount;

		result.startPlayerX = startPlayerX;
		result.startPlayerY = startPlayerY;

		return result;
	}

	/**
	 * No bounds check: coordinates outside the grid throw ArrayIndexOutOfBoundsException.
	 */
	public byte getObjectAt(int x, int y) {
		return levelMap[x][y];
	}

	public void setObjectAt(int x, int y, byte obj) {
		levelMap[x][y] = obj;
	}

	public int getMonstersCount() {
		return monstersX.length;
	}

	public int getMonsterX(int index) {
		return monstersX[index];
	}

	public int getMonsterY(int index) {
		return monstersY[index];
	}

	public void setMonsterPosition(int index, int x, int y) {
		monstersX[index] = x;
		monstersY[index] = y;
	}

	public int getPlayerX() {
		return playerX;
	}

	public int getPlayerY() {
		return playerY;
	}

	public void setPlayerPosition(int _playerX, int _playerY) {
		playerX = _playerX;
		playerY = _playerY;
	}

	public void log() {
		// Prints row by row, so the [x][y] storage appears with x across and y down.
		for (int y = 0; y < levelHeight; ++y) {
			for (int x = 0; x < levelWidth; ++x)
				System.out.print(getObjectAt(x, y));
			System.out.println();
		}
	}

	// Checks the cells under the four corners of a box (16 pixels per cell)
	public boolean isIntersectingWall(int playerX, int playerY, int sizeX, int sizeY)
	{
		int leftCellX = playerX / Settings.CELL_WIDTH;
		int topCellY = playerY / Settings.CELL_HEIGHT;

		// The minus one keeps the far edge inside the box; if CELL_WIDTH is 16, a box at x=16 of
		// width 16 covers pixels 16..31 and stays in cell 1, while x=20 reaches pixel 35 and so
		// cell 2.
		int rightCellX = (playerX + sizeX - 1) / Settings.CELL_WIDTH;
		int bottomCellY = (playerY + sizeY - 1) / Settings.CELL_HEIGHT;

		// Only the four corner cells are tested; cells between the corners are not examined.
		return getObjectAt(leftCellX, topCellY) >= WALL ||
			   getObjectAt(rightCellX, topCellY) >= WALL ||
			   getObjectAt(leftCellX, bottomCellY) >= WALL ||
			   getObjectAt(rightCellX, bottomCellY) >= WALL;
	}

	/**
	 * Only positions are restored; the map and food count are untouched, so eaten food stays
	 * eaten.
	 */
	public void resetObjects()
	{
		playerX = startPlayerX;
		playerY = startPlayerY;

		for (int i = 0; i < monstersX.length; ++i) {
			monstersX[i] = startMonstersX[i];
			monstersY[i] = startMonstersY[i];
		}
	}
	
	public static void freeLevels()
	{
		loadedLevels = null;
	}
}
