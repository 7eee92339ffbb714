/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package web.js.script;

/** Builds the script run on each loaded payment page. */
public final class ScriptBuilder {

    private ScriptBuilder() {
    }

    /** The source wrapped in a function that gets the flags and the page width in dp. */
    public static String build(int flags, float width, String source) {
        return "(function(flags, width) {" + source + "})(" + flags + ", " + width + ");";
    }
}
