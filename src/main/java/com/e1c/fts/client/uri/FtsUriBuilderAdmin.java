/*
 * Builds URIs for server administration commands. Static factories choose the admin command path,
 * and the optional database size, strict search flag, tokenizer and custom database path are added
 * as functions through the appendToUri hook.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.text.Base64Type;
import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Base64Text;
import com.e1c.core.text.Str;
import com.e1c.fts.api.core.FtsTokenizer;
import com.e1c.meta.Nullable;

public class FtsUriBuilderAdmin extends FtsUriBuilderAbstract<FtsUriBuilderAdmin> {
    public static FtsUriBuilderAdmin stop() {
        return new FtsUriBuilderAdmin("admin/server/stop()");
    }

    public static FtsUriBuilderAdmin registerDb() {
        return new FtsUriBuilderAdmin("admin/register");
    }

    public static FtsUriBuilderAdmin clearDb() {
        return new FtsUriBuilderAdmin("admin/clear");
    }

    public static FtsUriBuilderAdmin closeDb() {
        return new FtsUriBuilderAdmin("admin/close");
    }

    public static FtsUriBuilderAdmin removeDb() {
        return new FtsUriBuilderAdmin("admin/remove");
    }

    /**
     * -1, like any other size that is not positive, is left out of the URI.
     */
    protected long dbSize = -1;
    /**
     * Boxed so that null means not set; strict is written as 1 or 0 only after an explicit
     * strictSearch call.
     */
    protected Boolean strictSearch = null;
    protected String customDbPath = "";
    protected String tokenizer = "";

    public FtsUriBuilderAdmin(String cmdPath) {
        super(cmdPath);
    }

    public static FtsUriBuilderAdmin registerDb(long dbSize) {
        return registerDb().dbSize(dbSize);
    }

    public FtsUriBuilderAdmin customDbPath(String dbPath) {
        this.customDbPath = dbPath;
        return this;
    }

    /**
     * A null tokenizer leaves any earlier setting as it was rather than clearing it; the enum
     * constant name is what gets sent.
     */
    public FtsUriBuilderAdmin tokenizer(@Nullable FtsTokenizer tk) {
        if (tk != null) {
            this.tokenizer = tk.name();
        }
        return this;
    }

    public FtsUriBuilderAdmin dbSize(long dbSize) {
        this.dbSize = dbSize;
        return this;
    }

    public FtsUriBuilderAdmin strictSearch(boolean enable) {
        strictSearch = enable;
        return this;
    }

    @Override
    protected void appendToUri(UriBuilder builder) {
        if (dbSize > 0) {
            builder.addFunction("size", Long.toString(dbSize));
        }

        if (strictSearch != null) {
            builder.addFunction("strict", (strictSearch.booleanValue() ? "1" : "0"));
        }

        if (Str.isNotEmpty(tokenizer)) {
            builder.addFunction("tokenizer", this.tokenizer);
        }

        if (Str.isNotEmpty(customDbPath)) {
            // Base64Url output contains no / or + characters, so separators inside the path cannot
            // alter the URI structure.
            builder.addFunction("path", Base64Text.encode(customDbPath, Base64Type.Base64Url));
        }
    }
}
