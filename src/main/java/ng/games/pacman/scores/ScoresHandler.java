/*
 * Keeps a table of up to SCORE_BOARD_SIZE name and score pairs, ordered highest first, stored as
 * one record in an RMS record store. It also draws the table as a list that scrolls with an
 * offset. The single instance is built when the class loads and reads the stored table at once.
 * addToHiscores changes only memory, so saveScores must be called to keep the change. paint draws
 * only the rows that can fall inside the window between the title and the bottom margin.
 */
package ng.games.pacman.scores;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.settings.Settings;

public class ScoresHandler {

	private int yOffset = 0;

	private int imageHeight;

	private int screenHeight;

	private int[] scores = new int[Settings.SCORE_BOARD_SIZE];

	private String[] players = new String[Settings.SCORE_BOARD_SIZE];

	/**
	 * Number of valid entries at the front of both arrays; slots beyond it are stale or null.
	 */
	private int recordsCount = 0;

	private ResourceManager rm;

	/**
	 * Created eagerly at class initialization, so the record store is read before getInstance
	 * first returns.
	 */
	private static ScoresHandler instance = new ScoresHandler();

	private ScoresHandler() {
		loadScores();
	}

	public void paint(Graphics g, int yOffset) {
		Font f = Settings.DEFAULT_FONT;
		// The widest name sets where the score column starts, so all scores line up.
		int maxPlayerName = 0;
		for (int i = 0; i < getRecordsCount(); i++) {
			int playerWidth = f.stringWidth(getPlayerAt(i));
			if (playerWidth > maxPlayerName)
				maxPlayerName = playerWidth;
		}

		int spacing = Settings.SCORES_VERICAL_DISTANCE;

		int clipy = Settings.WINDOW_TITLE_OFFSET;

		int clipheight = Settings.SCREEN_HEIGHT - Settings.WINDOW_BOTTOM_OFFSET - clipy;
		g.setClip(0, clipy, Settings.SCREEN_WIDTH, clipheight);
		// The list starts at the bottom of the clip area and moves up as yOffset grows; with clipy
		// 20, clipheight 200 and spacing 20, yOffset 240 gives yp -20, so row 0 sits above the
		// clip and firstLine works out to 0.
		int yp = (clipheight + clipy) - yOffset;
		// Only the lines that can fall inside the clip area are drawn
		int firstLine = -yp / spacing - 1;
		if (firstLine < 0)
			firstLine = 0;
		int lastLine = (clipheight - yp) / spacing + 3;
		// Clamped to the last valid entry; with no records lastLine is -1 and nothing is drawn.
		if (lastLine >= getRecordsCount() - 1)
			lastLine = getRecordsCount() - 1;
		for (int i = firstLine; i <= lastLine; i++) {
			g.drawString(Integer.toString(i + 1) + "." + getPlayerAt(i), Settings.SCORE_BOARD_LEFT_OFFSET, yp + i * spacing, Graphics.LEFT | Graphics.TOP); 
			g.drawString(Integer.toString(getScoreAt(i)), Settings.SCORE_BOARD_LEFT_OFFSET + maxPlayerName + Settings.SCORES_HORIZONTAL_DISTANCE, yp + i * spacing, Graphics.LEFT | Graphics.TOP);
		}

		// Restores the full-screen clip so later drawing is not cut to the list area.
		g.setClip(0, 0, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT);
	}

	/**
	 * Layout: an int count, then for each entry an int score and a UTF name; the first save adds
	 * the record, and later saves overwrite record ID 1, the first ID a new store gives out.
	 */
	public void saveScores() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(Settings.SCORE_STORAGE_NAME, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(recordsCount);
			for (int i = 0; i < recordsCount; i++) {
				dos.writeInt(scores[i]);
				dos.writeUTF(players[i]);
			}
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadScores() {
		RecordStore rs = null;
		try {
			// Passing true creates the store if it does not exist yet, so a first run just finds
			// no records and keeps an empty table.
			rs = RecordStore.openRecordStore(Settings.SCORE_STORAGE_NAME, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			if (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(data));
				recordsCount = dis.readInt();
				for (int i = 0; i < recordsCount; i++) {
					scores[i] = dis.readInt();
					players[i] = dis.readUTF();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public int getRecordsCount()
	{
		return recordsCount;
	}

	/**
	 * True while the table has free slots, or when the score is strictly above the lowest slot; a
	 * tie with the lowest score does not qualify.
	 */
	public boolean checkForHiscore(int score) {
		return recordsCount < Settings.SCORE_BOARD_SIZE || score > scores[scores.length - 1];
	}

	public void addToHiscores(String name, int score) {
		int insertPos = 0;
		// Entries with an equal score stay above the new one; for example, scores 500, 300, 300
		// and a new 300 give insertPos 3.
		while (insertPos < recordsCount && scores[insertPos] >= score) {
			insertPos++;
		}
		// When the table is full and every score is at least the new one, insertPos equals the
		// array length and nothing changes.
		if (insertPos < scores.length) {
			// Shifting from the end drops the lowest entry once the table is full.
			for (int i = scores.length - 1; i > insertPos; i--) {
				scores[i] = scores[i - 1];
				players[i] = players[i - 1];
			}
			scores[insertPos] = score;
			players[insertPos] = name;
			if (recordsCount < scores.length)
				recordsCount++;
		}

	}

	public int getScoreAt(int i) {
		return scores[i];
	}

	public String getPlayerAt(int i) {
		return players[i];
	}

	private void sortRecords() {
		boolean isSorted = false;
		while (!isSorted) {
			isSorted = true;
			for (int i = 0; i < recordsCount - 1; i++) {
				if (scores[i] < scores[i + 1]) {
					isSorted = false;
					int tmp = scores[i];
					scores[i] = scores[i + 1];
					scores[i + 1] = tmp;
					String tmp1 = players[i];
					players[i] = players[i + 1];
					players[i + 1] = tmp1;
				}

			}
		}
	}

	public static ScoresHandler getInstance() {
		return instance;
	}

	public String[] getLines() {
		return new String[0];
	}

}
