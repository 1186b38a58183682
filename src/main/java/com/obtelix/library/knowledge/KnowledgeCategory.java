/*
 * Validates a category at construction: the category and module ids need a non-empty namespace and
 * path, the name text must be present, and the entry list must be non-empty with valid, distinct
 * ids before it is copied into an immutable list. The String constructor wraps a literal name, and
 * name() returns the text's fallback.
 */
package com.obtelix.library.knowledge;

import java.util.HashSet;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Checks run in the order ids, name, entries, and the first failure throws
 * IllegalArgumentException with the category id in its message; KnowledgeCategoryDefinition.decode
 * turns that into a DataResult error.
 */
record KnowledgeCategory(Identifier id,Identifier module,KnowledgeText nameText,int order,List<Identifier>entries){KnowledgeCategory(Identifier id,Identifier module,String name,int order,List<Identifier>entries){this(id,module,KnowledgeText.literal(name),order,entries);}KnowledgeCategory{for(var e:new Identifier[]{id,module})if(e==null||e.getNamespace().isEmpty()||e.getPath().isEmpty())throw new IllegalArgumentException("Category "+id+" requires valid category/module IDs");if(nameText==null)throw new IllegalArgumentException("Category "+id+" name must not be blank");if(entries==null||entries.isEmpty())throw new IllegalArgumentException("Category "+id+" requires entries");var seen=new HashSet<Identifier>();for(var e:entries){if(e==null||e.getNamespace().isEmpty()||e.getPath().isEmpty())throw new IllegalArgumentException("Category "+id+" has an invalid entry ID");if(!seen.add(e))throw new IllegalArgumentException("Category "+id+" duplicate entry "+e);}entries=List.copyOf(entries);}String name(){return nameText.fallback();}}
