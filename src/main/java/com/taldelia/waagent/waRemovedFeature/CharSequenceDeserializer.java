package com.taldelia.waagent.waRemovedFeature;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a JSON element as a CharSequence; elements that are not primitives are
 * taken from their JSON text with the first and last character stripped.
 */
public class CharSequenceDeserializer

        implements JsonDeserializer<CharSequence> {

    private static final String TAG = "deseli";

    @Override
    public CharSequence deserialize(final JsonElement json,

                                    final Type type,

                                    final JsonDeserializationContext context) throws JsonParseException {

        String string;

        try {

            // Primitives return their text directly. Objects make getAsString throw
            // UnsupportedOperationException, and the JSON text is used instead.
            string = json.getAsString();

        } catch (final UnsupportedOperationException e) {

            string = cleanStringFromQuotes(json.toString());

        }
        return string;
    }

    private String cleanStringFromQuotes(final String string) {

        // Drops the first and last character, e.g. {"a":1} becomes "a":1. Fewer than two
        // characters makes substring throw.
        return string.substring(1, (string.length() - 1));

    }

}
