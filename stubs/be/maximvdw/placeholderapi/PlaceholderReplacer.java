// Stand-in for MVdWPlaceholderAPI: gives a placeholder's value.
package be.maximvdw.placeholderapi;

public interface PlaceholderReplacer {
    String onPlaceholderReplace(PlaceholderReplaceEvent event);
}
