/*
 * Exposes the operations of a full-text search server over HTTP through a set of facade objects,
 * one per area: indexing, search, admin, info, change log, indexing state, short/long names,
 * database info, remote cache and dictionaries. Each facade method builds a request URI with a
 * builder that starts from the current base address, may attach a body writer, and passes both to
 * the shared sendRequest with an operation-specific read timeout and a response-reader lambda.
 * Readers, writers, the request sender and the exception converter all come from the Deps object.
 * The admin and info facades are created once in the constructor. The database-scoped facades are
 * created anew on every accessor call. The stopped flag is shared between AdminFacade.stop/acquire
 * and sendRequest, which uses it to decide how to report I/O failures.
 */
package com.e1c.fts.client;

import com.e1c.base.KeyValue;
import com.e1c.base.MustClose;
import com.e1c.base.collection.ILineList;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.io.IDataWriter;
import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.IHttpRequestSender;
import com.e1c.base.net.IHttpResponseReader;
import com.e1c.base.net.IUri;
import com.e1c.base.net.MimeType;
import com.e1c.base.time.IDateTime;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.ioc.CloseableDependencies;
import com.e1c.core.net.HttpClientRequest;
import com.e1c.core.net.HttpResponseReaders;
import com.e1c.fts.api.changes.FtsCommittedPoint;
import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;
import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;
import com.e1c.fts.api.core.CalcStateFlags;
import com.e1c.fts.api.core.FtsDbInitParams;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsAllDictionaries;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.exception.FtsServerClosedException;
import com.e1c.fts.api.facade.IFtsAdminFacade;
import com.e1c.fts.api.facade.IFtsChangeLogFacade;
import com.e1c.fts.api.facade.IFtsDbInfoFacade;
import com.e1c.fts.api.facade.IFtsDbRemoteCacheFacade;
import com.e1c.fts.api.facade.IFtsDictionariesFacade;
import com.e1c.fts.api.facade.IFtsFacadeHttp;
import com.e1c.fts.api.facade.IFtsIndexFacade;
import com.e1c.fts.api.facade.IFtsIndexingStateFacade;
import com.e1c.fts.api.facade.IFtsInfoFacade;
import com.e1c.fts.api.facade.IFtsSearchFacade;
import com.e1c.fts.api.facade.IFtsShortLongNamesFacade;
import com.e1c.fts.api.model.FtsDbState;
import com.e1c.fts.api.model.FtsDocset;
import com.e1c.fts.api.model.FtsFragmentsQuery;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.model.FtsIndexFilter;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.search.TextHighlightRequest;
import com.e1c.fts.api.serialization.IFtsDictionariesWriter;
import com.e1c.fts.api.serialization.IFtsDocsetWriter;
import com.e1c.fts.api.serialization.IFtsReaders;
import com.e1c.fts.api.serialization.IFtsRemoteCacheReader;
import com.e1c.fts.api.serialization.IFtsRemoteCacheWriter;
import com.e1c.fts.api.serialization.IFtsResultReader;
import com.e1c.fts.api.serialization.IFtsSearchQueryWriter;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictReader;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictWriter;
import com.e1c.fts.api.serialization.IFtsSynonymsReader;
import com.e1c.fts.api.serialization.IFtsWriters;
import com.e1c.fts.client.uri.FtsUriBuilderAdmin;
import com.e1c.fts.client.uri.FtsUriBuilderCache;
import com.e1c.fts.client.uri.FtsUriBuilderChangeLog;
import com.e1c.fts.client.uri.FtsUriBuilderDictionaries;
import com.e1c.fts.client.uri.FtsUriBuilderIndex;
import com.e1c.fts.client.uri.FtsUriBuilderIndexingState;
import com.e1c.fts.client.uri.FtsUriBuilderInfo;
import com.e1c.fts.client.uri.FtsUriBuilderSearch;
import com.e1c.fts.client.uri.FtsUriBuilderShortLongNames;
import com.e1c.meta.Dto;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Nullable;

import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Outer facade that owns the shared transport state; every inner facade is a non-static inner
 * class, so it reaches baseUri, deps, stopped and sendRequest through this instance.
 */
public class FtsFacadeHttp implements IFtsFacadeHttp {
    /**
     * The supplier is read again each time a URI is built, so a changed address takes effect on
     * the next request without recreating any facade.
     */
    protected final Supplier<URI> baseUri;
    /**
     * Provides the readers, writers, request sender and exception converter; every request path
     * dereferences it, so its fields must be filled before the first call.
     */
    protected final Deps deps;

    /**
     * Built once by createAdminFacade in the constructor; admin() always returns this same
     * instance.
     */
    protected final IFtsAdminFacade admin;
    /**
     * Built once by createInfoFacade; separate from admin, although AdminFacade also inherits ping
     * from InfoFacade.
     */
    protected final IFtsInfoFacade info;
    
    /**
     * Set by AdminFacade.stop and cleared only by a successful acquire; sendRequest reads it to
     * turn I/O failures into FtsServerClosedException after a stop.
     */
    protected final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Read timeout in milliseconds for lightweight calls such as ping, currentTime and the
     * existence checks: 10 * 1000 = 10,000 ms, i.e. 10 seconds. It is not final, so code that can
     * reach it may change it.
     */
    protected int fastTimeout = 10 * 1000;
    
    /**
     * Both arguments are checked for null before the facade factories run. Those factories are
     * overridable and run inside the constructor, so an override executes before any subclass
     * field initializers.
     */
    public FtsFacadeHttp(Supplier<URI> baseUri, Deps deps) {
        this.baseUri = Objects.requireNonNull(baseUri);
        this.deps = Objects.requireNonNull(deps);
    
        admin = createAdminFacade();
        info = createInfoFacade();
    }

    /**
     * Returns whatever the supplier yields now; two calls may return different addresses.
     */
    public URI getBaseAddress() {
        return baseUri.get();
    }
    
    /**
     * Creates a new IndexFacade on every call. Facades keep only the database name, so holding on
     * to one or asking again behaves the same.
     */
    @Override
    public IFtsIndexFacade index(String dbName) {
        return createIndexFacade(dbName);
    }
    
