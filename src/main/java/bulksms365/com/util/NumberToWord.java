/*
 * Splits the number into groups of three digits, from the lowest group up. Each group is spelled
 * by convertLessThanOneThousand, given its scale word, and put in front of the words built so far.
 */
package bulksms365.com.util;

/**
 * Spells a whole number in English words, e.g. 1250 becomes "one thousand two hundred fifty".
 */
public class NumberToWord {

    /**
     * Indexed by values 0 to 19. Index 0 is empty, so zero parts add no word.
     */
    private static final String[] UNITS = {"", "one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
            "eighteen", "nineteen"};

    /**
     * Indexed by the tens digit. Indexes 0 and 1 are empty because values below 20 come from
     * UNITS.
     */
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
            "eighty", "ninety"};

    /**
     * Each scale word has a leading space. Four scales cover every positive int, up to
     * 2,147,483,647.
     */
    private static final String[] SCALES = {"", " thousand", " million", " billion"};

    /**
     * Meant for 0 and positive numbers.
     */
    public static String convertNumberToWords(int number) {
        if (number == 0) {
            return "zero";
        }
        String words = "";
        int scale = 0;
        // 1250 gives group 250, "two hundred fifty", then group 1, "one thousand", put in front:
        // "one thousand two hundred fifty".
        while (number > 0) {
            int group = number % 1000;
            // Zero groups are skipped. 1000000 gives "one million", not "one million thousand".
            if (group > 0) {
                String groupWords = convertLessThanOneThousand(group) + SCALES[scale];
                words = words.isEmpty() ? groupWords : groupWords + " " + words;
            }
            number /= 1000;
            scale++;
        }
        return words;
    }

    private static String convertLessThanOneThousand(int number) {
        String words = "";
        if (number >= 100) {
            words = UNITS[number / 100] + " hundred";
            number %= 100;
        }
        String rest;
        if (number < 20) {
            rest = UNITS[number];
        } else {
            rest = TENS[number / 10] + (number % 10 > 0 ? " " + UNITS[number % 10] : "");
        }
        // When the last two digits are zero, only the hundreds part is returned. For example, 300
        // gives "three hundred".
        if (rest.isEmpty()) {
            return words;
        }
        return words.isEmpty() ? rest : words + " " + rest;
    }

}
