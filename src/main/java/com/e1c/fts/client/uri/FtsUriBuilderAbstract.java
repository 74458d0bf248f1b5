/*
 * Fluent base builder for search-server command URIs. Each setter stores a field and returns the
 * concrete subclass type through TDerived, so chained calls keep the subclass methods. build sets
 * scheme, host and port, then adds the app name and command path as path segments. It adds a
 * function for each non-empty common option, lets the subclass add its own through appendToUri,
 * and encodes functions and query parameters last.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.net.IUri;
import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Str;
import com.e1c.fts.api.dictionaries.FtsSynonymCompositionMode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;

public abstract class FtsUriBuilderAbstract<TDerived extends FtsUriBuilderAbstract<?>> {
    protected String scheme = "http";
    protected String host = "localhost";
    /**
     * -1 means no explicit port, the same value URI.getPort returns when a URI has none, so
     * baseUri can pass it straight through.
     */
    protected int port = -1;
    protected String appName = "sm-searcher";

    /**
     * Path segment added after appName; it is set once by the constructor and is never null.
     */
    protected String cmdPath;
    /**
     * For this and the option fields below, an empty string means the matching function is left
     * out of the built URI.
     */
    protected String dbName = "";
    protected String locale = "";
    protected String staticSynonyms = "";
    protected String dynamicSynonyms = "";
    protected String dictionaries = "";
    protected String indexName = "";

    public FtsUriBuilderAbstract(String cmdPath) {
        this.cmdPath = Objects.requireNonNull(cmdPath);
    }

    public TDerived setScheme(String scheme) {
        this.scheme = scheme;
        // Unchecked cast that holds only when TDerived is the class of this instance, as each
        // subclass declares by naming itself.
        return (TDerived) this;
    }

    public TDerived host(String host) {
        this.host = host;
        return (TDerived) this;
    }

    public TDerived port(int port) {
        this.port = port;
        return (TDerived) this;
    }

    /**
     * Scheme, host, port and path are all taken from the URI. The path replaces appName, so a URI
     * whose path is /app sets appName to /app.
     */
    public TDerived baseUri(URI uri) {
        setScheme(uri.getScheme());
        host(uri.getHost());
        port(uri.getPort());
        appName(uri.getPath());
        return (TDerived) this;
    }

    public TDerived baseUri(String uri) {
        try {
            return baseUri(new URI(uri));
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked.
            throw UncheckedError.wrapError(e);
        }
    }

    public TDerived appName(String appName) {
        this.appName = appName;
        return (TDerived) this;
    }

    public TDerived dbName(String dbName) {
        this.dbName = dbName;
        return (TDerived) this;
    }

    public TDerived indexName(String indexName) {
        this.indexName = indexName;
        return (TDerived) this;
    }

    public TDerived staticSynonyms(FtsSynonymCompositionMode mode) {
        this.staticSynonyms = mode.toString();
        return (TDerived) this;
    }

    public TDerived dynamicSynonyms(FtsSynonymCompositionMode mode) {
        this.dynamicSynonyms = mode.toString();
        return (TDerived) this;
    }

    public TDerived dictionaries(String flags) {
        this.dictionaries = flags;
        return (TDerived) this;
    }

    /**
     * null clears the option, so no locale function is written. Locale.ROOT, matched by identity,
     * has an empty toString, so it is sent as - to keep it distinct from no locale. Other locales
     * use toString, for example ru_RU.
     */
    public TDerived locale(Locale loc) {
        if (loc == null) {
            this.locale = "";
        } else if (loc == Locale.ROOT) {
            this.locale = "-";
        } else {
            this.locale = loc.toString();
        }
        return (TDerived) this;
    }

    /**
     * Final, so subclasses add parameters only through appendToUri, which runs after the common
     * functions and before encoding.
     */
    public final IUri build() {
        UriBuilder builder = new UriBuilder();
        builder.setScheme(this.scheme);
        builder.setHost(this.host);
        builder.setPort(this.port);

        builder.addPath(this.appName);
        builder.addPath(this.cmdPath);

        if (!Str.isEmpty(dbName)) {
            builder.addFunction("db", this.dbName);
        }

        if (!Str.isEmpty(indexName)) {
            builder.addFunction("idx", this.indexName);
        }

        if (!Str.isEmpty(locale)) {
            builder.addFunction("locale", this.locale);
        }

        if (!Str.isEmpty(staticSynonyms)) {
            builder.addFunction("staticSynonyms", this.staticSynonyms);
        }

        if (!Str.isEmpty(dynamicSynonyms)) {
            builder.addFunction("dynamicSynonyms", this.dynamicSynonyms);
        }

        if (!Str.isEmpty(dictionaries)) {
            builder.addFunction("dictionaries", this.dictionaries);
        }

        this.appendToUri(builder);
        // Encoding runs last so that values added by appendToUri are encoded too.
        builder.encodeFunctions().encodeQueryParams();
        return builder;
    }

    /**
     * Default hook that adds nothing; subclasses override it to append their own functions.
     */
    protected void appendToUri(UriBuilder builder) {

    }
}
