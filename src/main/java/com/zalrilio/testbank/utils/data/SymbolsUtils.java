/*
 * Converts between the circled capital letters Ⓐ to Ⓣ and plain A to T in both directions,
 * returning "" for anything outside those twenty pairs.
 */
package com.zalrilio.testbank.utils.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SymbolsUtils {

    /**
     * Fixed, read-only forward table; the reverse table below is derived from it.
     */
    private static final Map<String, String> symbolsAlphabetMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("Ⓐ", "A");
            put("Ⓑ", "B");
            put("Ⓒ", "C");
            put("Ⓓ", "D");
            put("Ⓔ", "E");
            put("Ⓕ", "F");
            put("Ⓖ", "G");
            put("Ⓗ", "H");
            put("Ⓘ", "I");
            put("Ⓙ", "J");
            put("Ⓚ", "K");
            put("Ⓛ", "L");
            put("Ⓜ", "M");
            put("Ⓝ", "N");
            put("Ⓞ", "O");
            put("Ⓟ", "P");
            put("Ⓠ", "Q");
            put("Ⓡ", "R");
            put("Ⓢ", "S");
            put("Ⓣ", "T");
        }
    });

    private static Map<String, String> alphabetSymbolsMap = new HashMap<>();

    // 禁止外部new
    private SymbolsUtils() {

    }

    public static String symbol2alphabet(String symbol) {
        return symbolsAlphabetMap.containsKey(symbol) ? symbolsAlphabetMap.get(symbol) : "";
    }

    public static String alphabet2symbol(String alphabet) {
        // The reverse map is filled from the forward table on first use, with the emptiness check
        // repeated under the class lock so only one thread fills it.
        if (alphabetSymbolsMap.isEmpty()) {
            synchronized (SymbolsUtils.class) {
                if (alphabetSymbolsMap.isEmpty()) {
                    for (Map.Entry<String, String> stringStringEntry : symbolsAlphabetMap.entrySet()) {
                        alphabetSymbolsMap.put(stringStringEntry.getValue(), stringStringEntry.getKey());
                    }
                }
            }
        }
        // For example "C" gives "Ⓒ", while "Z" or "c" gives "".
        return alphabetSymbolsMap.containsKey(alphabet) ? alphabetSymbolsMap.get(alphabet) : "";
    }
}