    @Override
    public IFtsSearchFacade search(String dbName) {
        return createSearchFacade(dbName);
    }
    
    @Override
    public IFtsDbInfoFacade info(String dbName) {
        return createDbInfoFacade(dbName);
    }
    
    @Override
    public IFtsDbRemoteCacheFacade cache(String dbName) {
        return createDbRemoteCacheFacade(dbName);
    }
    
    /**
     * Unlike the database-scoped accessors, this returns the single instance created in the
     * constructor.
     */
    @Override
    public IFtsAdminFacade admin() {
        return admin;
    }

    @Override
    public IFtsInfoFacade info() {
        return info;
    }

    /**
     * Like the other database-scoped accessors, a new facade is created per call through an
     * overridable factory.
     */
    @Override
    public IFtsDictionariesFacade dictionaries(String dbName) {
        return createDictionariesFacade(dbName);
    }

    @Override
    public IFtsChangeLogFacade changeLog(String dbName) {
        return createChangeLogFacade(dbName);
    }
    
    @Override
    public IFtsIndexingStateFacade indexingState(String dbName) {
        return createIndexingStateFacade(dbName);
    }
    
    @Override
    public IFtsShortLongNamesFacade shortLongNames(String dbName) {
        return createShortLongNamesFacade(dbName);
    }
    
    /**
     * Closing releases nothing. The Deps object, including its reader and writer suppliers, is
     * left for its owner to close.
     */
    @Override
    public void close() {
    }

    /**
     * Default read timeout of 5 * 60 * 1000 = 300,000 ms, i.e. 5 minutes. It is used by every call
     * that names no timeout: readRecords, calcLogSizes, getHighFreqTerms, every remote-cache
     * method and every dictionary method.
     */
    protected <T> T sendRequest(IUri uri, @Nullable IDataWriter sentData, @Nullable IHttpResponseReader<T> dataReader) {
        return sendRequest(uri, 5 * 60 * 1000, sentData, dataReader);
    }
    
    /*
    Unsatisfied responses are converted into FTS exceptions;
    I/O failures after stop are reported as FtsServerClosedException.
    */
    protected <T> T sendRequest(IUri uri, int readTimeout, 
            @Nullable IDataWriter dataWriter, @Nullable IHttpResponseReader<T> dataReader) {
        
        // A new request object is built per call, so concurrent calls share no request state.
        HttpClientRequest request = new HttpClientRequest();
        request.setUri(uri);
        
        // The writer is passed even when null. For requests that do carry a body, the MIME type is
        // always Text_Xml, whatever the writer emits.
        request.setSendingData(dataWriter, MimeType.Text_Xml);
        request.setReadTimeout(readTimeout);

        try {
            // The sender is taken from its supplier on each request. The body writer and the
            // response reader run inside this call, so their exceptions surface here.
            return deps.requestSender.get().sendRequest(request, dataReader);
        } catch(UnsatisfiedResponseException ex) {
            // The thrown exception is whatever deps.responseToFtsException returns. Callers that
            // catch UnsatisfiedResponseException, such as clearDb, closeDb and ping, see it only
            // when the converter returns that type.
            throw convertException(ex);
        } catch(IoException ex) {
            // Only after a stop is an I/O failure reported as FtsServerClosedException. While the
            // flag is clear, the original IoException propagates unchanged.
            if (stopped.get()) {
                throw new FtsServerClosedException(ex);
            }
            throw ex;
        }
    }

    /**
     * Overridable hook; the base version delegates entirely to the converter supplied in Deps.
     */
    protected RuntimeException convertException(UnsatisfiedResponseException ex) {
        return deps.responseToFtsException.convert(ex);
    }
    
    /**
     * Each create method is an overridable factory, so a subclass can supply its own facade types.
     * createAdminFacade and createInfoFacade run during construction, the others on each accessor
     * call.
     */
    @IsFactory
    protected IFtsInfoFacade createInfoFacade() {
        return new InfoFacade();
    }
    
    @IsFactory
    protected IFtsAdminFacade createAdminFacade() {
        return new AdminFacade();
    }

    @IsFactory
    protected IFtsIndexFacade createIndexFacade(String dbName) {
        return new IndexFacade(dbName);
    }
    
    @IsFactory
    protected IFtsSearchFacade createSearchFacade(String dbName) {
        return new SearchFacade(dbName);
    }
    
    @IsFactory
    protected IFtsChangeLogFacade createChangeLogFacade(String dbName) {
        return new ChangeLogFacade(dbName);
    }

    @IsFactory
    protected IFtsIndexingStateFacade createIndexingStateFacade(String dbName) {
        return new IndexingStateFacade(dbName);
    }

    @IsFactory
    protected IFtsShortLongNamesFacade createShortLongNamesFacade(String dbName) {
        return new FtsShortLongNamesFacade(dbName);
    }
    
    @IsFactory
    protected IFtsDbInfoFacade createDbInfoFacade(String dbName) {
        return new FtsDbInfoFacade(dbName);
    }
    
    @IsFactory
    protected IFtsDbRemoteCacheFacade createDbRemoteCacheFacade(String dbName) {
        return new FtsDbRemoteCacheFacade(dbName);
    }
    
    @IsFactory
    protected IFtsDictionariesFacade createDictionariesFacade(String dbName) {
        return new FtsDictionariesFacade(dbName);
    }
    
    /**
     * Public fields are assigned by the creator. ftsReaders, ftsWriters and requestSender are
     * suppliers queried per use, while responseToFtsException is used directly by
     * convertException.
     */
    @Dto
    public static class Deps extends CloseableDependencies<Deps> {
        public Supplier<IFtsReaders> ftsReaders;
        public Supplier<IFtsWriters> ftsWriters;
        public IDirectConvert<UnsatisfiedResponseException, RuntimeException> responseToFtsException;
        public Supplier<IHttpRequestSender> requestSender;
        
