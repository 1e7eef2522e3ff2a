/*
 * Holds a validation's output lines, notes and status code, renders only the lines as
 * newline-joined text, and treats code zero as success.
 */
package app.report;

import androidx.annotation.NonNull;

import java.util.List;

public class ValidationResult {
    @NonNull
    public final List<String> lines;
    @NonNull
    public final List<String> notes;
    public final int code;

    public ValidationResult(@NonNull List<String> lines, @NonNull List<String> notes, int code) {
        this.lines = lines;
        this.notes = notes;
        this.code = code;
    }

    private static String join(final List<String> list){
        StringBuilder builder = new StringBuilder();
        if(list!=null){
            // An empty first separator avoids a leading newline, so ["a","b"] gives "a\nb", while
            // null or empty gives "".
            String sep = "";
            for(String s: list){
                builder.append(sep); builder.append(s);
                sep = "\n";
            }
        }
        return builder.toString();
    }

    public String toText(){
        // Notes are not part of the text.
        return join(lines);
    }

    public boolean isOk(){
        return code == 0;
    }

    @Override
    public String toString() {
        return toText();
    }
}
