// Stand-in for DataFixerUpper's JsonOps: a small working replacement over Gson's trees, not the library.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    /** The number keeps the text Gson parsed, so 3.0 stays 3.0 and large values do not wrap. */
    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        // A JSON boolean is an error in this stub; DFU's JsonOps reads true as 1 and false as 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
                ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        JsonObject object = input.getAsJsonObject();
        return DataResult.success(new MapLike<>() {
            @Override public JsonElement get(String key) {
                // A key mapped to JSON null comes back as JsonNull here, so field codecs treat it
                // as present; DFU's JsonOps returns null for it, as it does for an absent key.
                return object.get(key);
            }

            @Override public Stream<Pair<JsonElement, JsonElement>> entries() {
                return object.entrySet().stream().map(entry -> Pair.of(new JsonPrimitive(entry.getKey()), entry.getValue()));
            }
        });
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        return input.isJsonArray() ? DataResult.success(input.getAsJsonArray().asList().stream())
                : DataResult.error(() -> "Not a JSON array: " + input);
    }

    @Override public DataResult<JsonElement> mergeToPrimitive(JsonElement prefix, JsonElement value) {
        return prefix.isJsonNull() ? DataResult.success(value) : DataResult.error(() -> "Cannot merge into " + prefix);
    }

    @Override public DataResult<JsonElement> mergeToMap(JsonElement prefix, Map<JsonElement, JsonElement> values) {
        if (!prefix.isJsonNull() && !prefix.isJsonObject()) return DataResult.error(() -> "Cannot merge a map into " + prefix);
        JsonObject object = prefix.isJsonObject() ? prefix.getAsJsonObject().deepCopy() : new JsonObject();
        for (Map.Entry<JsonElement, JsonElement> entry : values.entrySet()) {
            DataResult<String> key = getStringValue(entry.getKey());
            if (!key.isSuccess()) return DataResult.error(() -> "Map key is not a string: " + entry.getKey());
            object.add(key.result().orElseThrow(), entry.getValue());
        }
        return DataResult.success(object);
    }
}
