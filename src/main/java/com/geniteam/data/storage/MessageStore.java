package com.geniteam.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.geniteam.roleplayinggame.model.NewsItem;
import com.geniteam.roleplayinggame.model.WallMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the news and the wall messages on the device between visits: each list in a private
 * file (newest first), the newest news id and the read flags of wall messages in preferences.
 */
public class MessageStore {
    private static final String NEWS_FILE = "news.dat";
    private static final String WALL_FILE = "wall_messages.dat";
    /** The preferences holding the newest news id (key "newsId"). */
    private static final String NEWS_PREFS = "news_new";
    /** The preferences holding the ids of the wall messages read (one key per id). */
    private static final String MESSAGE_PREFS = "message_new";

    /** The value stored under key in the preferences file name; 0 when none. */
    public static long getLastNewsId(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * Adds the news to the stored ones (an item already stored is replaced), keeps them newest
     * first and remembers the newest id.
     */
    public static void saveNews(List<NewsItem> news, Context context) {
        List<NewsItem> stored = readList(context, NEWS_FILE);
        for (NewsItem item : news) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).getNewsId() == item.getNewsId()) {
                    stored.remove(i);
                }
            }
            int at = 0;
            while (at < stored.size() && stored.get(at).getNewsId() > item.getNewsId()) {
                at++;
            }
            stored.add(at, item);
        }
        writeList(context, NEWS_FILE, stored);
        if (!stored.isEmpty()) {
            context.getSharedPreferences(NEWS_PREFS, Context.MODE_PRIVATE).edit()
                    .putLong("newsId", stored.get(0).getNewsId()).apply();
        }
    }

    /** The stored news of one type, newest first; type 0 gives all of them. */
    public static List<NewsItem> getNews(Context context, int type) {
        List<NewsItem> result = new ArrayList<NewsItem>();
        for (NewsItem item : MessageStore.<NewsItem>readList(context, NEWS_FILE)) {
            if (type == 0 || item.getType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    /** Adds the newly loaded wall messages (newest first) before the stored ones; one already stored is replaced. */
    public static void saveMessageList(List<WallMessage> messages, Context context) {
        List<WallMessage> stored = readList(context, WALL_FILE);
        for (WallMessage m : messages) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).getId() == m.getId()) {
                    stored.remove(i);
                }
            }
        }
        stored.addAll(0, messages);
        writeList(context, WALL_FILE, stored);
    }

    /** Forgets the stored wall message with that id; id 0 forgets them all. */
    public static void deleteMessage(Context context, long id) {
        List<WallMessage> stored = readList(context, WALL_FILE);
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (id == 0 || stored.get(i).getId() == id) {
                stored.remove(i);
            }
        }
        writeList(context, WALL_FILE, stored);
    }

    /** The stored wall messages, each marked read when its id was saved as read. */
    public static List<WallMessage> loadMessageList(Context context) {
        List<WallMessage> messages = readList(context, WALL_FILE);
        SharedPreferences read = context.getSharedPreferences(MESSAGE_PREFS, Context.MODE_PRIVATE);
        for (WallMessage m : messages) {
            m.setRead(read.getBoolean(String.valueOf(m.getId()), false));
        }
        return messages;
    }

    /** Marks the wall message with that id as read, in the preferences file name. */
    public static void saveMessageFlag(Context context, String name, long messageId) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putBoolean(String.valueOf(messageId), true).apply();
    }

    /** Forgets the stored news (the player deleted them all). */
    public static void clearNews(Context context) {
        context.deleteFile(NEWS_FILE);
    }

    /** Forgets all stored news and wall messages (another player's session starts). */
    public static void clear(Context context) {
        context.deleteFile(NEWS_FILE);
        context.deleteFile(WALL_FILE);
        context.getSharedPreferences(NEWS_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(MESSAGE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** The list stored in the file; empty when there is none or it cannot be read. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> readList(Context context, String file) {
        File f = new File(context.getFilesDir(), file);
        if (!f.exists()) {
            return new ArrayList<T>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<T>();
        }
    }

    private static void writeList(Context context, String file, List<?> list) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(context.getFilesDir(), file)))) {
            out.writeObject(new ArrayList<Object>(list));
        } catch (Exception e) {
            // A list that cannot be written is lost: the next visit loads from the server again.
            context.deleteFile(file);
        }
    }
}
