/*
 * Builds URIs for change-log commands. Static factories preset the command path. The optional read
 * range, maximum record count and type filter are kept in fields, and appendToUri adds them as the
 * from, to, max and type functions. Dates are turned into text by the change-log converter, and
 * the filter is Base64Url-encoded.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.Base64Type;
import com.e1c.base.time.IDateTime;
import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Base64Text;
import com.e1c.fts.client.convert.ConvertersForChangeLog;

import java.util.Objects;

public class FtsUriBuilderChangeLog extends FtsUriBuilderAbstract<FtsUriBuilderChangeLog> {

    public static FtsUriBuilderChangeLog hasRecords() {
        return new FtsUriBuilderChangeLog("change-log/has-records");
    }

    public static FtsUriBuilderChangeLog countRecords() {
        return new FtsUriBuilderChangeLog("change-log/count-records");
    }

    public static FtsUriBuilderChangeLog currentTime() {
        return new FtsUriBuilderChangeLog("change-log/current-time");
    }

    public static FtsUriBuilderChangeLog nextTimeToRemoveLogs() {
        return new FtsUriBuilderChangeLog("change-log/next-time-to-remove-logs");
    }

    public static FtsUriBuilderChangeLog removeOutOfUseLogFiles() {
        return new FtsUriBuilderChangeLog("change-log/remove-out-of-use-logs");
    }

    public static FtsUriBuilderChangeLog totalSize() {
        return new FtsUriBuilderChangeLog("change-log/total-size");
    }

    public static FtsUriBuilderChangeLog collectStatistics() {
        // This command starts with a preset type filter; a later setTypeRegex call replaces it.
        return new FtsUriBuilderChangeLog("change-log/collect-statistics")
                .setTypeRegex("(\\w+[\\\\\\/:{}()<>.,;]{1,4})+");
    }

    public static FtsUriBuilderChangeLog read() {
        return new FtsUriBuilderChangeLog("change-log/read");
    }

    public static FtsUriBuilderChangeLog write() {
        return new FtsUriBuilderChangeLog("change-log/write");
    }

    /**
     * Both converters are static instances from ConvertersForChangeLog; appendToUri uses only
     * dateTimeToText.
     */
    public IDirectConvert<String, IDateTime> dateTimeFromText() {
        return ConvertersForChangeLog.DateTimeFromText;
    }

    public IDirectConvert<IDateTime, String> dateTimeToText() {
        return ConvertersForChangeLog.DateTimeToText;
    }

    /**
     * A null bound is left out of the URI.
     */
    protected IDateTime readFrom = null;
    protected IDateTime readTo = null;
    /**
     * 0, or any negative value, means no max function is written.
     */
    protected int readMaxCount = 0;
    protected String typeRegex = "";

    public FtsUriBuilderChangeLog(String cmdPath) {
        super(cmdPath);
    }

    /**
     * Sets only the lower bound and leaves readTo as it was.
     */
    public FtsUriBuilderChangeLog setFrom(IDateTime fromInclusive) {
        this.readFrom = fromInclusive;
        return this;
    }

    public FtsUriBuilderChangeLog setReadRange(IDateTime fromInclusive, IDateTime toExclusive) {
        this.readFrom = fromInclusive;
        this.readTo = toExclusive;
        return this;
    }

    public FtsUriBuilderChangeLog setTypeRegex(String regex) {
        // null is rejected; an empty string removes the type function from the URI.
        this.typeRegex = Objects.requireNonNull(regex);
        return this;
    }

    public FtsUriBuilderChangeLog setReadMaxCount(int max) {
        this.readMaxCount = max;
        return this;
    }

    @Override
    protected void appendToUri(UriBuilder builder) {
        if (readFrom != null) {
            builder.addFunction("from", dateTimeToText().convert(this.readFrom));
        }

        if (readTo != null) {
            builder.addFunction("to", dateTimeToText().convert(this.readTo));
        }

        if (readMaxCount > 0) {
            builder.addFunction("max", Integer.toString(this.readMaxCount));
        }

        if (!typeRegex.isEmpty()) {
            // Base64Url keeps regex characters such as slashes, braces and brackets out of the raw
            // URI text.
            builder.addFunction("type", Base64Text.encode(this.typeRegex, Base64Type.Base64Url));
        }
    }
}
