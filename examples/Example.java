/*
 * A short run of the client against a server: registers a database, indexes two documents,
 * searches for a word they hold and for one they do not, and prints what was found.
 * Run: java -cp target/classes examples/Example.java [port]
 */
import com.e1c.core.collection.LineList;
import com.e1c.fts.api.core.FtsDbInitParams;
import com.e1c.fts.api.facade.IFtsFacade;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsDocset;
import com.e1c.fts.api.model.FtsDocument;
import com.e1c.fts.api.model.FtsEvent;
import com.e1c.fts.api.model.FtsField;
import com.e1c.fts.api.model.FtsFoundDoc;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsSchemaId;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.model.FtsType;
import com.e1c.fts.api.model.IFtsDocEnumeration;
import com.e1c.fts.api.model.IFtsDocSchema;
import com.e1c.fts.client.FtsFacadeHttpFactory;
import com.e1c.fts.client.model.FtsDocSchema;

import java.net.URI;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class Example {

	public static void main(String[] args) {
		String port = args.length > 0 ? args[0] : "8080";
		URI base = URI.create("http://localhost:" + port + "/sm-searcher");
		// The factory gets the base URI through a lambda. Try-with-resources closes the facade
		// even when a call throws, and IFtsFacade.close declares no checked exception, so no catch
		// is needed.
		try (IFtsFacade fts = new FtsFacadeHttpFactory(() -> base).createFacade()) {
			// Registers "books" with the defaults of FtsDbInitParams: root locale, unknown size
			// (-1), no static synonyms and a null tokenizer for the server's default. The returned
			// boolean is not used.
			fts.admin().registerDb(new FtsDbInitParams("books"));

			// Both documents are built against this same schema, so the "code" attribute each one
			// adds matches the one declared here.
			IFtsDocSchema schema = new FtsDocSchema.Builder(FtsSchemaId.of("main", 1))
					.putAttr(new FtsAttrDef("code", null, true, FtsType.Text, true))
					.get();
			List<FtsDocument> docs = List.of(
					document(schema, "B1", "Moby Dick", "Call me Ishmael. The whale is white."),
					document(schema, "B2", "Treasure Island", "Fifteen men on the dead man's chest."));
			// Both documents go to the server in one index call; the docset reads them through the
			// enumeration adapter below.
			fts.index("books").index(new FtsDocset("", schema, enumeration(docs)));

			// "whale" occurs in the content of B1 and "dragon" in neither text, so the second pass
			// shows the output when nothing matches.
			for (String word : new String[] {"whale", "dragon"}) {
				System.out.println("Search '" + word + "':");
				// A fresh query is made for each word; only userQuery is set, and the other fields
				// keep their defaults.
				FtsSearchQuery query = new FtsSearchQuery();
				query.userQuery = word;
				FtsResults results = fts.search("books").search(query);
				for (FtsFoundDoc doc : LineList.copy(results.docs)) {
					System.out.println("  " + doc.title + " " + doc.attrs + " score " + doc.score);
				}
				// The total is printed after the found documents, so an empty result prints only
				// this line.
				System.out.println("  total: " + results.total);
			}
		}
	}

	static FtsDocument document(IFtsDocSchema schema, String code, String title, String content) {
		// Each document carries the Update event and the shared schema, then one attribute and two
		// text fields.
		FtsDocument doc = new FtsDocument(FtsEvent.Update, "", schema);
		doc.addAttr(new FtsAttrDef("code", code, true, FtsType.Text, true));
		doc.addField(FtsField.of("title", title));
		doc.addField(FtsField.of("content", content));
		return doc;
	}

	/**
	 * Adapts a java.util.Enumeration over the list to IFtsDocEnumeration. close is empty because a
	 * list holds nothing to release.
	 */
	static IFtsDocEnumeration enumeration(List<FtsDocument> docs) {
		Enumeration<FtsDocument> en = Collections.enumeration(docs);
		return new IFtsDocEnumeration() {
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			public FtsDocument nextElement() {
				return en.nextElement();
			}

			public void close() {
			}
		};
	}
}
