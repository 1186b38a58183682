/*
 * Decodes one category JSON object in two stages: a strict codec yields a definition, and decode
 * then builds a validated KnowledgeCategory under an id supplied by the caller. Unknown keys are
 * rejected, order must be an exact 32-bit integer, and ids need both a namespace and a path. Both
 * codec failures and constructor failures come back as DataResult errors instead of exceptions.
 */
package com.obtelix.library.knowledge;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

record KnowledgeCategoryDefinition(Identifier module,KnowledgeText name,int order,List<Identifier>entries){
    private static final Set<String>FIELDS=Set.of("module","name","order","entries");
    /**
     * Identifier.CODEC parses the string, and this validation additionally rejects an empty
     * namespace or path.
     */
    private static final Codec<Identifier>ID=Identifier.CODEC.validate(id->id.getNamespace().isEmpty()||id.getPath().isEmpty()?DataResult.error(()->"Identifier needs namespace and path"):DataResult.success(id));
    /**
     * Encodes like Codec.INT but decodes through BigDecimal.intValueExact, so a fraction or an
     * out-of-range value fails. Example: 3.0 gives 3, while 3.5 and 2147483648 fail; the remaining
     * input is reported as empty.
     */
    private static final Codec<Integer>ORDER=Codec.of(Codec.INT,new Decoder<>(){public<T>DataResult<Pair<Integer,T>>decode(DynamicOps<T>ops,T input){return ops.getNumberValue(input).flatMap(number->{try{return DataResult.success(Pair.of(new BigDecimal(number.toString()).intValueExact(),ops.empty()));}catch(NumberFormatException|ArithmeticException error){return DataResult.error(()->"order must be a 32-bit integer");}});}});
    private static final Codec<KnowledgeCategoryDefinition>RECORD=RecordCodecBuilder.create(instance->instance.group(ID.fieldOf("module").forGetter(KnowledgeCategoryDefinition::module),KnowledgeText.CODEC.fieldOf("name").forGetter(KnowledgeCategoryDefinition::name),ORDER.fieldOf("order").forGetter(KnowledgeCategoryDefinition::order),ID.listOf().fieldOf("entries").forGetter(KnowledgeCategoryDefinition::entries)).apply(instance,KnowledgeCategoryDefinition::new));
    /**
     * Gathers keys outside FIELDS, sorted, with non-string keys shown as "<key>", and fails before
     * the record is decoded. Example: an extra "colour" key gives "Unknown category fields:
     * [colour]"; input that is not a map fails in getMap.
     */
    static final Codec<KnowledgeCategoryDefinition>CODEC=Codec.of(RECORD,new Decoder<>(){public<T>DataResult<Pair<KnowledgeCategoryDefinition,T>>decode(DynamicOps<T>ops,T input){return ops.getMap(input).flatMap(map->{List<String>unknown=map.entries().map(pair->ops.getStringValue(pair.getFirst()).result().orElse("<key>")).filter(key->!FIELDS.contains(key)).sorted().toList();return unknown.isEmpty()?RECORD.decode(ops,input):DataResult.error(()->"Unknown category fields: "+unknown);});}});
    KnowledgeCategoryDefinition{entries=List.copyOf(entries);}
    /**
     * A codec error is prefixed with the category id; an IllegalArgumentException from the
     * KnowledgeCategory constructor already names the id, so its message is passed through.
     */
    static<T>DataResult<KnowledgeCategory>decode(Identifier id,DynamicOps<T>ops,T input){var decoded=CODEC.parse(ops,input);if(!decoded.isSuccess())return DataResult.error(()->"Category "+id+": "+decoded.error().orElseThrow().message());var value=decoded.result().orElseThrow();try{return DataResult.success(new KnowledgeCategory(id,value.module,value.name,value.order,value.entries));}catch(IllegalArgumentException error){return DataResult.error(error::getMessage);}}
}
