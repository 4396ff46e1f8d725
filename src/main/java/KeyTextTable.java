/**
 * The game's texts by table index. MidiResources.getFormattedString maps a message id to an index
 * here. A text marks the place of its n-th parameter with {n}; an index with no text gives "".
 */
public final class KeyTextTable {
    /**
     * Position in the array is the index that format looks up, so entries can only be appended or
     * changed in place: inserting one shifts every later index and the ids mapped onto them. Empty
     * entries come back as "". The backslash-p sequences in entry 41 stay as plain characters,
     * since format replaces only {n} markers.
     */
    private static final String[] texts = new String[] {
        /* 0 */ "",
        /* 1 */ "",
        /* 2 */ "",
        /* 3 */ "Reach {0} points to finish the game.",
        /* 4 */ "Welcome to your new town! Put buildings on the 5x5 plot: each one adds its cost to your score.",
        /* 5 */ "Pick a building from the slots on the left with up and down.",
        /* 6 */ "Free play: build as you like.",
        /* 7 */ "Press {0} to take the building.",
        /* 8 */ "Level 1! You reached {0} points.",
        /* 9 */ "Some buildings need neighbours: build next to what you have.",
        /* 10 */ "Level 5! {0} points: your town is growing.",
        /* 11 */ "Level 17! {0} points: almost a city.",
        /* 12 */ "Level 19! Only one level to go.",
        /* 13 */ "Level 20! Your town is complete.",
        /* 14 */ "A new building is unlocked! Choose it with {0} and {1}. It needs a house next to it.",
        /* 15 */ "Glowing plots show where the chosen building fits.",
        /* 16 */ "The office is unlocked. It needs a house and a shop next to it.",
        /* 17 */ "The tower is unlocked. It needs a house, a shop and an office next to it.",
        /* 18 */ "Well done! Buildings side by side are joined by roads.",
        /* 19 */ "Move the building with {0}, {1}, {2} and {3}, and press {4} to build it.",
        /* 20 */ "{0} is unlocked!",
        /* 21 */ "",
        /* 22 */ "",
        /* 23 */ "",
        /* 24 */ "",
        /* 25 */ "",
        /* 26 */ "",
        /* 27 */ "A building that replaces another takes its cost off your score.",
        /* 28 */ "",
        /* 29 */ "",
        /* 30 */ "Select",
        /* 31 */ "Back",
        /* 32 */ "Play",
        /* 33 */ "Delete",
        /* 34 */ "On",
        /* 35 */ "High scores",
        /* 36 */ "Off",
        /* 37 */ "Main menu",
        /* 38 */ "Help",
        /* 39 */ "Save",
        /* 40 */ "Sound",
        /* 41 */ "Build a town on a 5x5 plot. Choose a building from the slots on the left with up and down, and take it with fire.\\p"
                + "Move it over the plot with the arrows and build it with fire. Its cost is added to your score; a building it replaces takes its own cost off.\\p"
                + "A shop needs a house next to it, an office a house and a shop, a tower all three. Points raise your level and unlock new buildings.\\p"
                + "Back leaves the town, which is kept for next time. A score good enough for the table asks for your name.",
        /* 42 */ "",
        /* 43 */ "Exit",
        /* 44 */ "Options",
        /* 45 */ "More games",
        /* 46 */ "All time",
        /* 47 */ "Name",
        /* 48 */ "Score",
        /* 49 */ "Level",
        /* 50 */ "Press {0} here to throw the building away.",
        /* 51 */ "Press {0} to build here.",
        /* 52 */ "This plot needs other buildings next to it first.",
        /* 53 */ "House: fits on any plot.",
        /* 54 */ "{0}: worth {1} points.",
        /* 55 */ "Unlocked at {0} points.",
        /* 56 */ "",
        /* 57 */ "Office: needs a house and a shop next to it.",
        /* 58 */ "-{0} points",
        /* 59 */ "+{0} points",
        /* 60 */ "No change in points",
        /* 61 */ "Shop: needs a house next to it.",
        /* 62 */ "Tower: needs a house, a shop and an office next to it.",
        /* 63 */ "Best score",
        /* 64 */ "Top builders",
        /* 65 */ "",
        /* 66 */ "The plot is full and your {0} is complete. Replace buildings to raise your score.",
        /* 67 */ "Level up! You reached {0} points.",
        /* 68 */ "Your {0} has grown into a {1}!",
        /* 69 */ "Your houses now form a hamlet!",
        /* 70 */ "",
        /* 71 */ "Hamlet",
        /* 72 */ "Village",
        /* 73 */ "Small town",
        /* 74 */ "Town",
        /* 75 */ "Large town",
        /* 76 */ "Small city",
        /* 77 */ "City",
        /* 78 */ "Big city",
        /* 79 */ "Metropolis",
        /* 80 */ "",
        /* 81 */ "",
        /* 82 */ "",
        /* 83 */ "",
        /* 84 */ "Enter your name",
        /* 85 */ "Shop",
        /* 86 */ "Grand shop",
        /* 87 */ "Office",
        /* 88 */ "Grand office",
        /* 89 */ "Tower",
        /* 90 */ "Grand tower",
        /* 91 */ "House",
        /* 92 */ "Grand house",
        /* 93 */ "0",
    };

    /**
     * There are no instances: the table and format are used only statically.
     */
    private KeyTextTable() {
    }

    /** Puts params[n] where the text has {n}; an index outside the table gives "". */
    public static String format(int index, String[] params) {
        // The table holds 94 entries, so an index below 0 or from 94 up starts from "". Having no
        // markers, it returns "" whatever params holds.
        String text = (index < 0 || index >= texts.length) ? "" : texts[index];
        // With null params the text comes back with its markers untouched. For example, index 3
        // gives "Reach {0} points to finish the game.".
        if (params != null) {
            // Markers are filled in order of n, on the text as rewritten so far. A value that
            // itself contains a higher marker such as "{1}" is filled in when that marker's turn
            // comes. Markers with no matching param stay as written.
            for (int n = 0; n < params.length; n++) {
                String marker = "{" + n + "}";
                // Every occurrence of the marker is replaced, not just the first.
                int at = text.indexOf(marker);
                while (at >= 0) {
                    text = text.substring(0, at) + params[n] + text.substring(at + marker.length());
                    // The search restarts just past the inserted value, so a value containing its
                    // own marker is not replaced again and the loop ends. Example for index 54
                    // with {"House", "50"}: "{0}: worth {1} points." becomes "House: worth {1}
                    // points.", then "House: worth 50 points.".
                    at = text.indexOf(marker, at + params[n].length());
                }
            }
        }
        return text;
    }
}
