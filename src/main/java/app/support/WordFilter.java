/*
 * Checks text against a word list loaded on first use from the internal filter.txt, read as GBK.
 * Each line keeps only the part before its first '|', and lines without '|' are skipped. Text is
 * rejected when every character of some listed word occurs anywhere in it, in any order, so
 * matching is by characters and not by substring. Null or blank text always passes.
 */
package app.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WordFilter {
    private static Array<char[]> words;

    public static boolean isClean(String text) {
        // If reading throws, the partly filled list is kept and loading is never retried, because
        // words is already non-null.
        if (words == null) {
            words = new Array<>();

            try {
                FileHandle fileHandle = Gdx.files.internal("filter.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileHandle.read(), "gbk"));

                String line;
                while ((line = reader.readLine()) != null) {
                    int end = line.indexOf("|");
                    if (end != -1) {
                        line = line.substring(0, end);
                        // A line starting with '|' yields an empty word, and an empty word matches
                        // any non-blank text.
                        words.add(line.toCharArray());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (text != null && text.trim().length() != 0) {
            char[] cc = text.toCharArray();
            int size = words.size;

            for (int i = 0; i < size; i++) {
                char[] word = words.get(i);
                int hit = 0;

                for (int j = 0; j < word.length; j++) {
                    char c = word[j];
                    for (int k = 0; k < cc.length; k++) {
                        if (c == cc[k]) {
                            hit++;
                            break;
                        }
                    }

                    // Only a missing first character ends the scan early; a later miss just leaves
                    // hit below the word length.
                    if (hit == 0) {
                        break;
                    }
                }

                // For example, the word "ab" against "bxa": 'a' is found and 'b' is found, hit is
                // 2, which equals the length, so the text is rejected.
                if (hit == word.length) {
                    return false;
                }
            }
        }

        return true;
    }
}
