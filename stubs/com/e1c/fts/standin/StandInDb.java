// Stand-in for the full-text-search server (a host we lack): small in-memory server for running and testing the client.
package com.e1c.fts.standin;

import com.e1c.base.time.IDateTime;
import com.e1c.fts.api.changes.FtsCommittedPoint;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsDocument;
import com.e1c.fts.api.model.IFtsDocSchema;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the stand-in server keeps for one database: its indices with their documents, the change
 * log, committed indexing points, the short/long names dictionary, the key/value cache and the
 * synonym dictionaries.
 */
final class StandInDb {
	final FtsDbParams params;
	final Map<String, Index> indices = new TreeMap<>();
	final List<FtsLogRecord> log = new ArrayList<>();
	final List<FtsCommittedPoint> points = new ArrayList<>();
	final Map<String, String> cache = new TreeMap<>();
	final Map<FtsSynonymDictionaryType, List<List<Synonym>>> synonyms = new EnumMap<>(FtsSynonymDictionaryType.class);
	FtsShortLongNamesDict names = new FtsShortLongNamesDict(new ArrayList<>(), 0, "");
	long lastUpdated = System.currentTimeMillis();
	private int nextNum = 1;

	StandInDb(FtsDbParams params) {
		this.params = params;
	}

	/** A stored document with its number, unique in the database. */
	static final class Stored implements StandInQuery.Doc {
		final int num;
		final String indexName;
		final FtsDocument doc;
		final Map<String, String> texts = new LinkedHashMap<>();

		Stored(int num, String indexName, FtsDocument doc) {
			this.num = num;
			this.indexName = indexName;
			this.doc = doc;
			doc.getAttrs().values().forEach(a -> texts.put(a.id, String.valueOf(a.value)));
			doc.getFields().values().forEach(f -> texts.put(f.id, f.value));
			texts.put("title", doc.getTitle());
			texts.put("tags", doc.getTags());
			texts.put("content", String.join("\n", doc.getContent()));
		}

		@Override
		public Map<String, String> texts() {
			return texts;
		}
	}

	static final class Index {
		final String name;
		IFtsDocSchema schema;
		final Map<String, Stored> docs = new LinkedHashMap<>();
		/** Delta packages as received; the stand-in does not read their format. */
		final List<byte[]> deltas = new ArrayList<>();
		boolean frozen;
		boolean reindex;
		long lastUpdated;

		Index(String name, IFtsDocSchema schema) {
			this.name = name;
			this.schema = schema;
		}

		long size() {
			long size = 0;
			for (byte[] delta : deltas) {
				size += delta.length;
			}
			for (Stored s : docs.values()) {
				for (String text : s.texts.values()) {
					size += text.length();
				}
			}
			return size;
		}
	}

	/**
	 * Documents are keyed by their unique-key attributes, else by their path; a document with
	 * neither is always added as a new one.
	 */
	void put(Index index, FtsDocument doc) {
		StringBuilder key = new StringBuilder();
		index.schema.getAttrs().forEach((String id, FtsAttrDef def) -> {
			FtsAttr attr = doc.getAttrs().get(id);
			if (def.uniqueKey && attr != null) {
				key.append(id).append('=').append(attr.value).append(';');
			}
		});
		if (key.length() == 0) {
			key.append(doc.path != null ? "path=" + doc.path : "#" + nextNum);
		}
		switch (doc.getEvent()) {
			case Delete -> index.docs.remove(key.toString());
			case Update -> index.docs.put(key.toString(), new Stored(nextNum++, index.name, doc));
		}
		index.lastUpdated = lastUpdated = System.currentTimeMillis();
	}

	List<Stored> allDocs() {
		List<Stored> all = new ArrayList<>();
		indices.values().forEach(i -> all.addAll(i.docs.values()));
		return all;
	}

	/** The log records from the given time on, all of them for null. */
	List<FtsLogRecord> records(IDateTime fromInclusive, IDateTime toExclusive) {
		List<FtsLogRecord> result = new ArrayList<>();
		for (FtsLogRecord r : log) {
			long t = r.time.toEpochMilli();
			if ((fromInclusive == null || t >= fromInclusive.toEpochMilli())
					&& (toExclusive == null || t < toExclusive.toEpochMilli())) {
				result.add(r);
			}
		}
		return result;
	}

	/** The point up to which the change log is indexed, or null. */
	IDateTime lastIndexedPoint() {
		return points.isEmpty() ? null : points.get(points.size() - 1).indexedPoint;
	}

}
