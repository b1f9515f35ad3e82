/*
 * Stand-in for the game-services client (sign-in, achievements, leaderboards, cloud saves and
 * real-time rooms); the service is not rebuilt. It keeps everything in memory on the device.
 * Sign-in uses the account on the device, and there is none until a test's own call sets account,
 * so nobody is signed in by default; every other call answers false or null while nobody is.
 */
package standin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameServices {

    public static String account;
    public static String player;
    /** Achievement id to steps taken, -1 once unlocked. */
    public static final Map<String, Integer> achievements = new TreeMap<String, Integer>();
    /** Leaderboard id to each player's best score. */
    public static final Map<String, Map<String, Long>> boards = new HashMap<String, Map<String, Long>>();
    public static final Map<String, byte[]> saves = new HashMap<String, byte[]>();
    /** Players waiting for an automatched game, and invitations by id naming their players. */
    public static final List<String> waiting = new ArrayList<String>();
    public static final Map<String, String[]> invitations = new HashMap<String, String[]>();
    public static List<String> room;
    public static final List<String> sent = new ArrayList<String>();

    public static String signIn() {
        return player = account;
    }

    public static void signOut() {
        player = null;
        room = null;
    }

    public static boolean unlock(String id) {
        if (player == null) {
            return false;
        }
        achievements.put(id, -1);
        return true;
    }

    public static boolean increment(String id, int steps) {
        if (player == null) {
            return false;
        }
        Integer done = achievements.get(id);
        achievements.put(id, done == null ? steps : done < 0 ? done : done + steps);
        return true;
    }

    public static Map<String, Integer> loadAchievements() {
        return player == null ? null : new TreeMap<String, Integer>(achievements);
    }

    public static boolean submitScore(String board, long score) {
        if (player == null) {
            return false;
        }
        Map<String, Long> scores = boards.get(board);
        if (scores == null) {
            boards.put(board, scores = new HashMap<String, Long>());
        }
        Long best = scores.get(player);
        scores.put(player, best == null ? score : Math.max(best, score));
        return true;
    }

    /** The signed-in player's best score on board, or null. */
    public static Long best(String board) {
        Map<String, Long> scores = boards.get(board);
        return player == null || scores == null ? null : scores.get(player);
    }

    /** Page (of 5, best first) of board as "name score" lines, or null past the ends. */
    public static List<String> page(String board, int page) {
        final Map<String, Long> scores = boards.get(board);
        if (player == null || scores == null || page < 0 || page * 5 >= scores.size()) {
            return null;
        }
        List<String> names = new ArrayList<String>(scores.keySet());
        names.sort((a, b) -> Long.compare(scores.get(b), scores.get(a)));
        List<String> lines = new ArrayList<String>();
        for (String name : names.subList(page * 5, Math.min(names.size(), page * 5 + 5))) {
            lines.add(name + " " + scores.get(name));
        }
        return lines;
    }

    public static Intent leaderboardIntent(String board) {
        return new Intent("standin.games.LEADERBOARD").putExtra("board", board);
    }

    /** The player picker; it answers RESULT_OK with the chosen names in the "players" extra. */
    public static Intent selectPlayersIntent(int minOpponents) {
        return new Intent("standin.games.SELECT_PLAYERS").putExtra("min", minOpponents);
    }

    public static boolean save(byte[] state) {
        if (player == null) {
            return false;
        }
        saves.put(player, state.clone());
        return true;
    }

    public static byte[] load() {
        return player == null ? null : saves.get(player);
    }

    /** Opens a room with the chosen players, or automatches minOpponents waiting ones. */
    public static boolean createRoom(int minOpponents, String[] chosen) {
        List<String> others = chosen != null ? Arrays.asList(chosen) : waiting.size() < minOpponents
                ? null : new ArrayList<String>(waiting.subList(0, minOpponents));
        if (player == null || others == null || others.isEmpty()) {
            return false;
        }
        waiting.removeAll(others);
        room = new ArrayList<String>(others);
        room.add(0, player);
        return true;
    }

    public static boolean join(String invitationId) {
        String[] players = invitations.remove(invitationId);
        return players != null && createRoom(0, players);
    }

    public static void leaveRoom() {
        room = null;
    }

    public static boolean send(byte[] data, String[] to, boolean reliable) {
        if (player == null || room == null) {
            return false;
        }
        List<String> others = to == null || to.length == 0 ? room.subList(1, room.size()) : Arrays.asList(to);
        sent.add(others + (reliable ? " reliable " : " unreliable ") + Arrays.toString(data));
        return true;
    }
}
