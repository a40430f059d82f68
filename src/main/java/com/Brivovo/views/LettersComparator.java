/*
 * Orders index entries by their sort-letter string, placing "#" before every other value and "@"
 * after every other value, with the rest in String.compareTo order.
 */
package com.Brivovo.views;

import java.util.Comparator;

public class LettersComparator implements Comparator<AZItemEntity<String>> {
        @Override
        public int compare(AZItemEntity<String> o1, AZItemEntity<String> o2) {
            // Equal letters compare as 0; a null sort letter on o1 throws NullPointerException.
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return 1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return -1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }

    }
