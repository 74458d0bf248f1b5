package com.e1c.fts.client.convert;

/**
 * Конвертеры объекта состояния индексации.
 *
 */
public final class ConvertersForIndexingState extends ConvertersForChangeLog {
}
