package com.e1c.fts.client.convert;

import com.e1c.core.xml.StandardXmlConverters;
import com.e1c.meta.Threadsafe;

/**
 * Стандартные конвертеры значений дополнительных данных для ФЛ при работе с xml.
 *
 */
@Threadsafe
public class FtsXmlConverters extends StandardXmlConverters {
}