        @Override
        public void close() {
            // Only the two serializer suppliers are handed to closeAll; requestSender and
            // responseToFtsException are not closed here.
            Close.closeAll(Arrays.asList(new Supplier[] {ftsReaders, ftsWriters}));
        }
    }

    /**
     * Index operations for one database. Each method sends a URI-only request, except index, which
     * uploads a body; none of them reads a response body.
     */
    public class IndexFacade implements IFtsIndexFacade {
        protected String dbName;

        public IndexFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }

        /**
         * Uploads a document set with a one-hour read timeout (60 * 60 * 1000 = 3,600,000 ms).
         */
        public void index(FtsDocset docset) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.putDocset()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            // The docset writer is fetched and run only when the sender writes the body, so a
            // serialization failure is raised from inside sendRequest.
            IDataWriter docsetWriter = out -> {
                IFtsDocsetWriter writer = deps.ftsWriters.get().getDocsetWriter();
                writer.writeDocset(out, docset);
            };

            IUri uri = builder.build();
            sendRequest(uri, 60 * 60 * 1000, docsetWriter, null);
        }

        /**
         * Reindex start and finish both use a 25-minute read timeout (25 * 60 * 1000 = 1,500,000
         * ms) and differ only in the builder factory.
         */
        public void startReindex(String indexName) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.startReindex()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .indexName(indexName);

            IUri uri = builder.build();
            sendRequest(uri, 25 * 60 * 1000, null, null);
        }

        public void finishReindex(String indexName) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.finishReindex()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .indexName(indexName);

            IUri uri = builder.build();
            sendRequest(uri, 25 * 60 * 1000, null, null);
        }

        /**
         * A null searchQuery leaves out the removeQuery parameter; removeIndex relies on this by
         * passing null. The read timeout is 10 minutes (600,000 ms).
         */
        public void remove(String indexName, String searchQuery) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.remove()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .indexName(indexName);
            // The builder's return value is assigned back, so the code works whether the builder
            // mutates itself or returns a new instance.
            if (searchQuery != null)
                builder = builder.removeQuery(searchQuery);

            IUri uri = builder.build();
            sendRequest(uri, 10 * 60 * 1000, null, null);
        }

        public void removeIndex(String indexName) {
            remove(indexName, null);
        }

        /**
         * freezeDb goes through this same request with an empty index name instead of using a
         * separate endpoint.
         */
        public void freezeIndex(String indexName) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.freeze()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .indexName(indexName);

            IUri uri = builder.build();
            sendRequest(uri, 25 * 60 * 1000, null, null);
        }

        public void freezeDb() {
            freezeIndex("");
        }

        /**
         * Without a recipient the read timeout is one hour (3,600,000 ms). The overload below adds
         * a recipient parameter and allows two hours (2 * 60 * 60 * 1000 = 7,200,000 ms).
         */
        public void unfreezeIndex(String indexName) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.unfreeze()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .indexName(indexName);

            IUri uri = builder.build();
            sendRequest(uri, 60 * 60 * 1000, null, null);
        }

        public void unfreezeIndex(String indexName, String recipient) {
            FtsUriBuilderIndex builder = FtsUriBuilderIndex.unfreeze()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .recipient(recipient)
                    .indexName(indexName);

            IUri uri = builder.build();
            sendRequest(uri, 2 * 60 * 60 * 1000, null, null);
        }

        /**
         * Both database-wide unfreeze variants go through the recipient overload, so they get the
         * two-hour timeout even with an empty recipient.
         */
        public void unfreezeDb() {
            unfreezeIndex("", "");
        }

        public void unfreezeDb(String recipient) {
            unfreezeIndex("", recipient);
        }

        public String getDbName() {
            return dbName;
        }

    }

    /**
     * Search operations for one database. Each request posts a serialized query and reads results
     * through the reader supplier.
     */
    protected class SearchFacade implements IFtsSearchFacade {
        protected String dbName;

        public SearchFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }

        /**
         * Every search from this method is sent as a POST body through searchByPost rather than as
         * URI parameters.
         */
        public FtsResults search(FtsSearchQuery query) {
            return searchByPost(query);
        }

        /**
         * Fragment lookup with a one-minute timeout (60,000 ms). The reader lambda replaces
         * results.docs with En.memorize(...) while the response stream is still open.
         */
        public FtsResults findFragments(FtsFragmentsQuery query) {
            FtsUriBuilderSearch builder = FtsUriBuilderSearch.fragments()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IDataWriter queryWriter = output -> deps.ftsWriters.get().getFragmentsQueryWriter()
                        .writeFragmentsQuery(output, query);

            IHttpResponseReader<FtsResults> resultsReader = (IHttpClientResponse response) -> {
                IFtsResultReader reader = deps.ftsReaders.get().getResultReader();
                FtsResults results = reader.readResults(response.getInputStream());
                results.docs = En.memorize(results.docs);
                return results;
            };

            IUri uri = builder.build();
            return sendRequest(uri, 60 * 1000, queryWriter, resultsReader);
        }

        /**
         * Posts the highlight request and returns the found token pieces as read by the text
         * highlight reader, with a one-minute timeout.
         */
        public String[][] highlightPieces(TextHighlightRequest request) {
            FtsUriBuilderSearch builder = FtsUriBuilderSearch.highlight()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IDataWriter writer = output -> deps.ftsWriters.get().getTextHighlightWriter()
                    .writeTextHighlightRequest(output, request);

            IHttpResponseReader<String[][]> reader = (IHttpClientResponse response) -> deps.ftsReaders.get()
                    .getTextHighlightReader().readFoundTokens(response.getInputStream());

            IUri uri = builder.build();
            return sendRequest(uri, 60 * 1000, writer, reader);
        }

        /**
         * Encodes the whole query as URI parameters. The index-filter parameters are added only
         * when query.indices is non-null; otherwise the URI carries no index restriction.
         */
        @SuppressWarnings("unused")
        protected FtsResults searchByGet(FtsSearchQuery query) {
            FtsUriBuilderSearch builder = FtsUriBuilderSearch.search()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .skip(query.skip)
                    .take(query.take)
                    .needTitles(query.needTitles)
                    .query(query.userQuery)
                    .format(query.userQueryFormat)
                    .scope(query.scopeQuery)
                    .locale(query.locale)
                    .addAttrs(query.attrs);

            FtsIndexFilter filter = query.indices;
            if (filter != null) {
                builder = builder.regex(filter.hasPatterns)
                        .inverted(filter.inverted)
                        .addIndices(filter.names);
            }

            IHttpResponseReader<FtsResults> resultsReader = (IHttpClientResponse response) -> {
                IFtsResultReader reader = deps.ftsReaders.get().getResultReader();
                FtsResults results = reader.readResults(response.getInputStream());
                results.docs = En.memorize(results.docs);
                return results;
            };

            IUri uri = builder.build();
            return sendRequest(uri, 10 * 60 * 1000, null, resultsReader);
        }

        /**
         * The query travels in the request body, so URI length does not limit it. Results are read
         * with a 10-minute timeout, and docs is memorized inside the reader, as in findFragments.
         */
        protected FtsResults searchByPost(FtsSearchQuery query) {
            FtsUriBuilderSearch builder = FtsUriBuilderSearch.search()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IDataWriter queryWriter = out -> {
                IFtsSearchQueryWriter writer = deps.ftsWriters.get().getSearchQueryWriter();
                writer.writeSearchQuery(out, query);
            };

            IHttpResponseReader<FtsResults> resultsReader = (IHttpClientResponse response) -> {
                IFtsResultReader reader = deps.ftsReaders.get().getResultReader();
                FtsResults results = reader.readResults(response.getInputStream());
                results.docs = En.memorize(results.docs);
                return results;
            };

            IUri uri = builder.build();
            return sendRequest(uri, 10 * 60 * 1000, queryWriter, resultsReader);
        }

        public String getDbName() {
            return dbName;
        }

    }

    /**
     * Extends InfoFacade so that stop and acquire can call ping directly.
     */
    protected class AdminFacade extends InfoFacade implements IFtsAdminFacade {
        protected AdminFacade() {
        }

        /**
         * Registers under an empty custom path. The result is true only for status 201, so a
         * response the sender accepts with any other code, such as 200, yields false.
         */
        @Override
        public boolean registerDb(FtsDbInitParams dbParams, MustClose<IFtsAllDictionaries> dictionaries) {
            FtsUriBuilderAdmin uriBuilder = registerDbUrl("", dbParams);
            IDataWriter writer = getDataWriterForDictionaries(uriBuilder, dictionaries);

            // With no dictionaries there is no body and 30 seconds is allowed; uploading
            // dictionaries allows 60 seconds.
            int readTimeout = writer == null ? 30 * 1000 : 60 * 1000;
            return sendRequest(uriBuilder.build(), readTimeout, writer,
                (IHttpClientResponse response) -> response.getResponseCode() == 201);
        }

        /**
         * Passing null dictionaries yields a null writer, so this overload sends no body and uses
         * the 30-second timeout.
         */
        @Override
        public boolean registerDb(FtsDbInitParams dbParams) {
            return registerDb(dbParams, null);
        }

        /**
         * This overload and the next one call deps.checkClosed first, while the two overloads
         * without a custom path do not.
         */
        @Override
        public boolean registerDb(String customDbPath, FtsDbInitParams dbParams) {
            deps.checkClosed();
            
            FtsUriBuilderAdmin uriBuilder = registerDbUrl(customDbPath, dbParams);

            return sendRequest(uriBuilder.build(), 30 * 1000, null,
                    (IHttpClientResponse response) -> response.getResponseCode() == 201);
        }

        @Override
        public boolean registerDb(String customDbPath, FtsDbInitParams dbParams,
                MustClose<IFtsAllDictionaries> dictionaries) {
            deps.checkClosed();

            FtsUriBuilderAdmin uriBuilder = registerDbUrl(customDbPath, dbParams);
            IDataWriter writer = getDataWriterForDictionaries(uriBuilder, dictionaries);

            int readTimeout = writer == null ? 30 * 1000 : 60 * 1000;
            return sendRequest(uriBuilder.build(), readTimeout, writer,
                (IHttpClientResponse response) -> response.getResponseCode() == 201);
        }
        
        /**
         * Mutates the builder by adding dictionaries=all, so it must be called before build(). It
         * returns null when there are no dictionaries, which callers also use to pick the shorter
         * timeout.
         */
        protected IDataWriter getDataWriterForDictionaries(FtsUriBuilderAdmin builder,
                @Nullable MustClose<IFtsAllDictionaries> dictionaries) {
            if (dictionaries == null) return null;
            
            builder.dictionaries("all");
            
            return os -> {
                IFtsDictionariesWriter w = deps.ftsWriters.get().getDictionariesWriter();
                w.writeDictionaries(os, dictionaries);
            };
        }

        /**
         * Maps every init parameter onto the URI. dynamicSynonyms is added only when the runtime
         * type is FtsDbParams; a plain FtsDbInitParams leaves it out.
         */
        protected FtsUriBuilderAdmin registerDbUrl(String customDbPath, FtsDbInitParams dbParams) {
            FtsUriBuilderAdmin builder = FtsUriBuilderAdmin.registerDb()
                    .baseUri(baseUri.get())
                    .dbName(dbParams.dbName)
                    .locale(dbParams.locale)
                    .dbSize(dbParams.estimatedSize)
                    .staticSynonyms(dbParams.staticSynonyms)
                    .strictSearch(dbParams.strictSearch)
                    .tokenizer(dbParams.tokenizer)
                    .customDbPath(customDbPath);

            if(dbParams instanceof FtsDbParams) {
                FtsDbParams extParams = (FtsDbParams) dbParams;
                builder.dynamicSynonyms(extParams.dynamicSynonyms);
            }

            return builder;
        }

        /**
         * Gives the clear request a one-hour timeout and reports true on success. A 404 surfacing
         * as UnsatisfiedResponseException becomes false; every other failure propagates.
         */
        @Override
        public boolean clearDb(String dbName) {
            FtsUriBuilderAdmin builder = FtsUriBuilderAdmin.clearDb()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();
            try {
                sendRequest(uri, 60 * 60 * 1000, null, null);
                return true;
            } catch(UnsatisfiedResponseException ex) {
                if (ex.getResponseCode() == 404) {
                    return false;
                }
                throw ex;
            }
        }

        /**
         * Same 404-to-false mapping as clearDb, with a 30-minute timeout (1,800,000 ms).
         */
        @Override
        public boolean closeDb(String dbName) {
            FtsUriBuilderAdmin builder = FtsUriBuilderAdmin.closeDb()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();
            try {
                sendRequest(uri, 30 * 60 * 1000, null, null);
                return true;
            } catch(UnsatisfiedResponseException ex) {
                if (ex.getResponseCode() == 404) {
                    return false;
                }
                throw ex;
            }
        }

        /**
         * The catch rethrows unchanged, so unlike clearDb and closeDb a 404 propagates to the
         * caller.
         */
        @Override
        public void removeDb(String dbName) {
            FtsUriBuilderAdmin builder = FtsUriBuilderAdmin.removeDb()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();
            try {
                sendRequest(uri, 30 * 60 * 1000, null, null);
            } catch(UnsatisfiedResponseException ex) {
                throw ex;
            }
        }

        /**
         * The first call flips the flag before sending, so an I/O failure during the stop request
         * already becomes FtsServerClosedException. Later calls resend stop only if ping still
         * gets 200. If doStop throws, the flag stays set.
         */
        public void stop() {
            if (stopped.compareAndSet(false, true)) {
                doStop();
            } else if (ping()) { //already marked stopped, but the server still answers
                doStop();
            }
        }

        public boolean stopped() {
            return stopped.get();
        }
        
        /**
         * The flag is cleared only when ping returns true; on failure it is left as it was and
         * false is returned.
         */
        public boolean acquire() {
            if (ping()) {
                stopped.set(false);
                return true;
            }
            return false;
        }
        
        /**
         * Server-wide stop, with no database name and a 25-minute timeout.
         */
        protected void doStop() {
            FtsUriBuilderAdmin builder = FtsUriBuilderAdmin.stop()
                    .baseUri(baseUri.get());

            sendRequest(builder.build(), 25 * 60 * 1000, null, null);
        }
      
    }

    /**
     * Server-level information; it is the base class for AdminFacade.
     */
    protected class InfoFacade implements IFtsInfoFacade {

        /**
         * Returns true only for status 200 within fastTimeout. It returns false for
         * FtsServerClosedException (raised only after a stop), UnsatisfiedResponseException, or an
         * IoException whose cause is a SocketException. Any other IoException propagates.
         */
        @Override
        public boolean ping() {
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.ping()
                    .baseUri(baseUri.get());
            
            final int code;
            
            try {
                code = sendRequest(builder.build(), fastTimeout, null, 
                        (IHttpClientResponse response) -> response.getResponseCode());
            } catch(FtsServerClosedException | UnsatisfiedResponseException ex) {
                return false;
            } catch(IoException ex) {
                if (ex.getCause() instanceof SocketException) {
                    return false;
                }
                throw ex;
            }

            return code == 200;
        }
        
    }
    
    /**
     * Change-log access for one database. Numeric and time answers arrive as plain text, and
     * record lists and statistics are parsed by the change-log reader.
     */
    protected class ChangeLogFacade implements IFtsChangeLogFacade {
        protected String dbName;

        public ChangeLogFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }

        /**
         * True only for status 200, with a 30-second timeout; any other accepted code yields
         * false.
         */
        public boolean hasRecords(IDateTime fromInclusive) {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.hasRecords()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .setFrom(fromInclusive);

            IUri uri = builder.build();

            return sendRequest(uri, 30 * 1000, null,
                    (IHttpClientResponse r) -> r.getResponseCode() == 200);
        }

        /**
         * Long.decode accepts decimal, 0x/# hex and leading-zero octal, so a body of "010" yields
         * 8. Non-numeric text throws NumberFormatException.
         */
        public long countRecords(IDateTime fromInclusive) {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.countRecords()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .setFrom(fromInclusive);

            IUri uri = builder.build();

            String result = sendRequest(uri, 60 * 1000, null, HttpResponseReaders.toText);
            return Long.decode(result);
        }

        /**
         * Uses the default 5-minute timeout. LineList.copy drains the record enumeration inside
         * the reader, while the response stream is still open.
         */
        public ILineList<FtsLogRecord> readRecords(IDateTime fromInclusive, IDateTime toExclusive, int maxCount) {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.read()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .setReadRange(fromInclusive, toExclusive)
                    .setReadMaxCount(maxCount);

            IUri uri = builder.build();

            return sendRequest(uri, null,
                (IHttpClientResponse response) -> {
                    Enumeration<FtsLogRecord> records = deps.ftsReaders.get().getChangeLogReader()
                            .readLogRecords(response.getInputStream());
                    return LineList.copy(records);
                });
        }

        /**
         * The events enumeration is consumed while the body is being written, so it is read once,
         * during sendRequest.
         */
        public void writeEvents(Enumeration<FtsLogEvent> events) {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.write()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();
            sendRequest(uri, 60 * 1000, out -> deps.ftsWriters.get().getChangeLogWriter()
                    .writeLogEvents(out, events), null);
        }

        /**
         * The text answer is parsed by the converter that the same builder provides, so the date
         * format matches the one the builder uses for its own parameters.
         */
        public IDateTime currentTime() {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.currentTime()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();

            String result = sendRequest(uri, fastTimeout, null, HttpResponseReaders.toText);
            return builder.dateTimeFromText().convert(result);
        }

        /**
         * Parsed the same way as currentTime, with the short timeout.
         */
        public IDateTime getNextTimeToRemoveLogs() {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.nextTimeToRemoveLogs()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();

            String result = sendRequest(uri, fastTimeout, null, HttpResponseReaders.toText);
            return builder.dateTimeFromText().convert(result);
        }

        /**
         * Integer.decode throws NumberFormatException for a count outside the int range, e.g.
         * "2147483648".
         */
        public int removeOutOfUseLogFiles() {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.removeOutOfUseLogFiles()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();

            String result = sendRequest(uri, 60 * 1000, null, HttpResponseReaders.toText);
            return Integer.decode(result);
        }

        /**
         * Uses the default 5-minute timeout and parses the body with the change-log reader.
         */
        public FtsLogTotalSize calcLogSizes() {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.totalSize()
                    .baseUri(baseUri.get())
                    .dbName(dbName);

            IUri uri = builder.build();

            return sendRequest(uri, null,
                (IHttpClientResponse response) -> deps.ftsReaders.get().getChangeLogReader()
                            .readLogTotalSize(response.getInputStream()));
        }

        /**
         * Statistics may scan a large range, so 20 minutes (1,200,000 ms) are allowed.
         */
        public FtsLogCountsByType collectStatistics(String typeRegex, IDateTime fromInclusive, IDateTime toExclusive) {
            FtsUriBuilderChangeLog builder = FtsUriBuilderChangeLog.collectStatistics()
                    .baseUri(baseUri.get())
                    .setReadRange(fromInclusive, toExclusive)
                    .setTypeRegex(typeRegex)
                    .dbName(dbName);

            IUri uri = builder.build();

            return sendRequest(uri, 20 * 60 * 1000, null, (IHttpClientResponse response) ->
            deps.ftsReaders.get().getChangeLogReader().readLogCountsByType(response.getInputStream()));
        }

        public String getDbName() {
            return dbName;
        }
    }
    
    /**
     * Indexing-state operations for one database; all of them use fastTimeout.
     */
    protected class IndexingStateFacade implements IFtsIndexingStateFacade {
        protected String dbName;

        public IndexingStateFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }

        /**
         * The commit point goes to the builder factory itself rather than to a setter; no response
         * is read.
         */
        public void commitPoint(IDateTime point) {
            FtsUriBuilderIndexingState builder = FtsUriBuilderIndexingState.commitPoint(point)
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();

            sendRequest(uri, fastTimeout, null, null);
        }

        public int getRecordCount() {
            FtsUriBuilderIndexingState builder = FtsUriBuilderIndexingState.recordCount()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            String result = sendRequest(uri, fastTimeout, null, HttpResponseReaders.toText);
            return Integer.decode(result);
        }

        /**
         * A no-content response becomes an empty array, so this path returns no null.
         */
        public FtsCommittedPoint[] getLastCommittedPoints(int count) {
            FtsUriBuilderIndexingState builder = FtsUriBuilderIndexingState.lastCommittedPoints(count)
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            return sendRequest(uri, fastTimeout, null, (IHttpClientResponse response) -> {
                if (response.noContent()) {
                    return new FtsCommittedPoint[0];
                }
                return deps.ftsReaders.get().getIndexingStateReader()
                        .readCommittedPoints(response.getInputStream());
            });
        }
        
        public String getDbName() {
            return dbName;
        }
    }
    
    /**
     * Short/long name dictionary access for one database. All four methods use a 2-minute timeout
     * (120,000 ms).
     */
    protected class FtsShortLongNamesFacade implements IFtsShortLongNamesFacade {
        protected String dbName;
    
        public FtsShortLongNamesFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }
        
        /**
         * Shared by save and add; the writer is fetched only when the body is actually written.
         */
        protected IDataWriter getDictWriter(FtsShortLongNamesDict dictionary) {
            return out -> {
                IFtsShortLongNamesDictWriter writer = deps.ftsWriters.get()
                        .getShortLongNamesDictWriter();
        
                writer.writeShortLongNamesDict(out, dictionary);
            };
        }
        
        /**
         * The text response is read but not returned.
         */
        @Override
        public void saveShortLongNames(FtsShortLongNamesDict dictionary) {
            IUri uri = FtsUriBuilderShortLongNames.save()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .build();
            
            sendRequest(uri, 2 * 60 * 1000, getDictWriter(dictionary), HttpResponseReaders.toText);
        }
        
        /**
         * Returns the integer the server sends back as text, decoded with Integer.decode.
         */
        @Override
        public int addShortLongNames(FtsShortLongNamesDict addition) {
            IUri uri = FtsUriBuilderShortLongNames.add()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .build();
            
            String strVer = sendRequest(uri, 2 * 60 * 1000, getDictWriter(addition), HttpResponseReaders.toText);
            return Integer.decode(strVer);
        }
        
        /**
         * Parses the whole dictionary from the response with the short/long names reader.
         */
        @Override
        public FtsShortLongNamesDict readShortLongNames() {
            IUri uri = FtsUriBuilderShortLongNames.read()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .build();
            
            IHttpResponseReader<FtsShortLongNamesDict> dictReader = (IHttpClientResponse response) -> {
                IFtsShortLongNamesDictReader reader = deps.ftsReaders.get().getShortLongNamesDictReader();
                return reader.readShortLongNamesDict(response.getInputStream());
            };
            
            return sendRequest(uri, 2 * 60 * 1000, null, dictReader);
        }
    
        /**
         * Reads only the header through the same reader type as readShortLongNames.
         */
        @Override
        public FtsShortLongNamesHeader getShortLongNamesHeader() {
            IUri uri = FtsUriBuilderShortLongNames.header()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .build();
        
            IHttpResponseReader<FtsShortLongNamesHeader> headerReader = (IHttpClientResponse response) -> {
                IFtsShortLongNamesDictReader reader = deps.ftsReaders.get().getShortLongNamesDictReader();
                return reader.readShortLongNamesHeader(response.getInputStream());
            };
            
            return sendRequest(uri, 2 * 60 * 1000, null, headerReader);
        }
    
        public String getDbName() {
            return dbName;
        }
    }
    
    /**
     * Per-database information queries. Several of them treat a no-content response as a missing
     * database.
     */
    protected class FtsDbInfoFacade implements IFtsDbInfoFacade {
        protected String dbName;

        public FtsDbInfoFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }

        /**
         * On no content, an empty FtsHighFreqTerms is returned with only field and dbName filled,
         * so callers can still tell which field it belongs to.
         */
        public FtsHighFreqTerms getHighFreqTerms(int numTerms, 
                String field, FtsIndexFilter indices) {
            
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.highFreqTerms()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .setNumTerms(numTerms)
                    .setFieldName(field);
            // the indices filter is not sent to the server

            IUri uri = builder.build();
            
            return sendRequest(uri, null, (IHttpClientResponse response) -> {
                if (response.noContent()) {
                    FtsHighFreqTerms terms = new FtsHighFreqTerms();
                    terms.field = field;
                    terms.dbName = dbName;
                    return terms;
                }

                return deps.ftsReaders.get().getHighFreqTermsReader()
                        .readHighFreqTerms(response.getInputStream());
            });
        }

        /**
         * A no-content response is turned into FtsDbNotFoundException inside the reader, so the
         * exception is raised from within sendRequest.
         */
        public FtsDbParams getDbParams() {
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.dbParams()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            return sendRequest(uri, fastTimeout, null, (IHttpClientResponse response) -> {
                if (response.noContent()) {
                    throw new FtsDbNotFoundException(dbName);
                }

                return deps.ftsReaders.get().getDbParamsReader()
                        .readDbParams(response.getInputStream());
            });
        }

        /**
         * The FSync parameter is set only when flags.hasExact(FSync) is true. The 20-minute
         * timeout covers a possibly slow state calculation, and no content again means the
         * database was not found.
         */
        public FtsDbState getDbState(CalcStateFlags flags) throws FtsDbNotFoundException {
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.dbState()
                    .baseUri(baseUri.get())
                    .setFSync(flags.hasExact(CalcStateFlags.FSync))
                    .dbName(dbName);
            
            IUri uri = builder.build();

            return sendRequest(uri, 20 * 60 * 1000, null, (IHttpClientResponse response) -> {
                if (response.noContent()) {
                    throw new FtsDbNotFoundException(dbName);
                }

                return deps.ftsReaders.get().getDbStateReader()
                        .readDbState(response.getInputStream());
            });
        }

        /**
         * True only for status 201; a 200 response counts as not registered.
         */
        public boolean isDbRegistered() {
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.isDbRegistered()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            return sendRequest(uri, fastTimeout, null,
                    (IHttpClientResponse response) -> response.getResponseCode() == 201);
        }

        /**
         * Same 201-only rule as isDbRegistered, with the index name added to the URI.
         */
        public boolean isIndexExists(String indexName) {
            FtsUriBuilderInfo builder = FtsUriBuilderInfo.isIndexExists()
                    .indexName(indexName)
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();

            return sendRequest(uri, fastTimeout, null,
                    (IHttpClientResponse response) -> response.getResponseCode() == 201);
        }
        
        public String getDbName() {
            return dbName;
        }
    }

    /**
     * Key/value cache access for one database. Every method uses the default 5-minute timeout and
     * serializes keys or entries in the request body.
     */
    protected class FtsDbRemoteCacheFacade implements IFtsDbRemoteCacheFacade {
        protected String dbName;
        /**
         * The writer and reader are fetched once in the constructor and reused for every call on
         * this facade. A new facade from cache() fetches them again.
         */
        protected IFtsRemoteCacheWriter writer;
        protected IFtsRemoteCacheReader reader;
    
        public FtsDbRemoteCacheFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
            writer = deps.ftsWriters.get().getRemoteCacheWriter();
            reader = deps.ftsReaders.get().getRemoteCacheReader();
        }
    
        /**
         * Status 204 maps to null; otherwise the value of the entry the server returns is given
         * back.
         */
        @Override
        public String getValue(String key) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.getValue()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeKey(out, key);
            
            Map.Entry<String, String> entry = sendRequest(uri, data,
                    (IHttpClientResponse response) -> {
                        if (response.getResponseCode() == 204) {
                            return null;
                        }
                        return reader.readKeyValueEntry(response.getInputStream());
                    });
            if (entry == null) {
                return null;
            }
            return entry.getValue();
        }
        
        /**
         * Returns the value of the entry in the response, or null when the server answers 204.
         */
        @Override
        public String setValue(String key, String value) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.setValue()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
    
            IDataWriter data = out -> writer.writeKeyValueEntry(out, KeyValue.of(key, value));
            
            Map.Entry<String, String> entry = sendRequest(uri, data,
                    (IHttpClientResponse response) -> {
                        if (response.getResponseCode() == 204) {
                            return null;
                        }
                        return reader.readKeyValueEntry(response.getInputStream());
                    });
            if (entry == null) {
                return null;
            }
            return entry.getValue();
        }
        
        /**
         * Both 200 and 201 count as success; any other code the sender accepts yields false.
         */
        @Override
        public boolean compareAndExchangeValue(String key, String expectedValue, String newValue) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.casValue()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeCompareAndExchangeValue(out, key, expectedValue, newValue);
            
            return sendRequest(uri, data, (IHttpClientResponse response) -> {
                if (response.getResponseCode() != 201 && response.getResponseCode() != 200) {
                    return false;
                }
                
                return true;
            });
        }
        
        /**
         * Unlike getAllValues and getAllKeys, a 204 here returns null rather than an empty
         * collection.
         */
        @Override
        public Map<String, String> getValues(Iterable<String> keys) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.getValues()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeKeySet(out, keys);
            
            return sendRequest(uri, data,
                    (IHttpClientResponse response) -> {
                        if (response.getResponseCode() == 204) {
                            return null;
                        }
                        return reader.readKeyValueMap(response.getInputStream());
                    });
        }
        
        /**
         * Arrays.asList wraps the varargs array without copying before it is passed to the
         * Iterable overload.
         */
        @Override
        public Map<String, String> getValues(String... keys) {
            return getValues(Arrays.asList(keys));
        }
        
        /**
         * A 204 becomes a new empty HashMap, so callers never get null from this method.
         */
        @Override
        public Map<String, String> getAllValues() {
            FtsUriBuilderCache builder = FtsUriBuilderCache.getAllValues()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            return sendRequest(uri, null,
                    (IHttpClientResponse response) -> {
                        if (response.getResponseCode() == 204) {
                            return new HashMap<>();
                        }
                        return reader.readKeyValueMap(response.getInputStream());
                    });
        }
        
        /**
         * A 204 becomes a new empty HashSet.
         */
        @Override
        public Set<String> getAllKeys() {
            FtsUriBuilderCache builder = FtsUriBuilderCache.getAllKeys()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            return sendRequest(uri, null,
                    (IHttpClientResponse response) -> {
                        if (response.getResponseCode() == 204) {
                            return new HashSet<>();
                        }
                        return reader.readKeySet(response.getInputStream());
                    });
        }
        
        /**
         * Writes all entries in one body; no response is read.
         */
        @Override
        public void setValues(Iterable<Map.Entry<String, String>> values) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.setValues()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeKeyValueList(out, values);
            
            sendRequest(uri, data, null);
        }
        
        /**
         * The two lists are written together in one body; the success rule is the same 200-or-201
         * check as compareAndExchangeValue.
         */
        @Override
        public boolean compareAndExchangeValues(
                List<Map.Entry<String, String>> expectedValues, List<Map.Entry<String, String>> newValues) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.casValues()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeCompareAndExchangeValues(out, expectedValues, newValues);
            
            return sendRequest(uri, data, (IHttpClientResponse response) -> {
                if (response.getResponseCode() != 201 && response.getResponseCode() != 200) {
                    return false;
                }
        
                return true;
            });
        }
        
        /**
         * Returns the count the server sends as text, decoded with Integer.decode.
         */
        @Override
        public int removeValues(Iterable<String> keys) {
            FtsUriBuilderCache builder = FtsUriBuilderCache.removeValues()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter data = out -> writer.writeKeySet(out, keys);
            
            String result = sendRequest(uri, data, HttpResponseReaders.toText);
            return Integer.decode(result);
        }
        
        public String getDbName() {
            return dbName;
        }
    }
    
    /**
     * Synonym dictionary operations for one database, all using the default 5-minute timeout.
     */
    protected class FtsDictionariesFacade implements IFtsDictionariesFacade {
        protected String dbName;
    
        public FtsDictionariesFacade(String dbName) {
            this.dbName = Objects.requireNonNull(dbName);
        }
        
        /**
         * Replaces the synonyms; the status code is read but not returned.
         */
        @Override
        public void replaceSynonyms(IFtsSynonymEnumeration synonyms) {
            FtsUriBuilderDictionaries builder = FtsUriBuilderDictionaries.replaceSynonyms()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
            
            IDataWriter writer = out -> deps.ftsWriters.get().getSynonymsWriter().writeSynonyms(out, synonyms);
            sendRequest(uri, writer, (IHttpClientResponse response) -> response.getResponseCode());
        }
        
        /**
         * Same body as replaceSynonyms, but sent to the merge endpoint.
         */
        @Override
        public void addSynonyms(IFtsSynonymEnumeration synonyms) {
            FtsUriBuilderDictionaries builder = FtsUriBuilderDictionaries.mergeSynonyms()
                    .baseUri(baseUri.get())
                    .dbName(dbName);
            
            IUri uri = builder.build();
        
            IDataWriter writer = out -> deps.ftsWriters.get().getSynonymsWriter().writeSynonyms(out, synonyms);
            sendRequest(uri, writer, (IHttpClientResponse response) -> response.getResponseCode());
        }
        
        /**
         * Only the first group in the response is read. A non-200 status or an empty enumeration
         * gives an empty ArrayList instead of null, and the enumeration is closed before
         * returning.
         */
        @Override
        public List<Synonym> findSynonyms(String synonym, FtsSynonymDictionaryType type) {
            FtsUriBuilderDictionaries builder = FtsUriBuilderDictionaries.findSynonyms()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .synonym(synonym)
                    .type(type);
    
            IUri uri = builder.build();
    
            List<Synonym> group = sendRequest(uri, null,
                    (IHttpClientResponse response) -> {
                        if(response.getResponseCode() != 200) {
                            return null;
                        }
                        
                        IFtsSynonymsReader reader = deps.ftsReaders.get().getSynonymsReader();
                        try(IFtsSynonymEnumeration en = reader.readSynonyms(response.getInputStream())) {
                            if (!en.hasMoreElements()) {
                                return null;
                            }
                            return en.nextElement();
                        }
                    });
            
            return group != null ? group : new ArrayList<>();
        }
    
        /**
         * The consumer runs while the response is open, and the enumeration is closed by
         * try-with-resources when the consumer returns, so it must not be kept. A non-200 status
         * returns false without calling the consumer.
         */
        @Override
        public boolean readSynonyms(FtsSynonymDictionaryType type, Consumer<IFtsSynonymEnumeration> consumer) {
            FtsUriBuilderDictionaries builder = FtsUriBuilderDictionaries.readSynonyms()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .type(type);
            
            IUri uri = builder.build();
        
            return sendRequest(uri, null,
                    (IHttpClientResponse response) -> {
                        if(response.getResponseCode() != 200) {
                            return false;
                        }
                    
                        IFtsSynonymsReader reader = deps.ftsReaders.get().getSynonymsReader();
                        try(IFtsSynonymEnumeration en = reader.readSynonyms(response.getInputStream())) {
                            consumer.accept(en);
                            return true;
                        }
                    });
        }
    
        /**
         * True only for status 200; any other accepted code yields false.
         */
        @Override
        public boolean hasSynonyms(FtsSynonymDictionaryType type) {
            FtsUriBuilderDictionaries builder = FtsUriBuilderDictionaries.hasSynonyms()
                    .baseUri(baseUri.get())
                    .dbName(dbName)
                    .type(type);
            
            IUri uri = builder.build();
        
            return sendRequest(uri, null,
                    (IHttpClientResponse response) -> response.getResponseCode() == 200);
        }
        
        public String getDbName() {
            return dbName;
        }
    }
}
