/*
 * Orders search results so titles that start with the prefix, ignoring case, come before all
 * others. Within each group, titles are sorted with String.compareTo, which is case-sensitive.
 */
package tv.zalvetra.console.launcher;

import java.util.Comparator;

class SearchResultComparator implements Comparator {
   final SearchDialog dialog;
   final String prefix;

   SearchResultComparator(SearchDialog dialog, String prefix) {
      this.dialog = dialog;
      this.prefix = prefix;
   }

   public int compare(Object o1, Object o2) {
      return compareByPrefix((SearchResult) o1, (SearchResult) o2);
   }

   public int compareByPrefix(SearchResult o1, SearchResult o2) {
      String title1 = o1.title;
      String title2 = o2.title;
      boolean found1 = title1.toLowerCase().startsWith(prefix.toLowerCase());
      boolean found2 = title2.toLowerCase().startsWith(prefix.toLowerCase());
      // With prefix "ba", "Bash" against "Alpha" gives -1 because only Bash matches. When neither
      // matches, "Zed" sorts before "apple" because 'Z' has a lower code than 'a'.
      return found1 == found2 ? title1.compareTo(title2) : (found2 ? 1 : -1);
   }
}
