// Stand-in for FML IConfigSpec: what a config spec does for the tracker: check/correct the file's data, then take its values.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Returns a copy of data that holds every entry of the spec (missing or invalid ones reset), with comments; the count of fixes goes in the result. */
    Correction correct(CommentedConfig data);

    /** Takes the values of a corrected config; from now on the spec's values read from it. */
    void acceptConfig(CommentedConfig data);

    record Correction(CommentedConfig config, int fixes) {
    }
}
